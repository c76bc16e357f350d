// Stand-in for the Stripe Android SDK (billing): what confirmSetupIntent confirms.
package com.stripe.android.model;

/**
 * Unlike the SDK class, keeps no return URL or other options.
 */
public final class ConfirmSetupIntentParams {
    public final PaymentMethodCreateParams paymentMethodCreateParams;
    public final String clientSecret;

    private ConfirmSetupIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        return new ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret);
    }
}
