// Stand-in for the Stripe Android SDK (billing): a new payment method's card and billing details.
package com.stripe.android.model;

/**
 * Unlike the SDK class, carries only a card and billing details, with no type or metadata.
 */
public final class PaymentMethodCreateParams {
    public final Card card;
    public final PaymentMethod.BillingDetails billingDetails;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails) {
        this.card = card;
        this.billingDetails = billingDetails;
    }

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams(card, billingDetails);
    }

    public static final class Card {
        public final String number;
        public final int expiryMonth, expiryYear;
        public final String cvc;

        public Card(String number, int expiryMonth, int expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }
    }
}
