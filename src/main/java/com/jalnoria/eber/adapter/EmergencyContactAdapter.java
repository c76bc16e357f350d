/*
 * Displays emergency contacts with name, phone and an always-share switch, and leaves deletion and
 * switch changes to a subclass. Each row's delete icon and switch report to the holder's click
 * handler, which forwards the row's adapter position to the abstract callbacks.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.zaincar.client.R;

import java.util.ArrayList;

public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.EmergencyContactViewHolder> {
    private ArrayList<EmergencyContact> contacts;

    public EmergencyContactAdapter(Context context, ArrayList<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(EmergencyContactViewHolder holder, int position) {
        holder.nameView.setText(contacts.get(position).getName());
        holder.phoneView.setText(contacts.get(position).getPhone());
        // The switch is on only when the stored flag equals 1. setChecked does not fire the
        // holder's click listener, so binding never triggers onShareDetailsChanged.
        holder.shareSwitch.setChecked(contacts.get(position).getIsAlwaysShareRideDetail() == 1);
    }

    @Override
    public EmergencyContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        return new EmergencyContactViewHolder(view);
    }

    protected class EmergencyContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView nameView;
        MyFontTextView phoneView;
        ImageView deleteView;
        SwitchCompat shareSwitch;

        public EmergencyContactViewHolder(View itemView) {
            super(itemView);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvContactName);
            phoneView = (MyFontTextView) itemView.findViewById(R.id.tvContactNumber);
            deleteView = (ImageView) itemView.findViewById(R.id.ivDeleteContact);
            shareSwitch = (SwitchCompat) itemView.findViewById(R.id.switchShareDetails);

            deleteView.setOnClickListener(this);
            shareSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, since one listener serves both views.
            switch (v.getId()) {
                case R.id.ivDeleteContact:
                    // getAdapterPosition returns RecyclerView.NO_POSITION, -1, when the row has no
                    // current position, for example during removal, and implementations receive
                    // that value as is.
                    onDeleteContact(getAdapterPosition());
                    break;
                case R.id.switchShareDetails:
                    // The click has already toggled the switch, so isChecked here is the new state
                    // the user chose.
                    onShareDetailsChanged(getAdapterPosition(), shareSwitch.isChecked());
            }
        }
    }

    /**
     * Receives the row position of the tapped delete icon; changing the contacts list and
     * notifying the adapter are left to the implementation.
     */
    public abstract void onDeleteContact(int position);

    public abstract void onShareDetailsChanged(int position, boolean isChecked);
}
