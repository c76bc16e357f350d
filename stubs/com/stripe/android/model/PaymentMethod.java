// Stand-in for the Stripe Android SDK (billing): a payment method's billing details.
package com.stripe.android.model;

/**
 * Unlike the SDK class, holds no id, type or card; billing details lack an address.
 */
public final class PaymentMethod {
    public static final class BillingDetails {
        public final String name, email, phone;

        BillingDetails(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }

        public static final class Builder {
            private String name, email, phone;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(name, email, phone);
            }
        }
    }
}
