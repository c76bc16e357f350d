/*
 * Gson maps this reply for WalletHistory entries under wallet_history, with the success, message
 * and error_code envelope. Gson builds each element as a WalletHistory from the field's generic
 * type, and envelope keys that are absent read as false, null and 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import java.util.List;

/**
 * The wallet movements of the user.
 */
public class WalletHistoryResponse {

    /**
     * The list is null when wallet_history is absent and empty when the server sends [], so a list
     * screen needs both checks.
     */
    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }

    public void setWalletHistory(List<WalletHistory> walletHistory) {
        this.walletHistory = walletHistory;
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
