// Stand-in for the Stripe Android SDK (billing): what confirming a payment intent needs.
package com.stripe.android.model;

/** A payment method id and the intent's client secret. */
public final class ConfirmPaymentIntentParams {
    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId,
                                                                       String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
