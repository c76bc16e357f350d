/*
 * Renders Firebase chat messages in rows that each hold both a sent layout and a received layout,
 * and makes one of them visible. FirebaseRecyclerAdapter supplies the Message for each position
 * from the options it is given. Messages of type 10 use the sent side with a read marker, and
 * every other type uses the received side. Binding an unread received message asks ChatActivity to
 * mark it read, so bringing it on screen counts as reading it.
 */
package com.jalnoria.eber.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.parse.ResponseParser;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.zaincar.client.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.ChatMessageViewHolder> {
    private ChatActivity chatActivity;
    /**
     * isoDateFormat parses in UTC, while displayDateFormat has no zone set, so times are printed
     * in the device's default time zone as day-month-year, hours:minutes.
     */
    private SimpleDateFormat isoDateFormat, displayDateFormat;
    private ResponseParser parseHelper;

    public ChatAdapter(ChatActivity chatActivity, FirebaseRecyclerOptions<Message> options) {
        super(options);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
        this.parseHelper = ResponseParser.getInstance();
        this.chatActivity = chatActivity;
    }

    @Override
    protected void onBindViewHolder(ChatMessageViewHolder viewHolder,
                                    int position, Message message) {
        // Both layouts are toggled on every bind because a recycled row may have shown the other
        // side before.
        if (message.getType() == 10) {
            viewHolder.sentLayout.setVisibility(View.VISIBLE);
            viewHolder.receiveLayout.setVisibility(View.GONE);
            viewHolder.sentMessageView.setText(message.getMessage());
            try {

                // An unparseable time clears the time view, so a recycled row does not keep the
                // text it held before.
                Date mTime = isoDateFormat.parse(message.getTime());
                viewHolder.sentTimeView.setText(displayDateFormat.format(mTime));
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.sentTimeView.setText("");
            }
            // The read text is cleared when the message is unread, so a recycled row does not
            // carry another message's marker.
            if (message.isIs_read())
                viewHolder.readStatusView.setText(R.string.text_read);
            else
                viewHolder.readStatusView.setText("");
        } else {
            viewHolder.sentLayout.setVisibility(View.GONE);
            viewHolder.receiveLayout.setVisibility(View.VISIBLE);
            viewHolder.receiveMessageView.setText(message.getMessage());
            try {
                // Received times are parsed with the shared ResponseParser utcFormat instead of
                // isoDateFormat; an unparseable value clears the time view.
                Date mTime = parseHelper.utcFormat.parse(message.getTime());
                viewHolder.receiveTimeView.setText(displayDateFormat.format(mTime));
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.receiveTimeView.setText("");
            }
            // This runs on each bind of a message whose is_read is false and passes its id, so
            // rebinding the same unread message calls it again.
            if (!message.isIs_read()) {
                chatActivity.markMessagesAsRead(message.getId());
            }
        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ChatMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    /**
     * Holds the views for both message sides; onBindViewHolder decides which layout is visible.
     */
    protected class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        TextView receiveMessageView, sentMessageView, readStatusView, receiveTimeView, sentTimeView;
        LinearLayout receiveLayout, sentLayout;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            receiveMessageView = itemView.findViewById(R.id.tvReceiveMessage);
            sentMessageView = itemView.findViewById(R.id.tvSentMessage);
            readStatusView = itemView.findViewById(R.id.tvRead);
            receiveTimeView = itemView.findViewById(R.id.tvReceiveTime);
            sentTimeView = itemView.findViewById(R.id.tvSentTime);
            receiveLayout = itemView.findViewById(R.id.llReceive);
            sentLayout = itemView.findViewById(R.id.llSent);
        }
    }
}
