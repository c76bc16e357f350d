// Stand-in for the Stripe Android SDK (billing): a setup intent (saving a card) as returned after
// confirmation.
package com.stripe.android.model;

/** The id is the client secret's part before "_secret_". */
public final class SetupIntent implements StripeIntent {
    private final String id;
    private final String clientSecret;
    private final Status status;
    private final String paymentMethodId;

    public SetupIntent(String id, String clientSecret, Status status, String paymentMethodId) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** The saved card's payment method, set once the intent succeeded. */
    @Override
    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    @Override
    public String toString() {
        return "SetupIntent{" + id + ", " + status + "}";
    }
}
