// Stand-in for the Stripe Android SDK (billing): settings of the 3-D Secure 2 authentication screen.
package com.stripe.android;

/** The 3DS2 timeout (minutes, 5 to 99) and UI customisation; set once with init. */
public final class PaymentAuthConfig {
    private static PaymentAuthConfig instance = new Builder().build();

    private final Stripe3ds2Config stripe3ds2Config;

    private PaymentAuthConfig(Stripe3ds2Config stripe3ds2Config) {
        this.stripe3ds2Config = stripe3ds2Config;
    }

    public static synchronized void init(PaymentAuthConfig config) {
        instance = config;
    }

    public static synchronized PaymentAuthConfig getInstance() {
        return instance;
    }

    public Stripe3ds2Config getStripe3ds2Config() {
        return stripe3ds2Config;
    }

    /** Builds the config. */
    public static final class Builder {
        private Stripe3ds2Config stripe3ds2Config = new Stripe3ds2Config.Builder().build();

        public Builder set3ds2Config(Stripe3ds2Config config) {
            stripe3ds2Config = config;
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig(stripe3ds2Config);
        }
    }

    /** Timeout and UI of the challenge screen. */
    public static final class Stripe3ds2Config {
        private final int timeout;
        private final Stripe3ds2UiCustomization uiCustomization;

        private Stripe3ds2Config(int timeout, Stripe3ds2UiCustomization uiCustomization) {
            this.timeout = timeout;
            this.uiCustomization = uiCustomization;
        }

        public int getTimeout() {
            return timeout;
        }

        public Stripe3ds2UiCustomization getUiCustomization() {
            return uiCustomization;
        }

        /** Builds a 3DS2 config. */
        public static final class Builder {
            private int timeout = 5;
            private Stripe3ds2UiCustomization uiCustomization = new Stripe3ds2UiCustomization.Builder().build();

            public Builder setTimeout(int timeout) {
                if (timeout < 5 || timeout > 99) {
                    throw new IllegalArgumentException("Timeout value must be between 5 and 99, inclusive.");
                }
                this.timeout = timeout;
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization uiCustomization) {
                this.uiCustomization = uiCustomization;
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config(timeout, uiCustomization);
            }
        }
    }

    /** Look of the challenge screen (the defaults). */
    public static final class Stripe3ds2UiCustomization {
        private Stripe3ds2UiCustomization() {
        }

        /** Builds the default look. */
        public static final class Builder {
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
