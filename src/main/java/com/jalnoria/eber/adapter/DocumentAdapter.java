/*
 * Shows a list of documents, each with its picture and title, plus an expiry date, an ID number
 * and an option label when that document calls for them. Picture paths are joined to
 * ApiUrls.imageBaseUrl and loaded through Glide tied to the hosting DocumentActivity, and label
 * strings come from that activity's resources. Every optional view is set to VISIBLE or GONE on
 * each bind, which keeps recycled rows from showing another document's fields.
 */
package com.jalnoria.eber.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.zaincar.client.R;

import java.text.ParseException;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private ArrayList<Document> documents;
    /**
     * Used both as the Glide request owner and to read string resources during binding.
     */
    private DocumentActivity activity;

    public DocumentAdapter(DocumentActivity activity, ArrayList<Document> documents) {
        this.documents = documents;
        this.activity = activity;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        // The uploading drawable shows while the image loads, override(200, 200) asks Glide for a
        // 200 by 200 pixel decode, and dontAnimate turns off any appearance animation.
        Glide.with(activity).load(ApiUrls.imageBaseUrl + document.getDocumentPicture())
                .dontAnimate().fallback(R.drawable.uploading).override(200, 200).placeholder(R.drawable.uploading).into(holder.imageView);


        if (document.isIsExpiredDate()) {
            holder.expireDateView.setVisibility(View.VISIBLE);
            String expireDate = activity.getResources().getString(R.string.text_expire_date);
            try {
                // An empty or null expiry leaves just the label, and a value that fails
                // localIsoFormat parsing is logged and also leaves the label alone.
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    // The server value is read with localIsoFormat and printed again with the
                    // shared dateFormat, after the label and a space.
                    expireDate += " " + ResponseParser.getInstance().dateFormat.
                            format(ResponseParser.getInstance().localIsoFormat.parse(document.getExpiredDate()));
                }
            } catch (ParseException e) {
                AppLog.logException(DocumentActivity.class.getSimpleName(),e);
            }
            holder.expireDateView.setText(expireDate);
        } else {
            holder.expireDateView.setVisibility(View.GONE);
        }
        if (document.isIsUniqueCode()) {
            holder.idNumberView.setVisibility(View.VISIBLE);
            // The code is appended as returned, so a null code shows as the word "null" after the
            // label.
            String idNumber = activity.getResources().getString(R.string.text_id_number) + " " + document.getUniqueCode();
            holder.idNumberView.setText(idNumber);
        } else {
            holder.idNumberView.setVisibility(View.GONE);
        }

        holder.titleView.setText(document.getName());
        // Only an option value of exactly 1 shows the option label; any other number hides it.
        if (document.getOption() == 1) {
            holder.optionView.setVisibility(View.VISIBLE);
        } else {
            holder.optionView.setVisibility(View.GONE);
        }


    }

    protected class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        MyFontTextView titleView;
        MyFontTextView idNumberView;
        MyFontTextView expireDateView;
        MyFontTextView optionView;


        public DocumentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivDocumentImage);
            titleView = (MyFontTextView) itemView.findViewById(R.id.tvDocumentTittle);
            idNumberView = (MyFontTextView) itemView.findViewById(R.id.tvIdNumber);
            expireDateView = (MyFontTextView) itemView.findViewById(R.id.tvExpireDate);
            optionView = (MyFontTextView) itemView.findViewById(R.id.tvOption);
        }


    }
}
