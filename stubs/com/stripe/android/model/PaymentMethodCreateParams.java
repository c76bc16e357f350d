// Stand-in for the Stripe Android SDK (billing): the card and billing details of a new payment method.
package com.stripe.android.model;

/** Made with {@link #create(Card, PaymentMethod.BillingDetails)}. */
public final class PaymentMethodCreateParams {
    private final Card card;
    private final PaymentMethod.BillingDetails billingDetails;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails) {
        this.card = card;
        this.billingDetails = billingDetails;
    }

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails) {
        if (card == null) {
            throw new NullPointerException("card must not be null");
        }
        return new PaymentMethodCreateParams(card, billingDetails);
    }

    public Card getCard() {
        return card;
    }

    public PaymentMethod.BillingDetails getBillingDetails() {
        return billingDetails;
    }

    /** Card details of a payment method. */
    public static final class Card {
        public final String number;
        public final Integer expiryMonth;
        public final Integer expiryYear;
        public final String cvc;

        public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }
    }
}
