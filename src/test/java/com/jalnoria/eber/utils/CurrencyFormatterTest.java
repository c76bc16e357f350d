/*
 * Checks under Robolectric that CurrencyFormatter, with the app language set to English, gives US
 * dollars and euros each their own symbol when formatting 12.5.
 */
package com.jalnoria.eber.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatterTest {

    @Test
    public void formatsEachCurrencyWithItsOwnSymbolInTheAppLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance(context).setLanguage("en");
        CurrencyFormatter formatter = CurrencyFormatter.getInstance(context);

        String dollars = formatter.getCurrencyFormat("USD").format(12.5);
        String euros = formatter.getCurrencyFormat("EUR").format(12.5);

        // The formatted text is used as the failure message, and only "12" is looked for, so the
        // decimal separator and the symbol position don't matter.
        assertTrue(dollars, dollars.contains("$") && dollars.contains("12"));
        assertTrue(euros, euros.contains("€") && !euros.contains("$"));
    }
}
