// Stand-in for the Stripe Android SDK (billing): a confirmed setup intent.
package com.stripe.android.model;

public final class SetupIntent implements StripeIntent {
    private final Status status;
    private final String paymentMethodId;

    public SetupIntent(Status status, String paymentMethodId) {
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** A new "pm_" id when the setup succeeded, else null. */
    public String getPaymentMethodId() {
        return paymentMethodId;
    }
}
