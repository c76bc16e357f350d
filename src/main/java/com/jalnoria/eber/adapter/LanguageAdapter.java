/*
 * Lists the names from the language_name array resource, one row per entry, reusing the city name
 * row layout. The row count and each row's text come straight from the TypedArray held by the
 * adapter, so rows follow the resource's order.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontTextView;
import com.zaincar.client.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * Obtained once in the constructor and read on every bind; it is not recycled here, so it
     * stays readable for the adapter's life.
     */
    private TypedArray languageNames;

    public LanguageAdapter(Context context) {
        // The language_code array obtained here is not kept, so it is recycled at once.
        context.getResources().obtainTypedArray(R.array.language_code).recycle();
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return languageNames.length();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // Position n shows entry n of language_name.
        holder.nameView.setText(languageNames.getString(position));
    }

    protected class LanguageViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView nameView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvItemCityName);
        }
    }
}
