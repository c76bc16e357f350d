/*
 * Holds the reply to several payment calls in one shape, decoded by Gson, so each answer fills
 * only the keys it sends. Whichever keys an answer lacks stay null or 0, e.g. an answer carrying
 * only client_secret leaves card and paymentGateway null rather than empty lists. Nothing here
 * records which call a response came from; the caller knows that from the request it made.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import java.util.List;

/**
 * Cards, payment gateways and wallet of the user; also the answer of the Stripe setup/payment
 * intent calls (client_secret, payment_method, error).
 */
public class CardsResponse {

    @SerializedName("card")
    private List<Card> card;

    /**
     * Holds only what the server sends. Nothing here adds an entry, including the cash choice the
     * PaymentGateway comment mentions.
     */
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    /**
     * An int flag, not a boolean: 0 or 1 parse, an absent key reads 0, and a JSON true or false
     * fails the parse.
     */
    @SerializedName("is_use_wallet")
    private int isUseWallet;

    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("client_secret")
    private String clientSecret;

    /**
     * error is a separate string from message, and an answer can set either one. Both are null
     * when absent, so success is the field that tells whether the call failed.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<Card> getCard() {
        return card;
    }

    public void setCard(List<Card> card) {
        this.card = card;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(List<PaymentGateway> paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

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

    public int getIsUseWallet() {
        return isUseWallet;
    }

    public void setIsUseWallet(int isUseWallet) {
        this.isUseWallet = isUseWallet;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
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
