/*
 * Holds the reply to a wallet top-up as Gson decodes it. Each field is optional and takes its Java
 * default when its key is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to adding money to the wallet: the new wallet balance and its currency.
 */
public class AddWalletResponse {

    /**
     * A failed reply that omits this key reads as 0.0, which looks like a real zero balance, so
     * isSuccess should be checked before the value is used.
     */
    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * errorCode is an int, so an absent key reads as 0 and cannot be told apart from a sent 0.
     */
    @SerializedName("error_code")
    private int errorCode;

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        this.walletCurrencyCode = walletCurrencyCode;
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
