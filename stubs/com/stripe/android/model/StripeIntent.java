// Stand-in for the Stripe Android SDK (billing): what PaymentIntent and SetupIntent share.
package com.stripe.android.model;

/** An intent with an id, a client secret and a status. */
public interface StripeIntent {
    /** The statuses an intent can have. */
    enum Status {
        Canceled("canceled"),
        Processing("processing"),
        RequiresAction("requires_action"),
        RequiresConfirmation("requires_confirmation"),
        RequiresPaymentMethod("requires_payment_method"),
        Succeeded("succeeded"),
        RequiresCapture("requires_capture");

        public final String code;

        Status(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    String getId();

    String getClientSecret();

    Status getStatus();

    String getPaymentMethodId();
}
