// Stand-in for the Stripe Android SDK (billing): CardMultilineWidget is a plain vertical view holding the
// card number, expiry (MM/YY) and CVC fields, with the checks its callers ask for.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

/** The number must pass the Luhn check (12 to 19 digits), the expiry must not be past, the CVC has 3 or 4 digits. */
public class CardMultilineWidget extends LinearLayout {
    private final EditText numberField, expiryField, cvcField;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvcField = field(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /** Checks every field, marking the invalid ones; true when all are valid. */
    public boolean validateAllFields() {
        boolean numberOk = isValidNumber(number());
        boolean expiryOk = expiry() != null;
        // Any 3- or 4-digit CVC passes here; the SDK requires 4 digits for American Express and 3
        // for other brands.
        boolean cvcOk = cvc().matches("\\d{3,4}");
        numberField.setError(numberOk ? null : "Your card's number is invalid.");
        expiryField.setError(expiryOk ? null : "Your card's expiration date is invalid.");
        cvcField.setError(cvcOk ? null : "Your card's security code is invalid.");
        return numberOk && expiryOk && cvcOk;
    }

    /** The card, or null when a field is invalid. */
    public Card getCard() {
        int[] expiry = expiry();
        if (!isValidNumber(number()) || expiry == null || !cvc().matches("\\d{3,4}")) {
            return null;
        }
        return new Card(number(), expiry[0], expiry[1], cvc());
    }

    private String number() {
        return numberField.getText().toString().replaceAll("[\\s-]", "");
    }

    private String cvc() {
        return cvcField.getText().toString().trim();
    }

    /** {month, four-digit year}, or null when missing, malformed or past. */
    private int[] expiry() {
        String text = expiryField.getText().toString().replace("/", "").trim();
        if (!text.matches("\\d{4}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(2));
        Calendar now = Calendar.getInstance();
        boolean past = year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return month < 1 || month > 12 || past ? null : new int[]{month, year};
    }

    private static boolean isValidNumber(String number) {
        // Only the 12 to 19 digit range is checked, whatever the brand, unlike the SDK.
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = number.length() - 1, k = 0; i >= 0; i--, k++) {
            int digit = (number.charAt(i) - '0') * (k % 2 == 1 ? 2 : 1);
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10 == 0;
    }
}
