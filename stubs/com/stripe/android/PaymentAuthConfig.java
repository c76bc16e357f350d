// Stand-in for the Stripe Android SDK (billing): 3-D Secure 2 settings. There is no authentication screen
// here, so they are accepted and not used.
package com.stripe.android;

public final class PaymentAuthConfig {
    /**
     * Dropped here; the SDK keeps it for 3-D Secure 2.
     */
    public static void init(PaymentAuthConfig config) {
    }

    public static final class Builder {
        public Builder set3ds2Config(Stripe3ds2Config config) {
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig();
        }
    }

    public static final class Stripe3ds2Config {
        public static final class Builder {
            public Builder setTimeout(int timeout) {
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization uiCustomization) {
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config();
            }
        }
    }

    public static final class Stripe3ds2UiCustomization {
        public static final class Builder {
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
