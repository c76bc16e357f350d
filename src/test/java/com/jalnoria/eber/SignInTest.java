package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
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
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in with a password, the number and password rules, the help button and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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

    private static LoginActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSignIn).performClick();
        return next(LoginActivity.class);
    }

    @Test
    public void registeredUserSignsInWithPhoneAndPassword() {
        LoginActivity login = openLogin();
        type(login, R.id.etContactNumber, "790000001");
        login.findViewById(R.id.btnGetOtp).performClick();
        EnterPasswordActivity password = next(EnterPasswordActivity.class);
        type(password, R.id.etPassword, "secret1");
        password.findViewById(R.id.btnLogin).performClick();

        Intent home = started();
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("u1", preferences.getUserId());
        assertTrue(preferences.isLoggedIn());
    }

    @Test
    public void countryPickerAndNumberRulesGuardTheCheck() {
        LoginActivity login = openLogin();
        TextView code = login.findViewById(R.id.tvCountryCode);
        assertEquals("+962", code.getText().toString());
        code.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.etCountrySearch)).setText("united");
        RecyclerView list = picker.findViewById(R.id.rcvCountryCode);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("+971", code.getText().toString());
        assertTrue(!picker.isShowing());

        EditText number = login.findViewById(R.id.etContactNumber);
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(login.getString(R.string.msg_enter_number), number.getError().toString());
        number.setText("5012345");
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(login.getMobileRangeMessage(8, 9), number.getError().toString());
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.etContactNumber, "790000001");
        login.findViewById(R.id.btnGetOtp).performClick();
        EnterPasswordActivity password = next(EnterPasswordActivity.class);
        EditText field = password.findViewById(R.id.etPassword);
        password.findViewById(R.id.btnLogin).performClick();
        assertEquals(password.getString(R.string.msg_enter_password), field.getError().toString());
        field.setText("secret2");
        password.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> password.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!preferences.isLoggedIn());
    }

    @Test
    public void helpButtonOpensTheSupportChat() {
        LoginActivity login = openLogin();
        int shown = Freshchat.getInstance(login).getConversationsShownCount();
        login.findViewById(R.id.btn_help).performClick();
        assertEquals(shown + 1, Freshchat.getInstance(login).getConversationsShownCount());
    }

    @Test
    public void logoutFromTheDocumentScreenEndsTheSession() throws Exception {
        TestSupport.signIn();
        String token = preferences.getSessionToken();
        assertTrue(preferences.isLoggedIn());
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class,
                new Intent().putExtra("is_click_inside_drawer", false)).setup().get();
        documents.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(!preferences.isLoggedIn());
        String answer = TestSupport.control("logout", "{\"user_id\":\"u1\",\"token\":\"" + token + "\"}");
        assertTrue(answer, answer.contains("401"));
    }
}
