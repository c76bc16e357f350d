// Stand-in for the Stripe Android SDK (billing): the card typed into CardMultilineWidget.
package com.stripe.android.model;

public final class Card {
    private final PaymentMethodCreateParams.Card params;

    public Card(String number, int expMonth, int expYear, String cvc) {
        params = new PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc);
    }

    public PaymentMethodCreateParams.Card toPaymentMethodParamsCard() {
        return params;
    }
}
