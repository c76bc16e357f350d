/*
 * Shows news items with a title, a short body and a picture loaded through Glide from
 * ApiUrls.imageBaseUrl joined with the item's picture path. Binding sets the text first and the
 * image second. Any exception during binding is logged rather than passed up to RecyclerView.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.NewsHistory;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.zaincar.client.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private ArrayList<NewsHistory> news;

    /**
     * Taken from the constructor and used as Glide's request owner, so image loads are tied to
     * whatever lifecycle Glide finds for this context.
     */
    private Context context;



    public NewsAdapter(Context context, ArrayList<NewsHistory> news) {
        this.news = news;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
       // Positions index the list passed to the constructor directly, so any change to that list
       // needs a matching notify call on the adapter.
       NewsHistory history = news.get(position);
        try {


            holder.bodyView.setText(history.getNewsShortBody());
            holder.titleView.setText(history.getNewsTitle());
            // Log.i throws on a null message, so the picture is logged through String.valueOf.
            Log.i("newsapi", String.valueOf(history.getPicture()));
            try{
            // Image load failures are caught separately so the title and body stay set. A null
            // picture loads a null model, so the row shows the fallback instead of a recycled image.
            Glide.with(context).load(history.getPicture() == null ? null : ApiUrls.imageBaseUrl + history.getPicture()).fallback(R.drawable.driver_detatils)

                    .placeholder(R.drawable.driver_detatils).
                            override(Integer.MIN_VALUE, 200).into(holder.imageView);
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {

            AppLog.logException(WalletHistoryAdapter.class.getName(), e);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_news_list without attaching it, because RecyclerView adds the view to the
        // parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_list, parent, false);
        return new NewsViewHolder(view);
    }

    protected class NewsViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView titleView;
        ImageView imageView;
        MyFontTextView bodyView;


        public NewsViewHolder(View itemView) {
            super(itemView);
            titleView = (MyFontTextView) itemView.findViewById(R.id.tv_title);
            imageView = (ImageView) itemView.findViewById(R.id.imgss);
            bodyView = (MyFontTextView) itemView.findViewById(R.id.tv_body_short);

        }
    }
}
