/*
 * Binds each wallet history entry to a row of item_wallet_history. The view holder finds its four
 * text views once, when the row is created. onBindViewHolder then fills them from the entry at
 * that position, formatting the date and amounts with the shared ResponseParser formats. The
 * adapter keeps a reference to the caller's list rather than a copy, so the caller owns that list
 * and must notify the adapter after changing it.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.zaincar.client.R;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Wallet entries with description, date, the amount added or deducted and the balance after it.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {
    /**
     * The caller's list itself; getItemCount and onBindViewHolder read it on every call, so its
     * size and order decide what the rows show.
     */
    private ArrayList<WalletHistory> walletHistories;
    private Context context;

    public WalletHistoryAdapter(Context context, ArrayList<WalletHistory> walletHistories) {
        this.context = context;
        this.walletHistories = walletHistories;
    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's root layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletHistoryViewHolder holder, int position) {
        WalletHistory walletHistory = walletHistories.get(position);
        ResponseParser parser = ResponseParser.getInstance();
        holder.descriptionView.setText(walletHistory.getWalletDescription());
        // The server date is shown in the display format; an unreadable date is shown as sent.
        String date = walletHistory.getCreatedAt();
        // A null or empty date skips parsing and reaches the view as it is.
        if (!TextUtils.isEmpty(date)) {
            try {
                date = parser.dateFormat.format(parser.localIsoFormat.parse(date));
            } catch (ParseException e) {
                AppLog.logException(WalletHistoryAdapter.class.getName(), e);
            }
        }
        holder.dateView.setText(date);
        // A null currency code adds nothing, and any other code is appended after a space, so a
        // code of "USD" adds " USD" to both the amount and the balance.
        String currency = walletHistory.getWalletCurrencyCode() == null ? "" : " " + walletHistory.getWalletCurrencyCode();
        // Status 1 is money added to the wallet; any other status is money taken from it.
        boolean isAdded = walletHistory.getWalletStatus() == 1;
        // The sign comes only from the status, because Math.abs drops any sign the stored amount
        // has: an amount of -5 with status 1 shows "+" before the formatted 5.
        holder.amountView.setText((isAdded ? "+" : "-") + parser.priceFormat.format(Math.abs(walletHistory.getAddedWallet())) + currency);
        // The colour follows the same status flag as the sign, so a "+" amount always gets the
        // added colour.
        holder.amountView.setTextColor(ResourcesCompat.getColor(context.getResources(),
                isAdded ? R.color.color_wallet_added : R.color.color_wallet_deducted, null));
        // The balance is formatted without Math.abs, so a negative total keeps its own sign; the
        // string resource supplies the surrounding text.
        holder.totalView.setText(context.getResources().getString(R.string.text_wallet_balance_after,
                parser.priceFormat.format(walletHistory.getTotalWalletAmount()) + currency));
    }

    @Override
    public int getItemCount() {
        return walletHistories.size();
    }

    /**
     * Holds the looked-up views so that binding a recycled row never searches the view tree again.
     */
    protected class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView descriptionView;
        MyFontTextView dateView;
        MyFontTextView amountView;
        MyFontTextView totalView;

        public WalletHistoryViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.tvWalletDescription);
            dateView = itemView.findViewById(R.id.tvWalletDate);
            amountView = itemView.findViewById(R.id.tvWalletAmount);
            totalView = itemView.findViewById(R.id.tvWalletTotal);
        }
    }
}
