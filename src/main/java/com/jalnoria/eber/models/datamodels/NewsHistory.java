/*
 * Holds one news item that Gson fills from the JSON keys named in the SerializedName annotations,
 * and lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same six fields in the same order. CREATOR is the static entry point
 * Android uses to rebuild instances and arrays from a Parcel.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsHistory implements Parcelable {




    @SerializedName("news_body")
    private String news_body;

    public String getNewsShortBody() {
        return news_short_body;
    }

    public void setNewsShortBody(String news_short_body) {
        this.news_short_body = news_short_body;
    }

    public String getNewsBody() {
        return news_body;
    }

    public void setNewsBody(String news_body) {
        this.news_body = news_body;
    }

    @SerializedName("news_title")
    private String news_title;

    public String getNewsTitle() {
        return news_title;
    }

    public void setNewsTitle(String news_title) {
        this.news_title = news_title;
    }

    @SerializedName("unique_id")
    private int unique_id;

    @SerializedName("picture")
    private String picture;
    @SerializedName("news_short_body")
    private String news_short_body;

    public int getUniqueId() {
        return unique_id;
    }

    public void setUniqueId(int id) {
        this.unique_id = id;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("_id")
    private String id;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them: the int unique_id, then
     * picture, news_body, news_title, news_short_body and id. Reordering or adding a field on one
     * side only shifts every later string into the wrong field.
     */
    protected NewsHistory(Parcel in) {
        unique_id = in.readInt();
        picture = in.readString();
        news_body = in.readString();
        news_title = in.readString();
        news_short_body = in.readString();
        id = in.readString();
    }

    /**
     * Android looks up this static CREATOR when unparcelling. newArray only allocates, so every
     * slot starts null.
     */
    public static final Creator<NewsHistory> CREATOR = new Creator<NewsHistory>() {
        @Override
        public NewsHistory createFromParcel(Parcel in) {
            return new NewsHistory(in);
        }

        @Override
        public NewsHistory[] newArray(int size) {
            return new NewsHistory[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(unique_id);
        dest.writeString(picture);
        dest.writeString(news_body);
        dest.writeString(news_title);
        dest.writeString(news_short_body);
        dest.writeString(id);
    }

    /**
     * Prints only unique_id and _id, leaving out title, bodies and picture.
     */
    @Override
    public String toString() {
        return
                "NewsHistory{" +
                        ",unique_id = '" + unique_id + '\'' +
                        ",_id = '" + id + '\'' +
                        "}";
    }
}
