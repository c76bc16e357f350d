// Stand-in for the Stripe Android SDK (billing): CardMultilineWidget is a plain vertical view holding
// the card number, expiry (MM/YY), CVC and postal code fields, with the checks its callers ask for.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * validateAllFields marks each bad field with an error; getCard answers null unless all are valid.
 * The number must pass the Luhn check (12 to 19 digits), the expiry must not be past, the CVC has 3
 * or 4 digits; the postal code is optional.
 */
public class CardMultilineWidget extends LinearLayout {
    private EditText cardNumberEditText;
    private EditText expiryDateEditText;
    private EditText cvcEditText;
    private EditText postalCodeEditText;

    public CardMultilineWidget(Context context) {
        super(context);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        cardNumberEditText = field(context, "Card number", InputType.TYPE_CLASS_NUMBER, 23);
        expiryDateEditText = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME, 5);
        cvcEditText = field(context, "CVC", InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
        postalCodeEditText = field(context, "Postal code", InputType.TYPE_CLASS_TEXT, 10);
    }

    private EditText field(Context context, String hint, int inputType, int maxLength) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public void setCardNumber(String cardNumber) {
        cardNumberEditText.setText(cardNumber);
    }

    public void setExpiryDate(int month, int year) {
        expiryDateEditText.setText(String.format(java.util.Locale.US, "%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvcCode) {
        cvcEditText.setText(cvcCode);
    }

    public void clear() {
        cardNumberEditText.setText("");
        expiryDateEditText.setText("");
        cvcEditText.setText("");
        postalCodeEditText.setText("");
    }

    /** Checks every field, marking the invalid ones; true when all are valid. */
    public boolean validateAllFields() {
        boolean numberOk = isValidNumber(number());
        boolean expiryOk = expiry() != null;
        boolean cvcOk = cvc().matches("\\d{3,4}");
        cardNumberEditText.setError(numberOk ? null : "Your card's number is invalid.");
        expiryDateEditText.setError(expiryOk ? null : "Your card's expiration date is invalid.");
        cvcEditText.setError(cvcOk ? null : "Your card's security code is invalid.");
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
        return cardNumberEditText.getText().toString().replaceAll("[\\s-]", "");
    }

    private String cvc() {
        return cvcEditText.getText().toString().trim();
    }

    /** {month, four-digit year} or null when missing, malformed or past. */
    private int[] expiry() {
        String text = expiryDateEditText.getText().toString().replace("/", "").trim();
        if (!text.matches("\\d{4}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(2));
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new int[]{month, year};
    }

    private static boolean isValidNumber(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
