/*
 * Shows the signed-in user's stored profile read-only, switches to an edit mode from the toolbar
 * icon, and sends the edited fields to the server as one multipart update. The save runs through a
 * chain: validateInput, then an OTP check when phone verification is on and the number changed,
 * then a current-password prompt for accounts with no social id, then updateProfile. A new picture
 * comes from the camera or the gallery through a permission check. It is copied and compressed
 * into picturePath, which the next save uploads. Country data loaded into CurrentTrip gives the
 * phone length limits that validation and the input filter use.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.components.ImagePickerDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.OtpDialog;
import com.jalnoria.eber.components.PasswordDialog;
import com.jalnoria.eber.interfaces.OtpListener;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.ImageCompressTask;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.zaincar.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Shows the user's profile data, lets the user edit it and saves it on the
 * server by API. A changed contact number is verified by OTP before saving.
 * */
public class ProfileActivity extends BaseAppCompatActivity implements
		OtpListener {

	private MyFontEdittextView firstNameEdit, lastNameEdit, addressEdit,
			zipCodeEdit, phoneEdit, emailEdit, newPasswordEdit, cityEdit;
	private MyFontTextViewMedium countryCodeView;
	private ImageView profileImage;
	private LinearLayout newPasswordLayout, genderSelectLayout;
	/**
	 * picturePath stays empty until an image is picked, and empty means no picture part is sent.
	 * verifiedPhone holds the country code joined to the number that last passed OTP, and otpCode
	 * is the code the server returned for that check.
	 */
	private String currentPassword, picturePath = "", otpCode,verifiedPhone;
	private Button changePasswordButton;
	private TextInputLayout passwordLayout;
	/**
	 * False while the profile is read-only; the toolbar icon both enters edit mode and saves,
	 * depending on this flag.
	 */
	private boolean editing;
	/**
	 * Maximum and minimum digit counts for the selected country; both stay 0 until
	 * loadCountryCodes finds a matching country.
	 */
	private int phoneLength,phoneMinLength;
	/**
	 * Kept as a field because the camera writes to this URI and returns no data, so
	 * onActivityResult reads it back; it is also saved across recreation.
	 */
	private Uri picUri;
	private ArrayList<Country> countries;
	private ImageFileHelper imageFileHelper;
	private PasswordDialog passwordDialog;
	private OtpDialog otpDialog;
	private EnableDialog enableDialog;
	private LinearLayout genderLayout;
	private ImagePickerDialog imagePickerDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initToolbar();
		setTitle(getResources().getString(R.string.text_profile));
		showToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
		imageFileHelper = new ImageFileHelper(this);
		editing = false;
		emailEdit = findViewById(R.id.etProfileEmail);
		firstNameEdit = findViewById(R.id.etProfileFirstName);
		lastNameEdit = findViewById(R.id.etProfileLastName);
		addressEdit = findViewById(R.id.etProfileAddress);
		zipCodeEdit = findViewById(R.id.etProfileZipCode);
		phoneEdit = findViewById(R.id.etProfileContactNumber);
		newPasswordEdit = findViewById(R.id.etNewPassword);
		cityEdit =findViewById(R.id.etProfileCity);
		countryCodeView = findViewById(R.id.tvProfileCountryCode);


		countryCodeView.setOnClickListener(this);
		profileImage = findViewById(R.id.ivProfileImage);
		newPasswordLayout = findViewById(R.id.llNewPassword);
		genderSelectLayout = findViewById(R.id.llSelectGender);
		genderLayout = findViewById(R.id.llGender);
		changePasswordButton = findViewById(R.id.btnChangePassword);
		passwordLayout = findViewById(R.id.tilPassword);
		changePasswordButton.setOnClickListener(this);
		profileImage.setOnClickListener(this);

		// The new-password box starts disabled and empty, so a plain save sends an empty
		// new_password unless the change-password button enables it.
		newPasswordEdit.setEnabled(false);
		newPasswordEdit.getText().clear();
		populateFields();
		setFieldsEnabled(false);
		// Taken before loadCountryCodes so that its network path can fill in lengths on this same
		// list, or build a new one when it is null or empty.
		countries = CurrentTrip.getInstance().getCountryCodes();
		loadCountryCodes();

		// Accounts with a social id have no password here, so the new-password section is hidden.
		if (!TextUtils.isEmpty(preferences.getSocialId())) {
			hideNewPasswordLayout();
		}

		//gender selection is hidden from the profile
		genderSelectLayout.setVisibility(View.GONE);
		genderLayout.setVisibility(View.GONE);

		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
									  int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Puts back the visibility-toggle tint that validateInput sets to CLEAR on a short
				// password, so the toggle reappears once the user types again.
				passwordLayout.setPasswordVisibilityToggleTintMode(
						PorterDuff.Mode.MULTIPLY);
			}
		});
	}

	/**
	 * Email and the new-password box are not toggled here; email is hidden, and the new password
	 * has its own button. Making fields non-focusable in touch mode keeps disabled fields from
	 * taking focus.
	 */
	private void setFieldsEnabled(boolean isEnable) {

		firstNameEdit.setEnabled(isEnable);
		lastNameEdit.setEnabled(isEnable);
		addressEdit.setEnabled(isEnable);
		phoneEdit.setEnabled(isEnable);
		zipCodeEdit.setEnabled(isEnable);
		cityEdit.setEnabled(isEnable);
		profileImage.setClickable(isEnable);
		countryCodeView.setEnabled(isEnable);

		firstNameEdit.setFocusableInTouchMode(isEnable);
		lastNameEdit.setFocusableInTouchMode(isEnable);
		addressEdit.setFocusableInTouchMode(isEnable);
		phoneEdit.setFocusableInTouchMode(isEnable);
		zipCodeEdit.setFocusableInTouchMode(isEnable);
		cityEdit.setFocusableInTouchMode(isEnable);
		if (isEnable) {
			firstNameEdit.requestFocus();
		}
		changePasswordButton.setEnabled(isEnable);
		passwordLayout.setEnabled(isEnable);
	}

	/**
	 * Fills every field from stored preferences, so leaving without saving keeps nothing typed;
	 * the image falls back to a default picture while loading.
	 */
	private void populateFields() {

		firstNameEdit.setText(preferences.getFirstName());
		lastNameEdit.setText(preferences.getLastName());
		addressEdit.setText(preferences.getAddress());
		emailEdit.setText(preferences.getEmail());
		emailEdit.setVisibility(View.GONE);
		phoneEdit.setText(preferences.getContact());
		cityEdit.setText(preferences.getCity());
		countryCodeView.setText(preferences.getCountryPhoneCode());

		Glide.with(this).load(preferences.getProfilePicUrl()).dontAnimate()
						.placeholder(R.drawable.default_profile)
						.override(200, 200).into(profileImage);

	}

	@Override
	public void onClick(View view) {

		// Handles the toolbar icon, the change-password button and the profile image; the image
		// click only matters in edit mode, because setFieldsEnabled sets it clickable.
		switch (view.getId()) {
			case R.id.ivToolbarIcon:
				if (editing) {
					if (validateInput()) {
						if (preferences.isPhoneVerificationOn()) {
							// When the number and country code match the stored ones, no OTP is
							// needed; for example, code "+1" with "5550100" unchanged saves
							// directly.
							if (TextUtils.equals(phoneEdit.getText().toString(), preferences.getContact())
									&& TextUtils.equals(countryCodeView.getText().toString(), preferences.getCountryPhoneCode())) {
								verifyPasswordAndSave();
							} else if (TextUtils.equals(verifiedPhone, countryCodeView.getText().toString() + phoneEdit
									.getText().toString())) {
								verifyPasswordAndSave();
							} else {
								// a changed contact number is verified by OTP first
								requestVerification();
							}
						} else {
							verifyPasswordAndSave();
						}
					}
				} else {
					setFieldsEnabled(true);
					editing = true;
					showToolbarIcon(AppCompatResources.getDrawable(this,
							R.drawable.ic_done_black_24dp), this);
				}
				break;
			case R.id.btnChangePassword:

				// Toggles the new-password box: enabling turns the button into Cancel, and
				// cancelling clears the text so an empty new password is sent.
				if (!newPasswordEdit.isEnabled()) {
					newPasswordEdit.setEnabled(true);
					changePasswordButton.setText(getResources().getString(R.
							string.text_cancel));
					newPasswordEdit.requestFocus();
				} else {
					newPasswordEdit.setEnabled(false);
					changePasswordButton.setText(getResources().getString(R.string
							.text_change));
					newPasswordEdit.getText().clear();
				}
				break;
			case R.id.ivProfileImage:
				pickImage();
				break;
		}
	}

	private void hideNewPasswordLayout() {
		newPasswordLayout.setVisibility(View.GONE);
	}


	/**
	 * Builds the multipart request from the current field values. The current password comes from
	 * the password dialog, or is empty for social accounts, and the session token comes from
	 * preferences.
	 */
	private void updateProfile() {
		HashMap<String, RequestBody> profileMap = new HashMap<>();
		hideKeyboard();
		DialogUtils.showProgressDialog(this, getResources().getString(R.string
				.msg_waiting_for_update_profile), false, null);
		if (TextUtils.isEmpty(preferences.getSocialId())) {
			profileMap.put("old_password", ApiClient.createTextBody(currentPassword));
		} else {
			profileMap.put("old_password", ApiClient.createTextBody(""));
		}
		profileMap.put("first_name",
				ApiClient.createTextBody(firstNameEdit.getText().toString()));
		profileMap.put("last_name",
				ApiClient.createTextBody(lastNameEdit.getText().toString()));
		profileMap.put("new_password",
				ApiClient.createTextBody(newPasswordEdit.getText().toString()));
		profileMap.put("phone",
				ApiClient.createTextBody(phoneEdit.getText().toString()));
		profileMap.put("user_id", ApiClient.createTextBody(preferences.getUserId()));
		profileMap.put("email",
				ApiClient.createTextBody(emailEdit.getText().toString()));
		profileMap.put("country_phone_code", 
				ApiClient.createTextBody(countryCodeView.getText().toString()));
		profileMap.put("city", ApiClient.createTextBody(cityEdit.getText()
				.toString().trim()));
		profileMap.put("token", ApiClient.createTextBody(preferences.getSessionToken()));
		Call<UserDataResponse> call;

		// A picture part is added only after processImage has set picturePath; otherwise the
		// update is sent with a null file part.
		if (!TextUtils.isEmpty(picturePath)) {
			call = ApiClient.getRetrofit().create(ApiInterface.class)
					.updateProfile(ApiClient.createFilePart(this, 
							picturePath,
							"pictureData"), profileMap);
		}else {
			call = ApiClient.getRetrofit().create(ApiInterface.class).updateProfile(null,
					profileMap);
		}


		call.enqueue(new Callback<UserDataResponse>() {
			@Override
			public void onFailure(Call<UserDataResponse> call, Throwable t) {
				AppLog.logThrowable(ProfileActivity.class.getSimpleName(), t);
				DialogUtils.dismissProgressDialog();
				DialogUtils.showErrorToast(0, ProfileActivity.this);
			}

			@Override
			public void onResponse(Call<UserDataResponse> call,
										   Response<UserDataResponse> response) {
				if (apiManager.checkResponse(response)) {
					DialogUtils.dismissProgressDialog();
					// Leaves the screen only when the returned user data was saved; otherwise the
					// activity stays in edit mode.
					if (apiManager.saveUserData(
							response.body(), false, true) ) {
						onBackPressed();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setApprovalListener(this);
		setConnectionListener(this);
	}

	@Override
	public void onNavigationClicked() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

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
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the camera target URI before super so it survives the activity being recreated
		// while the camera app is in front.
		outState.putParcelable("picUri", picUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		picUri = savedInstanceState.getParcelable("picUri");
		// A restored URI means a picture was being taken, so edit mode is entered again; otherwise
		// the returned image could not be shown or saved.
		if (picUri != null) {
			setFieldsEnabled(true);
			editing = true;
			showToolbarIcon(AppCompatResources.getDrawable(this,
					R.drawable.ic_done_black_24dp), this);
		}
	}

	/**
	 * Hides the soft keyboard only if some view holds focus, since the window token comes from
	 * that view.
	 */
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm =
					(InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}




	/**
	 * Checks the name and the new password first, then the phone, and each later error overwrites
	 * the message. Any set message makes the result false, and the last field checked gets focus.
	 */
	protected boolean validateInput() {
		String validationError = null;
		if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
			validationError = getString(R.string.msg_enter_name);
			firstNameEdit.requestFocus();
			firstNameEdit.setError(validationError);
		} else if (!TextUtils.isEmpty(newPasswordEdit.getText().toString().trim()) &&
				newPasswordEdit.getText().toString().trim().length() < 6) {

			newPasswordEdit.requestFocus();
			validationError = getString(R.string.msg_enter_valid_password);
			newPasswordEdit.setError(validationError);			
			passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff
					.Mode.CLEAR);
		}

		if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			validationError = getString(R.string.msg_enter_number);
			phoneEdit.requestFocus();
			phoneEdit.setError(validationError);
		} else if (phoneEdit.getText().toString().length()>phoneLength||
				phoneEdit.getText().toString().length()<phoneMinLength) {
			validationError = getMobileRangeMessage(phoneMinLength,phoneLength);
			phoneEdit.requestFocus();
			phoneEdit.setError(validationError);
		}


		return TextUtils.isEmpty(validationError);
	}


	/**
	 * Camera permission is always required; storage read is checked only below Android 13, because
	 * && binds tighter than ||. Both are requested together under request code 3, and the picker
	 * dialog opens only when the check passes.
	 */
	protected void pickImage() {

			if ((ContextCompat.checkSelfPermission(
					this,
					Manifest.permission.CAMERA) != PackageManager
					.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
					&& ContextCompat.checkSelfPermission(
							this,
							Manifest.permission.READ_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.CAMERA,
								Manifest.permission
										.READ_EXTERNAL_STORAGE},
						3);

			} else {
				// The dialog is dismissed before the camera or gallery intent starts, and each
				// choice starts its own activity for result.
				imagePickerDialog = new ImagePickerDialog(this) {
					@Override
					public void onCameraClicked() {
						imagePickerDialog.dismiss();
						openCamera();
					}

					@Override
					public void onGalleryClicked() {
						imagePickerDialog.dismiss();
						openGallery();
					}
				};
				imagePickerDialog.show();
			}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[]
												   grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array happens when the request is interrupted, so nothing is handled
		// then.
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 3:
					handlePermissionResult(grantResults);
					break;
			}
		}
	}

	private void handlePermissionResult(int[] grantResults) {
		// Storage can only be granted below Android 13.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& (grantResults[1] == PackageManager.PERMISSION_GRANTED
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
			// Calls pickImage again instead of opening the picker directly, so the permission
			// check is rerun.
			pickImage();

		} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

			// While the system still allows a rationale, a retry dialog is shown; after a
			// permanent denial, only the settings dialog can help.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.CAMERA)) {

				showCameraPermissionDialog();

			} else {
				dismissPermissionDialog();
				showSettingsDialog(3);
			}
		} else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {

				showCameraPermissionDialog();
			} else {
				dismissPermissionDialog();
				showSettingsDialog(3);
			}
		}
	}

	/**
	 * Returns early when a permission dialog is already showing, so repeated denials never stack
	 * dialogs on the shared enableDialog field.
	 */
	private void showCameraPermissionDialog() {
		if (enableDialog != null && enableDialog.isShowing()) {
			return;
		}

		enableDialog = new EnableDialog(this,
				getResources().getString(R.string
						.msg_reason_for_camera_permission), getString(
				R.string.text_i_am_sure),
				getString(R.string.text_re_try)) {
			@Override
			public void onDisableClicked() {
				dismissPermissionDialog();
			}

			@Override
			public void onEnableClicked() {

				ActivityCompat.requestPermissions(
						ProfileActivity.this
						,
						new String[]{Manifest.permission.CAMERA,
								Manifest.permission
										.READ_EXTERNAL_STORAGE},
						3);
				dismissPermissionDialog();
			}
		};
		enableDialog.show();
	}

	/**
	 * The entered code is checked against otpCode on the device, not sent back to the server;
	 * resend only closes the dialog, so the user must save again to get a new code.
	 */
	private void showOtpDialog() {
		if (otpDialog != null && otpDialog.isShowing()) {
			return;
		}
		otpDialog = new OtpDialog(this,
				false,true) {

			@Override
			public void onRepeatCodeClicked() {
				dismiss();
			}

			@Override
			public void onContinueClicked(EditText etEmail, EditText etPhone) {
				if (otpCode.equals(etPhone.getText().toString())) {
					otpDialog.dismiss();
					verifyPasswordAndSave();
					// verifiedPhone is set only on a match and cleared on a wrong code, which
					// controls whether the next save skips OTP.
					verifiedPhone = countryCodeView.getText().toString() + phoneEdit.getText().toString();
				} else {
					DialogUtils.showToast(ProfileActivity.this.getResources().getString(R.string.msg_otp_wrong),  ProfileActivity.this);
					verifiedPhone = "";
				}

			}
		};
		otpDialog.show();
	}


	/**
	 * Exit closes the whole task with finishAffinity. Settings opens the app's settings page under
	 * the given request code; onActivityResult then calls pickImage to check the permissions
	 * again.
	 */
	private void showSettingsDialog(final int requestCode) {
		if (enableDialog != null && enableDialog.isShowing()) {
			return;
		}
		enableDialog = new EnableDialog(this, getResources().getString(R.string.msg_permission_notification),
				getResources().getString(R.string.text_exit_caps),
				getResources().getString(R.string.text_settings)) {
			@Override
			public void onDisableClicked() {
				dismissPermissionDialog();
				finishAffinity();
			}

			@Override
			public void onEnableClicked() {
				dismissPermissionDialog();
				startActivityForResult(createAppSettingsIntent(), requestCode);

			}
		};
		enableDialog.show();
	}

	/**
	 * The field is nulled only when a dialog was showing, so the guards in the two show methods
	 * see a fresh state.
	 */
	private void dismissPermissionDialog() {
		if (enableDialog != null && enableDialog.isShowing()) {
			enableDialog.dismiss();
			enableDialog = null;
		}
	}

	/**
	 * On Nougat and above, the file is shared as a FileProvider content URI with the package name
	 * as authority, plus read and write grants for the camera app. Older versions pass a plain
	 * file URI.
	 */
	private void openCamera() {
		Intent takePictureIntent =
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (DialogUtils.isNougat()) {
			picUri =
					FileProvider.getUriForFile(ProfileActivity.this,
							getApplicationContext().getPackageName(),
							imageFileHelper.createImageFile());
			takePictureIntent
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			takePictureIntent
					.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		} else {
			picUri =
					Uri.fromFile(imageFileHelper.createImageFile()
							.getAbsoluteFile());
		}

		AppLog.logInfo("URI", picUri.toString());
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		startActivityForResult(takePictureIntent,
				5);
	}

	/**
	 * Uses ACTION_GET_CONTENT for any image type; the chosen URI comes back in the result data
	 * under request code 4.
	 */
	private void openGallery() {
		Intent photoPickerIntent =
				new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				photoPickerIntent,
				4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 is the return from app settings, 4 is the gallery and 5 is the camera. The
		// gallery case needs only a returned URI, while the camera case needs RESULT_OK and the
		// stored picUri.
		switch (requestCode) {
			case 3:
				pickImage();
				break;
			case 4:
				if (data != null && data.getData() != null) {
					picUri = data.getData();
					processImage(picUri);
				}
				break;
			case 5:
				if (resultCode == RESULT_OK && picUri != null) {
					processImage(picUri);
				}
				break;
		}
	}

	/**
	 * Copies the picked image, compresses it and shows it; the compressed file is sent with the
	 * next save.
	 */
	private void processImage(final Uri uri) {
		// The content is copied to a temp file first, so picturePath is a real file even if
		// compression gives nothing; if the copy fails, the pick is ignored.
		File tempFile = ImageFileHelper.copyUriToTempFile(this, getContentResolver(), uri);
		if (tempFile == null) {
			return;
		}
		picturePath = tempFile.getPath();
		ImageCompressTask imageCompressTask = new ImageCompressTask(this);
		imageCompressTask.setListener(new ImageCompressTask.ResultListener() {
			@Override
			public void onCompressed(String filePath) {
				// The compressed file replaces the copy only if it exists and is not empty; the
				// preview is loaded from the original URI in either case.
				if (!TextUtils.isEmpty(filePath) && new File(filePath).length() > 0) {
					picturePath = filePath;
				}
				Glide.with(ProfileActivity.this).load(uri).dontAnimate()
						.placeholder(R.drawable.default_profile)
						.override(200, 200).into(profileImage);
			}
		});
		imageCompressTask.execute(picturePath);
	}

	@Override
	public void onOtpReceived(String otp) {
		// a code read from an SMS counts as typed into the open OTP dialog
		if (otpDialog != null && otpDialog.isShowing() && TextUtils.equals(otpCode, otp)) {
			otpDialog.dismiss();
			verifiedPhone = countryCodeView.getText().toString() + phoneEdit.getText().toString();
			verifyPasswordAndSave();
		}
	}

	@Override
	public void showOtpError(String message) {
		// Server OTP errors are shown only inside an open dialog and are dropped otherwise.
		if (otpDialog != null && otpDialog.isShowing()) {
			otpDialog.showError(message);
		}
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}

	/**
	 * Asks the server to send an SMS for the typed number with type 1. On success, the returned
	 * code is kept in otpCode and the OTP dialog opens; on failure, an error toast is shown.
	 */
	private void requestVerification() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phoneEdit.getText());
			jsonObject.put("country_phone_code", countryCodeView.getText().toString());
			jsonObject.put("type", 1);
			DialogUtils.showProgressDialog(this,
					getResources().getString(R.string.msg_loading), false, null);

			Call<VerificationResponse> call = ApiClient.getRetrofit().create
					(ApiInterface.class).verification(ApiClient.createJsonBody(jsonObject));
			call.enqueue(new Callback<VerificationResponse>() {
				@Override
				public void onFailure(Call<VerificationResponse> call, Throwable t) {
					AppLog.logThrowable(ProfileActivity.class.getSimpleName(), t);
					DialogUtils.dismissProgressDialog();
					DialogUtils.showErrorToast(0, ProfileActivity.this);
				}

				@Override
				public void onResponse(
						Call<VerificationResponse> call,
						Response<VerificationResponse> response) {
					if (apiManager.checkResponse(response)) {
						VerificationResponse verificationResponse = response.body();
						if (verificationResponse.isSuccess()) {
							DialogUtils.dismissProgressDialog();						
							otpCode = verificationResponse.getOtpForSMS();
							showOtpDialog();
						} else {
							DialogUtils.dismissProgressDialog();
							DialogUtils.showErrorToast(verificationResponse.getErrorCode(),
									ProfileActivity.this);
						}
					}
				}
			});
		} catch (JSONException e) {
			AppLog.logException(ProfileActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Uses cached countries when present and stops at the first one whose phone code matches the
	 * saved code. Otherwise it fetches the list, copies the length limits onto the local list by
	 * phone code, sets the limits for the saved code and caches the list in CurrentTrip.
	 */
	private void loadCountryCodes() {
		if (CurrentTrip.getInstance().getCountryCodes() != null) {
			for (Country country : CurrentTrip.getInstance().getCountryCodes()) {
				if (TextUtils.equals(country.getCountryPhoneCode(), preferences.getCountryPhoneCode())) {
					phoneLength = country.getPhoneNumberLength();
					phoneMinLength= country.getPhoneNumberMinLength();
					setPhoneLengthFilter(phoneLength);
					break;
				}
			}
		} else {
			DialogUtils.showProgressDialog(this, "", false, null);
			ApiClient.getRetrofit().create(ApiInterface.class).getCountries()
					.enqueue(new Callback<CountriesResponse>() {
						@Override
						public void onFailure(Call<CountriesResponse> call,
															Throwable t) {
							AppLog.logThrowable(ProfileActivity.class
									.getSimpleName(), t);
							DialogUtils.dismissProgressDialog();
							DialogUtils.showErrorToast(0, ProfileActivity.this);
						}

						@Override
						public void onResponse(Call<CountriesResponse> call,
																Response<CountriesResponse>
																		 response) {
							if (apiManager.checkResponse(response)) {
								DialogUtils.dismissProgressDialog();
								CountriesResponse countriesResponse = response.body();
								if (countriesResponse.isSuccess()) {
									// With no cached list, the response list itself becomes the
									// base, so each entry then matches itself in the inner loop.
									if (countries == null || countries.isEmpty()) {
										countries = new ArrayList<>(countriesResponse.getCountry());
									}
									for (Country country : countries) {
										for (Country country1 : countriesResponse.getCountry()) {
											if (TextUtils.equals(
													country1.getCountryPhoneCode(),
													country.getCountryPhoneCode())) {
												country.setPhoneNumberLength(
														country1.getPhoneNumberLength());
												country.setPhoneNumberMinLength(
														country1.getPhoneNumberMinLength());
												break;
											}
										}
										if (TextUtils.equals(
												country.getCountryPhoneCode(),
												preferences.getCountryPhoneCode())) {
											phoneLength = country.getPhoneNumberLength();
											phoneMinLength= country.getPhoneNumberMinLength();
											setPhoneLengthFilter(phoneLength);
										}
									}
									CurrentTrip.getInstance().setCountryCodes(countries);

								} else {
									DialogUtils.showErrorToast(countriesResponse.getErrorCode(),
											ProfileActivity.this);
								}
							}
						}
					});
		}
	}

	/**
	 * Replaces every input filter on the phone field with one length cap; for example, a length of
	 * 10 stops typing at the tenth digit.
	 */
	private void setPhoneLengthFilter(int length) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		phoneEdit.setFilters(filterArray);
	}

	/**
	 * Accounts with a social id skip the password prompt. Others must enter a non-empty current
	 * password, which is kept in currentPassword and sent as old_password; No and Cancel only
	 * close the dialog.
	 */
	private void verifyPasswordAndSave() {
		if (TextUtils.isEmpty(preferences.getSocialId())) {
			passwordDialog = new PasswordDialog(
					this,
					getResources().getString(
							R.string.text_verify_account),
					getResources().getString(R.string.text_yes),
					getResources().getString(R.string.text_no),
					getResources().getString(
							R.string.text_pass_current_hint), false) {
				@Override
				public void onCancelClicked() {
					dismiss();
				}

				@Override
				public void onNoClicked() {
					dismiss();
				}

				@Override
				public void onYesClicked(EditText etPassword) {
					currentPassword = etPassword.getText().toString();
					if (!TextUtils.isEmpty(currentPassword)) {
						passwordDialog.dismiss();
						updateProfile();
					} else {
						DialogUtils.showToast(
								ProfileActivity.this.getString(R.string.msg_enter_password),
								ProfileActivity.this);
					}

				}
			};
			passwordDialog.show();
		} else {
			updateProfile();
		}
	}
}
