/*
 * Carries user account details that Gson fills from JSON: a blocked flag, a point count, an app
 * version string and a rating kept as a string. Each getter and setter reads or writes one field
 * without checks.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("blocked")
    private boolean blocked;

    public String getAppVersion() {
        return app_version;
    }

    public void setAppVersion(String app_version) {
        this.app_version = app_version;
    }

    public int getUserPoints() {
        return user_ponit;
    }

    public void setUserPoints(int user_ponit) {
        this.user_ponit = user_ponit;
    }

    /**
     * The JSON key is user_ponit, so getUserPoints and setUserPoints depend on this exact
     * serialized name.
     */
    @SerializedName("user_ponit")
    private int user_ponit;


    @SerializedName("app_version")
    private String app_version;


    public String getUserRating() {
        return user_rating;
    }

    public void setUserRating(String user_rating) {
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
