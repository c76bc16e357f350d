/*
 * Shows scheduled trips as rows of pickup address, day-and-month heading and time of day. Each
 * bind parses the trip's UTC start time with the shared ResponseParser format and shifts the
 * instant by the trip's own time zone offset. It then prints the result with formatters pinned to
 * UTC, so the text shows the wall-clock time in the trip's zone whatever zone the device uses.
 */
package com.jalnoria.eber.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BookingTripAdapter extends RecyclerView.Adapter<BookingTripAdapter.BookingTripViewHolder> {
    private ArrayList<Trip> trips;
    /**
     * Created once per adapter and reused on every bind; their time zone is set to UTC again
     * during each bind.
     */
    private SimpleDateFormat timeFormat, dateMonthFormat, dayFormat;

    public BookingTripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
        timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        dateMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dayFormat = new SimpleDateFormat("d", Locale.US);

    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(BookingTripViewHolder holder, int position) {
        holder.addressView.setText(trips.get(position).getSourceAddress());
        try {
            Date date = ResponseParser.getInstance().utcFormat.parse(trips.get(position).getServerStartTimeForSchedule());
            // A zone id that TimeZone does not recognise yields GMT, so the offset is 0 and the
            // UTC time is shown unchanged.
            TimeZone timeZone = TimeZone.getTimeZone(trips.get(position).getTimezone());
            // The offset is taken at the trip's own instant, so daylight saving in the trip zone
            // is applied. Example: 10:00 UTC in a zone at +3 hours gives an offset of 10,800,000
            // ms, the date becomes 13:00 UTC, and timeFormat prints "1:00 PM".
            long offset = timeZone.getOffset(date.getTime());
            date.setTime(date.getTime() + offset);
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateMonthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The day number goes through DialogUtils.getDayOfMonthSuffix before joining with "MMMM
            // yyyy".
            String day = DialogUtils.getDayOfMonthSuffix(Integer.valueOf(dayFormat.format(date)));
            holder.dateView.setText(day + " " + dateMonthFormat.format(date));
            holder.timeView.setText(timeFormat.format(date));

        } catch (ParseException e) {

            // Only a ParseException is caught here; the row still keeps the address set before the
            // try.
            AppLog.logException(BookingTripAdapter.class.getSimpleName(),e);
            // A recycled row must not keep another trip's date and time.
            holder.dateView.setText("");
            holder.timeView.setText("");
        }
    }

    @Override
    public BookingTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_trip, parent, false);
        return new BookingTripViewHolder(view);
    }

    protected class BookingTripViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView;
        MyFontTextView addressView;
        MyFontTextView timeView;

        public BookingTripViewHolder(View itemView) {
            super(itemView);
            dateView = (MyFontTextView) itemView.findViewById(R.id.tvBookingDate);
            addressView = (MyFontTextView) itemView.findViewById(R.id.tvBookingAddress);
            timeView = (MyFontTextView) itemView.findViewById(R.id.tvBookingTime);
        }
    }
}
