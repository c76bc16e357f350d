/*
 * Tests the in-trip chat and the contact-us screen. The chat test signs in, and acceptedTrip
 * creates a trip through ApiInterface, advances it and saves the trip and driver details through
 * ResponseParser, so ChatActivity finds them as if the trip screen had stored them. The trip's
 * Firebase node is cleared before the chat opens, and both sides then write messages under that
 * node, keyed by the trip id. The contact-us test needs only the admin details the splash screen
 * stores.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnoria.eber.adapter.ChatAdapter;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat with the driver (database stand-in) and the contact-us screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A trip a driver accepted, stored as the trip screen stores it. */
    private static String acceptedTrip() throws Exception {
        // The preferences hold the user id and session token from signIn.
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        ApiInterface api = ApiClient.getRetrofit().create(ApiInterface.class);
        // This body with user id and token is reused for every call below.
        JSONObject body = new JSONObject().put("user_id", preferences.getUserId())
                .put("token", preferences.getSessionToken());
        // Trip fields go on a copy, so the createTrip keys never reach getTripStatus; execute runs
        // synchronously and the reply is not read.
        api.createTrip(ApiClient.createJsonBody(new JSONObject(body.toString()).put("service_type_id", "st1")
                .put("latitude", 31.95).put("longitude", 35.91).put("payment_mode", 1))).execute();
        // The empty control body moves the current trip forward, so the status read next shows an
        // accepted trip.
        TestSupport.control("stub/advanceTrip", "{}");
        ResponseParser.getInstance().saveTripResponse(api.getTripStatus(ApiClient.createJsonBody(body)).execute().body());
        // provider_id comes from CurrentTrip, which saveTripResponse on the line above fills, and
        // it is added to body only after getTripStatus has already used body.
        ResponseParser.getInstance().saveProviderDetail(api.getProviderDetail(ApiClient.createJsonBody(
                body.put("provider_id", CurrentTrip.getInstance().getProviderId()))).execute().body());
        // The trip id is read back from preferences once both responses are saved.
        return preferences.getTripId();
    }

    /** The text of a row's view, or null when that view is hidden (the other side's bubble). */
    private static String textAt(RecyclerView list, int position, int id) {
        // Measuring and laying out at 480x800 makes the RecyclerView bind rows, so
        // findViewHolderForAdapterPosition is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // isShown is false when the view or any parent is hidden, so the other side's bubble gives
        // null.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void chatWithTheDriverOfTheRunningTrip() throws Exception {
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        TestSupport.signIn();
        String tripId = acceptedTrip();
        // Writing null removes earlier messages for this trip id, so the counts below start at
        // zero.
        FirebaseDatabase.getInstance().getReference(tripId).setValue(null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        String title = ((TextView) chat.findViewById(R.id.tvToolbarTitle)).getText().toString();
        // The title must include the driver's first name saved by acceptedTrip.
        assertTrue(title.contains(CurrentTrip.getInstance().getProviderFirstName()));
        RecyclerView list = chat.findViewById(R.id.rcvChat);
        EditText input = chat.findViewById(R.id.messageEditText);
        View send = chat.findViewById(R.id.btnSend);

        input.setText("   ");
        // Whitespace-only input keeps send disabled.
        assertFalse(send.isEnabled());
        input.setText("I am at the gate");
        send.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("I am at the gate", textAt(list, 0, R.id.tvSentMessage));
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        // The rider's own message is stored with type 10; the driver's reply below uses 20 and
        // shows in the receive bubble.
        assertEquals(10, adapter.getItem(0).getType());
        // Sending clears the input.
        assertEquals("", input.getText().toString());

        // the driver's app writes to the same room
        DatabaseReference reply = FirebaseDatabase.getInstance().getReference(tripId).push();
        // The pushed key doubles as the message id, and the reply starts unread (false).
        reply.setValue(new Message(reply.getKey(), "Coming", "2024-05-01T10:00:00.000Z", 20, false));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Coming", textAt(list, 1, R.id.tvReceiveMessage));
        // The app marks the received message read once it shows it, so the flag flips to true.
        TestSupport.waitFor(() -> adapter.getItem(1).isIs_read());
    }

    @Test
    public void contactUsOpensLiveChatTheDialerMailAndMessenger() {
        // Only the backend is started; this test does not sign in.
        TestSupport.backend();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Waits until the splash screen has stored the admin phone, which the dial intent below
        // uses.
        TestSupport.waitFor(() -> !PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getAdminPhone().isEmpty());
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The count before the tap, so the live chat button must raise it by exactly one.
        int shown = Freshchat.getInstance(contact).getConversationsShownCount();

        contact.findViewById(R.id.btn_golivechat).performClick();
        assertEquals(shown + 1, Freshchat.getInstance(contact).getConversationsShownCount());
        contact.findViewById(R.id.etAdminPhoneNo).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone and the email below are the admin details the splash stored.
        assertEquals("tel:+962790000000", dial.getDataString());
        contact.findViewById(R.id.etAdminEmail).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@zaincar.example", mail.getDataString());
        contact.findViewById(R.id.etMessangerFb).performClick();
        // For the messenger link only the URI scheme is checked.
        assertEquals("fb-messenger", shadowOf(contact).getNextStartedActivity().getData().getScheme());
    }
}
