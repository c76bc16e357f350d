// Stand-in for the Stripe Android SDK (billing): what confirming a setup intent needs.
package com.stripe.android.model;

/** The new payment method's details and the intent's client secret. */
public final class ConfirmSetupIntentParams {
    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private final String clientSecret;

    private ConfirmSetupIntentParams(PaymentMethodCreateParams params, String clientSecret) {
        this.paymentMethodCreateParams = params;
        this.clientSecret = clientSecret;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams paymentMethodCreateParams,
                                                  String clientSecret) {
        return new ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret);
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        return paymentMethodCreateParams;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
