package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalnoria.eber.parse.ApiClient;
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
import org.robolectric.shadows.ShadowToast;

/** Forgotten password by e-mail and by phone, and a registered user without a password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        TestSupport.backend();
        // as the splash screen does on start
        preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        ApiClient.baseUrl = preferences.getBaseUrl();
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T next(Class<T> expected) {
        Intent intent = started();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From the landing screen through the phone check to the screen the answer opens. */
    private static <T extends Activity> T checkNumber(String phone, Class<T> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etContactNumber, phone);
        login.findViewById(R.id.btnGetOtp).performClick();
        return next(expected);
    }

    private static String lastMessage() throws Exception {
        JSONArray messages = new JSONObject(TestSupport.control("stub/outbox", "{}")).getJSONArray("messages");
        String text = messages.getJSONObject(messages.length() - 1).getString("text");
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Sets a new password with the SMS code, then signs in on the password screen that follows. */
    private static EnterPasswordActivity resetByPhone(ForgotPasswordActivity forgot, String password) throws Exception {
        forgot.findViewById(R.id.rbContactNo).performClick();
        forgot.findViewById(R.id.btn_done).performClick();
        OtpVerifyActivity verify = next(OtpVerifyActivity.class);
        type(verify, R.id.etOtp, lastMessage());
        type(verify, R.id.etNewPassword, password);
        verify.findViewById(R.id.btnResetPassword).performClick();
        return next(EnterPasswordActivity.class);
    }

    private static void signIn(EnterPasswordActivity screen, String password) {
        type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void forgottenPasswordByEmailIsMailed() throws Exception {
        EnterPasswordActivity password = checkNumber("790000001", EnterPasswordActivity.class);
        password.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        forgot.findViewById(R.id.rbEmail).performClick();
        type(forgot, R.id.etUserEmail, "rana@example");
        forgot.findViewById(R.id.btn_done).performClick();
        EditText email = forgot.findViewById(R.id.etUserEmail);
        assertEquals(forgot.getString(R.string.msg_enter_valid_email), email.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        email.setText("rana@example.com");
        forgot.findViewById(R.id.btn_done).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("A new password has been sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, lastMessage().length());
    }

    @Test
    public void forgottenPasswordByPhoneSetsANewOne() throws Exception {
        EnterPasswordActivity password = checkNumber("790000001", EnterPasswordActivity.class);
        password.findViewById(R.id.tvForgotPassword).performClick();
        EnterPasswordActivity again = resetByPhone(next(ForgotPasswordActivity.class), "newpass1");

        signIn(again, "secret1");
        TestSupport.waitFor(() -> again.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!preferences.isLoggedIn());
        signIn(again, "newpass1");
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("u1", preferences.getUserId());
    }

    @Test
    public void registeredUserWithoutPasswordSetsOneAndSignsIn() throws Exception {
        ForgotPasswordActivity forgot = checkNumber("790000002", ForgotPasswordActivity.class);
        assertEquals(View.GONE, forgot.findViewById(R.id.llEmail).getVisibility());
        assertEquals("+962 790000002", ((EditText) forgot.findViewById(R.id.etContactNumber)).getText().toString());

        signIn(resetByPhone(forgot, "khaled1"), "khaled1");
        started();
        assertEquals("u2", preferences.getUserId());
        assertTrue(preferences.isLoggedIn());
    }
}
