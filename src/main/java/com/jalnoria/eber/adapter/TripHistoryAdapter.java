/*
 * Binds a mixed list where each position is either a day header or a trip row, decided only by
 * membership in dayPositions. The caller builds items and dayPositions together and must keep them
 * in step. items holds a placeholder entry at every header position, so getItemCount counts
 * headers and trips alike. Trip rows show the driver's name and photo, the route, the total in the
 * trip's currency, the time and a cancelled marker. A tap reads the row's current position and
 * opens its detail screen unless that position is a header.
 */
package com.jalnoria.eber.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.TripHistoryDetailActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.CurrencyFormatter;
import com.zaincar.client.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Trip history grouped by day: the positions in dayPositions are day headers (their
 * userCreateTime holds the formatted day), every other position is a trip of the header above it.
 * Tapping a trip opens its detail with "trip_id" and "unit".
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_DAY = 1;
    private static final int TYPE_TRIP = 2;
    private Activity activity;
    private ArrayList<TripHistory> items;
    /**
     * Holds positions in items, not trip indexes, and is shared with the caller. Inserting a
     * header therefore means inserting its placeholder in items and shifting every later position
     * in this set.
     */
    private TreeSet<Integer> dayPositions;
    private ResponseParser parser;

    public TripHistoryAdapter(Activity activity, ArrayList<TripHistory> items, TreeSet<Integer> dayPositions) {
        this.activity = activity;
        this.items = items;
        this.dayPositions = dayPositions;
        this.parser = ResponseParser.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with dayPositions {0, 3}, positions 0 and 3 are headers and 1, 2 and 4 are
        // trips under the header above each.
        return dayPositions.contains(position) ? TYPE_DAY : TYPE_TRIP;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DAY) {
            // Inflated with attachToRoot false: RecyclerView attaches the row itself, while the
            // parent still supplies the layout parameters.
            return new DayViewHolder(inflater.inflate(R.layout.item_trip_history_date, parent, false));
        }
        return new TripViewHolder(inflater.inflate(R.layout.item_trip_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripHistory trip = items.get(position);
        // Header rows need only the day text already stored in the placeholder.
        if (holder instanceof DayViewHolder) {
            ((DayViewHolder) holder).dateView.setText(trip.getUserCreateTime());
            return;
        }
        TripViewHolder tripHolder = (TripViewHolder) holder;
        // Missing name parts become empty and the result is trimmed. A first name "Ana" with no
        // last name therefore shows "Ana" rather than "Ana " or "Ana null".
        tripHolder.driverNameView.setText(String.format("%s %s",
                trip.getFirstName() == null ? "" : trip.getFirstName(),
                trip.getLastName() == null ? "" : trip.getLastName()).trim());
        tripHolder.sourceView.setText(trip.getSourceAddress());
        tripHolder.destinationView.setText(trip.getDestinationAddress());
        tripHolder.totalView.setText(CurrencyFormatter.getInstance(activity)
                .getCurrencyFormat(trip.getCurrencyCode()).format(trip.getTotal()));
        try {
            // The server time string is parsed and shown as a time of day only, since the day is
            // on the header above. If parsing fails, the error is logged and the time view is left
            // untouched.
            Date date = parser.serverDateFormat.parse(trip.getUserCreateTime());
            tripHolder.timeView.setText(parser.timeFormat.format(date));
        } catch (ParseException e) {
            AppLog.logException(TripHistoryAdapter.class.getSimpleName(), e);
        }
        // A cancelled trip is marked as such.
        if (trip.getIsTripCancelled() == 1) {
            tripHolder.statusView.setVisibility(View.VISIBLE);
            tripHolder.statusView.setText(activity.getResources().getString(R.string.text_trip_cancelled));
        } else {
            // Hidden explicitly because holders are recycled; a holder once used for a cancelled
            // trip would otherwise keep the marker.
            tripHolder.statusView.setVisibility(View.GONE);
        }
        // The photo is requested at 200 by 200 pixels, with the default user icon shown while it
        // loads.
        Glide.with(activity).load(ApiUrls.imageBaseUrl + trip.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ic_default_user)
                .fallback(R.drawable.ic_default_user)
                .into(tripHolder.driverPhotoView);
    }

    private void openTripDetail(int position) {
        // NO_POSITION comes when the tapped holder is no longer bound to a position, for example
        // during a removal. Header rows are not trips and open nothing.
        if (position == RecyclerView.NO_POSITION || dayPositions.contains(position)) {
            return;
        }
        TripHistory trip = items.get(position);
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", trip.getId());
        intent.putExtra("unit", trip.getUnit());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected class DayViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView;

        public DayViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tvHistoryDate);
        }
    }

    protected class TripViewHolder extends RecyclerView.ViewHolder {
        ImageView driverPhotoView;
        MyFontTextView driverNameView, timeView, sourceView, destinationView, totalView, statusView;

        public TripViewHolder(View itemView) {
            super(itemView);
            driverPhotoView = itemView.findViewById(R.id.ivHistoryDriverPhoto);
            driverNameView = itemView.findViewById(R.id.tvHistoryDriverName);
            timeView = itemView.findViewById(R.id.tvHistoryTime);
            sourceView = itemView.findViewById(R.id.tvHistorySource);
            destinationView = itemView.findViewById(R.id.tvHistoryDestination);
            totalView = itemView.findViewById(R.id.tvHistoryTotal);
            statusView = itemView.findViewById(R.id.tvHistoryStatus);
            // The listener is attached once per holder and reads the position at tap time, so it
            // stays correct after items move without a rebind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTripDetail(getAdapterPosition());
                }
            });
        }
    }
}
