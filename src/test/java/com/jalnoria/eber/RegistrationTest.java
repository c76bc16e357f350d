/*
 * Tests sign-up for an unregistered number. Login sends an SMS code, and the code either arrives
 * as a simulated SMS broadcast or is typed in; registration and the referral step follow. The SMS
 * is rebuilt as a 3GPP SMS-DELIVER PDU from the text the stub's outbox recorded, using a GSM 7-bit
 * packer. The last test checks a wrong referral code and the skip path for a signed-in user.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
        preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * An unregistered number makes the login flow open RegisterOtpActivity. This returns that
     * screen for the caller to verify.
     */
    private static RegisterOtpActivity checkNewNumber(String phone) {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = TestSupport.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText(phone);
        login.findViewById(R.id.btnGetOtp).performClick();
        return TestSupport.next(RegisterOtpActivity.class);
    }

    /** The text of the last SMS the backend sent. */
    private static String lastSms() throws Exception {
        // Reads the stub's outbox and takes its last message, so it throws if nothing was sent.
        JSONArray messages = new JSONObject(TestSupport.control("stub/outbox", "{}")).getJSONArray("messages");
        return messages.getJSONObject(messages.length() - 1).getString("text");
    }

    /** GSM 7-bit packing (the alphabet is ASCII for letters, digits and space). */
    private static byte[] pack7(String text) {
        // Rounds up to whole bytes: 7 characters give 49 bits, and (49 + 7) / 8 = 7 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int c = 0, bit = 0; c < text.length(); c++) {
            for (int i = 0; i < 7; i++, bit++) {
                if ((text.charAt(c) >> i & 1) != 0) {
                    // bit / 8 picks the byte and bit % 8 the position in it.
                    out[bit / 8] |= 1 << bit % 8;
                }
            }
        }
        return out;
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender. */
    private static byte[] smsPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender length in semi-octets, alphanumeric type, sender; protocol,
        // 7-bit coding, a time stamp, the length in septets, the text
        pdu.write(new byte[]{0, 4, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0}, 0, 4);
        pdu.write(pack7(sender), 0, pack7(sender).length);
        // The last byte is the text length in septets, so it must not exceed 255 characters for
        // the byte cast to hold.
        pdu.write(new byte[]{0, 0, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) text.length()}, 0, 10);
        pdu.write(pack7(text), 0, pack7(text).length);
        return pdu.toByteArray();
    }

    @Test
    public void newNumberIsVerifiedBySmsAndRegistered() throws Exception {
        RegisterOtpActivity otp = checkNewNumber("791234567");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("ZainCar", lastSms())}).putExtra("format", "3gpp"));
        RegisterActivity register = TestSupport.next(RegisterActivity.class);
        assertTrue(otp.isFinishing());

        // Submitting the empty form first shows that the name is checked and reported on its
        // field.
        register.findViewById(R.id.btnRegister).performClick();
        EditText firstName = register.findViewById(R.id.etFirstName);
        assertEquals(register.getString(R.string.msg_enter_name), firstName.getError().toString());
        firstName.setText("Sami");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Nasser");
        ((EditText) register.findViewById(R.id.etEmail)).setText("sami@example.com");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret9");
        register.findViewById(R.id.btnRegister).performClick();

        ReferralEnterActivity referral = TestSupport.next(ReferralEnterActivity.class);
        // The referral status is 0 before a code is applied and 1 after. DocumentActivity is the
        // next screen.
        assertEquals(0, preferences.getReferralStatus());
        ((EditText) referral.findViewById(R.id.etReferralCode)).setText("rana01");
        referral.findViewById(R.id.btnApplyReferral).performClick();
        assertEquals(DocumentActivity.class.getName(), TestSupport.started().getComponent().getClassName());
        assertEquals(1, preferences.getReferralStatus());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Referral code applied"));
        // Asks the stub whether the number is now registered; its reply includes "102".
        String check = TestSupport.control("checkUserRegistered", "{\"phone\":\"791234567\",\"country_phone_code\":\"+962\"}");
        assertTrue(check, check.contains("\"102\""));
    }

    @Test
    public void typedSmsCodeMustMatch() {
        RegisterOtpActivity otp = checkNewNumber("791234568");
        EditText code = otp.findViewById(R.id.etOtp);
        // A wrong code sets an error on the field and starts nothing. The code the screen got in
        // "otpForSMS" is then accepted, and the phone number is passed on.
        code.setText("000000");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals(otp.getString(R.string.msg_otp_wrong), code.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        code.setText(otp.getIntent().getStringExtra("otpForSMS"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("791234568", TestSupport.next(RegisterActivity.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void wrongReferralCodeStaysAndSkipContinues() throws Exception {
        // Signed in first, so the referral screen can be opened on its own.
        TestSupport.signIn();
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        ((EditText) referral.findViewById(R.id.etReferralCode)).setText("NOPE01");
        referral.findViewById(R.id.btnApplyReferral).performClick();
        // An unknown code gives error 411 and leaves the screen open. Skip then goes on to
        // MainDrawerActivity.
        TestSupport.waitFor(() -> referral.getString(R.string.error_code_411).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(referral.isFinishing());
        referral.findViewById(R.id.btnSkipReferral).performClick();
        assertEquals(MainDrawerActivity.class.getName(), TestSupport.started().getComponent().getClassName());
    }
}
