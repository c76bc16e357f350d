/*
 * Exercises the document screen against the backend TestSupport starts, with native graphics so
 * picked pictures decode to real bitmaps. open signs in, builds DocumentActivity with the
 * is_click_inside_drawer extra and waits for the two documents the server lists. tap sends a real
 * down/up touch to a row and returns the upload dialog it opens. Inside that dialog, pickDate and
 * pickPicture fill the expiry date and the picture, and submit presses the dialog's submit and
 * returns the latest toast, so each validation message can be checked in turn. The backend field
 * lets a test stop the server.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** Documents: the list the server asks for, the upload dialog's checks, continue and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentTest {
    private DocumentActivity documents;
    private RecyclerView list;
    /**
     * Kept so a test can stop the server and check how network failures are handled.
     */
    private BackendStub backend;

    private void open(boolean fromDrawer) throws Exception {
        backend = TestSupport.backend();
        TestSupport.signIn();
        // false is the sign-up path, where back asks to log out; true is the drawer path, where
        // back just finishes (see the second test).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("is_click_inside_drawer", fromDrawer);
        documents = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        list = documents.findViewById(R.id.rcvDocumentList);
        // Waits for two adapter items and two laid-out rows, since tap reads child views by index.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
    }

    /** Taps the row as a finger would (the list's touch listener reports it). */
    private Dialog tap(int row) {
        View child = list.getChildAt(row);
        // The row's centre in list coordinates, taken from its bounds.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so the list
        // sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Returns whatever dialog opened last, so the caller relies on the tap having opened the
        // upload dialog.
        return ShadowDialog.getLatestDialog();
    }

    private String submit(Dialog upload) {
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // Returns the latest toast, which is an earlier one if this submit showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Accepts the date picker's first offered date in the upload dialog. */
    private void pickDate(Dialog upload) {
        // The positive button accepts the date the picker already shows.
        upload.findViewById(R.id.etExpireDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Picks a picture from the gallery in the upload dialog and waits for its preview. */
    private File pickPicture(Dialog upload) throws Exception {
        // With camera granted, the image tap shows the camera/gallery chooser rather than a
        // permission request.
        shadowOf(documents.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickGallery).performClick();
        File png = new File(documents.getCacheDir(), "card.png");
        // Seeded random pixels compress poorly, so the PNG stays large and the upload size check
        // below means something; seed 1 keeps it repeatable.
        int[] noise = new Random(1).ints(300 * 300).toArray();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request the activity started, with the file's URI as the picked
        // image.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        ImageView preview = upload.findViewById(R.id.ivDocumentImage);
        // The preview is ready once it holds a 200-pixel-wide bitmap made from the 300-pixel
        // picture.
        TestSupport.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 200);
        return png;
    }

    @Test
    public void uploadShowsTheDocumentAndContinueOpensTheDrawer() throws Exception {
        open(false);
        Dialog upload = tap(1);
        // Row 1 asks for the expiry date first, then the picture.
        assertEquals(documents.getString(R.string.msg_plz_enter_document_expire_date), submit(upload));
        pickDate(upload);
        assertEquals(documents.getString(R.string.msg_plz_select_document_image), submit(upload));
        File png = pickPicture(upload);
        String label = documents.getString(R.string.text_expire_date);
        submit(upload);
        // A complete submit closes the dialog.
        assertFalse(upload.isShowing());
        // Once the date is saved, the row's expiry text grows beyond the bare label.
        TestSupport.waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.tvExpireDate))
                .getText().length() > label.length());
        PreferenceHelper prefs = PreferenceHelper.getInstance(documents);
        JSONObject ask = new JSONObject().put("user_id", prefs.getUserId()).put("token", prefs.getSessionToken());
        // Reads the stored picture path of document 1 through the getDocuments control call, with
        // the user's id and token.
        String picture = new JSONObject(TestSupport.control("getDocuments", ask.toString()))
                .getJSONArray("userdocument").getJSONObject(1).getString("document_picture");
        // The picture the server stored must be smaller than the picked PNG, so the app re-encodes
        // it before upload.
        try (okhttp3.Response received = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(prefs.getBaseUrl() + picture).build()).execute()) {
            assertTrue(received.body().bytes().length < png.length());
        }
        documents.findViewById(R.id.btnSubmitDocument).performClick();
        // Continue opens MainDrawerActivity.
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uniqueCodeIsRequiredACancelledPictureStaysAndBackAsksToLogOutUnlessFromTheDrawer() throws Exception {
        open(false);
        Dialog upload = tap(0);
        ((TextView) upload.findViewById(R.id.etDocumentNumber)).setText("");
        // Row 0 has a unique-code field; an empty code blocks submit with its own message.
        assertEquals(documents.getString(R.string.msg_plz_enter_document_unique_code), submit(upload));
        pickPicture(upload);
        upload.findViewById(R.id.btnDialogDocumentCancel).performClick();
        Dialog other = tap(1);
        pickDate(other);
        // Row 1 still asks for a picture, so the picture picked in row 0's cancelled dialog does
        // not carry over.
        assertEquals(documents.getString(R.string.msg_plz_select_document_image), submit(other));
        other.findViewById(R.id.btnDialogDocumentCancel).performClick();
        documents.onBackPressed();
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout instanceof ConfirmDialog && logout.isShowing());
        // Back shows the confirm dialog and keeps the activity open.
        assertFalse(documents.isFinishing());
        logout.findViewById(R.id.btnYes).performClick();
        // Yes logs out, and the session token becomes null.
        TestSupport.waitFor(() -> PreferenceHelper.getInstance(documents).getSessionToken() == null);

        // Opened from the drawer, back finishes with no prompt.
        open(true);
        documents.onBackPressed();
        assertTrue(documents.isFinishing());
    }

    @Test
    public void theCameraIsAskedForWhenOnlyStorageIsGranted() throws Exception {
        open(true);
        // Only storage is granted, not the camera.
        shadowOf(documents.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog upload = tap(1);
        upload.findViewById(R.id.ivDocumentImage).performClick();
        // No chooser opens; the camera permission is requested instead.
        assertSame(upload, ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.CAMERA, shadowOf(documents).getLastRequestedPermission().requestedPermissions[0]);
        // Reporting the camera as denied makes the app show EnableDialog.
        documents.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnableDialog);
    }

    @Test
    public void networkFailuresCloseTheLoaderAndSaySo() throws Exception {
        open(true);
        Dialog upload = tap(0);
        // The server stops after the dialog opens, so only the submit call fails.
        backend.stop();
        submit(upload);
        TestSupport.waitForNetworkError();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("is_click_inside_drawer", true);
        Robolectric.buildActivity(DocumentActivity.class, intent).setup();
        // A new screen loads its list with no server and must report the network error too.
        TestSupport.waitForNetworkError();
    }
}
