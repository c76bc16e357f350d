/*
 * Gson maps this reply, which wraps one AdminSettings object read from admin_settings, with the
 * success, message and error_code envelope. Gson writes the private fields directly through
 * reflection, so the setters only serve code that builds or edits a reply by hand.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.AdminSettings;

/**
 * The app settings fetched at start.
 */
public class SettingsDetailsResponse {

    /**
     * This stays null if admin_settings is missing, so any read of the settings through it needs a
     * null check.
     */
    @SerializedName("admin_settings")
    private AdminSettings adminSettings;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public void setAdminSettings(AdminSettings adminSettings) {
        this.adminSettings = adminSettings;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
