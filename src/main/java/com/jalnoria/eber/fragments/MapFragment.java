/*
 * Runs the booking flow through shared fields. The pickup and destination points and their address
 * strings feed both the map markers and the create-trip request, and each change redraws through
 * updateMarkers. waitingForProvider blocks a second request and decides whether status answers
 * still matter. After requestTrip succeeds, the trip id and a waiting flag go to preferences so a
 * restart can resume waiting. Socket updates, the ACCEPTED broadcast and onStart all lead to
 * loadTripStatus, which opens the trip screen or falls back to handleNoProviderFound; cancel
 * answers and no-driver both end in clearWaitingTrip.
 */
package com.jalnoria.eber.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.DestinationSearchDialog;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CreateTripResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaincar.client.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Booking screen: the pickup is the current location, the destination is picked with
 * DestinationSearchDialog, and the request creates a trip for the service type chosen on the
 * service screen. While the trip waits for a driver the trip socket and the ACCEPTED /
 * NO_PROVIDER_FOUND broadcasts decide what follows: the trip screen, or a new request.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.LocationListener, MainDrawerActivity.TripDetailListener,
        MainDrawerActivity.CancelTripListener {

    /**
     * Request code of the location settings screen; MainDrawerActivity refreshes this screen when
     * it comes back with RESULT_OK.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 32;
    /**
     * This code goes to DestinationSearchDialog and is checked in its callback, so only answers to
     * this screen's own search set the destination.
     */
    private static final int DESTINATION_REQUEST = 1;
    /**
     * The field is public; setPanelHidden and the toolbar icon toggle its visibility.
     */
    public View panelView;
    private CustomEventMapView mapView;
    /**
     * It is null until onMapReady. updateMarkers returns early until then, and onMapReady calls it
     * to draw whatever was set meanwhile.
     */
    private GoogleMap googleMap;
    private MyFontTextView pickupText, destinationText, serviceText, paymentText;
    private MyFontButton requestButton;
    private FloatingActionButton targetLocationFab;
    /**
     * pickupLatLng stays null until the first fix, and onLocationChanged relies on that null to
     * take only the first fix.
     */
    private LatLng pickupLatLng, destinationLatLng;
    /**
     * pickupAddress first holds the coordinates as text and is replaced when the geocoder answers
     * for the same point.
     */
    private String pickupAddress = "", destinationAddress = "";
    /**
     * updateMarkers adds each marker once and afterwards only moves it.
     */
    private Marker pickupMarker, destinationMarker;
    /**
     * 0 is card and 1 is cash, as in the trip's payment mode.
     */
    private int paymentMode = PaymentModeDialog.PAYMENT_MODE_CASH;
    /**
     * True from a created trip until it is accepted, cancelled or finds no driver.
     */
    private boolean waitingForProvider;
    private DestinationSearchDialog destinationDialog;
    private PaymentModeDialog paymentModeDialog;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * It is registered in onStart and unregistered in onStop, so broadcasts are handled only while
     * the screen is started.
     */
    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive for a detached fragment, and both handlers touch the
            // activity's dialogs and screens.
            if (intent == null || intent.getAction() == null || !isAdded()) {
                return;
            }
            switch (intent.getAction()) {
                case "eber.client.ACCEPTED":
                    loadTripStatus();
                    break;
                case "eber.client.NO_PROVIDER_FOUND":
                    handleNoProviderFound();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = rootView.findViewById(R.id.mapViewBooking);
        panelView = rootView.findViewById(R.id.llBookingPanel);
        pickupText = rootView.findViewById(R.id.tvMapPickupAddress);
        destinationText = rootView.findViewById(R.id.tvMapDestinationAddress);
        serviceText = rootView.findViewById(R.id.tvMapServiceType);
        paymentText = rootView.findViewById(R.id.tvMapPaymentMode);
        requestButton = rootView.findViewById(R.id.btnRequestTrip);
        targetLocationFab = rootView.findViewById(R.id.ivMapTargetLocation);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView needs the fragment lifecycle forwarded to it: onCreate here, then onResume,
        // onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        drawerActivity.setHomeIconBack(false);
        drawerActivity.setTitle(drawerActivity.selectedService != null
                ? drawerActivity.selectedService.getTypeName()
                : getString(R.string.app_name));
        drawerActivity.showToolbarIcon(AppCompatResources.getDrawable(drawerActivity, R.drawable.ic_car_select),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toolbar icon toggles the panel: a visible panel is hidden and a
                        // hidden one is shown.
                        setPanelHidden(panelView.getVisibility() == View.VISIBLE);
                    }
                });
        if (drawerActivity.selectedService != null) {
            serviceText.setText(drawerActivity.selectedService.getTypeName());
        }
        // Cash is the default when the settings allow it, else card.
        if (drawerActivity.preferences.getPaymentCashAvailable() != 1
                && drawerActivity.preferences.getPaymentCardAvailable() == 1) {
            paymentMode = PaymentModeDialog.PAYMENT_MODE_CARD;
        }
        setPaymentModeText();
        destinationText.setOnClickListener(this);
        paymentText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        targetLocationFab.setOnClickListener(this);
        // onActivityCreated runs before onStart, so the manager exists when onStart registers the
        // receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(drawerActivity);
        // With no fix yet, onLocationChanged sets the pickup from the first update instead.
        if (drawerActivity.lastLocation != null) {
            setPickupLocation(drawerActivity.lastLocation);
        }
        // A place shared with the app (a geo: link) becomes the destination once.
        AddressUtils addressUtils = AddressUtils.getInstance();
        if (!TextUtils.isEmpty(addressUtils.getWhatsappAddress())) {
            setDestination(addressUtils.getWhatsappAddress(),
                    new LatLng(addressUtils.getWhatsappLatitude(), addressUtils.getWhatsappLongitude()));
            // It is cleared right away, so coming back to this screen does not reset a destination
            // the user has since changed.
            addressUtils.clearWhatsapp();
        }
        // A trip booked before the app was started anew still waits for its driver.
        if (drawerActivity.preferences.isWaitingForTrip() && !TextUtils.isEmpty(drawerActivity.preferences.getTripId())) {
            // Waiting resumes: the socket is subscribed and the cancel dialog shown. onStart,
            // which runs next, then asks the server for the status.
            waitingForProvider = true;
            drawerActivity.subscribeTripSocket();
            drawerActivity.showCancelTripDialog(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        drawerActivity.setLocationListener(this);
        drawerActivity.setTripDetailListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("eber.client.ACCEPTED");
        filter.addAction("eber.client.NO_PROVIDER_FOUND");
        // Both actions go to the one receiver; its switch sends each to its handler.
        localBroadcastManager.registerReceiver(tripReceiver, filter);
        // An answer that came while this screen was stopped is picked up on return.
        if (waitingForProvider) {
            loadTripStatus();
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so a restart does not
        // register the receiver twice.
        localBroadcastManager.unregisterReceiver(tripReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // mapView is bound only in onCreateView, so it may still be null here.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvMapDestinationAddress) {
            showDestinationDialog();
        } else if (id == R.id.tvMapPaymentMode) {
            showPaymentModeDialog();
        } else if (id == R.id.tvMapServiceType) {
            drawerActivity.showServiceFragment();
        } else if (id == R.id.btnRequestTrip) {
            requestTrip();
        } else if (id == R.id.ivMapTargetLocation) {
            if (DialogUtils.isGpsEnabled(drawerActivity)) {
                // The map is moved to the current location only when GPS is on.
                refreshMapState(true);
            } else {
                drawerActivity.startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            }
        }
    }

    /**
     * Like setToolbarIconHidden: true hides the booking panel (the toolbar shows the back arrow),
     * false shows it again with the menu icon.
     */
    public void setPanelHidden(boolean isHidden) {
        if (isHidden) {
            panelView.setVisibility(View.GONE);
            drawerActivity.setHomeIconBack(true);
        } else {
            panelView.setVisibility(View.VISIBLE);
            drawerActivity.setHomeIconBack(false);
        }
    }

    /**
     * Restarts location updates and, when asked, takes the pickup again from the last fix.
     */
    public void refreshMapState(boolean isMoveToCurrentLocation) {
        // Updates restart even when the pickup is not moved.
        drawerActivity.locationHelper.startLocationUpdates();
        if (isMoveToCurrentLocation) {
            drawerActivity.locationHelper.getLastLocation(drawerActivity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last known location can be null, for example right after location is
                    // turned on, and the callback can come after detaching.
                    if (location != null && isAdded()) {
                        setPickupLocation(location);
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        AppLog.logInfo(screenName, "GoogleMapReady");
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // Markers for points set before the map was ready are drawn here.
        updateMarkers();
    }

    /**
     * The first fix becomes the pickup; later fixes leave a pickup that is already set.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && pickupLatLng == null && isAdded()) {
            setPickupLocation(location);
        }
    }

    @Override
    public void onTripDetailUpdate(TripDetailOnSocket tripDetail) {
        // Socket updates are ignored unless a created trip is still waiting for a driver.
        if (isAdded() && waitingForProvider) {
            loadTripStatus();
        }
    }

    @Override
    public void onCancelResponse(CancelTripResponse response) {
        drawerActivity.dismissCancelTripDialog();
        // Both outcomes clear the waiting trip; only the toast differs.
        clearWaitingTrip();
        if (response.isSuccess()) {
            DialogUtils.showToast(response.getMessage(), drawerActivity);
        } else {
            DialogUtils.showErrorToast(response.getErrorCode(), drawerActivity);
        }
    }

    private void setPickupLocation(Location location) {
        pickupLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The coordinates become the text first; for example 12.3456789, 45.6 gives "12.345679,
        // 45.600000". Locale.US keeps the dot as the decimal separator.
        pickupAddress = String.format(Locale.US, "%.6f, %.6f", pickupLatLng.latitude, pickupLatLng.longitude);
        pickupText.setText(pickupAddress);
        // The lookup runs in the background and may replace this text later.
        findAddress(pickupLatLng);
        updateMarkers();
    }

    /**
     * Looks the address up off the UI thread; without an answer the coordinates stay as the
     * address.
     */
    private void findAddress(final LatLng latLng) {
        // With no geocoder service on the device the coordinates stay as the address.
        if (!Geocoder.isPresent()) {
            return;
        }
        final Context context = drawerActivity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Geocoder.getFromLocation blocks on I/O, so it runs on this worker thread and
                    // asks for at most one result.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()
                            && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                        final String address = addresses.get(0).getAddressLine(0);
                        drawerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pickup may have moved while the lookup ran. The answer is
                                // applied only if it still belongs to the current pickupLatLng, so
                                // a late reply never labels a newer point.
                                if (isAdded() && latLng.equals(pickupLatLng) && !TextUtils.isEmpty(address)) {
                                    pickupAddress = address;
                                    pickupText.setText(address);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Lookup failures such as I/O errors are logged, and the coordinate text
                    // stays.
                    AppLog.logException(MapFragment.class.getSimpleName(), e);
                }
            }
        }).start();
    }

    private void updateMarkers() {
        if (googleMap == null || pickupLatLng == null) {
            return;
        }
        if (pickupMarker == null) {
            pickupMarker = googleMap.addMarker(new MarkerOptions()
                    .position(pickupLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromResource(
                            drawerActivity, R.drawable.current_location_marker)))
                    .anchor(0.5f, 0.5f));
        } else {
            pickupMarker.setPosition(pickupLatLng);
        }
        if (destinationLatLng != null) {
            if (destinationMarker == null) {
                destinationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(destinationLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromResource(
                                drawerActivity, R.drawable.destination_marker)))
                        .anchor(0.5f, 0.5f));
            } else {
                destinationMarker.setPosition(destinationLatLng);
            }
            // With both points set, the camera fits both inside the map with map_padding pixels of
            // margin on each side.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(pickupLatLng);
            boundsBuilder.include(destinationLatLng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                    getResources().getDimensionPixelOffset(R.dimen.map_padding)));
        } else {
            // With only a pickup, the camera keeps its current bearing and tilt, centres on the
            // pickup and zooms to 16.
            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                    .target(pickupLatLng)
                    .zoom(16)
                    .build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void showDestinationDialog() {
        // A dialog already showing, or a finishing activity, gets no second dialog.
        if (drawerActivity.isFinishing() || (destinationDialog != null && destinationDialog.isShowing())) {
            return;
        }
        destinationDialog = new DestinationSearchDialog(drawerActivity,
                destinationLatLng != null ? destinationLatLng : pickupLatLng, destinationAddress,
                DESTINATION_REQUEST) {
            @Override
            public void onDestinationSelected(String address, LatLng latLng, int requestCode) {
                // The request code is checked against this screen's own code, and isAdded guards
                // the view writes in setDestination.
                if (requestCode == DESTINATION_REQUEST && isAdded()) {
                    setDestination(address, latLng);
                }
            }
        };
        destinationDialog.show();
    }

    private void setDestination(String address, LatLng latLng) {
        destinationLatLng = latLng;
        destinationAddress = address;
        destinationText.setText(address);
        updateMarkers();
    }

    private void showPaymentModeDialog() {
        if (drawerActivity.isFinishing() || (paymentModeDialog != null && paymentModeDialog.isShowing())) {
            return;
        }
        paymentModeDialog = new PaymentModeDialog(drawerActivity) {
            @Override
            public void onPaymentModeSelected(int paymentModeId) {
                // The chosen id is kept as is and sent later as payment_mode in the create-trip
                // request.
                paymentMode = paymentModeId;
                setPaymentModeText();
                dismiss();
            }
        };
        // The card availability flag comes first and the cash flag second.
        paymentModeDialog.setPaymentModes(drawerActivity.preferences.getPaymentCardAvailable(),
                drawerActivity.preferences.getPaymentCashAvailable());
        paymentModeDialog.show();
    }

    private void setPaymentModeText() {
        paymentText.setText(getString(paymentMode == PaymentModeDialog.PAYMENT_MODE_CARD
                ? R.string.text_card : R.string.text_cash));
    }

    /**
     * Refused on the screen without a pickup, a destination or a service type; otherwise the
     * server creates the trip and its id is kept for the socket and the trip screen.
     */
    private void requestTrip() {
        // A second tap while a trip waits does nothing, so this screen creates at most one waiting
        // trip at a time.
        if (waitingForProvider) {
            return;
        }
        if (pickupLatLng == null) {
            DialogUtils.showToast(getString(R.string.text_location_not_found), drawerActivity);
            return;
        }
        if (destinationLatLng == null) {
            DialogUtils.showToast(getString(R.string.msg_please_select_destination), drawerActivity);
            return;
        }
        if (drawerActivity.selectedService == null) {
            DialogUtils.showToast(getString(R.string.msg_please_select_service), drawerActivity);
            // Without a service type the user is sent to the service screen to choose one.
            drawerActivity.showServiceFragment();
            return;
        }
        DialogUtils.showProgressDialog(drawerActivity, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("service_type_id", drawerActivity.selectedService.getId());
            jsonObject.put("latitude", pickupLatLng.latitude);
            jsonObject.put("longitude", pickupLatLng.longitude);
            jsonObject.put("source_address", pickupAddress);
            // The d_ keys carry the destination; the plain latitude and longitude are the pickup.
            jsonObject.put("d_latitude", destinationLatLng.latitude);
            jsonObject.put("d_longitude", destinationLatLng.longitude);
            jsonObject.put("destination_address", destinationAddress);
            jsonObject.put("payment_mode", paymentMode);
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .createTrip(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<CreateTripResponse>() {
                        @Override
                        public void onFailure(Call<CreateTripResponse> call, Throwable throwable) {
                            AppLog.logThrowable(MapFragment.class.getSimpleName(), throwable);
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                            if (drawerActivity.apiManager.checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    // The id and the waiting flag are stored before the socket
                                    // subscribes, so an app restart can resume waiting in
                                    // onActivityCreated.
                                    drawerActivity.preferences.setTripId(response.body().getTripId());
                                    drawerActivity.preferences.setWaitingForTrip(true);
                                    waitingForProvider = true;
                                    drawerActivity.subscribeTripSocket();
                                    // The waiting state is set even if the fragment is detached;
                                    // only the cancel dialog needs it added.
                                    if (isAdded()) {
                                        drawerActivity.showCancelTripDialog(MapFragment.this);
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(MapFragment.class.getSimpleName(), e);
        }
    }

    /**
     * An accepted trip opens the trip screen; a trip the server no longer has found no driver.
     */
    private void loadTripStatus() {
        // The id is empty after clearWaitingTrip, and then no status is requested.
        if (TextUtils.isEmpty(drawerActivity.preferences.getTripId())) {
            return;
        }
        drawerActivity.loadTripStatus(new Callback<TripResponse>() {
            @Override
            public void onFailure(Call<TripResponse> call, Throwable throwable) {
                AppLog.logThrowable(MapFragment.class.getSimpleName(), throwable);
            }

            @Override
            public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                if (!isAdded() || !drawerActivity.apiManager.checkResponse(response)) {
                    return;
                }
                // A true result leads to reading drawerActivity.currentTrip. The trip screen opens
                // only once a provider has accepted; until then the screen keeps waiting.
                if (drawerActivity.apiManager.saveTripResponse(response.body())) {
                    if (drawerActivity.currentTrip.getIsProviderAccepted() == 1) {
                        waitingForProvider = false;
                        drawerActivity.preferences.setWaitingForTrip(false);
                        drawerActivity.dismissCancelTripDialog();
                        drawerActivity.showTripFragment();
                    }
                } else if (waitingForProvider) {
                    handleNoProviderFound();
                }
            }
        });
    }

    /**
     * The user is told, the waiting dialog closes and the same booking can be requested again.
     */
    private void handleNoProviderFound() {
        drawerActivity.dismissCancelTripDialog();
        // The progress dialog is closed too, because this path can run while a request's loading
        // dialog is still open.
        DialogUtils.dismissProgressDialog();
        clearWaitingTrip();
        DialogUtils.showToast(getString(R.string.text_no_provider_found), drawerActivity);
    }

    private void clearWaitingTrip() {
        waitingForProvider = false;
        // An empty trip id means no trip, and loadTripStatus returns early on it.
        drawerActivity.preferences.setTripId("");
        drawerActivity.preferences.setWaitingForTrip(false);
    }
}
