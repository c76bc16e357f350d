/*
 * Shows invoice lines with title, price and subtitle as given, and marks one kind of line with a
 * discount view. A line gets that view only when its title equals the referral bonus string from
 * the current resources, so the match is by exact text in the app's current language.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.models.datamodels.Invoice;
import com.zaincar.client.R;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    private ArrayList<Invoice> invoices;
    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind, and used to read the
     * referral bonus string.
     */
    private Context context;

    public InvoiceAdapter(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        Invoice invoice = invoices.get(position);
        holder.titleView.setText(invoice.getTitle());
        holder.priceView.setText(invoice.getPrice());
        holder.subPriceView.setText(invoice.getSubTitle());
        // TextUtils.equals treats a null against a non-null string as unequal, so a null title
        // hides the discount view.
        holder.discountView.setVisibility(TextUtils.equals(invoice.getTitle(),
                context.getResources().getString(R.string.text_referral_bonus)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new InvoiceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invoice, parent, false));
    }

    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView subPriceView, priceView, titleView, discountView;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            subPriceView = itemView.findViewById(R.id.tvSubPriceValue);
            priceView = itemView.findViewById(R.id.tvPriceValue);
            titleView = itemView.findViewById(R.id.tvTitle);
            discountView = itemView.findViewById(R.id.tvDiscount);
        }
    }
}
