package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class dataappandponit {

    @SerializedName("blocked")
    private boolean blocked;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public int getUser_ponit() {
        return user_ponit;
    }

    /**
     * Returns user_ponit, not user_rating; callers wanting the string rating must use
     * getUser_rating, whose name differs only by case.
     */
    public int getUser_Rating() {
        return user_ponit;
    }

    public void setUser_ponit(int user_ponit) {
        this.user_ponit = user_ponit;
    }

    @SerializedName("user_ponit")
    private int user_ponit;


    @SerializedName("app_version")
    private String app_version;


    public String getUser_rating() {
        return user_rating;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }

    @SerializedName("user_rating")
    private String user_rating;




    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean Blocked){
        this.blocked = Blocked;
    }


}
