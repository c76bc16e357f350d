/*
 * Runs the signed-in user's main screen: a navigation drawer and one content frame, where
 * fragments for the service list, map, trip, invoice and feedback are swapped by tag. On start it
 * asks for location permission. Once permission is held, it checks any stored trip with the server
 * and shows the fragment that matches that trip's state. Location fixes pass through a Kalman
 * filter into lastLocation and then to the registered LocationListener. Fragments register for
 * location, network status and socket trip details through setters, with one slot of each kind.
 * The activity also sends the push token, refreshes the drawer header, and owns the permission,
 * cancel, update and logout dialogs.
 */
package com.jalnoria.eber;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.adapter.PlacesHelper;
import com.jalnoria.eber.components.CancelTripDialog;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.fragments.FeedbackFragment;
import com.jalnoria.eber.fragments.InvoiceFragment;
import com.jalnoria.eber.fragments.MapFragment;
import com.jalnoria.eber.fragments.ServiceFragment;
import com.jalnoria.eber.fragments.TripFragment;
import com.stripe.android.Stripe;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.datamodels.UserInfo;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppConstants;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.GpsKalmanFilter;
import com.jalnoria.eber.utils.LocationHelper;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaincar.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.emitter.Emitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawerActivity extends BaseAppCompatActivity implements
        LocationHelper.LocationCallbacks,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Target of every fragment swap here. Its layout params switch between sitting below the
     * toolbar and filling the parent.
     */
    private FrameLayout containFrame;
    public PlacesHelper placesHelper;
    /**
     * Each listener field below holds one listener only. A setter replaces the previous one, and
     * null stops delivery.
     */
    private LocationListener locationListener;
    private OnlineStatusListener statusListener;
    /**
     * Smooths raw fixes. It is built in onCreate with 25, and updateLocation writes its output
     * into lastLocation.
     */
    private GpsKalmanFilter locationFilter;
    private TripDetailListener tripDetailListener;
    /**
     * Kept so showCancelTripDialog can refuse a second dialog while one is showing.
     */
    public CancelTripDialog cancelTripDialog;
    private ConfirmDialog tripCancelDialog;
    /**
     * Rebuilt on every showUpdateDialog call.
     */
    AlertDialog.Builder updateDialogBuilder;
    private EnableDialog permissionDialog;
    private ConfirmDialog logoutDialog;

    public LocationHelper locationHelper;

    private DrawerLayout drawerLayout;
    private CircleImageView profileImage;
    private MyFontTextView nameText;
    private MyFontTextView numberText;
    private TextView ratingText;
    private TextView pointsText;

    private LinearLayout pointsArea;


    /**
     * The first fix becomes this object. Later fixes overwrite its latitude, longitude and
     * accuracy in place, so listeners keep receiving the same instance. moveToCurrentLocation
     * replaces it with the last known location, which may be null.
     */
    public Location lastLocation;

    /**
     * Used for the runtime permission request and for the app settings screen opened from the
     * permission dialog. Both onRequestPermissionsResult and onActivityResult switch on it.
     */
    public static final int REQUEST_CODE_SETTING_PERMISSION = 2;
    /**
     * Subscribed to the trip's room in subscribeTripSocket. Parsing runs on the emitting thread,
     * and only the listener call is posted to the UI thread.
     */
    Emitter.Listener tripSocketListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args != null) {
                // Only the first argument is read, and it is cast to JSONObject.
                final JSONObject jsonObject = (JSONObject) args[0];
                final TripDetailOnSocket detail = ApiClient.getGson().fromJson(jsonObject.toString(), TripDetailOnSocket.class);
                AppLog.logInfo(MainDrawerActivity.class.getSimpleName(), "onTripDetail " + jsonObject.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the posted Runnable runs, so a listener cleared in between
                        // receives nothing.
                        if (tripDetailListener != null) {
                            tripDetailListener.onTripDetailUpdate(detail);
                        }
                    }
                });
            }
        }
    };


    /**
     * Set from the launch intent's "location" extra and also saved to preferences.
     */
    public String pendingLocation = null;
    /**
     * Set by showMapFragment(CityType) before the map fragment is shown.
     */
    public CityType selectedService;

    /**
     * Receives the body of a cancel response that apiManager.checkResponse accepted.
     */
    public interface CancelTripListener {
        void onCancelResponse(CancelTripResponse response);
    }

    /**
     * Shares permissionDialog with showLocationRationale, so only one of the two dialogs is up at
     * a time. reqCode comes back in onActivityResult after the settings screen closes.
     */
    private void showPermissionDialog(int reqCode) {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                return;
            }
        }
        permissionDialog = new EnableDialog
                (this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onDisableClicked() {
                dismissPermissionDialog();
                // Exit ends every activity in this task.
                finishAffinity();
            }

            @Override
            public void onEnableClicked() {
                dismissPermissionDialog();
                // On return, onActivityResult with REQUEST_CODE_SETTING_PERMISSION runs
                // requestLocationPermission again.
                startActivityForResult(createAppSettingsIntent(), reqCode);
            }
        };
        permissionDialog.show();

    }

    /**
     * Sets the autocomplete query right away, then fetches the last known location asynchronously
     * to bias results. Nothing happens while placesHelper is null; onCreate creates it.
     */
    public void moveToCurrentLocation(String address) {
        if (placesHelper != null) {
            placesHelper.setQuery(address);
            locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    lastLocation = location;
                    if (location != null) {
                        // Both corners are the same point, so the bias rectangle is just the last
                        // known location.
                        LatLng northEast = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        LatLng southWest = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        RectangularBounds rectangularBounds = RectangularBounds.newInstance(northEast, southWest);
                        placesHelper.setLocationBias(rectangularBounds);
                    } else {
                        // With no last known fix, only a toast is shown and the previous bias
                        // stays.
                        DialogUtils.showToast(getResources().
                                getString(R.string.text_location_not_found)
                                , MainDrawerActivity.this);
                    }
                }
            });
        }
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void setTripStatusListener(OnlineStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    public void setTripDetailListener(TripDetailListener detailListener) {
        this.tripDetailListener = detailListener;
    }

    /**
     * An anchor of 0 for BELOW removes the toolbar anchor, so the frame spans the parent from its
     * top.
     */
    public void resetContainerRule() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 0);
        containFrame.setLayoutParams(params);
    }

    /**
     * Clears addressUtils, shows the menu icon and places the frame below appToolbar. The trip and
     * invoice screens call this before their fragment is swapped in.
     */
    private void resetContainerParams() {
        addressUtils.resetAddress();
        setHomeIconBack(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        containFrame.setLayoutParams(params);
    }

    /**
     * True shows the back arrow and false shows the menu icon.
     */
    public void setHomeIconBack(boolean isTrue) {
        if (isTrue) {
            setNavigationIconRes(R.drawable.left_arrow);
        } else {
            setNavigationIconRes(R.drawable.ic_menu_black_24dp);
        }
    }

    /**
     * Initialises the chat SDK, copies the profile from preferences into its user, registers the
     * stored push token, sets the user, and saves the user's restore id. The outer catch swallows
     * any failure so onCreate goes on.
     */
    private void initFreshchat() {

        try {
            FreshchatConfig freshchatConfig=new FreshchatConfig("YOUR_FRESHCHAT_APP_ID","YOUR_FRESHCHAT_APP_KEY");
            freshchatConfig.setDomain("msdk.freshchat.com");

            Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
            FreshchatUser user=Freshchat.getInstance(getApplicationContext()).getUser();

            user.setFirstName(preferences.getFirstName());
            user.setLastName(preferences.getLastName());
            user.setEmail(preferences.getEmail());
            // Country code and number are passed separately here, whereas the drawer header joins
            // them.
            user.setPhone(preferences.getCountryPhoneCode(),preferences.getContact());

            try {
                // If this throws MethodNotAllowedException, setUser and the restore id step are
                // skipped.
                Freshchat.getInstance(this).setPushRegistrationToken(preferences.getDeviceToken());

                Freshchat.getInstance(this).setUser(user);
                // Read back after setUser and stored so the chat session can be restored later.
                String id = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
                preferences.setRestoreId(id);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The reference is cleared only while the dialog is showing. A dialog already closed keeps its
     * reference, and the isShowing checks in the show methods then let a new one be created.
     */
    private void dismissPermissionDialog() {

        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
        }
    }


    /**
     * Like the other open* helpers below, starts one activity with a slide-in-right,
     * slide-out-left transition.
     */
    public void openBooking() {
        startActivity(new Intent(this, BookingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFavourites() {
        startActivity(new Intent(this, FavouriteDriverActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openEmergencyContacts() {
        startActivity(new Intent(this, EmergencyContactActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        startActivity(new Intent(this, TripHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openNewsHistory() {
        startActivity(new Intent(this, NewsHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPayment() {
        // The only drawer launcher that adds an extra: a boolean set to true.
        Intent intent=new Intent(this, PaymentActivity.class);
        intent.putExtra("is_click_inside_drawer",true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferral() {
        startActivity(new Intent(this, ReferralDisplayActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Checks first, so calling it with the drawer already shut does nothing. onStop and
     * onBackPressed rely on it.
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * As with the other dismiss helpers, cancelTripDialog is nulled only when it was showing.
     */
    public void dismissCancelTripDialog() {
        if (cancelTripDialog != null) {
            if (cancelTripDialog.isShowing()) {
                cancelTripDialog.dismiss();
                cancelTripDialog = null;
            }
        }
    }

    /**
     * Shows a progress dialog, then posts the stored trip id, user id, session token and reason.
     */
    public void cancelTrip(String comments, final CancelTripListener listener) {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_cancel_trip), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", preferences.getTripId());
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("cancel_reason", comments);
            ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
            apiService.cancelTrip(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    // On transport failure the progress dialog is hidden and the listener is not
                    // called.
                    AppLog.logThrowable(MainDrawerActivity.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    // The progress dialog is dismissed, and the listener gets the body, only when
                    // checkResponse accepts the response.
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        if (listener != null) {
                            listener.onCancelResponse(response.body());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // When building the body throws, the error is logged and no request is made.
            AppLog.logException("MapFragmentApp", e);
        }
    }

    /**
     * Returns early while a cancel dialog is showing. Confirming calls cancelTrip with an empty
     * reason.
     */
    public void showCancelTripDialog(final CancelTripListener listener) {

        if (cancelTripDialog != null) {
            if (cancelTripDialog.isShowing()) {
                return;
            }
        }

        cancelTripDialog = new CancelTripDialog(MainDrawerActivity.this) {
            @Override
            public void onCancelTripClicked() {
                cancelTrip("", listener);
            }
        };
        // Dims the screen behind the dialog to half strength.
        cancelTripDialog.getWindow().setDimAmount(0.5f);
        // The dialog is created and stored even when the activity is finishing, but it is shown
        // only otherwise.
        if (!isFinishing()) {
            cancelTripDialog.show();
        }

    }

    /**
     * Runs only when AppConstants exists and a trip id is stored. It connects the socket before
     * subscribing.
     */
    public void subscribeTripSocket() {
        AppConstants constants = AppConstants.getInstance();
        if (constants != null && !TextUtils.isEmpty(preferences.getTripId())) {
            // The room name is the trip id in single quotes; for example, id abc12 gives 'abc12'.
            String room = String.format("'%s'", preferences.getTripId());
            AppLog.logInfo("SocketTripID", room);
            constants.getSocketManager().connect();
            constants.getSocketManager().subscribe(room, tripSocketListener);
        }
    }

    /**
     * updateLocation runs first, so the listener gets the filtered lastLocation rather than the
     * raw fix. For a null fix, the listener gets the previous lastLocation, which may itself be
     * null.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
        if (locationListener != null) {
            locationListener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onLocationEnabled() {
        handleLocationEnabled();
    }

    @Override
    public void onLocationDisabled() {
        handleLocationDisabled();
    }

    /**
     * In a new process CurrentTrip is empty while the trip id is still stored: the trip's status is
     * asked first. A trip still waiting for a driver opens the map, which shows the waiting dialog;
     * a trip the server no longer reports is dropped.
     */
    private void startHomeScreen() {
        // No stored trip means nothing to resolve. A trip id already in CurrentTrip means this
        // process has loaded it, so no server call is needed.
        if (TextUtils.isEmpty(preferences.getTripId()) || !TextUtils.isEmpty(currentTrip.getTripId())) {
            routeToHomeScreen();
            return;
        }
        loadTripStatus(new Callback<TripResponse>() {
            @Override
            public void onFailure(Call<TripResponse> call, Throwable t) {
                // On a network failure the stored trip id is kept and routing uses whatever
                // CurrentTrip already holds.
                AppLog.logThrowable(className, t);
                routeToHomeScreen();
            }

            @Override
            public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                if (!apiManager.checkResponse(response)) {
                    routeToHomeScreen();
                } else if (!apiManager.saveTripResponse(response.body())) {
                    // Clearing the stored id stops later starts from asking about the same trip
                    // again.
                    preferences.setTripId("");
                    routeToHomeScreen();
                } else if (currentTrip.getIsProviderAccepted() == 0) {
                    preferences.setWaitingForTrip(true);
                    showMapFragment();
                } else {
                    routeToHomeScreen();
                }
            }
        });
    }

    /**
     * Asks the server for the signed-in user's running trip.
     */
    public void loadTripStatus(Callback<TripResponse> callback) {
        // Retrofit's enqueue delivers the callback on Android's main thread. When building the
        // body throws, the callback is never called.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            ApiClient.getRetrofit().create(ApiInterface.class).getTripStatus(ApiClient.createJsonBody(jsonObject))
                    .enqueue(callback);
        } catch (JSONException e) {
            AppLog.logException(className, e);
        }
    }

    private void routeToHomeScreen() {

        // Needs both an accepted trip (1) and a stored trip id. For example, accepted 1 and end 0
        // subscribes the socket and shows the trip screen; accepted 1 and end 1 shows the invoice.
        // Anything else shows the service list.
        if (CurrentTrip.getInstance().getIsProviderAccepted() == 1 && !TextUtils.isEmpty(preferences.getTripId())) {
            // Subscribing before the fragment swap lets the trip or invoice screen register as
            // tripDetailListener and receive the first updates.
            subscribeTripSocket();
            if(CurrentTrip.getInstance().getIsTripEnd() == 1) {
                showInvoiceFragment();
            }else{
                showTripFragment();
            }

        } else {
            showServiceFragment();
        }
    }


    /**
     * Each show method checks its tag first, so a repeat call while the fragment is attached does
     * nothing. Tags are exact, case-sensitive strings that every lookup must match.
     */
    public void showInvoiceFragment() {
        if (isFragmentAbsent("InvoiceFragment")) {
            resetContainerParams();
            replaceFragment(new InvoiceFragment(), false, true, "InvoiceFragment");
        }
    }

    public void showTripFragment() {
        if (isFragmentAbsent("tripFragment")) {
            resetContainerParams();
            replaceFragment(new TripFragment(), false, true, "tripFragment");
        }
    }



    /**
     * Unlike the trip and invoice screens, this leaves the frame's layout params as they are.
     */
    public void showFeedbackFragment() {
        if (isFragmentAbsent("FeedbackFragment")) {
            replaceFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
        }
    }


    public void showServiceFragment() {
        // A failure to set the icon is only printed, so the service list is still shown.
        try {
            setNavigationIconRes(R.drawable.ic_menu_black_24dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag "Serive_FRAGMENT" must be spelled the same wherever this fragment is looked up.
        if (isFragmentAbsent("Serive_FRAGMENT")) {
            ServiceFragment fragment = new ServiceFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Fade in with slide out, which is the same set the map fragment uses.
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, fragment, "Serive_FRAGMENT");
            fragmentTransaction.commit();
        }
    }



    /**
     * allowStateLoss here only chooses whether the slide animations are set. addToBackStack
     * records the transaction under the same tag as the fragment.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack,
                                boolean allowStateLoss, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (allowStateLoss) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onNavigationClicked() {
        // Navigation taps go to the map fragment first when it is attached. If its panel is GONE,
        // the tap calls setPanelHidden(false) and the drawer stays shut.
        MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
        if (fragment != null && fragment.isAdded()) {
            if (fragment.panelView.getVisibility()==View.GONE) {
                fragment.setPanelHidden(false);
            }else {
            openDrawer();}
        } else {
            openDrawer();
        }
    }

    /**
     * Nothing is needed on connect. Suspension and failure are only logged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.logInfo("MainDrawerActivity", "Google Client Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppLog.logInfo("MainDrawerActivity", connectionResult.getErrorMessage());
    }

    /**
     * True when no fragment has the tag, and also when one is found but is not added, for example
     * while it is being removed.
     */
    private boolean isFragmentAbsent(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return !(fragment != null && fragment.isAdded());
    }

    /**
     * Keeps the service type chosen on the service screen for the map screen's request.
     */
    public void showMapFragment(CityType cityType) {
        selectedService = cityType;
        showMapFragment();
    }

    /**
     * Does not call resetContainerParams, so the frame keeps its current placement and the address
     * state is kept.
     */
    public void showMapFragment() {
        if (isFragmentAbsent("MapFragmentApp")) {
            MapFragment mapFragment = new MapFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, mapFragment, "MapFragmentApp");
            fragmentTransaction.commit();
        }
    }

    /**
     * The status listener is told first, then the no-internet dialog is shown or dismissed to
     * match.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (statusListener != null) {
            statusListener.onStatusChanged(isConnected);
        }
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Mirrors the network handler for the location provider, toggling the GPS dialog.
     */
    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    /**
     * onResume registers this activity for approval events, but both handlers are empty here.
     */
    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onAdminDeclined() {

    }

    /**
     * Location turned on: the GPS dialog closes and updates start again once permission is held.
     */
    private void handleLocationEnabled() {
        dismissGpsDialog();
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startLocationUpdates();
        }
    }

    /**
     * Shows the dialog only; location updates are not stopped here.
     */
    private void handleLocationDisabled() {
        showGpsDialog();
    }

    /**
     * The driver rejected the trip: the stored trip is dropped and the user is back on the map to
     * request again.
     */
    public void handleTripRejected(Fragment fragment) {
        dismissCancelTripDialog();
        DialogUtils.dismissProgressDialog();
        DialogUtils.showToast(getString(R.string.text_trip_rejected), this);
        preferences.setTripId("");
        if (fragment != null && fragment.isAdded()) {
            showMapFragment();
        }
    }

    /**
     * Each menu id maps to one action. An unmatched id does nothing, yet the drawer still closes.
     * Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_profile) {
            openProfile();
        } else if (id == R.id.menu_credit_card) {
            openPayment();
        } else if (id == R.id.menu_my_bookings) {
            openBooking();
        } else if (id == R.id.text_history) {
            openTripHistory();
        } else if (id == R.id.text_Document) {
            // Base class helper, called with true from the drawer.
            openDocumentActivity(true);
        } else if (id == R.id.menu_referral) {
            openReferral();
        } else if (id == R.id.menu_favorite) {
            openFavourites();
        } else if (id == R.id.menu_emergency_contacts) {
            openEmergencyContacts();
        } else if (id == R.id.menu_settings) {
            openSettings();
        } else if (id == R.id.menu_help) {
            openContactUs();
        }else if (id==R.id.menu_ponit){
            openPointsPage();
        }else if (id==R.id.logOut){
            showLogoutDialog();
        }else if (id == R.id.menu_news) {
            openNewsHistory();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * containFrame, locationHelper and placesHelper are created before requestLocationPermission.
     * With permission already held, it routes at once, and routing may call resetContainerParams
     * and start updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maind);
        initToolbar();
        setupViews();


        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallbacks(this);
        containFrame = findViewById(R.id.contain_frame);
        // 25 is passed to the filter's constructor as given.
        locationFilter = new GpsKalmanFilter(25);
        placesHelper = new PlacesHelper(this);
        requestLocationPermission();



        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        View navigationHeaderView = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        // Header views must be bound before refreshProfileViews runs just below.
        profileImage = navigationHeaderView.findViewById(R.id.profileNav);
        nameText = navigationHeaderView.findViewById(R.id.nameNav);
        numberText = navigationHeaderView.findViewById(R.id.numberNav);
        pointsText = navigationHeaderView.findViewById(R.id.txt_ponit);
        ratingText = navigationHeaderView.findViewById(R.id.rating);
        pointsArea = navigationHeaderView.findViewById(R.id.ponit_area);
        refreshProfileViews();
        initFreshchat();


        readLocationExtra();
        // Runs asynchronously. Its accepted response stores new points and rating and refreshes
        // the header a second time.
        sendDeviceInfo();


    }

    @Override
    protected void onDestroy() {
        // Updates are stopped before super.onDestroy so no fix reaches a destroyed activity.
        locationHelper.stopLocationUpdates();
        super.onDestroy();
    }


    /**
     * Asks for both permissions only when neither is held. If either is held, it routes home and
     * starts updates. onActivityResult calls it again after the settings screen.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions
                    (this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_SETTING_PERMISSION);
        } else {
            startHomeScreen();
            locationHelper.startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty results. Those are ignored, and no dialog
        // is shown.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING_PERMISSION: {
                    handlePermissionResult(grantResults);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on each resume.
        setApprovalListener(this);
        setConnectionListener(this);
        AppLog.logInfo(className, " onResume");
        // A trip rated from its history detail is forgotten there; the map replaces its invoice.
        if (TextUtils.isEmpty(preferences.getTripId())
                && (!isFragmentAbsent("InvoiceFragment") || !isFragmentAbsent("FeedbackFragment"))) {
            showMapFragment();
        }
    }


    /**
     * Opened from the drawer menu. openPointsArea opens the same screen from the header's points
     * area.
     */
    private void openPointsPage() {
        startActivity(new Intent(this, PointsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPointsArea() {
        startActivity(new Intent(this, PointsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing on stop means the drawer is shut when the user comes back.
        closeDrawer();

    }

    /**
     * Fills the drawer header from preferences. Any exception skips the remaining steps, including
     * the points click handler. The number joins the country code and contact with no separator,
     * for example "+20" and "1001234567" give "+201001234567".
     */
    void refreshProfileViews() {
        try {
            nameText.setText(preferences.getFirstName() + " " + preferences.getLastName());
            numberText.setText(preferences.getCountryPhoneCode() + preferences.getContact());
            pointsText.setText(preferences.getPoints());
            AppLog.logInfo("Ponit", String.valueOf(preferences.getPoints()));
            Glide.with(this)
                    .load(preferences.getProfilePicUrl()).centerCrop()
                    .placeholder(R.drawable.default_profile)
                    .override(200, 200)
                    .into(profileImage);
            // The rating string is parsed as a double and shown with two decimals in the default
            // locale, for example "4.5" becomes "4.50". An unparsable value throws and lands in
            // the catch.
            double rate = Double.parseDouble(preferences.getRating());
            ratingText.setText(String.format("%.2f", rate));
            pointsArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPointsArea();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the points text, without the rest of the header.
     */
    public void refreshPoints() {
        pointsText.setText(preferences.getPoints());
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            showExitDialog(this);
        }
    }

    /**
     * Splits both versions on dots and compares segments left to right. A larger server segment
     * returns true, an equal one continues, and a smaller one returns false. All segments equal
     * returns false, and a different segment count returns true. For example, server 2.1.0 against
     * app 2.0.9 gives true at the second segment, and 1.9 against 1.9.0 gives true by count.
     */
    private boolean isServerVersionNewer(String fullserverVersion) {
        String[] vals = fullserverVersion.split("\\.");
        //getting current app version
        String fullappVersion = getAppVersion();
        String[] vals1 = fullappVersion.split("\\.");
        //checkingServerVersion
        if (vals.length == vals1.length) {
            for (int i = 0; i < vals.length; i++) {
                //checking server version
                if (Double.valueOf(vals[i]) > Double.valueOf(vals1[i])) {
                    return true;
                } else if (Integer.valueOf(vals[i]).equals(Integer.valueOf(vals1[i]))) {
                    continue;
                } else {
                    return false;
                }
            }
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * When fetching the push token fails, the method stops and sends nothing. An accepted response
     * stores the points and rating as strings before the version check and the profile refresh, so
     * the header shows the new values. A version that fails the check is logged and skips only
     * the update dialog.
     */
    public void sendDeviceInfo() {
        // The outer catch covers exceptions thrown while the token request is being set up, not
        // inside the callback.
        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id",
                                    preferences.getUserId());
                            jsonObject.put("token",
                                    preferences.getSessionToken());

                            // Sends the token just fetched from Firebase rather than a stored one.
                            jsonObject.put("device_token", task.getResult());
                            jsonObject.put("serial", preferences.getSerial());
                            ApiInterface apiInterface =
                                    ApiClient.getRetrofit().create(ApiInterface.class);
                            apiInterface.get_infos(ApiClient.createJsonBody(jsonObject))
                                    .enqueue(

                                            new Callback<UserInfo>() {
                                                @Override
                                                public void onFailure(Call<UserInfo> call, Throwable t) {
                                                    AppLog.logThrowable(MainDrawerActivity.class.getSimpleName(), t);
                                                }


                                                @Override
                                                public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {


                                                    if(apiManager.checkResponse(response)){
                                                        // The rating is saved as a string because
                                                        // refreshProfileViews parses it back with
                                                        // Double.parseDouble.
                                                        preferences.setPoints(response.body().getUserPoints());
                                                        preferences.setRating(String.valueOf(response.body().getUserRating()));

                                                        try {
                                                            if (isServerVersionNewer(response.body()
                                                                    .getAppVersion())) {
                                                                showUpdateDialog();
                                                            }

                                                        } catch (Exception e) {
                                                            AppLog.logException(className, e);
                                                        }
                                                        refreshProfileViews();
                                                    }

                                                }


                                            });


                        } catch (JSONException e) {
                            AppLog.logException("Serive_FRAGMENT", e);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void setupViews() {

    }

    /**
     * A null fix is ignored. The first non-null fix becomes lastLocation itself, so the filter's
     * output overwrites that incoming object too.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            return;
        }

        if (lastLocation == null) {
            lastLocation = location;
        }
        // The filter takes latitude, longitude, accuracy in metres and the fix time. The three
        // values it produces replace lastLocation's own.
        locationFilter.update(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
        lastLocation.setLatitude(locationFilter.getLatitude());
        lastLocation.setLongitude(locationFilter.getLongitude());
        lastLocation.setAccuracy(locationFilter.getAccuracy());
    }

    /**
     * The results follow the request's order, fine then coarse; either one granted is enough, as
     * coarse alone is on recent Android. On denial, the rationale dialog is shown while the
     * system would still ask again. Otherwise the settings dialog is shown, whose result returns
     * through onActivityResult.
     */
    private void handlePermissionResult(int[] grantResults) {
        // The request always lists two permissions, fine then coarse, so index 1 exists.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startHomeScreen();
            locationHelper.startLocationUpdates();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // The rationale dialog is used only when the system would explain both permissions.
            // Otherwise the user is sent to the app settings screen.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.ACCESS_COARSE_LOCATION) && ActivityCompat.
                    shouldShowRequestPermissionRationale(this, permission.ACCESS_FINE_LOCATION)) {
                showLocationRationale();
            } else {
                dismissPermissionDialog();
                showPermissionDialog(REQUEST_CODE_SETTING_PERMISSION);
            }
        }
    }

    /**
     * Uses the same permissionDialog field and the same showing guard as showPermissionDialog.
     */
    private void showLocationRationale() {

        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                return;
            }
        }
        permissionDialog = new EnableDialog
                (this, getResources().getString(R.string.msg_reason_for_permission_location), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onDisableClicked() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClicked() {
                // Re-requests before dismissing, so the new result comes back through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MainDrawerActivity.this,
                        new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_SETTING_PERMISSION);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    // Keeps a location passed in with the launch intent

    private void readLocationExtra() {
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so nothing is stored then.
            if (getIntent().getStringExtra("location") != null) {
                pendingLocation = getIntent().getStringExtra("location");
                preferences.setPendingLocation(pendingLocation);
                Log.i("LocationWhatsapp", pendingLocation);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SETTING_PERMISSION:
                // Coming back from settings runs the permission check again. It either asks once
                // more or routes home and starts updates.
                requestLocationPermission();
                break;
            case MapFragment.REQUEST_LOCATION_SETTINGS:
                // Only RESULT_OK refreshes the map. The map fragment is found by its
                // "MapFragmentApp" tag.
                if (resultCode == RESULT_OK) {
                    ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp")).refreshMapState(true);
                }
                break;
            // Stripe's answer to the trip screen's fee payment.
            case Stripe.PAYMENT_REQUEST_CODE:
                // The result is forwarded only while the trip fragment is attached.
                Fragment tripFragment = getSupportFragmentManager().findFragmentByTag("tripFragment");
                if (tripFragment != null && tripFragment.isAdded()) {
                    tripFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    public void dialPhone(String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNo));
        startActivity(intent);
    }


    /**
     * Returns early while one is showing. Only OK does anything, and it dismisses the dialog; the
     * second button label is empty.
     */
    public void showTripCancelledDialog() {

        if (tripCancelDialog != null) {
            if (tripCancelDialog.isShowing()) {
                return;
            }
        }
        tripCancelDialog = new ConfirmDialog(MainDrawerActivity.this, getString(R.string.text_trip_cancelled), getString(R.string.message_trip_cancel),
                getString(R.string.text_ok),
                "") {
            @Override
            public void onNoClicked() {

            }

            @Override
            public void onYesClicked() {
                dismissTripCancelDialog();
            }
        };
        tripCancelDialog.show();
    }

    /**
     * As with the other dismiss helpers, the field is cleared only when the dialog was showing.
     */
    private void dismissTripCancelDialog() {
        if (tripCancelDialog != null) {
            if (tripCancelDialog.isShowing()) {
                tripCancelDialog.dismiss();
                tripCancelDialog = null;
            }
        }
    }



    /**
     * Implemented by fragments and registered through setLocationListener.
     */
    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * Receives each trip update parsed from the socket, on the UI thread.
     */
    public interface TripDetailListener {
        void onTripDetailUpdate(TripDetailOnSocket tripDetail);
    }

    /**
     * Receives the network state from onNetworkConnectionChanged.
     */
    public interface OnlineStatusListener {
        void onStatusChanged(boolean isOnline);
    }

    /**
     * The dialog cannot be cancelled. Its single button opens the store listing through the market
     * scheme and falls back to a web page when no app handles that scheme. Both paths then end the
     * task, and each call builds a new dialog.
     */
    public void showUpdateDialog() {
        updateDialogBuilder = new AlertDialog.Builder(this);
        updateDialogBuilder.create().dismiss();
        updateDialogBuilder.setTitle(getResources().getString(R.string.text_update_app));
        updateDialogBuilder.setMessage(getResources().getString(R.string.meg_update_app));
        updateDialogBuilder.setCancelable(false);
        updateDialogBuilder.setPositiveButton(getResources().getString(R.string.text_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.client")));
                    finishAffinity();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.client")));
                    finishAffinity();
                }
            }
        });

        updateDialogBuilder.create().show();
    }

    /**
     * Both buttons dismiss the dialog. Only Yes goes on to logout().
     */
    protected void showLogoutDialog() {
        // logout comes from the base class.
        logoutDialog = new ConfirmDialog(this, getString(R.string.text_logout), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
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

}
