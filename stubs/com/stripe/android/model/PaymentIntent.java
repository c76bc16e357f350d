// Stand-in for the Stripe Android SDK (billing): a confirmed payment intent.
package com.stripe.android.model;

public final class PaymentIntent implements StripeIntent {
    private final String id;
    private final Status status;

    public PaymentIntent(String id, Status status) {
        this.id = id;
        this.status = status;
    }

    /** The part of the client secret before "_secret_". */
    public String getId() {
        return id;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
