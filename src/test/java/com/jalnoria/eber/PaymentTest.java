/*
 * Drives the payment screens against the stub backend after each test signs in through the splash
 * screen. Covered are the wallet and its use-wallet switch, paid and unpaid top-ups, recharge
 * codes, wallet history, adding a card and spending points. Stripe.setTestOutcome is static, so a
 * test that wants a paid result sets it and @After clears it. Wallet balances are read as text
 * from tvWalletAmount. They start at 3.5 and move by the amount credited: a 5 top-up or code gives
 * 8.5.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;
import com.tapadoo.alerter.Alerter;
import com.zaincar.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment: wallet, cards, use-wallet switch, adding money, recharge codes, history, add card, points. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Kept so the network-failure test can stop the server mid-flow.
     */
    private BackendStub backend;

    @Before
    public void start() throws Exception {
        backend = TestSupport.backend();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen must hand over to its next activity before signIn runs.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        TestSupport.signIn();
    }

    @After
    public void unpaid() {
        // Without this, a Succeeded outcome would leak into later tests. Those tests, such as the
        // unpaid top-up and the first add-card attempt, expect the payment to fail when no outcome
        // is set.
        Stripe.setTestOutcome(null);
    }

    private PaymentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("is_click_inside_drawer", true);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Waits until the wallet amount has been filled in, so the tests that follow read a loaded
        // balance.
        TestSupport.waitFor(() -> wallet(payment).length() > 0);
        return payment;
    }

    private static String wallet(Activity payment) {
        return ((TextView) payment.findViewById(R.id.tvWalletAmount)).getText().toString();
    }

    private static void idle() {
        // Waits for the latest dialog, the progress dialog of the last request, to close.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The same button is clicked before and after the amount is typed, matching the screen's
     * two-step flow.
     */
    private static void addMoney(PaymentActivity payment, String amount) {
        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
        ((EditText) payment.findViewById(R.id.etWalletAmount)).setText(amount);
        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
    }

    private static String redeem(PaymentActivity payment, String code) {
        // Cleared before each redemption so that consecutive redemptions in one test all start
        // from the same state. The unpaid test makes three.
        payment.lastApplyTime = 0;
        EditText field = payment.findViewById(R.id.editTextTextPassword);
        field.setText(code);
        payment.findViewById(R.id.btn_appplyCard).performClick();
        idle();
        // Returns the field's text after the request, which lets a caller check how the code is
        // shown afterwards.
        return field.getText().toString();
    }

    @Test
    public void walletSwitchRechargeCodeAndHistory() {
        PaymentActivity payment = open();
        SwitchCompat useWallet = payment.findViewById(R.id.switchWalletUsed);
        assertFalse(useWallet.isChecked());
        useWallet.performClick();
        idle();
        // A 12-digit code comes back grouped in fours with dashes, and crediting 5 takes the
        // wallet from 3.5 to 8.5.
        assertEquals("1234-5678-9012", redeem(payment, "123456789012"));
        assertTrue(wallet(payment), wallet(payment).startsWith("8.5"));
        // A freshly opened PaymentActivity shows the switch on, so the change outlived this
        // activity instance.
        assertTrue(((SwitchCompat) open().findViewById(R.id.switchWalletUsed)).isChecked());
        payment.findViewById(R.id.btnWalletHistory).performClick();
        RecyclerView history = TestSupport.next(WalletHistoryActivity.class).findViewById(R.id.rcvWalletData);
        // Only the code redemption happened in this test, so history holds exactly one entry.
        TestSupport.waitFor(() -> history.getAdapter().getItemCount() == 1);
    }

    @Test
    public void paidTopUpCreditsTheWallet() throws Exception {
        PaymentActivity payment = open();
        Stripe.setTestOutcome(StripeIntent.Status.Succeeded);
        addMoney(payment, "5");
        // Stripe's side pays the intent the server handed out, before the app confirms it
        long end = System.currentTimeMillis() + 10000;
        // Polls the stub's payIntent control, for at most 10 s, until its reply contains "true",
        // meaning the intent is paid. The app then credits 5, giving 8.5.
        while (!TestSupport.control("stub/payIntent", "{}").contains("true") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        TestSupport.waitFor(() -> wallet(payment).startsWith("8.5"));
    }

    @Test
    public void networkFailuresCloseTheLoaderSaySoAndUndoTheSwitch() throws Exception {
        PaymentActivity payment = open();
        Stripe.setTestOutcome(StripeIntent.Status.Succeeded);
        addMoney(payment, "5");
        // the card is paid; the server goes away before the wallet is credited
        while (!TestSupport.control("stub/payIntent", "{}").contains("true")) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        backend.stop();
        // Each of the four steps that follow must surface the network error: crediting the paid
        // intent, resubmitting, toggling the switch and loading a new PaymentActivity.
        TestSupport.waitForNetworkError();
        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
        TestSupport.waitForNetworkError();
        SwitchCompat useWallet = payment.findViewById(R.id.switchWalletUsed);
        useWallet.performClick();
        TestSupport.waitForNetworkError();
        // A failed switch request leaves the switch unchecked again.
        assertFalse(useWallet.isChecked());
        Robolectric.buildActivity(PaymentActivity.class, payment.getIntent()).setup();
        TestSupport.waitForNetworkError();
    }

    @Test
    public void unpaidTopUpAndWrongOrUsedCodesCreditNothing() {
        PaymentActivity payment = open();
        addMoney(payment, "5");
        // With no Stripe outcome set, the payment is not confirmed and the top-up ends with
        // error_payment_auth.
        TestSupport.waitFor(() -> payment.getString(R.string.error_payment_auth).equals(ShadowToast.getTextOfLatestToast()));
        redeem(payment, "123456789013");
        // This code differs from the valid one only in its last digit. It is refused with 412 and
        // the wallet stays at 3.5.
        assertEquals(payment.getString(R.string.error_code_412), ShadowToast.getTextOfLatestToast());
        assertTrue(wallet(payment), wallet(payment).startsWith("3.5"));
        redeem(payment, "999988887777");
        // This code credits 2.5, taking 3.5 to 6. Redeeming it a second time below is refused with
        // 412, so a code works once.
        assertTrue(wallet(payment), wallet(payment).startsWith("6"));
        redeem(payment, "999988887777");
        assertEquals(payment.getString(R.string.error_code_412), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCardChecksInputFailsUnpaidAndAddsWhenPaid() throws Exception {
        PaymentActivity payment = open();
        payment.findViewById(R.id.btnAddCard).performClick();
        // The add-card screen is started for a result, so it is built from that request intent to
        // let its result be read.
        Intent request = shadowOf(payment).getNextStartedActivityForResult().intent;
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, request).setup().get();
        // The toolbar icon is the save action. Validation checks the holder name first, then the
        // card.
        add.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(add.getString(R.string.msg_please_enter_valid_name), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etCardHolderName)).setText("Rana Haddad");
        add.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(add.getString(R.string.msg_card_invalid), ShadowToast.getTextOfLatestToast());
        CardMultilineWidget card = add.findViewById(R.id.stripeCard);
        String[] typed = {"4242424242424242", "12/35", "123"};
        // Takes the widget's first three children as the number, expiry and CVC fields, in that
        // order.
        for (int i = 0; i < typed.length; i++) {
            ((EditText) card.getChildAt(i)).setText(typed[i]);
        }
        add.findViewById(R.id.ivToolbarIcon).performClick();
        // The first complete attempt fails because no Stripe outcome is set. The retry with
        // Succeeded finishes with RESULT_OK.
        TestSupport.waitFor(() -> add.getString(R.string.error_payment_auth).equals(ShadowToast.getTextOfLatestToast()));
        Stripe.setTestOutcome(StripeIntent.Status.Succeeded);
        add.findViewById(R.id.ivToolbarIcon).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void pointsSpendTheTierWithinBalanceAndCooldown() {
        PointsActivity r = Robolectric.buildActivity(PointsActivity.class).setup().get();
        TextView balance = r.findViewById(R.id.balance);
        assertEquals("1600", balance.getText().toString());
        // With a balance of 1600, the li2 tier is refused with error 45923.
        r.findViewById(R.id.li2).performClick();
        assertEquals(r.getString(R.string.error_code_45923), ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.li1).performClick();
        // A second click right after the first hits the cooldown and shows spam_protection. Only
        // the first spend goes through: 1600 − 1500 = 100, stored in preferences as well.
        r.findViewById(R.id.li1).performClick();
        assertEquals(r.getString(R.string.spam_protection), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> "100".equals(balance.getText().toString()));
        assertEquals("100", PreferenceHelper.getInstance(r).getPoints());
        assertTrue(Alerter.isShowing());
        // The success toast comes after the spam toast, because the spend completes after the
        // second click.
        assertEquals(r.getString(R.string.payment_c_added), ShadowToast.getTextOfLatestToast());
    }
}
