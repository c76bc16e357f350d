/*
 * Feeds payment gateway names to an AdapterView and reuses each row view. Each row keeps its name
 * view in a holder stored as the view's tag, so findViewById runs only when a row is first
 * inflated. getItem returns the gateway's name string rather than the gateway object.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.zaincar.client.R;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PaymentGateway> gateways;
    /**
     * Shared across calls and overwritten by each getView, so it only refers to the row being
     * built in the current call.
     */
    private PaymentGatewayViewHolder holder;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.gateways = gateways;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and rows must be looked up by
        // position.
        return 0;
    }

    @Override
    public String getItem(int position) {
        return gateways.get(position).getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_payment_list, parent, false);
            holder = new PaymentGatewayViewHolder();
            holder.nameView = (MyFontTextView) convertView
                    .findViewById(R.id.tvPaymentName);
            convertView.setTag(holder);
        } else {
            holder = (PaymentGatewayViewHolder) convertView.getTag();
        }
        holder.nameView.setText(gateways.get(position).getName());
        return convertView;
    }

    private class PaymentGatewayViewHolder {
        MyFontTextView nameView;
    }
}
