// Stand-in for the Stripe Android SDK (billing): what PaymentIntent and SetupIntent share.
package com.stripe.android.model;

public interface StripeIntent {
    enum Status { Canceled, Processing, RequiresAction, RequiresConfirmation, RequiresPaymentMethod, Succeeded, RequiresCapture }

    Status getStatus();
}
