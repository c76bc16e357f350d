// Stand-in for the Stripe Android SDK (billing): the callback of Stripe's result handlers.
package com.stripe.android;

/** Either a result or an error. */
public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
