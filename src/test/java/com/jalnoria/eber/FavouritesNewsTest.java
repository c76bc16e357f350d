/*
 * Covers favourite drivers, emergency contacts and news against the backend TestSupport starts,
 * signing in before each test. It borrows count, shown and tap from HistoryTest to read list sizes
 * and visible texts and to tap rows. Each test waits on the adapter count, and on the view holder,
 * before reading rows, since the lists fill from network replies after setup. The news test passes
 * its started intent through a Parcel, so the detail screen gets only what survives serialization.
 */
package com.jalnoria.eber;

import static com.jalnoria.eber.TestSupport.waitFor;
import static com.jalnoria.eber.HistoryTest.count;
import static com.jalnoria.eber.HistoryTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.parse.ApiClient;
import com.zaincar.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Favourite drivers (list, remove, add through the search), emergency contacts, and the news list and detail. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesNewsTest {

    @Before
    public void setUp() throws Exception {
        // SplashScreenActivity copies the stored base URL into ApiClient at the app's start.
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        // Signing in after the base URL is set gives each test a session on this backend.
        TestSupport.signIn();
    }

    private static String name(RecyclerView list, int position) {
        // Callers wait until the view holder exists first, since it is null for rows not yet laid
        // out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvDriverName)).getText().toString();
    }

    @Test
    public void favouritesListRemoveAndAddThroughTheSearch() {
        FavouriteDriverActivity favourites = Robolectric.buildActivity(FavouriteDriverActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rcvFavouriteDriver);
        // The backend lists one favourite, Lina Saleh.
        waitFor(() -> count(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Lina Saleh", name(list, 0));
        // ivAction on a favourite removes it; the empty-state text shows once none remain.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAction).performClick();
        waitFor(() -> count(list) == 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvNoFavourite).getVisibility());

        favourites.findViewById(R.id.btnAddDriver).performClick();
        Intent request = shadowOf(favourites).getNextStartedActivity();
        // The search screen is built from the exact intent the favourites screen started.
        AddFavouriteDriverActivity add = Robolectric.buildActivity(AddFavouriteDriverActivity.class, request).setup().get();
        RecyclerView found = add.findViewById(R.id.rcvFavouriteDriver);
        ((TextView) add.findViewById(R.id.etSearchDriver)).setText(" sami ");
        // The padded, lowercase query must still match exactly one driver.
        add.findViewById(R.id.btnSearchDriver).performClick();
        waitFor(() -> count(found) == 1 && found.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Sami Nasser", name(found, 0));
        // Adding the found driver takes it out of the search results.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAction).performClick();
        waitFor(() -> count(found) == 0);

        add.onBackPressed();
        // Back from the search returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Passing that result back makes the favourites screen reload, now listing only Sami
        // Nasser.
        shadowOf(favourites).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> count(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Sami Nasser", name(list, 0));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void emergencyContactIsAddedSwitchedAndAnotherDeleted() {
        EmergencyContactActivity contacts = Robolectric.buildActivity(EmergencyContactActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.rcvEmergencyContact);
        // The backend starts with two contacts.
        waitFor(() -> count(list) == 2);
        TextView phone = contacts.findViewById(R.id.etContactNumber);
        ((TextView) contacts.findViewById(R.id.etContactName)).setText("Omar Nasser");
        // A name without a number is refused with an error on the number field.
        contacts.findViewById(R.id.btnAddContact).performClick();
        assertEquals(contacts.getString(R.string.msg_enter_contact), phone.getError().toString());
        phone.setText("+962790000099");
        contacts.findViewById(R.id.btnAddContact).performClick();
        waitFor(() -> count(list) == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // A successful add clears the number field.
        assertEquals("", phone.getText().toString());
        View added = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("+962790000099", ((TextView) added.findViewById(R.id.tvContactNumber)).getText().toString());
        added.findViewById(R.id.switchShareDetails).performClick();
        // Waits until the latest dialog is no longer showing before deleting.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Deleting row 0 of three leaves the second original contact and the added one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDeleteContact).performClick();
        waitFor(() -> count(list) == 2);

        // A new activity reloads from the backend, so row 0 is Maha Haddad and row 1 the added
        // contact with its switch on.
        RecyclerView stored = Robolectric.buildActivity(EmergencyContactActivity.class).setup().get().findViewById(R.id.rcvEmergencyContact);
        waitFor(() -> count(stored) == 2 && stored.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Maha Haddad", ((TextView) stored.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvContactName)).getText().toString());
        assertTrue(((Checkable) stored.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchShareDetails)).isChecked());
    }

    @Test
    public void newsListOpensTheTappedItemAcrossAProcessBoundary() {
        NewsHistoryActivity news = Robolectric.buildActivity(NewsHistoryActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.rcvWalletData);
        // The backend lists three news items; the second is tapped.
        waitFor(() -> count(list) == 3);
        HistoryTest.tap(list, 1);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsActivityDeatlis.class.getName(), next.getComponent().getClassName());
        // The item travels as a Parcel between activities, as on a device.
        Parcel parcel = Parcel.obtain();
        // Writing and reading back the intent copies it as a device would between activities.
        next.writeToParcel(parcel, 0);
        // The position must go back to 0, or createFromParcel reads from the end of the data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the intent has been rebuilt from it.
        parcel.recycle();
        NewsActivityDeatlis detail = Robolectric.buildActivity(NewsActivityDeatlis.class, received).setup().get();
        assertEquals("Points are here", shown(detail, R.id.tvNewsTitle));
        assertEquals("Every completed trip earns points. Redeem 1500 points or more for wallet credit on the Points screen.",
                shown(detail, R.id.tvNewsBody));
        // An item with no picture hides the picture view.
        assertEquals(View.GONE, detail.findViewById(R.id.ivNewsPicture).getVisibility());
    }

    @Test
    public void newsWithoutTheBackendClosesItsProgressAndSaysSo() throws Exception {
        BackendStub backend = TestSupport.backend();
        TestSupport.signIn();
        // Stopped after sign-in, so only the news request fails.
        backend.stop();
        Robolectric.buildActivity(NewsHistoryActivity.class).setup();
        TestSupport.waitForNetworkError();
    }
}
