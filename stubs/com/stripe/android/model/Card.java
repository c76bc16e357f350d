// Stand-in for the Stripe Android SDK (billing): the card typed into a CardMultilineWidget.
package com.stripe.android.model;

/** Number, expiry and CVC. */
public final class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public String getLast4() {
        return number != null && number.length() >= 4 ? number.substring(number.length() - 4) : null;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public PaymentMethodCreateParams.Card toPaymentMethodParamsCard() {
        return new PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc);
    }
}
