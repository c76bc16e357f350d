// Stand-in for the Stripe Android SDK (billing). There is no Stripe here: every payment or setup
// confirmation answers unpaid/failed (the intent's status stays requires_payment_method) unless a test's
// own call to Stripe.setTestOutcome(...) says otherwise; nothing in the app or a run calls it.
// As in the SDK, confirmPayment/confirmSetupIntent deliver their result to the activity's
// onActivityResult (request codes 50000/50001), where onPaymentResult/onSetupResult read it.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private static final int SETUP_REQUEST_CODE = 50001;
    private static final String PAYMENT_SECRET = "pi_[A-Za-z0-9]+_secret_[A-Za-z0-9]+";
    private static final String SETUP_SECRET = "seti_[A-Za-z0-9]+_secret_[A-Za-z0-9]+";

    private static StripeIntent.Status testOutcome;

    /** Throws IllegalArgumentException for an empty key, as the SDK does. */
    public Stripe(android.content.Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid Stripe API key.");
        }
    }

    /** Test hook (tests only): the status later confirmations end in; null restores RequiresPaymentMethod (unpaid). */
    public static synchronized void setTestOutcome(StripeIntent.Status status) {
        testOutcome = status;
    }

    private static synchronized StripeIntent.Status outcome() {
        return testOutcome != null ? testOutcome : StripeIntent.Status.RequiresPaymentMethod;
    }

    /** A malformed client secret gives onError; no payment method means unpaid. */
    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        Intent data = new Intent().putExtra("secret", params.clientSecret);
        if (params.clientSecret == null || !params.clientSecret.matches(PAYMENT_SECRET)) {
            data.putExtra("error", "Invalid Payment Intent client secret: " + params.clientSecret);
        } else if (params.paymentMethodId == null || params.paymentMethodId.isEmpty()) {
            data.putExtra("status", StripeIntent.Status.RequiresPaymentMethod);
        } else {
            data.putExtra("status", outcome());
        }
        deliver(activity, PAYMENT_REQUEST_CODE, data);
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        Intent data = new Intent().putExtra("secret", params.clientSecret);
        if (params.clientSecret == null || !params.clientSecret.matches(SETUP_SECRET)) {
            data.putExtra("error", "Invalid Setup Intent client secret: " + params.clientSecret);
        } else {
            data.putExtra("status", outcome());
            if (outcome() == StripeIntent.Status.Succeeded) {
                // Made-up id; the SDK returns the payment method Stripe created.
                data.putExtra("pm", "pm_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            }
        }
        deliver(activity, SETUP_REQUEST_CODE, data);
    }

    /** True when the result is a payment confirmation's; then the callback gets it. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra("secret")) {
            return false;
        }
        if (data.hasExtra("error")) {
            callback.onError(new IllegalArgumentException(data.getStringExtra("error")));
        } else {
            String secret = data.getStringExtra("secret");
            // Built from the delivered extras with no request to Stripe, unlike the SDK, which
            // fetches the intent.
            callback.onSuccess(new PaymentIntentResult(new PaymentIntent(secret.substring(0, secret.indexOf("_secret_")),
                    (StripeIntent.Status) data.getSerializableExtra("status"))));
        }
        return true;
    }

    /** True when the result is a setup confirmation's; then the callback gets it. */
    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE || data == null || !data.hasExtra("secret")) {
            return false;
        }
        if (data.hasExtra("error")) {
            callback.onError(new IllegalArgumentException(data.getStringExtra("error")));
        } else {
            callback.onSuccess(new SetupIntentResult(new SetupIntent(
                    (StripeIntent.Status) data.getSerializableExtra("status"), data.getStringExtra("pm"))));
        }
        return true;
    }

    /** Hands the result to the activity's onActivityResult on the main looper, as a finished screen would. */
    private static void deliver(final Activity activity, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    // Invoked directly by reflection with RESULT_OK; the SDK may first open an
                    // authentication screen.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("could not deliver the Stripe result", e);
                }
            }
        });
    }
}
