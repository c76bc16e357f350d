// Stand-in for the Stripe Android SDK (billing): the result of confirming a setup intent.
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

/** The intent as it stands after confirmation. */
public final class SetupIntentResult {
    private final SetupIntent intent;

    public SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() {
        return intent;
    }
}
