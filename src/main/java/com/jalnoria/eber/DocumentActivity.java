/*
 * Lists the documents the server asks this user to provide and lets the user upload each one, with
 * an image, a unique code and an expiry date where that document needs them. The list is fetched
 * once from onCreate into the documents list that the adapter also renders. Tapping a row opens an
 * upload dialog whose inputs (imagePath, picUri, expiredDate) live in activity fields until
 * submit. Picking an image goes through showImagePicker's permission request (code 3), then the
 * camera (code 5) or gallery (code 4) result is compressed by processImage and previewed. A
 * successful upload updates the row in place, and the submit button lets the user move on only
 * when the stored document status is 1.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.adapter.DocumentAdapter;
import com.jalnoria.eber.interfaces.ItemClickListener;
import com.jalnoria.eber.interfaces.RecyclerTouchListener;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.components.ImagePickerDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.ImageCompressTask;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.zaincar.client.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends BaseAppCompatActivity {

    /**
     * Kept in a field so the anonymous ConfirmDialog callbacks can dismiss the dialog they belong
     * to.
     */
    private ConfirmDialog logoutDialog;
    private RecyclerView documentRecyclerView;
    private DocumentAdapter documentAdapter;
    /**
     * The same list instance the adapter renders. fetchDocuments appends to it and uploadDocument
     * edits entries by position, so it must not be replaced after setupRecyclerView.
     */
    private ArrayList<Document> documents;
    /**
     * Set from the is_click_inside_drawer extra; onBackPressed uses it to choose between normal
     * back navigation and the logout prompt.
     */
    private boolean isOpenedFromDrawer;
    private MyFontButton submitButton;
    /**
     * At most one rationale or denied dialog exists at a time: both show methods return early
     * while one is showing, and dismissPermissionDialog sets this back to null.
     */
    private EnableDialog permissionDialog;
    private Dialog uploadDialog;
    /**
     * These view fields are rebound to each new dialog in showUploadDialog, so the date picker and
     * processImage always write into the current dialog.
     */
    private ImageView documentImageView;
    private MyFontEdittextView documentNumberField, expireDateField;
    private TextInputLayout documentNumberLayout;
    /**
     * Expiry sent as expired_date, formatted as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; an empty string
     * means no date is set.
     */
    private String expiredDate;
    private MyAppTitleFontTextView dialogTitleView;
    /**
     * Path of the temp or compressed image to upload; an empty string means no new image was
     * picked in the current dialog.
     */
    private String imagePath = "";
    /**
     * Camera output or gallery URI. It is saved and restored with instance state so a camera
     * result can still be read after the activity is recreated.
     */
    private Uri picUri;
    private ImagePickerDialog imageSourceDialog;
    public ImageFileHelper imageFileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        setTitle(getResources().getString(R.string.text_Document));
        submitButton = findViewById(R.id.btnSubmitDocument);
        submitButton.setOnClickListener(this);
        // Created before any camera intent can start, since openCamera asks it for the output
        // file.
        imageFileHelper = new ImageFileHelper(this);
        // Must run before fetchDocuments, because the fetch callback appends to the list and
        // notifies the adapter that this call creates.
        setupRecyclerView();
        fetchDocuments();
        // getBoolean returns false when the key is missing, so back then opens the logout dialog.
        if (null != getIntent()) {
            isOpenedFromDrawer = getIntent().getExtras()
                    .getBoolean("is_click_inside_drawer");
        }

    }

    private void openGallery() {
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 4 sends the result to onGalleryResult through onActivityResult.
        startActivityForResult(gallery, 4);
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Setting the field to null lets the next show call build a fresh dialog.
            permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, is ignored. Only code 3, the
        // image permission request, is handled.
        if (grantResults.length > 0) {
            if (requestCode == 3) {
                handlePermissionResult(grantResults);
            }
        }
    }

    /**
     * Posts user_id and token as a JSON body. The progress dialog is dismissed on failure and in
     * both branches after checkResponse passes.
     */
    private void fetchDocuments() {
        DialogUtils.showProgressDialog(DocumentActivity.this, getResources()
                        .getString(R.string.msg_waiting_for_get_documents), false,
                null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            Call<DocumentResponse> responseCall = ApiClient
                    .getRetrofit()
                    .create(ApiInterface.class)
                    .getDocuments(ApiClient.createJsonBody(jsonObject));
            responseCall.enqueue(new Callback<DocumentResponse>() {
                @Override
                public void onFailure(
                        Call<DocumentResponse> call,
                        Throwable throwable) {
                    AppLog.logThrowable(DocumentActivity.class
                            .getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, DocumentActivity.this);
                }

                @Override
                public void onResponse(
                        Call<DocumentResponse> call,
                        Response<DocumentResponse> response) {
                    // checkResponse gates everything; when it returns false this callback does
                    // nothing more.
                    if (apiManager.checkResponse(response)) {
                        if (response.body()
                                .isSuccess()) {
                            documents.addAll(response.body()
                                    .getDocuments());
                            // An empty list means no document is required, so the user is marked
                            // as uploaded (1) and sent on to the main screen.
                            if (documents.size() == 0) {
                                preferences.putIsDocumentUploaded(1);
                                goToMainDrawer();
                            } else {
                                documentAdapter.notifyDataSetChanged();
                            }
                            DialogUtils.dismissProgressDialog();
                        } else {
                            DialogUtils.dismissProgressDialog();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException("DOCUMENT_ACTIVITY", e);
        }
    }

    private void handlePermissionResult(final int[] grantResults) {
        // The picker opens only when both are granted (storage only counts below Android 13,
        // where it can still be granted), as showImagePicker would otherwise ask again. This
        // relies on the request order CAMERA then READ_EXTERNAL_STORAGE used for code 3, and needs
        // at least two results.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            showImagePicker();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                // Dismissed first so that showPermissionDeniedDialog's early return does not leave
                // a stale rationale dialog on screen instead.
                dismissPermissionDialog();
                showPermissionDeniedDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showPermissionDeniedDialog(3);
            }
        }
    }

    private void setupRecyclerView() {
        documents = new ArrayList<>();
        documentRecyclerView = findViewById(R.id.rcvDocumentList);
        documentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentRecyclerView.setAdapter(documentAdapter);
        // A tap on any row opens the upload dialog for that position; long taps do nothing.
        documentRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this,
                        documentRecyclerView,
                        new ItemClickListener() {
                            @Override
                            public void onItemClick(View view,
                                                    int position) {
                                showUploadDialog(position);
                            }

                            @Override
                            public void onItemLongClick(View view,
                                                        int position) {

                            }
                        }));
    }

    /**
     * A null date counts as not expired, so a missing or unparsable date never blocks submission
     * on its own. Example: 23:59:59 today is not yet expired at noon today.
     */
    private boolean isExpired(Date dateToCompare) {
        Date currentDate = new Date();
        return dateToCompare != null && dateToCompare.before(currentDate);

    }

    /**
     * Takes the image captured from the camera and shows it in the dialog.
     */
    private void onCameraImageCaptured() {
        // Copies the camera output to a temp file so the compressor gets a plain path. picUri is
        // the one set by openCamera or brought back by onRestoreInstanceState.
        File tempFile = ImageFileHelper.copyUriToTempFile(
                this,
                getContentResolver(),
                picUri);
        imagePath = tempFile.getPath();
        // The URI is only used for the preview; compression reads imagePath.
        processImage(picUri);
    }

    /**
     * Takes the image picked through the data intent and shows it in the dialog.
     */
    private void onGalleryResult(final Intent data) {
        // When no data intent arrives, as on cancel, the current image is left as it was.
        if (data != null) {
            // Replaces picUri, so the fallback copy in uploadDocument would also use this gallery
            // URI.
            picUri = data.getData();
            File tempFile = ImageFileHelper.copyUriToTempFile(
                    this,
                    getContentResolver(),
                    picUri);
            imagePath = tempFile.getPath();
            processImage(picUri);
        }
    }

    /**
     * Retry dialog: retry requests both permissions again under code 3, so the answer comes back
     * through handlePermissionResult. The other button only closes the dialog.
     */
    private void showCameraPermissionDialog() {
        // Returns early so that repeated denials do not stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDialog(this, getResources()
                .getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onDisableClicked() {
                dismissPermissionDialog();
            }

            @Override
            public void onEnableClicked() {
                ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * The calendar is fixed at 23:59:00 so the chosen expiry covers the end of that day. Today's
     * year, month and day seed the picker.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 00);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The default date-set listener is empty on purpose; the chosen date is read in the
        // positive button handler instead.
        DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                ondate, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        // Applies only while an upload dialog exists, since expireDateField
                        // belongs to that dialog.
                        if (uploadDialog != null
                                && datePickerDialog.isShowing()) {
                            calendar.set(Calendar.YEAR, datePickerDialog
                                    .getDatePicker()
                                    .getYear());
                            calendar.set(Calendar.MONTH, datePickerDialog
                                    .getDatePicker()
                                    .getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                            // The field shows the date in apiManager.dateFormat, while expiredDate
                            // gets the ISO-style pattern. Example: picking the 6th gives
                            // expiredDate for the 6th at T23:59:00.000Z.
                            expireDateField.setText(apiManager.dateFormat
                                    .format(calendar.getTime()));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                            expiredDate = sdf.format(calendar.getTime());
                        }
                    }
                });
        // The minimum date is now plus 86,400,000 ms (24 hours), so today cannot be picked.
        // Example: at 10:00 on the 5th, the earliest day that can be chosen is the 6th.
        long now = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        datePickerDialog.getDatePicker().setMinDate(now);
        datePickerDialog.show();

    }

    private void showUploadDialog(final int position) {
        // Taps are ignored while a dialog is open, so the shared view fields keep pointing at that
        // dialog.
        if (uploadDialog != null && uploadDialog.isShowing())
            return;
        // Each opening resets expiredDate and the picture. Otherwise a date or picture picked for
        // an earlier document would be submitted with this one.
        Document document = documents.get(position);
        expiredDate = "";
        imagePath = "";
        picUri = null;
        // A new Dialog is built each time, and the view fields below are rebound to it in place of
        // any earlier dialog's views.
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);
        documentImageView = uploadDialog.findViewById(R.id.ivDocumentImage);
        documentNumberField = uploadDialog.findViewById(R.id.etDocumentNumber);
        expireDateField = uploadDialog.findViewById(R.id.etExpireDate);
        documentNumberLayout = uploadDialog.findViewById(R.id.tilDocumentNumber);
        dialogTitleView = uploadDialog.findViewById(R.id.tvDocumentTitle);
        dialogTitleView.setText(document.getName());
        // Shows the picture currently stored on the server, with the placeholder while loading and
        // when loading fails.
        Glide.with(this)
                .load(ApiUrls.imageBaseUrl + document.getDocumentPicture())
                .placeholder(R.drawable.ic_famele_profile_placeholder)
                .override(200, 200)
                .error(R.drawable.ic_famele_profile_placeholder)
                .into(documentImageView);
        // For documents with an expiry, the server date is reformatted for display and expiredDate
        // is preset to the end of that day.
        if (document.isIsExpiredDate()) {
            expireDateField.setVisibility(View.VISIBLE);
            try {
                expireDateField.setText(ResponseParser.getInstance().dateFormat
                        .format(ResponseParser
                                .getInstance().localIsoFormat
                                .parse(document.getExpiredDate())));
                // The display text is parsed back, then 86,399,000 ms (one day minus one second)
                // is added. If the display format holds only the date, midnight becomes 23:59:59
                // of that same day.
                Date expDate = apiManager.dateFormat.parse(expireDateField.getText().toString());
                expDate.setTime(expDate.getTime() + (24 * 60 * 60 * 1000 - 1000));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                expiredDate = sdf.format(expDate);
            } catch (ParseException e) {
                AppLog.logException(className, e);
            }

        }
        // The unique code field appears only when the document needs one, prefilled with the
        // stored code.
        if (document.isIsUniqueCode()) {
            documentNumberLayout.setVisibility(View.VISIBLE);
            documentNumberField.setText(document.getUniqueCode());
        }
        uploadDialog.findViewById(R.id.btnDialogDocumentSubmit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Date dateToCompare = null;
                        // If parsing fails, dateToCompare stays null, which isExpired treats as
                        // not expired.
                        if (!TextUtils.isEmpty(expiredDate)) {
                            try {
                                dateToCompare = apiManager.dateFormat.parse(expiredDate);
                            } catch (ParseException e) {
                                AppLog.logException(className, e);
                            }
                        }
                        // Checks run in order: unique code, then expiry (missing or already past),
                        // then image. The first failure shows its toast and keeps the dialog open.
                        if (TextUtils.isEmpty(documentNumberField.getText().toString().trim()) && document.isIsUniqueCode()) {
                            DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), DocumentActivity.this);
                        } else if ((TextUtils.isEmpty(expiredDate) && document.isIsExpiredDate())
                                || isExpired(dateToCompare)) {
                            DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                        } else if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                            DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                        } else {
                            uploadDialog.dismiss();
                            // The dialog is dismissed before the upload starts. The field is
                            // cleared afterwards because uploadDocument received its own copy of
                            // the value.
                            uploadDocument(expiredDate, documentNumberField.getText().toString(), document.getId(), position);
                            expiredDate = "";
                        }
                    }
                });
        uploadDialog.findViewById(R.id.btnDialogDocumentCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Cancel leaves imagePath and picUri as they are; they are reset when the
                        // next dialog opens.
                        uploadDialog.dismiss();
                    }
                });

        // Tapping the image starts the permission check and picker; the result reaches this dialog
        // through processImage.
        documentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        expireDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // The dialog is widened to the screen width and gets a transparent window background, so
        // the layout's own background shows.
        android.view.WindowManager.LayoutParams layoutParams = uploadDialog.getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow()
                .setAttributes(layoutParams);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches cannot close the dialog; only the two buttons do.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    /**
     * Used for permanent denials. Settings opens the intent from createAppSettingsIntent with the
     * given code, so returning reaches onActivityResult case 3, which runs showImagePicker again.
     * Exit calls finishAffinity, closing this activity and those below it with the same affinity.
     */
    private void showPermissionDeniedDialog(final int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionDialog = new EnableDialog(this, getResources()
                .getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
            @Override
            public void onEnableClicked() {
                dismissPermissionDialog();
                startActivityForResult(createAppSettingsIntent(), requestCode);
            }

            @Override
            public void onDisableClicked() {
                dismissPermissionDialog();
                finishAffinity();
            }
        };
        permissionDialog.show();
    }

    private void processImage(final Uri uri) {
        // Compresses the file at imagePath in the background. The listener replaces imagePath with
        // the compressed file's path.
        ImageCompressTask imageCompressTask = new ImageCompressTask(this);
        ImageCompressTask.ResultListener resultListener = new ImageCompressTask.ResultListener() {
            @Override
            public void onCompressed(final String filePath) {
                // The result is dropped when no upload dialog is showing, so a late compression
                // does not change imagePath after the dialog is gone.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    imagePath = filePath;
                    // The preview loads from the original URI, not from the compressed file.
                    Glide.with(DocumentActivity.this)
                            .load(uri)
                            .placeholder(R.drawable.ic_famele_profile_placeholder)
                            .override(200, 200)
                            .into(documentImageView);
                }
            }
        };
        imageCompressTask.setListener(resultListener);
        imageCompressTask.execute(imagePath);
    }

    private void openCamera() {

        // Creates the output file first and passes its URI as EXTRA_OUTPUT. The camera writes to
        // that file, and the result returns under code 5.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Persist URI image to restore if killed
        if (DialogUtils.isNougat()) {
            picUri = FileProvider.getUriForFile(DocumentActivity.this,
                    getPackageName(),
                    imageFileHelper.createImageFile());
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageFileHelper.createImageFile());
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(captureIntent, 5);
    }

    private void uploadDocument(String expiredDate, String uniqueCode, String documentId, int position) {
        DialogUtils.showProgressDialog(DocumentActivity.this, getResources().getString(R.string.msg_waiting_for_upload_document), false, null);
        // A snapshot of imagePath. If it is empty but picUri is set, the URI is copied to a temp
        // file to get a path.
        String path = imagePath;
        Call<Document> responseCall = null;
        // Text parts for the multipart request. expired_date is added only when it is not empty.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("document_id", ApiClient.createTextBody(documentId));
        params.put("token", ApiClient.createTextBody(preferences.getSessionToken()));
        params.put("user_id", ApiClient.createTextBody(preferences.getUserId()));
        params.put("unique_code", ApiClient.createTextBody(uniqueCode));
        if (!TextUtils.isEmpty(expiredDate)) {
            params.put("expired_date", ApiClient.createTextBody(expiredDate));
        }
        // With neither a path nor a URI, the request is sent with a null file part. Otherwise the
        // image goes in a pictureData part.
        if (TextUtils.isEmpty(imagePath) && picUri == null) {
            responseCall = ApiClient
                    .getRetrofit()
                    .create(ApiInterface.class)
                    .uploadDocument(null, params);
        } else {
            if (TextUtils.isEmpty(path))
                path = ImageFileHelper
                        .copyUriToTempFile(DocumentActivity.this,
                                getContentResolver(), picUri).getPath();
            responseCall = ApiClient
                    .getRetrofit()
                    .create(ApiInterface.class)
                    .uploadDocument(ApiClient.createFilePart(DocumentActivity.this,
                            path, "pictureData"), params);
        }

        responseCall.enqueue(new Callback<Document>() {
            @Override
            public void onFailure(
                    Call<Document> call,
                    Throwable throwable) {
                AppLog.logThrowable(
                        DocumentActivity.class
                                .getSimpleName(),
                        throwable);
                DialogUtils.dismissProgressDialog();
                DialogUtils.showErrorToast(0, DocumentActivity.this);
            }

            @Override
            public void onResponse(
                    Call<Document> call,
                    Response<Document> response) {
                if (apiManager.checkResponse(response)) {
                    // After a checked response, the picked image is cleared even on a server
                    // error, so the next dialog starts fresh.
                    imagePath = "";
                    picUri = null;
                    if (response.body().isSuccess()) {
                        // Updates the list entry at the position captured when the dialog opened,
                        // then redraws the list.
                        Document document = documents.get(position);
                        document.setDocumentPicture(response.body().getDocumentPicture());
                        document.setExpiredDate(response.body().getExpiredDate());
                        document.setUniqueCode(response.body().getUniqueCode());
                        document.setIsUploaded(response.body().getIsUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // Stores the server's overall uploaded flag in preferences.
                        preferences.putIsDocumentUploaded(response.body().getIsDocumentUploaded());
                        DialogUtils.dismissProgressDialog();
                    } else {
                        DialogUtils.dismissProgressDialog();
                        // Server errors show a toast chosen from the response's error code.
                        DialogUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                    }

                }
            }
        });

    }

    /**
     * Admin decline and approval are forwarded to the base class's location handlers.
     */
    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows or hides the base class's no-internet dialog as connectivity changes.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    /**
     * Confirmation before logout: Yes dismisses the dialog and then calls logout; No only
     * dismisses it.
     */
    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(this, getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes),
                getString(R.string.text_no)) {
            @Override
            public void onNoClicked() {
                logoutDialog.dismiss();
            }

            @Override
            public void onYesClicked() {
                logoutDialog.dismiss();
                logout();
            }
        };

        logoutDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the return from app settings and checks permissions again through
        // showImagePicker, whatever the result. Code 4 is the gallery. Code 5 is the camera, which
        // goes on only on RESULT_OK.
        switch (requestCode) {
            case 3:
                showImagePicker();
                break;
            case 4:
                onGalleryResult(data);
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    onCameraImageCaptured();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from the drawer, back leaves with a slide animation; otherwise back asks whether
        // to log out instead of leaving.
        if (isOpenedFromDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmitDocument:

                // A status of 1 lets the user go on to the main screen. Any other value keeps the
                // user here with a reminder to upload all documents.
                if (preferences.getDocumentStatus() == 1) {
                    goToMainDrawer();
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.msg_upload_all_document), this);
                }

                break;

        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output URI so a capture result that arrives after recreation can
        // still be read.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume so this screen gets approval and
        // connection callbacks while it is in front.
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stored before super runs, next to the view state.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    protected void showImagePicker() {
        // The request runs when either permission is missing (storage only below Android 13,
        // where it can still be granted). Only with both granted does the picker open directly.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are always requested together, and the answer is handled by
            // handlePermissionResult.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        } else {
            // Each choice dismisses the picker and then launches the camera or gallery intent.
            imageSourceDialog = new ImagePickerDialog(this) {
                @Override
                public void onCameraClicked() {
                    imageSourceDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClicked() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };

            imageSourceDialog.show();
        }

    }
}
