// Stand-in for the Stripe Android SDK (billing): what confirmPayment confirms.
package com.stripe.android.model;

/**
 * Unlike the SDK class, keeps no return URL or other options.
 */
public final class ConfirmPaymentIntentParams {
    public final String paymentMethodId;
    public final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }
}
