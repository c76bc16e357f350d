/*
 * Holds one wallet entry decoded by Gson, with absent keys left at Java defaults. Nothing here
 * computes a balance: addedWallet and totalWalletAmount are stored separately, so a list of
 * entries is shown as sent rather than summed.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet movement: wallet_status 1 adds added_wallet, any other status takes it off;
 * total_wallet_amount is the balance after it.
 */
public class WalletHistory {

    @SerializedName("_id")
    private String id;

    @SerializedName("wallet_description")
    private String walletDescription;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    /**
     * An absent wallet_status reads 0, which is not 1, so under the rule in the class comment such
     * an entry counts as taking money off.
     */
    @SerializedName("wallet_status")
    private int walletStatus;

    /**
     * Kept as sent. The class never applies it to totalWalletAmount, so calling setAddedWallet
     * does not change the balance that is read back.
     */
    @SerializedName("added_wallet")
    private double addedWallet;

    @SerializedName("total_wallet_amount")
    private double totalWalletAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWalletDescription() {
        return walletDescription;
    }

    public void setWalletDescription(String walletDescription) {
        this.walletDescription = walletDescription;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        this.walletCurrencyCode = walletCurrencyCode;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public void setWalletStatus(int walletStatus) {
        this.walletStatus = walletStatus;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public void setAddedWallet(double addedWallet) {
        this.addedWallet = addedWallet;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    public void setTotalWalletAmount(double totalWalletAmount) {
        this.totalWalletAmount = totalWalletAmount;
    }
}
