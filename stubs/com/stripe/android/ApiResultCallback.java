// Stand-in for the Stripe Android SDK (billing): receives a confirmation's outcome.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
