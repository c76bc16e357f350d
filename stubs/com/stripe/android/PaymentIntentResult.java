// Stand-in for the Stripe Android SDK (billing): the result of confirming a payment intent.
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

/** The intent as it stands after confirmation. */
public final class PaymentIntentResult {
    private final PaymentIntent intent;

    public PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
