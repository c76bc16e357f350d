/*
 * Shows a live chat with the trip's driver, stored under a Firebase Realtime Database node named
 * by the saved chat room id, and sends new messages into it. runInitializationSteps sets the title
 * and then calls initChatReference, which fills chatReference, the UTC timestamp format and
 * chatRoomId; setupMessageList needs all three before it builds the adapter over that node. The
 * adapter receives updates only between startListening in onResume and stopListening in onPause.
 * Sending pushes a new key under the room and writes the message there, so the adapter shows it
 * once the database reports the insert.
 */
package com.jalnoria.eber;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.ChatAdapter;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.LocationHelper;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zaincar.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatActivity extends BaseAppCompatActivity implements
        LocationHelper.LocationCallbacks {


    private RecyclerView messageList;
    private Button sendButton;
    private EditText messageInput;
    private ChatAdapter chatAdapter;
    private SimpleDateFormat timestampFormat;
    private DatabaseReference chatReference;
    /**
     * Overwritten from preferences in initChatReference before any database path uses it.
     */
    private String chatRoomId = "Demo";

    private void runInitializationSteps() {
        setTitle(getResources().getString(R.string.text_chat_to_driver) + " "
                + currentTrip.getProviderFirstName() + " "
                + currentTrip.getProviderLastName());
        initChatReference();

        messageList = findViewById(R.id.rcvChat);

        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // Send starts disabled and dimmed; the watcher below enables it only while the trimmed
        // input is non-empty, so text of only whitespace cannot be sent.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5F);
        messageInput = findViewById(R.id.messageEditText);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Example: an input of three spaces trims to length 0, so the button stays
                // disabled at half opacity.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1F);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5F);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setupMessageList();
    }

    /**
     * Location and connection callbacks are accepted but do nothing on this screen.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    private void setupMessageList() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd fills the list from the bottom, so the newest messages sit at the bottom
        // edge.
        layoutManager.setStackFromEnd(true);
        SnapshotParser<Message> messageParser = new SnapshotParser<Message>() {
            @Override
            public Message parseSnapshot(DataSnapshot snapshot) {
                // Each child node under the room is mapped directly onto a Message.
                return snapshot.getValue(Message.class);
            }
        };

        DatabaseReference messagesRef = chatReference.child(chatRoomId);
        FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>()
                .setQuery(messagesRef, messageParser).build();

        chatAdapter = new ChatAdapter(this, options);

        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // On each insert, it scrolls to the new row if nothing is fully visible yet, or if
                // the insert lands at the end while the row just before it is fully visible;
                // otherwise it scrolls to the last row. Example: with 10 messages and the tenth
                // inserted at 9 while row 8 is fully visible, it scrolls to 9.
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = chatAdapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisiblePosition == -1
                        || (positionStart >= (friendlyMessageCount - 1)
                        && lastVisiblePosition == (positionStart - 1))) {
                    messageList.scrollToPosition(positionStart);
                } else {
                    messageList.scrollToPosition(friendlyMessageCount - 1);
                }
            }
        });

        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(chatAdapter);
    }


    private void initChatReference() {
        // The pattern writes a literal T and Z around the date and time; the zone is set to UTC so
        // the Z suffix matches the time that is stored.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        chatReference = FirebaseDatabase.getInstance().getReference();
        chatRoomId = preferences.getChatRoomId();

    }

    private void sendMessage() {
        if (chatReference != null) {
            // push() creates a new unique child key on the device; the message is then written
            // under that key, and the key is also passed into the Message.
            String key = chatReference.child(chatRoomId).push().getKey();

            // If the key is empty, nothing is sent and the typed text stays in the input.
            if (!TextUtils.isEmpty(key)) {
                Message friendlyMessage = new Message(key, messageInput.getText()
                        .toString().trim(), timestampFormat.format(new Date()),
                        10, false);
                AppLog.logInfo(ChatActivity.class.getSimpleName(), friendlyMessage
                        + "");

                chatReference.child(chatRoomId).child(key).setValue(friendlyMessage);
                // Clearing the input also disables Send, through the text watcher.
                messageInput.setText("");
            }
        }

    }

    /**
     * Sets only the is_read field of one message in the current room to true.
     */
    public void markMessagesAsRead(String msgKey) {
        chatReference.child(chatRoomId).child(msgKey)
                .child("is_read")
                .setValue(true);
    }


    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                sendMessage();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initToolbar();
        runInitializationSteps();


    }

    @Override
    public void onPause() {
        if (chatAdapter != null) {
            // Stops the adapter's database listening while the screen is out of the foreground;
            // onResume starts it again.
            chatAdapter.stopListening();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            chatAdapter.startListening();
        }
    }

    /**
     * Connectivity and approval callbacks do nothing on this screen.
     */
    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onAdminDeclined() {

    }

}
