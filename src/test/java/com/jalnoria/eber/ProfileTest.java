package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.jalnoria.eber.components.OtpDialog;
import com.jalnoria.eber.components.PasswordDialog;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Profile: view, edit, save with the current password, phone verification and a new photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ProfileActivity a;
    private final PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());

    /** Signed in, the app started (settings loaded), the profile opened from the drawer in edit mode. */
    private EditText open() throws Exception {
        TestSupport.backend();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        TestSupport.signIn();
        // the screen's text fields keep asking for frames; frames run only when the clock is moved
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> CurrentTrip.getInstance().getCountryCodes() != null);
        EditText first = a.findViewById(R.id.etProfileFirstName);
        assertEquals("Rana", first.getText().toString());
        assertFalse(first.isEnabled());
        a.findViewById(R.id.ivToolbarIcon).performClick();
        assertTrue(first.isEnabled());
        return first;
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    private Dialog save() {
        a.findViewById(R.id.ivToolbarIcon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void confirmPassword(Dialog dialog, String password) {
        assertTrue(dialog instanceof PasswordDialog);
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void editSaveWithNewPhotoIsStoredAndShown() throws Exception {
        open().setText("Rania");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickGallery).performClick();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        confirmPassword(save(), "secret1");
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Rania", prefs.getFirstName());
        assertTrue(prefs.getProfilePicUrl(), prefs.getProfilePicUrl().contains("uploads/u1_"));
    }

    @Test
    public void changedPhoneIsVerifiedByCodeBeforeSaving() throws Exception {
        open();
        field(R.id.etProfileContactNumber).setText("790000077");
        save();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OtpDialog);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.etPhoneOtp)).setText("x");
        otp.findViewById(R.id.btnOtpContinue).performClick();
        assertEquals(a.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(otp.isShowing());
        Matcher code = Pattern.compile("(\\d{6})").matcher(TestSupport.control("stub/outbox", "{}"));
        assertTrue(code.find());
        ((EditText) otp.findViewById(R.id.etPhoneOtp)).setText(code.group(1));
        otp.findViewById(R.id.btnOtpContinue).performClick();
        confirmPassword(ShadowDialog.getLatestDialog(), "secret1");
        TestSupport.waitFor(a::isFinishing);
        assertEquals("790000077", prefs.getContact());
    }

    @Test
    public void saveRefusesBadNameShortPasswordWrongPhoneLengthAndWrongCurrentPassword() throws Exception {
        EditText first = open();
        first.setText(" ");
        assertFalse(save() instanceof PasswordDialog);
        assertNotNull(first.getError());
        first.setText("Rana");
        a.findViewById(R.id.btnChangePassword).performClick();
        field(R.id.etNewPassword).setText("12345");
        assertFalse(save() instanceof PasswordDialog);
        assertNotNull(field(R.id.etNewPassword).getError());
        field(R.id.etNewPassword).setText("123456");
        field(R.id.etProfileContactNumber).setText("79000001");
        assertFalse(save() instanceof PasswordDialog);
        assertNotNull(field(R.id.etProfileContactNumber).getError());
        field(R.id.etProfileContactNumber).setText("790000001");
        confirmPassword(save(), "wrong1");
        TestSupport.waitFor(() -> a.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
