/*
 * Lists favourite drivers with photo, full name and an action icon on each row, and sends a tap on
 * that icon to the abstract onActionClick with the row position. The inflating parent's context is
 * captured in onCreateViewHolder. Each new holder then uses it to pick the action icon, and
 * binding uses it to load photos, so it is set before either one needs it. Whether the icon is the
 * add image or the cross image depends on showAddButton at the moment each holder is created.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.utils.ApiUrls;
import com.zaincar.client.R;

import java.util.ArrayList;

public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<FavouriteDriverAdapter.FavouriteDriverViewHolder> {
    private ArrayList<FavouriteDriver> drivers;
    private boolean showAddButton;
    /**
     * Null until the first onCreateViewHolder call; binding relies on that call having happened
     * first, which RecyclerView ensures.
     */
    private Context context;

    public FavouriteDriverAdapter(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    /**
     * Takes effect only for holders created afterwards, because existing holders chose their icon
     * in their constructor, so it must be set before rows are first laid out.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    @Override
    public void onBindViewHolder(FavouriteDriverViewHolder holder, int position) {
        FavouriteDriver driver = drivers.get(position);
        Glide.with(context).load(ApiUrls.imageBaseUrl + driver.getPicture()).fallback(R.drawable.driver_detatils)
                .override(200, 200).placeholder(R.drawable.driver_detatils).into(holder.imageView);
        // A null first or last name prints as "null" through String.format.
        holder.nameView.setText(String.format("%s %s", driver.getFirstName(), driver.getLastName()));
    }

    @Override
    public FavouriteDriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
        return new FavouriteDriverViewHolder(view);
    }

    protected class FavouriteDriverViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView actionView;
        TextView nameView;

        public FavouriteDriverViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivDriverImage);
            actionView = (ImageView) itemView.findViewById(R.id.ivAction);
            nameView = (TextView) itemView.findViewById(R.id.tvDriverName);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick(getAdapterPosition());
                }
            });
            if (showAddButton) {
                actionView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.add_black_btn));
            } else {
                actionView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.cross_balck_icon));
            }
        }

    }

    public abstract void onActionClick(int position);
}
