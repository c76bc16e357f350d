package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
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

/** A new number: the SMS code (read from the SMS or typed), registration and the referral code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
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

    private static otpVir checkNewNumber(String phone) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText(phone);
        login.findViewById(R.id.btnGetOtp).performClick();
        return next(otpVir.class);
    }

    /** The text of the last SMS the backend sent. */
    private static String lastSms() throws Exception {
        JSONArray messages = new JSONObject(TestSupport.control("stub/outbox", "{}")).getJSONArray("messages");
        return messages.getJSONObject(messages.length() - 1).getString("text");
    }

    /** GSM 7-bit packing (the default alphabet matches ASCII for letters, digits and space). */
    private static byte[] pack7(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int c = 0, bit = 0; c < text.length(); c++) {
            for (int i = 0; i < 7; i++, bit++) {
                if ((text.charAt(c) >> i & 1) != 0) {
                    out[bit / 8] |= 1 << bit % 8;
                }
            }
        }
        return out;
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender. */
    private static byte[] smsPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        byte[] address = pack7(sender);
        pdu.write(0);
        pdu.write(0x04);
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(text.length());
        byte[] body = pack7(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    @Test
    public void newNumberIsVerifiedBySmsAndRegistered() throws Exception {
        otpVir otp = checkNewNumber("791234567");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("ZainCar", lastSms())}).putExtra("format", "3gpp"));
        RegisterActivity register = next(RegisterActivity.class);
        assertTrue(otp.isFinishing());

        register.findViewById(R.id.btnRegister).performClick();
        EditText firstName = register.findViewById(R.id.etFirstName);
        assertEquals(register.getString(R.string.msg_enter_name), firstName.getError().toString());
        firstName.setText("Sami");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Nasser");
        ((EditText) register.findViewById(R.id.etEmail)).setText("sami@example.com");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret9");
        register.findViewById(R.id.btnRegister).performClick();

        ReferralEnterActivity referral = next(ReferralEnterActivity.class);
        assertTrue(preferences.isLoggedIn());
        referral.findViewById(R.id.btnSkipReferral).performClick();
        assertEquals(DocumentActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, preferences.getReferralStatus());
        String check = TestSupport.control("checkUserRegistered", "{\"phone\":\"791234567\",\"country_phone_code\":\"+962\"}");
        assertTrue(check, check.contains("\"102\""));
    }

    @Test
    public void typedSmsCodeMustMatch() {
        otpVir otp = checkNewNumber("791234568");
        EditText code = otp.findViewById(R.id.etOtp);
        code.setText("000000");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals(otp.getString(R.string.msg_otp_wrong), code.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        code.setText(otp.getIntent().getStringExtra("otpForSMS"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        Intent register = started();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("791234568", register.getStringExtra("phone"));
        assertTrue(register.getBooleanExtra("is_verified", false));
    }

    @Test
    public void referralCodeIsCheckedThenCredited() throws Exception {
        JSONObject body = new JSONObject().put("first_name", "Sami").put("last_name", "Nasser")
                .put("email", "sami@example.com").put("password", "secret9").put("phone", "791234569")
                .put("country_phone_code", "+962").put("login_by", "manual");
        ResponseParser.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(ResponseParser.getInstance().saveUserData(ApiClient.getRetrofit().create(ApiInterface.class)
                .register(ApiClient.createJsonBody(body)).execute().body(), true, false));
        assertEquals(0, preferences.getReferralStatus());

        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        EditText code = referral.findViewById(R.id.etReferralCode);
        code.setText("NOPE01");
        referral.findViewById(R.id.btnApplyReferral).performClick();
        TestSupport.waitFor(() -> referral.getString(R.string.error_code_411).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, preferences.getReferralStatus());

        code.setText("rana01");
        referral.findViewById(R.id.btnApplyReferral).performClick();
        assertEquals(DocumentActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, preferences.getReferralStatus());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Referral code applied"));
    }
}
