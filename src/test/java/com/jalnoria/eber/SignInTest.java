/*
 * Walks the phone sign-in flow screen by screen, from the landing screen through number entry to
 * the password or password-reset path, against a fresh backend stub for each test. SMS codes and
 * mailed passwords are read back from the stub's outbox. Each next screen is built by
 * TestSupport.next from the intent the previous screen started, so activities come up in the order
 * the app starts them. Every test checks some mix of started activities, field errors, toasts and
 * the stored session. The network-failure test stops the stub and expects the general error toast,
 * with the progress dialog closed, on every request.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in, its rules, forgotten passwords, the help button and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Looked up in setUp after TestSupport.backend() has nulled PreferenceHelper's static fields,
     * so it is not an instance left over from an earlier test.
     */
    private PreferenceHelper preferences;
    private BackendStub backend;

    @Before
    public void setUp() {
        // Starts a new stub in its seed state and resets the app's singletons, so each test begins
        // logged out with the seed accounts.
        backend = TestSupport.backend();
        preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * waitFor with an always-true condition idles the main looper once and returns, so any pending
     * start is run before the test asserts that none happened.
     */
    private static void noScreenStarted() {
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Goes through the landing screen's sign-in button, as a user would, instead of launching
     * LoginActivity directly.
     */
    private static LoginActivity openLogin() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnSignIn).performClick();
        return TestSupport.next(LoginActivity.class);
    }

    /**
     * The number check decides the next screen: EnterPasswordActivity for the seed user with a
     * password, ForgotPasswordActivity for the one without. TestSupport.next throws if a different
     * screen starts.
     */
    private static <T extends Activity> T checkNumber(String phone, Class<T> expected) {
        LoginActivity login = openLogin();
        type(login, R.id.etContactNumber, phone);
        login.findViewById(R.id.btnGetOtp).performClick();
        return TestSupport.next(expected);
    }

    /** The last word of the backend's last SMS or e-mail (the code or password). */
    private static String lastMessage() throws Exception {
        // The outbox is a JSON object with a "messages" array, and the last entry is the newest;
        // an empty array makes getJSONObject(-1) throw.
        JSONArray messages = new JSONObject(TestSupport.control("stub/outbox", "{}")).getJSONArray("messages");
        String text = messages.getJSONObject(messages.length() - 1).getString("text");
        // Keeps the text after the last space. For a message ending in " 483920" this gives
        // "483920"; with no space, lastIndexOf gives -1 and the whole text is kept.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** By phone: the SMS code and a new password, then the password screen that follows. */
    private static EnterPasswordActivity resetByPhone(ForgotPasswordActivity forgot, String password) throws Exception {
        // Chooses the SMS option before confirming, which leads to the OTP screen rather than the
        // e-mail reset.
        forgot.findViewById(R.id.rbContactNo).performClick();
        forgot.findViewById(R.id.btn_done).performClick();
        OtpVerifyActivity verify = TestSupport.next(OtpVerifyActivity.class);
        // The code typed is the last word of the newest outbox message, which is the SMS just sent
        // by the step above.
        type(verify, R.id.etOtp, lastMessage());
        type(verify, R.id.etNewPassword, password);
        verify.findViewById(R.id.btnResetPassword).performClick();
        return TestSupport.next(EnterPasswordActivity.class);
    }

    private static void login(EnterPasswordActivity screen, String password) {
        type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void registeredUserSignsInWithPhoneAndPassword() {
        // "790000001" with "secret1" is the seed user u1, the same account TestSupport.signIn
        // uses.
        login(checkNumber("790000001", EnterPasswordActivity.class), "secret1");
        // started() only reads the intent, so the home screen is checked without being built.
        assertEquals(MainDrawerActivity.class.getName(), TestSupport.started().getComponent().getClassName());
        assertEquals("u1", preferences.getUserId());
        assertTrue(preferences.isLoggedIn());
    }

    @Test
    public void countryPickerAndNumberRulesGuardTheCheck() {
        LoginActivity login = openLogin();
        TextView code = login.findViewById(R.id.tvCountryCode);
        code.performClick();
        // The country picker is the latest dialog after clicking the country code.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.etCountrySearch)).setText("united");
        RecyclerView list = picker.findViewById(R.id.rcvCountryCode);
        // Filtering and layout happen on the main looper, so the test waits until the adapter and
        // the laid-out list both hold exactly the one match for "united".
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, 1 px inside the row's top-left corner, make
        // the tap on the only row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        assertEquals("+971", code.getText().toString());
        assertFalse(picker.isShowing());

        EditText number = login.findViewById(R.id.etContactNumber);
        // With an empty number, the check stops at msg_enter_number. The 7-digit "5012345" then
        // fails the length rule, whose message is built by getMobileRangeMessage(8, 9), the range
        // expected for the picked country.
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(login.getString(R.string.msg_enter_number), number.getError().toString());
        number.setText("5012345");
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(login.getMobileRangeMessage(8, 9), number.getError().toString());
        // Neither rejected attempt may start another screen.
        noScreenStarted();
    }

    @Test
    public void registeredUserWithoutPasswordSetsOneAndSignsIn() throws Exception {
        // The seed number without a password goes straight to the reset screen with the e-mail
        // section hidden, so phone is the only route offered.
        ForgotPasswordActivity forgot = checkNumber("790000002", ForgotPasswordActivity.class);
        assertEquals(View.GONE, forgot.findViewById(R.id.llEmail).getVisibility());
        // The new password set through the SMS code is then the one that signs in; the saved user
        // id u2 shows which account it was.
        login(resetByPhone(forgot, "khaled1"), "khaled1");
        TestSupport.started();
        assertEquals("u2", preferences.getUserId());
    }

    @Test
    public void forgottenPasswordByEmailIsMailed() throws Exception {
        checkNumber("790000001", EnterPasswordActivity.class).findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = TestSupport.next(ForgotPasswordActivity.class);
        forgot.findViewById(R.id.rbEmail).performClick();
        EditText email = forgot.findViewById(R.id.etUserEmail);
        // The first address is refused with msg_enter_valid_email and starts nothing; the address
        // with a full domain below is accepted.
        email.setText("rana@example");
        forgot.findViewById(R.id.btn_done).performClick();
        assertEquals(forgot.getString(R.string.msg_enter_valid_email), email.getError().toString());
        noScreenStarted();

        email.setText("rana@example.com");
        forgot.findViewById(R.id.btn_done).performClick();
        // A mailed reset returns to the landing screen, and the newest outbox message ends in the
        // new password, which is 8 characters long.
        assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());
        assertEquals("A new password has been sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, lastMessage().length());
    }

    @Test
    public void forgottenPasswordByPhoneReplacesTheOldOne() throws Exception {
        checkNumber("790000001", EnterPasswordActivity.class).findViewById(R.id.tvForgotPassword).performClick();
        EnterPasswordActivity again = resetByPhone(TestSupport.next(ForgotPasswordActivity.class), "newpass1");
        // An empty password is rejected on the field before any request is made.
        login(again, "");
        assertEquals(again.getString(R.string.msg_enter_password),
                ((EditText) again.findViewById(R.id.etPassword)).getError().toString());
        // The old password now gets the 403 error toast and leaves the user logged out; the toast
        // arrives through a callback, hence the wait. Only the new password then reaches the home
        // screen.
        login(again, "secret1");
        TestSupport.waitFor(() -> again.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferences.isLoggedIn());
        login(again, "newpass1");
        assertEquals(MainDrawerActivity.class.getName(), TestSupport.started().getComponent().getClassName());
        assertTrue(preferences.isLoggedIn());
    }

    /** Clicks the button with the backend down: the progress dialog goes and the general error shows. */
    private static void failsOnTheNetwork(Activity screen, int button) {
        screen.findViewById(button).performClick();
        TestSupport.waitForNetworkError();
    }

    @Test
    public void signInRequestsThatFailOnTheNetworkFreeTheScreen() {
        // All three screens are opened while the stub is still running, so each request can then
        // be sent from an open screen after it stops.
        LoginActivity login = openLogin();
        type(login, R.id.etContactNumber, "790000001");
        login.findViewById(R.id.btnGetOtp).performClick();
        EnterPasswordActivity password = TestSupport.next(EnterPasswordActivity.class);
        password.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = TestSupport.next(ForgotPasswordActivity.class);
        // From here on every request fails to connect. waitForNetworkError also clears the toasts,
        // so each later wait needs a fresh error toast.
        backend.stop();
        failsOnTheNetwork(login, R.id.btnGetOtp);
        type(password, R.id.etPassword, "secret1");
        failsOnTheNetwork(password, R.id.btnLogin);
        forgot.findViewById(R.id.rbEmail).performClick();
        type(forgot, R.id.etUserEmail, "rana@example.com");
        failsOnTheNetwork(forgot, R.id.btn_done);
        // The same reset screen is tried again with the phone option, a different request from the
        // e-mail one.
        forgot.findViewById(R.id.rbContactNo).performClick();
        failsOnTheNetwork(forgot, R.id.btn_done);
        // None of the failed requests may move the app to another screen.
        noScreenStarted();
    }

    @Test
    public void helpButtonOpensTheSupportChat() {
        LoginActivity login = openLogin();
        // The count before the click is the baseline, so the check holds whatever count the
        // instance already had.
        int shown = Freshchat.getInstance(login).getConversationsShownCount();
        login.findViewById(R.id.btn_help).performClick();
        assertEquals(shown + 1, Freshchat.getInstance(login).getConversationsShownCount());
    }

    @Test
    public void logoutFromTheDocumentScreenEndsTheSession() throws Exception {
        // Signs u1 in through the API, so DocumentActivity opens on an existing session.
        TestSupport.signIn();
        String token = preferences.getSessionToken();
        assertTrue(preferences.isLoggedIn());
        // With is_click_inside_drawer false, pressing back asks for confirmation through a dialog
        // whose yes button logs out.
        Robolectric.buildActivity(DocumentActivity.class, new Intent().putExtra("is_click_inside_drawer", false))
                .setup().get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());
        assertFalse(preferences.isLoggedIn());
        // The old token is replayed against the stub's logout endpoint; an answer containing 401
        // shows the session was ended on the server, not only in local preferences. The answer is
        // also the assertion message.
        String answer = TestSupport.control("logout", "{\"user_id\":\"u1\",\"token\":\"" + token + "\"}");
        assertTrue(answer, answer.contains("401"));
    }
}
