package com.jalnoria.eber.interfaces;

/**
 * Told when the admin approves or declines the signed-in user.
 */
public interface ApprovalListener {
    /**
     * Neither callback carries data; the listener must know which user it concerns.
     */
    void onAdminApproved();

    void onAdminDeclined();
}
