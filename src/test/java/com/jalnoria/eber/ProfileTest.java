/*
 * Tests the profile screen: viewing it, switching to edit mode, saving behind a current-password
 * dialog, validation errors, failing network calls and the photo picker's camera-permission check.
 * open() signs in, pauses the Choreographer and opens the screen in edit mode. With frames paused,
 * the local waitFor moves the main looper's clock 17 ms on before each check, so posted callbacks
 * still run. save() clicks the toolbar icon and returns whichever dialog is latest after one step.
 * Tests use confirmPassword only when that dialog is the PasswordDialog.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.components.ImagePickerDialog;
import com.jalnoria.eber.components.PasswordDialog;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Profile: view, edit, save with the current password, and a new photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ProfileActivity profile;
    /**
     * Kept so the network-failure test can stop the server.
     */
    private BackendStub backend;

    private EditText open() throws Exception {
        backend = TestSupport.backend();
        TestSupport.signIn();
        // TextInputLayout asks for a frame on each frame; frames must wait for the clock or idling never ends
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The country codes arrive with the screen's load, so waiting for them means the profile
        // is filled in.
        waitFor(() -> CurrentTrip.getInstance().getCountryCodes() != null);
        EditText first = profile.findViewById(R.id.etProfileFirstName);
        assertEquals("Rana", first.getText().toString());
        assertFalse(first.isEnabled());
        // The first click on the toolbar icon switches to edit mode. Later clicks, in save(),
        // submit the form.
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        assertTrue(first.isEnabled());
        return first;
    }

    /** With frames paused, a pending redraw holds posted callbacks back: move the clock a frame on. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // 17 ms is just over one 60 Hz frame (16.7 ms), so each check lets one pending frame
            // pass.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            return condition.getAsBoolean();
        });
    }

    private Dialog save() {
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        // A condition that is already true gives one clock step, enough for the click's dialog to
        // appear.
        waitFor(() -> true);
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
        // With camera permission already granted, the click opens the picker dialog directly,
        // unlike in thePickerWaitsForTheCamera.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickGallery).performClick();
        // An 8×8 PNG in the cache dir is returned as the gallery result through a file URI.
        File png = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        confirmPassword(save(), "secret1");
        waitFor(profile::isFinishing);
        PreferenceHelper prefs = PreferenceHelper.getInstance(profile);
        assertEquals("Rania", prefs.getFirstName());
        // The picture URL points at the stub's upload path for user u1, so the new photo was
        // uploaded with the save.
        assertTrue(prefs.getProfilePicUrl(), prefs.getProfilePicUrl().contains("uploads/u1_"));
        // A fresh activity still shows the new name, so it was stored and not only held in the
        // first screen's fields.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Rania", ((EditText) profile.findViewById(R.id.etProfileFirstName)).getText().toString());
    }

    @Test
    public void emptyNameAndShortPasswordAreRefusedOnScreenAndAWrongPasswordByTheServer() throws Exception {
        EditText first = open();
        // A name of only a space counts as empty. The form stops with a field error before any
        // password dialog.
        first.setText(" ");
        assertFalse(save() instanceof PasswordDialog);
        assertEquals(profile.getString(R.string.msg_enter_name), first.getError().toString());
        first.setText("Rania");
        profile.findViewById(R.id.btnChangePassword).performClick();
        EditText password = profile.findViewById(R.id.etNewPassword);
        // "abc" is refused on screen as too short, while "newpass1" passes local checks. It
        // reaches the server, which rejects the wrong current password with 403.
        password.setText("abc");
        assertFalse(save() instanceof PasswordDialog);
        assertEquals(profile.getString(R.string.msg_enter_valid_password), password.getError().toString());
        password.setText("newpass1");
        confirmPassword(save(), "wrong1");
        waitFor(() -> profile.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
        // After the 403 the stored first name is unchanged and the screen stays open.
        assertEquals("Rana", PreferenceHelper.getInstance(profile).getFirstName());
    }

    @Test
    public void networkFailuresCloseTheProgressAndSayWhy() throws Exception {
        open().setText("Rania");
        String unknown = profile.getString(R.string.error_code_unknown);
        // With the server gone, each call should end with error_code_unknown and its progress
        // dialog closed.
        backend.stop();
        confirmPassword(save(), "secret1");
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a changed number asks for an OTP first
        PreferenceHelper.getInstance(profile).setPhoneVerificationOn(true);
        ((EditText) profile.findViewById(R.id.etProfileContactNumber)).setText("790000009");
        // Cleared because the expected toast text matches the previous one, and the wait would
        // otherwise pass at once.
        ShadowToast.reset();
        save();
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the country list, when not loaded yet
        CurrentTrip.getInstance().setCountryCodes(null);
        ShadowToast.reset();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePickerWaitsForTheCamera() throws Exception {
        open();
        // Storage alone is not enough: the picker stays closed and the camera is the first
        // permission asked for.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.ivProfileImage).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ImagePickerDialog);
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Feeding back a camera denial with request code 3 shows the EnableDialog instead of the
        // picker.
        profile.onRequestPermissionsResult(3, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnableDialog);
    }
}
