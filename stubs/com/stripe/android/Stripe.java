// Stand-in for the Stripe Android SDK (billing). There is no Stripe here: every payment or setup
// confirmation answers unpaid/failed (the intent's status stays requires_payment_method) unless a test's
// own call to Stripe.setTestOutcome(...) says otherwise; nothing in the app or a run calls it.
// As in the SDK, confirmPayment/confirmSetupIntent deliver their result to the activity's
// onActivityResult (request codes 50000/50001), where onPaymentResult/onSetupResult read it.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Confirms intents and reads their results. */
public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final int SETUP_REQUEST_CODE = 50001;

    private static final String EXTRA_CLIENT_SECRET = "com.stripe.android.client_secret";
    private static final String EXTRA_STATUS = "com.stripe.android.status";
    private static final String EXTRA_PAYMENT_METHOD = "com.stripe.android.payment_method";
    private static final String EXTRA_ERROR = "com.stripe.android.error";
    private static final Pattern PAYMENT_SECRET = Pattern.compile("^(pi_[A-Za-z0-9]+)_secret_[A-Za-z0-9]+$");
    private static final Pattern SETUP_SECRET = Pattern.compile("^(seti_[A-Za-z0-9]+)_secret_[A-Za-z0-9]+$");

    private static StripeIntent.Status testOutcome;

    private final Context context;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid Stripe API key "
                    + "to make a Stripe API request.");
        }
        if (publishableKey.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key instead "
                    + "of a publishable one.");
        }
        this.context = context.getApplicationContext();
        this.publishableKey = publishableKey;
    }

    /**
     * Test hook (tests only; never the app or a run): the status later confirmations end in, e.g.
     * StripeIntent.Status.Succeeded. null restores the default, RequiresPaymentMethod (unpaid).
     */
    public static synchronized void setTestOutcome(StripeIntent.Status status) {
        testOutcome = status;
    }

    private static synchronized StripeIntent.Status outcome() {
        return testOutcome != null ? testOutcome : StripeIntent.Status.RequiresPaymentMethod;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        data.putExtra(EXTRA_PAYMENT_METHOD, params.getPaymentMethodId());
        if (params.getClientSecret() == null || !PAYMENT_SECRET.matcher(params.getClientSecret()).matches()) {
            data.putExtra(EXTRA_ERROR, "Invalid Payment Intent client secret: " + params.getClientSecret());
        } else if (params.getPaymentMethodId() == null || params.getPaymentMethodId().isEmpty()) {
            data.putExtra(EXTRA_STATUS, StripeIntent.Status.RequiresPaymentMethod.name());
        } else {
            data.putExtra(EXTRA_STATUS, outcome().name());
        }
        deliver(activity, PAYMENT_REQUEST_CODE, data);
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        if (params.getClientSecret() == null || !SETUP_SECRET.matcher(params.getClientSecret()).matches()) {
            data.putExtra(EXTRA_ERROR, "Invalid Setup Intent client secret: " + params.getClientSecret());
        } else {
            StripeIntent.Status status = outcome();
            data.putExtra(EXTRA_STATUS, status.name());
            if (status == StripeIntent.Status.Succeeded) {
                data.putExtra(EXTRA_PAYMENT_METHOD, "pm_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            }
        }
        deliver(activity, SETUP_REQUEST_CODE, data);
    }

    /** True when the result is a payment confirmation's; then the callback gets it. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new IllegalArgumentException(error));
            return true;
        }
        String secret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        Matcher matcher = PAYMENT_SECRET.matcher(secret);
        matcher.matches();
        StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS));
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(matcher.group(1), secret, status,
                data.getStringExtra(EXTRA_PAYMENT_METHOD))));
        return true;
    }

    /** True when the result is a setup confirmation's; then the callback gets it. */
    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_CLIENT_SECRET)) {
            return false;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new IllegalArgumentException(error));
            return true;
        }
        String secret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        Matcher matcher = SETUP_SECRET.matcher(secret);
        matcher.matches();
        StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS));
        callback.onSuccess(new SetupIntentResult(new SetupIntent(matcher.group(1), secret, status,
                data.getStringExtra(EXTRA_PAYMENT_METHOD))));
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
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("could not deliver the Stripe result", e);
                }
            }
        });
    }
}
