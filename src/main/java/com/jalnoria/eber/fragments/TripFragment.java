/*
 * Runs the rider's screen for an active trip. It loads trip status from the server, shows the
 * driver's progress on a Google map, and offers payment-mode, promo, destination, cancellation,
 * SOS, chat and sharing actions. Status changes reach it from onStart, from local broadcasts, from
 * socket detail updates and from the activity's status callback, and most of these lead to
 * loadTripStatus. loadTripStatus saves the response into the shared current trip and then advances
 * a small status machine held in lastStatus. Live socket updates move the driver marker and the
 * camera, and while the trip runs they also extend the drawn path and the time and distance
 * totals. Order matters: receivers, the Firebase listener, timers and the reconnect loop start in
 * onActivityCreated and onStart and stop in onStop and onDestroy, and trip data is applied only
 * after the map is ready.
 */
package com.jalnoria.eber.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.adapter.PaymentGatewayAdapter;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.DestinationSearchDialog;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PasswordDialog;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.directions.DirectionDrawer;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppConstants;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LatLngInterpolator;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;
import com.zaincar.client.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with MainDrawerActivity as a listener for location, cancellation results,
 * status changes and socket trip details, and with Firebase for message changes. The trip-status
 * listener is set in onCreate and the location listener in onActivityCreated. The detail listener
 * is set in onStart and cleared in onStop, and cancelling a trip clears it too.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.LocationListener, DirectionDrawer.PathListener,
        MainDrawerActivity.CancelTripListener, ValueEventListener,
        MainDrawerActivity.OnlineStatusListener, MainDrawerActivity.TripDetailListener {

    /**
     * Reason sent with a cancellation. The radio buttons set it, and for Other it is read from the
     * text box on confirm. Only the dialog's Cancel button resets it, so a choice from an earlier
     * opening is still used if the rider confirms without choosing again.
     */
    private String cancelReason = "";
    private GoogleMap googleMap;
    private Button cancelTripButton;
    private CustomEventMapView mapView;
    private FloatingActionButton targetLocationFab, paymentFab, helpFab;
    private ImageView callDriverButton, etaShareIcon, chatButton, shareTripButton, messageBadge, waitTimeIcon, waitTimeIconAlt;
    private ImageButton cashButton, cardButton;

    private TextView carNumberText, ratingText, destinationAddressText, statusText,
            carColorText, pickupAddressText, tripNumberText, waitTimeValue, carModelLabel, carColorLabel, paymentTypeLabel;
    /**
     * Shows the car model until the trip starts, then the running total in minutes. setTotalTime
     * also stores that number as the view's tag, and TimerTick compares against the tag. It is
     * package-private, and TimerTick reaches it through the task's fragment reference.
     */
    TextView carModelText;
    private MyFontTextViewMedium driverNameText, plateNoLabel, carIdLabel, waitTimeLabel;
    private LinearLayout carTimeDetailLayout, tripNoLayout, waitTimeLayout;
    /**
     * Pickup is set on each applied status load. Destination is set only when the trip has
     * non-zero coordinates, or after a successful destination update. The provider position comes
     * from provider details or socket updates and stays null until one of them supplies it.
     */
    private LatLng pickupLatLng, destinationLatLng, providerLatLng;
    /**
     * Backs the payment spinner's adapter. It is filled once, on the status load that first sets
     * lastStatus, so gateways are not appended twice.
     */
    private ArrayList<PaymentGateway> paymentGateways;

    private IntentFilter statusIntentFilter;
    private Spinner paymentSpinner;
    private PaymentGatewayAdapter paymentAdapter;
    private TextView promoText;
    private CircleImageView driverCarImage;
    private PasswordDialog promoDialog;
    private MessageDialog messageDialog;
    private String distanceUnit;
    private SoundPool soundPool;
    private ConfirmDialog paymentFailedDialog;
    private ImageView driverPhoto;
    private CountDownTimer waitCountDownTimer;
    /**
     * Static, so every instance of this class shares the field. startTripTimer replaces it with a
     * new Timer each time it starts one, and stopTripTimer cancels it.
     */
    private static Timer tripTimer;
    private Dialog cancelDialog;
    private Dialog supportDialog;
    private LocalBroadcastManager localBroadcastManager;
    private TripStatusReceiver tripStatusReceiver;
    private NumberFormat currencyFormat;
    private DatabaseReference firebaseTripRef;
    /**
     * Points whose bounds the camera fits. Each updateMapMarkers call rebuilds them from the
     * provider position plus either the pickup or the destination.
     */
    private ArrayList<LatLng> routePoints;
    private Marker pickupMarker, destinationMarker, providerMarker;
    private Polyline routeOverlay;
    /**
     * Collects the travelled path: recorded trip locations from loadTripPath and, during the trip,
     * live provider positions from addPathPoint. Every point goes into this one options object,
     * and each draw uses all points gathered so far.
     */
    private PolylineOptions polylineOptions;
    private DirectionDrawer routeFetcher;
    private PaymentModeDialog paymentModeDialog;
    private TripResponse tripResponse;
    private FrameLayout paymentLayout;
    private DestinationSearchDialog destinationDialog;
    private LinearLayout cashDetailLayout, cardDetailLayout;
    /**
     * The status whose one-time effects (driver message, sound, label changes) are still due, or
     * -1 before the first load. handleProviderStatus runs a status's handler only when the server
     * status equals this value, and each handler moves it on: 2 to 4, 4 to 6, 6 to 9. Once it is
     * 9, the cancel button acts as SOS.
     */
    private int lastStatus = -1;
    private int bulletinSoundId;
    private int arrivedSoundId;
    /**
     * Stream id of the clip played last. Both stop methods stop this id, whichever clip it belongs
     * to.
     */
    private int soundStreamId;
    /**
     * Each finished load writes this flag, so it reflects whichever of the two clip loads
     * completed last.
     */
    private boolean soundLoaded;
    /**
     * While true, no other clip starts. Only the two stop methods clear it, and loadTripStatus
     * calls one of them on every good response.
     */
    private boolean soundPlaying;
    private boolean tripTimerRunning;
    private boolean waitTimerRunning;
    /**
     * One-shot request for moveCamera to recentre and zoom on the driver. moveCamera clears it,
     * and while it is false drawCameraPath follows the driver instead. The locate button and a
     * successful destination update set it again.
     */
    private boolean followCamera = true;
    /**
     * Bearing last applied by moveCamera. Socket bearings are passed on relative to it.
     */
    private float cameraBearing = 0;
    /**
     * Blocks a second ETA request while one is in flight. shareEta's refusals, requestEta's
     * callbacks and shareText all set it back to true.
     */
    private boolean etaShareEnabled = true;
    /**
     * Runs the 3-second reconnect loop from startSocketLoop. The runnable is kept so that a later
     * start or onDestroy can remove it.
     */
    Handler refreshHandler;
    Runnable refreshRunnable;
    private ConfirmDialog sosDialog;
    private ConfirmDialog liveChatDialog;
    /**
     * A new client is created for each payment confirmation and kept so onActivityResult can pass
     * Stripe the result. It stays null until the first confirmation.
     */
    private Stripe stripe;

    /**
     * Device location updates arrive here but this screen does not use them.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * A cancelled Firebase read leaves the message badge as it was.
     */
    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerActivity.showToolbarIcon(null, null);
        // Sounds are loaded here, before any status load can try to play them. Loading finishes
        // asynchronously, so playback stays off until soundLoaded becomes true.
        initSounds();
        // Registers for onStatusChanged callbacks. Cancelling a trip and resuming a fee payment
        // unregister it again.
        drawerActivity.setTripStatusListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views here. Listeners and trip data are attached later, in
        // onActivityCreated and the status callbacks.
        View rootView = inflater.inflate(R.layout.fragment_trip,
                container, false);
        driverNameText = rootView.findViewById(R.id.tvDriverName);
        // After the trip starts, carColorText and carModelText show total distance and total time.
        // carColorLabel and carModelLabel keep the colour and model written before the trip
        // started.
        carColorText = rootView.findViewById(R.id.tvCarColor);
        carNumberText = rootView.findViewById(R.id.tvCarNumber2);
        carModelLabel = rootView.findViewById(R.id.carModel);
        helpFab = rootView.findViewById(R.id.help_btn_trip);
        carColorLabel = rootView.findViewById(R.id.textView30);
        carModelText = rootView.findViewById(R.id.tvCarModal);
        callDriverButton = rootView.findViewById(R.id.btnCallDriver);

        driverPhoto = rootView.findViewById(R.id.ivDriverPhoto);
        mapView = rootView.findViewById(R.id.tripMapView);
        cardDetailLayout = rootView.findViewById(R.id.llMapCard);
        cashDetailLayout = rootView.findViewById(R.id.llMapCash);

        plateNoLabel = rootView.findViewById(R.id.tvLabelPlateNo);
        carIdLabel = rootView.findViewById(R.id.tvLabelCarId);

        LinearLayout driverDetailLayout = rootView.findViewById(R.id.llDriverDetail);
        cardButton = rootView.findViewById(R.id.ivBtnCard);
        cashButton = rootView.findViewById(R.id.ivBtnCash);

        paymentFab = rootView.findViewById(R.id.ivSelectPayment);

        paymentTypeLabel = rootView.findViewById(R.id.tvSelectPayment);
        paymentLayout = rootView.findViewById(R.id.llSelectPayment);

        promoText = rootView.findViewById(R.id.ivBtnPromo);

        targetLocationFab = rootView.findViewById(R.id.ivTripTargetLocation);
        tripNumberText = rootView.findViewById(R.id.tvTripNumber);

        waitTimeLayout = rootView.findViewById(R.id.llWaitTime);
        waitTimeIcon = rootView.findViewById(R.id.imageView355);
        waitTimeIconAlt = rootView.findViewById(R.id.imageView3555);
        statusText = rootView.findViewById(R.id.textView32);
        carTimeDetailLayout = rootView.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = rootView.findViewById(R.id.llTripNo);
        waitTimeLabel = rootView.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValue = rootView.findViewById(R.id.tvWaitTimeValue);

        etaShareIcon = rootView.findViewById(R.id.ivEtaShare);
        paymentSpinner = rootView.findViewById(R.id.tripPaymentSpinner);

        driverCarImage = rootView.findViewById(R.id.ivDriverCar);
        cancelTripButton = rootView.findViewById(R.id.btnTripCancel);
        pickupAddressText = rootView.findViewById(R.id.tvPickupAddress);
        destinationAddressText = rootView.findViewById(R.id.tvDestinationAddress);
        chatButton = rootView.findViewById(R.id.btnChat);
        messageBadge = rootView.findViewById(R.id.ivHaveMessage);
        shareTripButton = rootView.findViewById(R.id.btn_share_trip);
        ratingText = rootView.findViewById(R.id.tvRatting);
        return rootView;
    }

    /**
     * The map loads asynchronously; googleMap stays null until onMapReady, and loadTripStatus
     * skips applying the trip until then; onMapReady then loads it again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerActivity.setToolbarBackground(false, R.color.color_white, 0);
        // MapView needs its lifecycle calls forwarded: onCreate here, and the others in onResume,
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Stays up until a status load applies or fails, or until onStatusChanged(false) arrives.
        DialogUtils.showProgressDialog(drawerActivity,
                drawerActivity.getResources()
                        .getString(R.string.msg_loading), false, null);
        paymentLayout.setVisibility(View.VISIBLE);

        paymentFab.setOnClickListener(this);

        attachLocationListener();
        cancelTripButton.setText(drawerActivity.getResources()
                .getString(R.string.text_cancel_trip));
        cancelTripButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareIcon.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        helpFab.setOnClickListener(this);

        shareTripButton.setOnClickListener(this);
        targetLocationFab.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        // routePoints and the direction drawer must exist before the first status load or path
        // callback uses them.
        routePoints = new ArrayList<>();
        routeFetcher = new DirectionDrawer(drawerActivity, this);
        initPaymentAdapter();
        // Destination editing starts disabled. The first applied status load turns it on if the
        // trip has no fixed rate.
        setFixedRateUi(true);
        initFirebase();
        initPolyline();
        initStatusReceiver();
        initHooks();
    }

    /**
     * Stripe's answer to confirmStripePayment (forwarded by MainDrawerActivity): a paid fee ends
     * the trip; any other outcome shows the failed-payment dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Stripe client exists only after confirmStripePayment has run on this fragment. Before
        // that, results only go to super.
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(PaymentIntentResult result) {
                    DialogUtils.dismissProgressDialog();
                    // Only Succeeded counts as paid. Any other status, or an error, leads to the
                    // failed-payment dialog, whose buttons retry the payment or add a card.
                    if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        finishTrip();
                    } else {
                        showPaymentFailedDialog(0);
                    }
                }

                @Override
                public void onError(Exception e) {
                    DialogUtils.dismissProgressDialog();
                    showPaymentFailedDialog(0);
                }
            });
        }
    }

    /** Confirms a payment intent for the cancellation fee with the rider's card. */
    private void confirmStripePayment(String paymentMethod, String clientSecret) {
        // Builds a fresh client with the publishable key from preferences. confirmPayment then
        // starts Stripe's flow on the activity, which reports the outcome through
        // onActivityResult.
        stripe = new Stripe(drawerActivity, drawerActivity.preferences.getStripePublicKey());
        stripe.confirmPayment(drawerActivity,
                ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethod, clientSecret));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDestinationAddress:
                showDestinationDialog();
                break;
            case R.id.btnCallDriver:
                // Calling needs both a country code and a number. With call masking enabled the
                // server sets up the call; otherwise the dialer gets the code and number joined,
                // so "+1" and "5550100" become "+15550100".
                if (!TextUtils.isEmpty(drawerActivity.currentTrip.getPhoneCountryCode()) && !TextUtils.isEmpty(drawerActivity.currentTrip.getProviderPhone())) {
                    if (drawerActivity.preferences.isTwilioCallMaskEnable()) {
                        callDriverByTwilio();
                    } else {
                        drawerActivity.dialPhone(drawerActivity.currentTrip.getPhoneCountryCode()
                                + drawerActivity.currentTrip.getProviderPhone());
                    }
                } else {
                    DialogUtils.showToast(drawerActivity.getResources()
                            .getString(R.string.text_phone_not_available), drawerActivity);
                }
                break;
            case R.id.ivBtnCard:
                // Switching to card redraws the button and the trip's mode before the request is
                // sent. Tapping the mode already in use only collapses the buttons.
                if (drawerActivity.currentTrip.getPaymentMode() == PaymentModeDialog.PAYMENT_MODE_CASH) {
                    setPaymentModeUi(true);
                    animateCardCashButtons();
                    changePaymentType(PaymentModeDialog.PAYMENT_MODE_CARD);
                } else {
                    animateCardCashButtons();
                }
                break;
            case R.id.ivBtnCash:
                if (drawerActivity.currentTrip.getPaymentMode() == PaymentModeDialog.PAYMENT_MODE_CARD) {
                    setPaymentModeUi(false);
                    animateCardCashButtons();
                    changePaymentType(PaymentModeDialog.PAYMENT_MODE_CASH);
                } else {
                    animateCardCashButtons();
                }
                break;
            case R.id.ivSelectPayment:
                // The tag set by setPromoUi marks an applied promo. It is null before the first
                // status load, which counts as not applied. With a promo applied, the rider is
                // warned before the mode dialog opens.
                if (promoText.getTag() != null && (Boolean) promoText.getTag()) {
                    showPromoVoidDialog();
                } else {
                    showPaymentModeDialog();
                }
                break;
            case R.id.ivBtnPromo:
                if (promoText.getTag() != null && (Boolean) promoText.getTag()) {
                    removePromoCode();
                } else {
                    showPromoDialog();
                }
                break;
            case R.id.btnTripCancel:
                // Status 9 is reached only through handleTripStarted, which also relabels this
                // button SOS. From then on the button starts the emergency flow instead of the
                // cancel dialog.
                if (lastStatus == 9) {
                    loadEmergencyContacts();
                } else {
                    showCancelDialog();
                }
                break;

            case R.id.ivTripTargetLocation:
                // Re-arms the one-shot recentre and right away fits the current route bounds with
                // an animation.
                followCamera = true;
                if (routePoints != null) {
                    fitMapToRoute(true, routePoints);
                }
                break;

            case R.id.ivEtaShare:
                // Ignored while an ETA request is already running.
                if (etaShareEnabled) {
                    shareEta();
                }
                break;
            case R.id.btnChat:
                openChat();
                break;
            case R.id.btn_share_trip:
                shareTrip();
                break;
            case R.id.help_btn_trip:
                showLiveChatDialog();
                break;

        }
    }


    private void initStatusReceiver() {
        // Only builds the filter and the receiver. onStart registers them and onStop removes them,
        // so broadcasts are handled only while the fragment is started.
        statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("eber.client.TRIP_START");
        statusIntentFilter.addAction("eber.client.TRIP_END");
        statusIntentFilter.addAction("eber.client.PROVIDER_STARTED");
        statusIntentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        statusIntentFilter.addAction("eber.client.WAITING_FOR_TIP");
        statusIntentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        tripStatusReceiver = new TripStatusReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(drawerActivity);
    }

    @Override
    public void onDestroy() {
        // All steps share one try block. An exception, for example when refreshHandler was never
        // created, skips the remaining steps but is logged, and super.onDestroy still runs.
        try {
            dismissMessageDialog();
            if (mapView != null) {
                mapView.onDestroy();
            }
            dismissSupportDialog();
            soundPool.release();
            refreshHandler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // MapView must get pause and resume from its host. Here they are forwarded in mirror order
        // around the super calls.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // MapView writes its own state into the same bundle that onActivityCreated passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        // Starts the 3-second reconnect loop before connecting. The loop keeps rescheduling only
        // while the fragment is added and visible.
        startSocketLoop();
        Log.i("Socket", "StartAgain");
        super.onStart();
        AppConstants.getInstance().connect();
        // A fresh status load on each start picks up changes missed while the fragment was
        // stopped.
        loadTripStatus();
        drawerActivity.preferences.setWaitingForTrip(false);
        drawerActivity.dismissCancelTripDialog();

        if (firebaseTripRef != null) {
            firebaseTripRef.addValueEventListener(this);
        }
        drawerActivity.setTripDetailListener(this);
        // Paired with the unregister in onStop, and both use the same receiver and filter objects.
        // Registering twice without that unregister would deliver each broadcast twice.
        localBroadcastManager.registerReceiver(tripStatusReceiver, statusIntentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Both timers stop here. The next status load after onStart starts them again from
        // handleProviderStatus, resuming from the server's totals.
        stopWaitTimer();
        localBroadcastManager.unregisterReceiver(tripStatusReceiver);
        if (firebaseTripRef != null) {
            firebaseTripRef.removeEventListener(this);
        }
        drawerActivity.setTripDetailListener(null);
        stopTripTimer();
    }

    /**
     * Posts the user id and session token to the trip-status endpoint. On a good response it stops
     * any playing clip and saves the trip through the activity's api manager. It then fills the
     * car image, addresses, promo and payment UI, and finally passes the provider status to
     * handleProviderStatus. synchronized only covers building and queuing the request; the
     * callback runs later, outside the lock.
     */
    private synchronized void loadTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token",
                    drawerActivity.preferences.getSessionToken());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .getTripStatus(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable throwable) {
                            AppLog.logThrowable(MainDrawerActivity.class.getSimpleName(), throwable);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, drawerActivity);
                        }

                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            if (ResponseParser.getInstance().checkResponse(response)) {
                                stopBulletinSound();
                                tripResponse = response.body();
                                // A false save means the server no longer has an active trip; the
                                // else branch then treats it as cancelled and leaves this screen.
                                // Before the map is ready nothing is applied; onMapReady reloads.
                                if (drawerActivity.apiManager.saveTripResponse(tripResponse) && googleMap != null) {
                                    // The cancel dialog uses this currency format for its fee
                                    // text, so that dialog depends on a status load having been
                                    // applied.
                                    currencyFormat = drawerActivity.currencyFormatter.getCurrencyFormat(drawerActivity.currentTrip.getCurrencyCode());
                                    currencyFormat.setMaximumFractionDigits(2);
                                    setFixedRateUi(drawerActivity.currentTrip.isFixedRate());
                                    Glide.with(drawerActivity.getApplicationContext())
                                            .load(drawerActivity.currentTrip.getDriverCarImage())
                                            .override(drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                                    drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                                            .placeholder(R.drawable.ic_car_select)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(driverCarImage);
                                    pickupLatLng = new LatLng(
                                            drawerActivity.currentTrip.getSrcLatitude(),
                                            drawerActivity.currentTrip.getSrcLongitude());
                                    // A zero latitude or zero longitude counts as no destination,
                                    // and destinationLatLng keeps any earlier value.
                                    if (drawerActivity.currentTrip.getDestLatitude() != 0
                                            && drawerActivity.currentTrip.getDestLongitude() != 0) {
                                        destinationLatLng = new LatLng(
                                                drawerActivity.currentTrip.getDestLatitude(),
                                                drawerActivity.currentTrip.getDestLongitude());
                                    }

                                    // The driver name stays empty until loadProviderDetail fills
                                    // it, so the trip number, title and provider details load once
                                    // per view.
                                    if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                        tripNumberText.setText(drawerActivity.currentTrip.getTripNumber());
                                        drawerActivity.titleView.setText(drawerActivity.getResources().getString(R.string.app_name));
                                        loadProviderDetail();
                                    }

                                    distanceUnit = DialogUtils.getDistanceUnit(drawerActivity,
                                            drawerActivity.currentTrip.getUnit());
                                    if (!TextUtils.isEmpty(drawerActivity.currentTrip.getSrcAddress())) {
                                        pickupAddressText.setText(drawerActivity.currentTrip.getSrcAddress());
                                    }

                                    if (!TextUtils.isEmpty(drawerActivity.currentTrip.getDestAddress())) {
                                        destinationAddressText.setText(drawerActivity.currentTrip.getDestAddress());
                                    }

                                    setPromoUi(drawerActivity.currentTrip.getIsPromoUsed() == 1);
                                    handleProviderAccepted(drawerActivity.currentTrip.getIsProviderAccepted());
                                    // First applied load only. lastStatus jumps to the server
                                    // status so that status's handler runs once below. For
                                    // example, opening during status 4 sets lastStatus to 4;
                                    // handleProviderStatus(4) then calls handleArrived, and
                                    // lastStatus becomes 6. Payment options are set up only here,
                                    // once.
                                    if (lastStatus == -1 && drawerActivity.currentTrip.getIsProviderStatus() >= 1) {
                                        lastStatus = drawerActivity.currentTrip.getIsProviderStatus();
                                        paymentGateways.addAll(tripResponse.getPaymentGateway());
                                        setupPaymentOptions(paymentGateways);
                                        paymentAdapter.notifyDataSetChanged();

                                        // Resumes an unpaid cancellation fee for a trip the rider
                                        // cancelled, unless a failed-payment dialog was already
                                        // created. Status callbacks are removed first so reloads
                                        // cannot interrupt the payment.
                                        if (tripResponse.getTrip().getIsTripCancelledByUser() == 1
                                                && tripResponse.getTrip().getIsCancellationFee() == 1
                                                && drawerActivity.currentTrip.getIsTripCanceled() == 1
                                                && paymentFailedDialog == null) {
                                            drawerActivity.setTripStatusListener(null);
                                            startPaymentIntent();

                                        }
                                    }
                                    handleProviderStatus(drawerActivity.currentTrip.getIsProviderStatus());
                                    DialogUtils.dismissProgressDialog();
                                } else if (googleMap != null) {
                                    DialogUtils.dismissProgressDialog();
                                    dismissCancelDialog();
                                    dismissMessageDialog();
                                    drawerActivity.currentTrip.setIsTripCanceled(1);
                                    finishTrip();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(MainDrawerActivity.class.getSimpleName(), e);
        }
    }

    /**
     * A value of 1 closes the activity's cancel-trip dialog, 2 passes the rejected trip to the
     * activity, and any other value changes nothing.
     */
    private void handleProviderAccepted(int isProviderAccepted) {
        switch (isProviderAccepted) {
            case 1:
                drawerActivity.dismissCancelTripDialog();
                break;
            case 2:
                drawerActivity.handleTripRejected(this);
                break;
        }
    }

    /**
     * Runs a status's one-time handler only when lastStatus equals that status, and the handler
     * then moves lastStatus on. Status 1 sets lastStatus to 2, so when the server later reports 2
     * the started message and sound play once. Values not listed do nothing.
     */
    private void handleProviderStatus(int isProviderStatus) {
        switch (isProviderStatus) {
            case 1:
                lastStatus = 2;
                break;
            case 2:
                if (lastStatus == isProviderStatus) {
                    handleStarted();
                }

                break;
            case 4:
                if (lastStatus == isProviderStatus) {
                    handleArrived();
                }
                // Waiting is timed only when waiting time is priced, the trip is not fixed fare
                // and no wait timer is running, so repeated loads at status 4 keep a single timer.
                if (drawerActivity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning && !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(drawerActivity.currentTrip.getTotalWaitTime());
                }
                break;
            case 6:
                if (lastStatus == isProviderStatus) {
                    handleTripStarted();
                }
                // Totals are redrawn from the shared trip on each load at status 6. startTripTimer
                // does nothing while a timer is already running.
                setTotalTime(CurrentTrip.getInstance().getTotalTime());
                setTotalDistance(CurrentTrip.getInstance().getTotalDistance());
                startTripTimer(CurrentTrip.getInstance().getTotalTime());
                dismissCancelDialog();
                break;
            // Status 9 has no lastStatus check, so handleRated runs on every load at that status.
            case 9:
                handleRated();
                break;
        }
    }

    /**
     * Moves lastStatus on to 4 so this runs once. If a driver message is still showing, its text
     * is replaced rather than a second dialog opening.
     */
    private void handleStarted() {
        lastStatus = 4;
        showDriverMessage(drawerActivity.getResources()
                .getString(R.string.text_driver_started));
        playBulletinSound();
        dismissCancelDialog();
    }

    private void handleArrived() {
        lastStatus = 6;
        showDriverMessage(drawerActivity.getResources()
                .getString(R.string.text_driver_arrvied));
        playArrivedSound();
        // Fetches the trip path so the pickup-to-destination route can be drawn now that the
        // driver is at the pickup.
        loadTripPath();
        dismissCancelDialog();
    }

    private void handleTripStarted() {
        // Waiting time ends when the trip starts. The arrival clip is stopped first; otherwise
        // soundPlaying would still be set and the start clip could not play.
        stopWaitTimer();
        stopArrivedSound();
        lastStatus = 9;
        cancelTripButton.setText(drawerActivity.getResources()
                .getString(R.string.text_sos));
        showDriverMessage(drawerActivity.getResources()
                .getString(R.string.text_trip_started));
        playBulletinSound();
        // From here on, carModelText and carColorText show total time and distance, and the labels
        // above them are renamed to match.
        carIdLabel.setText(drawerActivity.getResources()
                .getString(R.string.text_total_time));
        plateNoLabel.setText(drawerActivity.getResources()
                .getString(R.string.text_total_distance));
        waitTimeIconAlt.setVisibility(View.VISIBLE);
        statusText.setText(requireContext().getResources().getString(R.string.trip_started));
        // Distance restarts at zero, and later socket updates supply the running total.
        setTotalDistance(0.0);
        loadTripPath();
        dismissCancelDialog();
    }

    /**
     * If the trip's provider-rated flag is 1, the screen returns to the map. Otherwise the invoice
     * fragment opens, but only while the fragment is still attached.
     */
    private void handleRated() {
        if (drawerActivity.currentTrip.getIsProviderRated() == 1) {
            dismissMessageDialog();
            finishTrip();
        } else {
            dismissMessageDialog();
            if (isAdded()) {
                drawerActivity.showInvoiceFragment();
            }
        }
    }

    private void initFirebase() {
        // Points at the database child named by the trip id, whose children onDataChange reads as
        // messages. Without a trip id no reference is made, and the listener calls in onStart and
        // onStop are skipped.
        if (!TextUtils.isEmpty(drawerActivity.preferences.getTripId())) {
            firebaseTripRef = FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child(drawerActivity.preferences.getTripId());
        }
    }

    private void initPaymentAdapter() {
        // The adapter wraps this same list, so later additions appear after notifyDataSetChanged.
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(drawerActivity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }


    /**
     * Three cases, decided by the availability flags. Without card, the list becomes a single cash
     * entry (id 1) and the card button is hidden. Without cash, the server's gateways stay and the
     * cash button is hidden. With both, a cash entry is appended to the server's gateways. In the
     * first two cases the mode button stops responding to taps. The parameter is the field's own
     * list.
     */
    private void setupPaymentOptions(ArrayList<PaymentGateway> paymentGateways) {
        if (drawerActivity.preferences.getPaymentCardAvailable() == 0) {
            cardDetailLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            paymentGateways.clear();
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(
                    drawerActivity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        } else if (drawerActivity.preferences.getPaymentCashAvailable() == 0) {
            cashDetailLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);

        } else {
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(
                    drawerActivity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        }
        // The mode UI then follows the payment mode saved in the current trip.
        setPaymentModeUi(drawerActivity.currentTrip.getPaymentMode() == PaymentModeDialog.PAYMENT_MODE_CARD);
    }

    private void attachLocationListener() {
        drawerActivity.setLocationListener(this);
    }

    // The destination can only be changed when the trip has no fixed rate.
    private void setFixedRateUi(boolean fixedRate) {
        destinationAddressText.setClickable(!fixedRate);
    }

    /**
     * Fetches the assigned provider by id and saves it into the current trip. It then fills name,
     * photo, car details and rating, takes the provider's last position and draws the markers.
     * That first draw creates the pickup marker and fits the camera to the route.
     */
    private void loadProviderDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", CurrentTrip.getInstance().getProviderId());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .getProviderDetail(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable throwable) {
                            AppLog.logThrowable(MainDrawerActivity.class.getSimpleName(), throwable);
                        }

                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {
                            if (ResponseParser.getInstance().checkResponse(response)
                                    && drawerActivity.apiManager.saveProviderDetail(response.body())) {
                                driverNameText.setText(String.format("%s %s",
                                        drawerActivity.currentTrip.getProviderFirstName(),
                                        drawerActivity.currentTrip.getProviderLastName()));
                                carNumberText.setText(drawerActivity.currentTrip.getProviderCarNumber());
                                Glide.with(drawerActivity).load(drawerActivity.currentTrip.getProviderProfileImage())
                                        .override(200, 200)
                                        .placeholder(R.drawable.ic_pic_placeholder)
                                        .error(R.drawable.ic_pic_placeholder)
                                        .circleCrop()
                                        .into(driverPhoto);

                                AppLog.logInfo("tripFragment",drawerActivity.currentTrip.getProviderProfileImage());

                                // Once the trip has started (status 6), the car model and colour
                                // views hold the time and distance totals, so car details are not
                                // written over them.
                                if (CurrentTrip.getInstance().getIsProviderStatus() != 6) {
                                    carModelText.setText(drawerActivity.currentTrip.getProviderCarModel());
                                    carColorText.setText(drawerActivity.currentTrip.getCarColors());
                                    carNumberText.setText(drawerActivity.currentTrip.getProviderCarNumber());
                                    carModelLabel.setText(drawerActivity.currentTrip.getProviderCarModel());
                                    try {
                                        carColorLabel.setText(drawerActivity.currentTrip.getCarColors());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                ratingText.setText(drawerActivity.currentTrip.getRating());
                                List<Double> location = response.body().getProvider().getProviderLocation();
                                if (location != null && !location.isEmpty()) {
                                    // Location lists are read as [latitude, longitude]. A missing
                                    // or empty list keeps the previous provider position.
                                    providerLatLng = new LatLng(location.get(0), location.get(1));
                                }
                                updateMapMarkers(providerLatLng, pickupLatLng, destinationLatLng, 0);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    /**
     * Writes into carColorText, which shows distance once the trip has started. For example, 12.5
     * with unit "km" becomes the priceFormat rendering of 12.5, a space, then km.
     */
    private void setTotalDistance(double distance) {
        carColorText.setText(String.format("%s %s",
                drawerActivity.apiManager.priceFormat.format(distance),
                distanceUnit));
    }

    /**
     * Updates both the button and the shared trip's payment mode. The checks in onClick and
     * showPaymentModeDialog therefore read the mode shown here, even before the server confirms
     * it.
     */
    private void setPaymentModeUi(boolean cardMode) {
        if (cardMode) {
            paymentFab.setImageDrawable(
                    AppCompatResources.getDrawable(drawerActivity, R.drawable.card_white));
            paymentTypeLabel.setText(drawerActivity.getResources().getString(R.string.text_card));
            drawerActivity.currentTrip.setPaymentMode(PaymentModeDialog.PAYMENT_MODE_CARD);
        } else {
            paymentFab.setImageDrawable(
                    AppCompatResources.getDrawable(drawerActivity, R.drawable.cash_white));
            paymentTypeLabel.setText(drawerActivity.getResources().getString(R.string.text_cash));
            drawerActivity.currentTrip.setPaymentMode(PaymentModeDialog.PAYMENT_MODE_CASH);
        }
    }

    private void initPolyline() {
        // Width is 15 screen pixels and the colour comes from the path colour resource. All later
        // path points are added to this one options object.
        polylineOptions = new PolylineOptions();
        polylineOptions.color(ResourcesCompat.getColor(drawerActivity.getResources(),
                R.color.color_app_red_path, null));
        polylineOptions.width(15);
    }

    /**
     * An ETA can be shared only while the trip runs (status 6) and a destination exists. Both
     * refusals re-enable the button and explain why with a toast.
     */
    private void shareEta() {
        etaShareEnabled = false;
        if (drawerActivity.currentTrip.getIsProviderStatus() == 6) {
            if (destinationLatLng != null) {
                requestEta(pickupLatLng, destinationLatLng);
            } else {
                etaShareEnabled = true;
                DialogUtils.showToast(drawerActivity.getResources()
                        .getString(R.string.msg_with_out_destination_eta_not_share), drawerActivity);
            }
        } else {
            etaShareEnabled = true;
            DialogUtils.showToast(drawerActivity.getResources()
                    .getString(R.string.msg_share_et_after_trip_start), drawerActivity);
        }
    }

    /**
     * Opens the system share chooser with the ETA sentence, then allows ETA sharing again.
     */
    private void shareText(String eta) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, eta);
        startActivity(Intent.createChooser(sendIntent, drawerActivity.getResources()
                .getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * Builds a fresh reason dialog each time unless one is already showing. Confirming needs a
     * non-empty reason, and choosing Other takes the typed text.
     */
    private void showCancelDialog() {

        if (!drawerActivity.isFinishing()) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                return;
            }
            cancelDialog = new Dialog(drawerActivity);
            cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancelDialog.setContentView(R.layout.dialog_cancle_trip_reason);
            LinearLayout llCancelCharge = cancelDialog.findViewById(R.id.llCancelCharge);
            MyFontEdittextView edtOtherReason = cancelDialog.findViewById(R.id.etOtherReason);

            RadioButton rbReason1 = cancelDialog.findViewById(R.id.rbReasonOne);
            RadioButton rbReason2 = cancelDialog.findViewById(R.id.rbReasonTwo);
            RadioButton rbReason3 = cancelDialog.findViewById(R.id.rbReasonThree);
            RadioButton rbReason4 = cancelDialog.findViewById(R.id.rbReasonOther);
            RadioGroup rgReason = cancelDialog.findViewById(R.id.dialogRadioGroup);
            TextView tvCancelCharge = cancelDialog.findViewById(R.id.tvCancelCharge);
            // The fee is shown only when the driver has arrived (status 4).
            if (drawerActivity.currentTrip.getIsProviderStatus() == 4) {
                tvCancelCharge.setText(currencyFormat.format(drawerActivity.currentTrip.getCancellationFee()));
                llCancelCharge.setVisibility(View.VISIBLE);
            }
            cancelDialog.findViewById(R.id.btnIamSure)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rbReason4.isChecked()) {
                                cancelReason = edtOtherReason.getText().toString();
                            }

                            if (!cancelReason.isEmpty()) {
                                // The status and socket listeners are cleared before cancelling
                                // so a push during the request (or the fee payment) does not
                                // reload the trip.
                                drawerActivity.setTripStatusListener(null);
                                drawerActivity.setTripDetailListener(null);
                                drawerActivity.cancelTrip(cancelReason, TripFragment.this);
                                cancelDialog.dismiss();
                            } else {
                                DialogUtils.showToast(drawerActivity.getResources()
                                        .getString(R.string.msg_plz_give_valid_reason), drawerActivity);
                            }
                        }
                    });

            cancelDialog.findViewById(R.id.btnCancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelReason = "";
                            dismissCancelDialog();
                        }
                    });

            rgReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rbReasonOne:
                            cancelReason = rbReason1.getText().toString();
                            edtOtherReason.setVisibility(View.GONE);
                            break;

                        case R.id.rbReasonTwo:
                            cancelReason = rbReason2.getText().toString();
                            edtOtherReason.setVisibility(View.GONE);
                            break;

                        case R.id.rbReasonThree:
                            cancelReason = rbReason3.getText().toString();
                            edtOtherReason.setVisibility(View.GONE);
                            break;

                        case R.id.rbReasonOther:
                            edtOtherReason.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            // Makes the window full width with a transparent background. setCancelable(false)
            // leaves the two buttons as the only way to close it.
            WindowManager.LayoutParams layoutParams = cancelDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            cancelDialog.getWindow().setAttributes(layoutParams);
            cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cancelDialog.setCancelable(false);
            cancelDialog.show();
        }
    }

    /**
     * Hides the keyboard first because the Other reason box may hold focus. The reference is
     * dropped so the next opening builds a new dialog.
     */
    private void dismissCancelDialog() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            hideKeyboard(drawerActivity);
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    /**
     * getCurrentFocus returns null when nothing has focus. The resulting exception is caught and
     * logged, so calling this with no focused view has no visible effect.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a one-stream pool and loads both clips, keeping the returned ids for play(). On API
     * 21 and above it uses the builder with ringtone-usage attributes; older versions use the
     * deprecated constructor on the music stream.
     */
    private void initSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            soundPool = new SoundPool.Builder().setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundLoaded = status == 0;
                }
            });
            bulletinSoundId = soundPool.load(drawerActivity, R.raw.bullitin, 1);
            arrivedSoundId = soundPool.load(drawerActivity, R.raw.driver_arrived_at_pickup, 1);
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundLoaded = status == 0;
                }
            });
            bulletinSoundId = soundPool.load(drawerActivity, R.raw.bullitin, 1);
            arrivedSoundId = soundPool.load(drawerActivity, R.raw.driver_arrived_at_pickup, 1);
        }
    }

    /**
     * Plays the arrival clip once (loop 0) at full volume, but only if a load has finished,
     * nothing is marked playing and the rider has the arrival sound switched on.
     */
    public void playArrivedSound() {
        AppLog.logInfo("LOADED", soundLoaded + "");
        if (soundLoaded && !soundPlaying) {
            if (drawerActivity.preferences.isDriverArrivedSoundOn()) {
                soundStreamId = soundPool.play(arrivedSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                soundPlaying = true;
            }
        }
    }

    /**
     * Stops whichever clip holds soundStreamId, so this and stopBulletinSound can be used
     * interchangeably.
     */
    public void stopArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(soundStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Uses the same gate as the arrival clip, but the trip-status sound preference switches it on
     * or off.
     */
    public void playBulletinSound() {
        AppLog.logInfo("LOADED", soundLoaded + "");

        if (soundLoaded && !soundPlaying) {
            if (drawerActivity.preferences.isTripStatusSoundOn()) {
                soundStreamId = soundPool.play(bulletinSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                soundPlaying = true;
            }
        }
    }

    public void stopBulletinSound() {
        if (soundPlaying) {
            soundPool.stop(soundStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Needs googleMap to be ready. The 0.5/0.5 anchor centres the icon on the point.
     */
    private void addDestinationMarker(LatLng location) {
        BitmapDescriptor destinationMarkerIcon =
                BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromResource(
                        drawerActivity, R.drawable.destination_marker));
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(location)
                .icon(destinationMarkerIcon)
                .anchor(0.5f, 0.5f));
    }

    @Override
    public void onPathReady(PolylineOptions polyline, String path, int polyType) {
        if (polyline != null) {
            if (routeOverlay != null) {
                routeOverlay.remove();
            }
            routeOverlay = googleMap.addPolyline(polyline);
            if (polyType == 7) {
                if (CurrentTrip.getInstance().getIsProviderStatus() == 4
                        ||
                        CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                    setTripPath(path);
                }
            }
        }
    }

    /**
     * The padding shrinks the area that camera targets and bounds use, keeping markers inside the
     * space left by the top and bottom padding dimensions.
     */
    private void setupMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setPadding(
                0,
                drawerActivity.getResources().getDimensionPixelOffset(
                        R.dimen.map_trip_padding_top),
                0,
                drawerActivity.getResources().getDimensionPixelOffset(
                        R.dimen.map_trip_padding_bottom));
    }

    /**
     * Does nothing until both the map and the pickup are known. It moves or creates markers,
     * rebuilds routePoints, then places the camera. The call that first creates the pickup marker
     * fits all route points without animation; later calls follow the driver through updateCamera.
     */
    private void updateMapMarkers(
            LatLng providerLocation,
            LatLng pickUpLocation,
            LatLng destinationLocation, float bearing) {
        if (googleMap != null && pickUpLocation != null) {
            routePoints.clear();

            if (providerLocation != null) {
                if (providerMarker == null) {
                    // The provider icon is copied from whatever driverCarImage currently shows:
                    // the loaded car image, or Glide's placeholder if the load has not finished.
                    BitmapDescriptor providerMarkerIcon =
                            BitmapDescriptorFactory.fromBitmap(
                                    DialogUtils.drawableToBitmap(this.driverCarImage.getDrawable()));
                    providerMarker = googleMap.addMarker(new MarkerOptions()
                            .position(providerLocation)
                            .icon(providerMarkerIcon));
                    providerMarker.setAnchor(0.5f, 0.5f);
                }
                animateMarker(providerMarker, providerLocation, new LatLngInterpolator.Linear(), bearing);
                // Read right after the animation starts, while the marker is still at its old
                // spot, so this is the heading from the previous position to the new one. A NaN
                // result is skipped.
                float bearningValue = bearingBetween(providerMarker.getPosition(), providerLocation);
                if (!Float.isNaN(bearningValue)) {
                    drawCameraPath(providerLocation, bearningValue);
                }

                routePoints.add(providerLocation);
            }
            boolean pickupMarkerAdded = false;
            if (pickupMarker == null) {
                BitmapDescriptor userMarker =
                        BitmapDescriptorFactory.fromBitmap(
                                DialogUtils.getBitmapFromResource(drawerActivity,
                                        R.drawable.current_location_marker));
                pickupMarker = googleMap.addMarker(new MarkerOptions()
                        .position(pickUpLocation)
                        .icon(userMarker)
                        .anchor(0.5f, 0.5f));
                pickupMarkerAdded = true;
            }


            if (destinationLocation != null && destinationMarker == null) {
                addDestinationMarker(destinationLocation);
            } else if (destinationLocation != null) {
                destinationMarker.setPosition(destinationLocation);
            }

            // From arrival on, the route runs from driver to destination; before that, from driver
            // to pickup.
            if (drawerActivity.currentTrip.getIsProviderStatus()
                    == 4
                    || drawerActivity.currentTrip.getIsProviderStatus()
                    == 6) {
                if (destinationLocation != null) {
                    routePoints.add(destinationLocation);
                }
            } else {
                routePoints.add(pickUpLocation);
            }
            if (pickupMarkerAdded) {
                // newLatLngBounds throws if the map has no size yet. The first fit is wrapped so
                // that case is only logged.
                try {
                    fitMapToRoute(false, routePoints);
                } catch (Exception e) {
                    AppLog.logException("tripFragment", e);
                }
            } else {
                updateCamera();
            }
        }
    }

    /**
     * From arrival on, the camera faces from the driver towards the destination; before that,
     * towards the pickup. bearingBetween returns 0 if either end is missing, and moveCamera skips
     * a null provider position.
     */
    private void updateCamera() {
        if (drawerActivity.currentTrip.getIsProviderStatus() >= 4) {
            moveCamera(bearingBetween(providerLatLng, destinationLatLng), providerLatLng);
        } else {
            moveCamera(bearingBetween(providerLatLng, pickupLatLng), providerLatLng);
        }
    }

    /**
     * Builds bounds over all points, using map_padding as the margin. An empty or null list leaves
     * the camera unchanged.
     */
    private void fitMapToRoute(boolean animate, ArrayList<LatLng> routePoints) {
        if (routePoints != null && !routePoints.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            int pointsCount = routePoints.size();
            for (int index = 0; index < pointsCount; index++) {
                boundsBuilder.include(routePoints.get(index));
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                    drawerActivity.getResources()
                            .getDimensionPixelOffset(R.dimen.map_padding));
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Slides the marker from its current position to the target over 3 seconds at a constant rate,
     * updating on each animation frame.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition,
                               final LatLngInterpolator latLngInterpolator, float bearing) {

        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            marker.hideInfoWindow();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000); // duration 3 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        // The fraction runs from 0 to 1 and the interpolator turns it into a point
                        // between start and end. An exception in a single frame is swallowed so
                        // the remaining frames still run.
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                    } catch (Exception e) {

                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Runs only when path drawing is on. On success it draws the planned route: a new route is
     * requested when the server has no stored pickup-to-destination polyline, otherwise the stored
     * one is decoded. The recorded trip locations are then appended to the travelled-path options.
     */
    private void loadTripPath() {
        if (drawerActivity.preferences.isPathDraw()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", drawerActivity.preferences.getSessionToken());
                jsonObject.put("user_id", drawerActivity.preferences.getUserId());
                jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
                ApiClient.getRetrofit().create(ApiInterface.class)
                        .getTripPath(ApiClient.createJsonBody(jsonObject))
                        .enqueue(new Callback<TripPathResponse>() {
                            @Override
                            public void onFailure(Call<TripPathResponse> call, Throwable throwable) {
                                AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                            }

                            @Override
                            public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                                if (ResponseParser.getInstance().checkResponse(response)
                                        && response.body().isSuccess()) {
                                    String polyline = response.body()
                                            .getTripLocation()
                                            .getGooglePickUpLocationToDestinationLocation();
                                    if (destinationLatLng != null) {
                                        if (TextUtils.isEmpty(polyline)) {
                                            routeFetcher.requestDirection(pickupLatLng,
                                                    destinationLatLng,
                                                    drawerActivity.preferences.isPathDraw());
                                        } else {
                                            // The stored encoded polyline goes to the drawer's
                                            // task with type 39.
                                            routeFetcher.new PathTask(39)
                                                    .execute(polyline);
                                        }
                                    } else {
                                        AppLog.logInfo("tripFragment",
                                                "destLatLng = " + destinationLatLng);
                                    }
                                    List<List<Double>> locations = response.body()
                                            .getTripLocation()
                                            .getStartTripToEndTripLocations();
                                    // Each entry is read as [latitude, longitude]. Points are only
                                    // added to the options here, and they appear when addPathPoint
                                    // next draws the path.
                                    for (List<Double> gpsCoordinate : locations) {
                                        LatLng latLng = new LatLng(gpsCoordinate.get(0),
                                                gpsCoordinate.get(1));
                                        polylineOptions.add(latLng);
                                    }
                                }
                            }
                        });
            } catch (JSONException e) {
                AppLog.logException(MainDrawerActivity.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Sends the chosen place and its address for this trip. On success the coordinates returned by
     * the server become the destination. The route is redrawn if the driver has arrived or the
     * trip is running, and the camera is armed to recentre.
     */
    private void updateDestination(LatLng latLng, final String address) {
        DialogUtils.showProgressDialog(drawerActivity,
                drawerActivity.getString(R.string.msg_waiting_for_update_destination),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("d_latitude", latLng.latitude);
            jsonObject.put("d_longitude", latLng.longitude);
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("destination_address", address);
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .updateDestination(ApiClient.createJsonBody(jsonObject))
                    .enqueue(
                            new Callback<UpdateDestinationResponse>() {
                                @Override
                                public void onFailure(Call<UpdateDestinationResponse> call, Throwable throwable) {
                                    AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showErrorToast(0, drawerActivity);
                                }

                                @Override
                                public void onResponse(Call<UpdateDestinationResponse> call, Response<UpdateDestinationResponse> response) {
                                    if (ResponseParser.getInstance().checkResponse(response)) {
                                        if (response.body().isSuccess()) {
                                            DialogUtils.showToast(response.body()
                                                    .getMessage(), drawerActivity);
                                            destinationLatLng = new LatLng(
                                                    response.body().getDestinationLocation().get(0),
                                                    response.body().getDestinationLocation().get(1));
                                            if (drawerActivity.currentTrip.getIsProviderStatus()
                                                    == 6 ||
                                                    drawerActivity.currentTrip.getIsProviderStatus()
                                                            == 4) {
                                                routeFetcher.requestDirection(pickupLatLng,
                                                        destinationLatLng,
                                                        drawerActivity.preferences.isPathDraw());
                                            }
                                            followCamera = true;
                                            DialogUtils.dismissProgressDialog();
                                        } else {
                                            DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                            DialogUtils.dismissProgressDialog();
                                        }
                                    }
                                }
                            });
        } catch (JSONException e) {
            AppLog.logException("MapFragmentApp", e);
        }
    }

    /**
     * Opens the chat screen with a slide-in-from-right transition.
     */
    private void openChat() {
        Intent chatIntent = new Intent(drawerActivity, ChatActivity.class);
        startActivity(chatIntent);
        drawerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A tag of true or false records whether a promo is applied. onClick reads it to choose
     * between removing a code and entering one.
     */
    private void setPromoUi(boolean isApplied) {
        if (isApplied) {
            promoText.setText(String.format("%s %s",
                    drawerActivity.getResources().getString(R.string.text_promo_applied),
                    drawerActivity.getResources().getString(R.string.text_tap_to_remove)));
            promoText.setTag(true);
        } else {
            promoText.setText(
                    drawerActivity.getResources().getString(R.string.text_have_promocode));
            promoText.setTag(false);
        }
    }

    /**
     * Builds a new mode dialog unless one is already showing. Choosing the current mode only
     * closes it; choosing another calls changePaymentType, which redraws the UI once the server
     * answers.
     */
    private void showPaymentModeDialog() {
        if (!drawerActivity.isFinishing()) {
            if (paymentModeDialog != null) {
                if (paymentModeDialog.isShowing()) {
                    return;
                }
            }
            paymentModeDialog = new PaymentModeDialog(drawerActivity) {
                @Override
                public void onPaymentModeSelected(int paymentModeId) {
                    if (CurrentTrip.getInstance().getPaymentMode() != paymentModeId) {
                        changePaymentType(paymentModeId);
                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            };
            // The dialog receives the card and cash availability flags from preferences.
            paymentModeDialog.setPaymentModes(
                    drawerActivity.preferences.getPaymentCardAvailable(), drawerActivity.preferences.getPaymentCashAvailable());
            paymentModeDialog.show();
        }
    }

    /**
     * Request code 2 marks this use of the search dialog. The marker moves straight away, before
     * the server confirms the new destination.
     */
    private void showDestinationDialog() {
        if (!drawerActivity.isFinishing()) {
            if (destinationDialog != null) {
                if (destinationDialog.isShowing()) {
                    return;
                }
            }
            destinationDialog = new DestinationSearchDialog(
                    drawerActivity, destinationLatLng, drawerActivity.currentTrip.getDestAddress(), 2) {
                @Override
                public void onDestinationSelected(
                        String address,
                        LatLng latLng,
                        int requestCode) {
                    if (requestCode == 2) {
                        updateDestination(latLng, address);
                        if (destinationMarker != null) {
                            destinationMarker.setPosition(latLng);
                        } else {
                            addDestinationMarker(latLng);
                        }
                    }
                }
            };
            destinationDialog.show();
        }
    }

    /**
     * Posts the new payment type for the trip. The redraw after a failure or refusal picks the
     * opposite of the requested mode, so it relies on card and cash being the only two modes.
     */
    private void changePaymentType(int paymentMode) {
        DialogUtils.showProgressDialog(drawerActivity,
                drawerActivity.getResources().getString(R.string.msg_loading),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("payment_type", paymentMode);
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .changePaymentType(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                            AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                            setPaymentModeUi(paymentMode != PaymentModeDialog.PAYMENT_MODE_CARD);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, drawerActivity);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (ResponseParser.getInstance().checkResponse(response)) {
                                if (response.body().isSuccess()) {
                                    DialogUtils.showToast(response.body().getMessage(), drawerActivity);
                                    // The tapped mode is shown at once and kept once the server
                                    // accepts; on a refusal or a network failure the previous
                                    // mode is redrawn.
                                    setPaymentModeUi(paymentMode == PaymentModeDialog.PAYMENT_MODE_CARD);

                                    // On success, a promo that does not apply to the new mode (its
                                    // apply flag is 0) is removed. For example, switching to card
                                    // with card promos disabled calls removePromoCode.
                                    if (drawerActivity.preferences.getPromoApplyForCard()
                                            == 0
                                            && paymentMode == PaymentModeDialog.PAYMENT_MODE_CARD) {
                                        removePromoCode();
                                    } else if (drawerActivity.preferences.getPromoApplyForCash()
                                            == 0
                                            && paymentMode == PaymentModeDialog.PAYMENT_MODE_CASH) {
                                        removePromoCode();
                                    }
                                    DialogUtils.dismissProgressDialog();
                                } else {
                                    setPaymentModeUi(paymentMode != PaymentModeDialog.PAYMENT_MODE_CARD);
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                    DialogUtils.dismissProgressDialog();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("MapFragmentApp", e);
        }
    }

    /**
     * On success the entry dialog closes, the promo UI switches on, and the returned promo id is
     * saved in the trip response, where removePromoCode looks for it. On a refusal the entry
     * dialog stays open for another try.
     */
    private void applyPromoCode(String promoCode) {
        DialogUtils.showProgressDialog(drawerActivity,
                drawerActivity.getResources().getString(R.string.msg_waiting_for_apply_promo),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promoCode);
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .applyPromoCode(ApiClient.createJsonBody(jsonObject))
                    .enqueue(
                            new Callback<PromoResponse>() {
                                @Override
                                public void onFailure(Call<PromoResponse> call, Throwable throwable) {
                                    AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showErrorToast(0, drawerActivity);
                                }

                                @Override
                                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                                    if (ResponseParser.getInstance().checkResponse(response)) {
                                        if (response.body().isSuccess()) {
                                            if (promoDialog != null) {
                                                if (promoDialog.isShowing()) {
                                                    promoDialog.dismiss();
                                                }
                                            }
                                            DialogUtils.showToast(response.body()
                                                    .getMessage(), drawerActivity);
                                            setPromoUi(true);
                                            tripResponse.getTrip().setPromoId(response.body().getPromoId());
                                            DialogUtils.dismissProgressDialog();
                                        } else {
                                            DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                            DialogUtils.dismissProgressDialog();
                                        }
                                    }
                                }
                            });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    /**
     * Skipped when no promo id is stored.
     */
    private void removePromoCode() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            DialogUtils.showProgressDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.msg_waiting_for_apply_promo),
                    false, null);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("promo_id", tripResponse.getTrip().getPromoId());
                jsonObject.put("user_id", drawerActivity.preferences.getUserId());
                jsonObject.put("token", drawerActivity.preferences.getSessionToken());
                jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
                ApiClient.getRetrofit().create(ApiInterface.class)
                        .removePromoCode(ApiClient.createJsonBody(jsonObject))
                        .enqueue(
                                new Callback<IsSuccessResponse>() {
                                    @Override
                                    public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                                        AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                                        DialogUtils.dismissProgressDialog();
                                        DialogUtils.showErrorToast(0, drawerActivity);
                                    }

                                    @Override
                                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                        // Dismissed before the response is checked, so every
                                        // server answer clears the progress dialog.
                                        DialogUtils.dismissProgressDialog();
                                        if (ResponseParser.getInstance().checkResponse(response)) {
                                            if (response.body().isSuccess()) {
                                                DialogUtils.showToast(response.body()
                                                        .getMessage(), drawerActivity);
                                                setPromoUi(false);
                                            } else {
                                                DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                            }
                                        }
                                    }
                                });
            } catch (JSONException e) {
                AppLog.logException("tripFragment", e);
            }
        }
    }

    /**
     * Warns that changing the payment mode may void the promo. Continuing opens the mode dialog,
     * and changePaymentType then removes the promo only if it does not apply to the chosen mode.
     */
    private void showPromoVoidDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(
                drawerActivity,
                drawerActivity.getResources().getString(R.string.text_attention),
                drawerActivity.getResources().getString(R.string.msg_promo_void),
                drawerActivity.getResources().getString(R.string.text_continue_or_next),
                drawerActivity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNoClicked() {
                dismiss();
            }

            @Override
            public void onYesClicked() {
                dismiss();
                showPaymentModeDialog();
            }
        };
        confirmDialog.show();
    }

    /**
     * Reuses the password-style input dialog to enter a promo code. An empty code shows a toast
     * and leaves the dialog open.
     */
    private void showPromoDialog() {
        if (!drawerActivity.isFinishing()) {
            if (promoDialog != null) {
                if (promoDialog.isShowing()) {
                    return;
                }
            }

            promoDialog = new PasswordDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.text_promo_apply),
                    drawerActivity.getResources().getString(R.string.text_apply),
                    drawerActivity.getResources().getString(R.string.text_cancel),
                    drawerActivity.getResources().getString(R.string.text_enter_promo_hint), true) {
                @Override
                public void onYesClicked(EditText editText) {
                    String promoCode = editText.getText().toString();
                    if (!promoCode.isEmpty()) {
                        applyPromoCode(promoCode);
                    } else {
                        DialogUtils.showToast(drawerActivity.getResources()
                                .getString(R.string.text_enter_promo_code), drawerActivity);
                    }
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }

                @Override
                public void onNoClicked() {

                }

            };
            // Input is set to capital letters.
            promoDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            promoDialog.show();
        }
    }

    /**
     * Reached from async callbacks that may arrive after the fragment was removed, hence the
     * isAdded check before the activity shows the map fragment.
     */
    private void finishTrip() {
        if (isAdded()) {
            drawerActivity.showMapFragment();
        }
    }

    /**
     * Waits for the last known location, builds a map link from its coordinates, and posts it with
     * the user id and token to the emergency-SMS endpoint.
     */
    private void sendEmergencySms() {
        DialogUtils.showProgressDialog(drawerActivity, drawerActivity.getResources()
                .getString(R.string.msg_loading), false, null);

        drawerActivity.locationHelper.getLastLocation(drawerActivity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                StringBuilder builder = new StringBuilder();
                builder.append("https://www.google.co.in/maps/place/")
                        .append(location.getLatitude())
                        .append(",")
                        .append(location.getLongitude());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", drawerActivity.preferences.getUserId());
                    jsonObject.put("token", drawerActivity.preferences.getSessionToken());

                    jsonObject.put("map", builder.toString());
                    ApiClient.getRetrofit().create(ApiInterface.class)
                            .sendEmergencySMS(ApiClient.createJsonBody(jsonObject))
                            .enqueue(
                                    new Callback<IsSuccessResponse>() {
                                        @Override
                                        public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                                            AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                                            DialogUtils.dismissProgressDialog();
                                            DialogUtils.showErrorToast(0, drawerActivity);
                                        }

                                        @Override
                                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                            if (ResponseParser.getInstance().checkResponse(response)) {
                                                if (response.body().isSuccess()) {
                                                    DialogUtils.dismissProgressDialog();
                                                    DialogUtils.showToast(response.body()
                                                            .getMessage(), drawerActivity);
                                                } else {
                                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                                    DialogUtils.dismissProgressDialog();
                                                }
                                            }
                                        }
                                    });
                } catch (JSONException e) {
                    AppLog.logException(MainDrawerActivity.class.getSimpleName(), e);
                }
            }
        });
    }

    /**
     * The SOS countdown starts only if the contacts request succeeds. An unsuccessful response
     * shows that no emergency contact exists.
     */
    private void loadEmergencyContacts() {
        JSONObject jsonObject = new JSONObject();
        DialogUtils.showProgressDialog(drawerActivity,
                getResources().getString(R.string.msg_loading), false, null);
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .getEmergencyContacts(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<AllEmergencyContactsResponse>() {
                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable throwable) {
                            AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, drawerActivity);
                        }

                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
                            if (ResponseParser.getInstance().checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    showSosCountdown(10);
                                } else {
                                    DialogUtils.showToast(drawerActivity.getResources()
                                                    .getString(R.string.text_no_emergency_contact),
                                            drawerActivity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    /**
     * Counts down the given seconds and shows the whole seconds left as the dialog message. For
     * example, count 10 gives a 10000 ms timer ticking each second, and with 4300 ms left the
     * dialog shows 4. Send sends at once, Cancel stops the timer, and when time runs out the SMS
     * is sent automatically.
     */
    private void showSosCountdown(int count) {
        if (!drawerActivity.isFinishing()) {
            CountDownTimer countDownTimer = new CountDownTimer(count * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long counter = millisUntilFinished / 1000;
                    sosDialog.setMessage(String.valueOf(counter));
                }

                @Override
                public void onFinish() {
                    sosDialog.dismiss();
                    sendEmergencySms();
                }
            };

            // The timer's callbacks read sosDialog, so the dialog must be created before
            // countDownTimer.start() runs, as it is below.
            sosDialog = new ConfirmDialog(
                    drawerActivity,
                    drawerActivity.getResources().getString(R.string.text_sos),
                    "",
                    drawerActivity.getResources().getString(R.string.text_send),
                    drawerActivity.getResources().getString(R.string.text_cancel)) {
                @Override
                public void onNoClicked() {
                    countDownTimer.cancel();
                    dismiss();
                }

                @Override
                public void onYesClicked() {
                    countDownTimer.cancel();
                    dismiss();
                    sendEmergencySms();
                }
            };

            MyFontTextView tvCounter = sosDialog.findViewById(R.id.tvDialogMessage);
            // Enlarges the message text so the count is easy to read.
            tvCounter.setTextSize(drawerActivity.getResources().getDimension(R.dimen.text_size_title_1));
            sosDialog.show();
            countDownTimer.start();
        }
    }

    /**
     * A minutes counter that starts from the server's total, first runs after 1 second and then
     * every 60 seconds. It is ignored while one is already running or when the fragment is
     * detached.
     */
    private void startTripTimer(final int totalTime) {
        if (isAdded()) {
            AppLog.logInfo("MINUTE", "" + totalTime);
            AppLog.logInfo("TripTimeCounter", "Start");
            if (!tripTimerRunning) {
                tripTimerRunning = true;
                tripTimer = null;
                tripTimer = new Timer();
                tripTimer.scheduleAtFixedRate(new TripTimerTask(this, totalTime), 1000, 60000);
            }
        }
    }

    /**
     * Cancelling the Timer also drops its scheduled task, so a later start builds a new Timer and
     * task.
     */
    private void stopTripTimer() {
        if (tripTimerRunning) {
            AppLog.logInfo("TripTimeCounter", "Stop");
            tripTimerRunning = false;
            tripTimer.cancel();
        }
    }

    /**
     * The tag holds the shown minutes as an Integer so TimerTick can tell whether socket updates
     * are already ahead of the local count. For example, 12 shows the integer-formatted 12
     * followed by the minutes unit.
     */
    final void setTotalTime(final int totalTime) {
        carModelText.setTag(totalTime);
        carModelText.setText(String.format("%s %s",
                drawerActivity.apiManager.integerFormat.format(totalTime),
                drawerActivity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Ticks once a second for up to 24 hours, and onFinish clears waitTimerRunning. Suppose it
     * starts at -30, meaning 30 free seconds remain. The first tick makes it -29 and shows "29s",
     * and the tick that reaches 1 switches the label to wait time, after which the count goes up.
     */
    private void startWaitTimer(final int totalWaitTime) {

        if (!waitTimerRunning) {
            AppLog.logInfo("SECONDS", String.valueOf(totalWaitTime));
            AppLog.logInfo("WaitTimeCountDownTimerStart", "Start");
            setWaitTimeVisible(true);
            waitTimerRunning = true;
            waitCountDownTimer = null;
            waitCountDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
                // Negative while the free waiting period is still running.
                long seconds = totalWaitTime;

                @Override
                public void onTick(long l) {
                    seconds++;
                    // Compares the label text so the switch happens once. After the label changes,
                    // the check fails and the label is not rewritten.
                    if (seconds > 0 && TextUtils.equals(waitTimeLabel.getText().toString(),
                            drawerActivity.getResources()
                                    .getString(R.string.text_wait_time_start_after))) {
                        waitTimeLabel.setText(drawerActivity.getResources().getString(R.string.text_wait_time));
                    }
                    if (seconds < 0) {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(seconds * -1)));
                    } else {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(seconds)));
                    }
                }

                @Override
                public void onFinish() {
                    waitTimerRunning = false;
                }
            };
            waitCountDownTimer.start();
        }
    }

    /**
     * Stopping hides the wait row and brings back the trip-number row.
     */
    private void stopWaitTimer() {
        AppLog.logInfo("WaitTimeCountDownTimerStart", "Stop");
        if (waitTimerRunning) {
            setWaitTimeVisible(false);
            waitTimerRunning = false;
            waitCountDownTimer.cancel();
        }
    }

    /**
     * While the driver waits, the wait-time row replaces the trip-number row and the status text
     * switches to the arrival message.
     */
    private void setWaitTimeVisible(boolean isVisible) {
        if (isVisible) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
            waitTimeIcon.setVisibility(View.VISIBLE);
            statusText
                    .setText(requireContext().getResources().getString(R.string.captain_arrive));
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.VISIBLE);
            carTimeDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works only during the trip (status 6). The point is appended even when stopped, but the path
     * is drawn only when started. Each draw adds a polyline built from every point collected so
     * far, so after a stop the next draw includes the points gathered in between.
     */
    private void addPathPoint(LatLng location) {
        if (drawerActivity.currentTrip.getIsProviderStatus() == 6) {
            polylineOptions.add(location);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                googleMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Used once the one-shot recentre is spent (followCamera is false). It keeps the zoom, turns
     * to the given bearing and centres on the driver over 3 seconds. Whether the animation
     * finishes or is cancelled, the provider position is added to the path 3 seconds later.
     */
    private void drawCameraPath(LatLng currentLatLng, float bearingBetween) {
        if (currentLatLng != null) {
            if (googleMap != null && !followCamera) {
                CameraPosition.Builder builder =
                        CameraPosition.builder(googleMap.getCameraPosition());
                builder.bearing(bearingBetween);
                builder.target(currentLatLng);
                CameraPosition cameraPosition = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        AppLog.logInfo("CameraPathDraw", "cancelling camera");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addPathPoint(providerLatLng);
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFinish() {
                        AppLog.logInfo("CameraPathDraw", "FINISH");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addPathPoint(providerLatLng);
                            }
                        }, 3000);
                    }
                });
            }
        }
    }

    /**
     * Recentres at zoom 17 with the given bearing, but only while armed. The bearing is remembered
     * in cameraBearing so later socket bearings can be made relative to it.
     */
    private void moveCamera(float bearning, LatLng position) {
        if (position != null
                && followCamera
                && googleMap != null) {
            cameraBearing = bearning;
            AppLog.logInfo("CAMERA_BEARING", String.valueOf(bearning));
            CameraPosition.Builder builder =
                    CameraPosition.builder(googleMap.getCameraPosition());
            builder.bearing(bearning);
            builder.target(position);
            builder.zoom(17);
            CameraPosition cameraPosition = builder.build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    AppLog.logInfo("CAMERA", "cancelling camera");
                    followCamera = false;
                }

                @Override
                public void onFinish() {
                    AppLog.logInfo("CAMERA", "FINISH");
                    followCamera = false;
                }
            });

            // Cleared right away, not only in the callbacks, so updates arriving during the
            // 3-second animation go to drawCameraPath instead of starting another recentre.
            followCamera = false;
        }

    }

    /**
     * Location.bearingTo gives degrees east of true north, from -180 to 180. A point due east
     * gives about 90 and one due west about -90. If either end is null the result stays 0.
     */
    private float bearingBetween(LatLng latLng1, LatLng latLng2) {
        float bearing = 0;
        if (latLng1 != null && latLng2 != null) {
            Location startLocation = new Location("start");
            startLocation.setLatitude(latLng1.latitude);
            startLocation.setLongitude(latLng1.longitude);

            Location endLocation = new Location("end");
            endLocation.setLatitude(latLng2.latitude);
            endLocation.setLongitude(latLng2.longitude);
            bearing = startLocation.bearingTo(endLocation);
            AppLog.logInfo("BEARING", String.valueOf(bearing));
        }

        return bearing;
    }

    /**
     * Calls the Distance Matrix service with "lat,lng" strings, so origins look like "33.3,44.4".
     * From the parsed result it takes the destination address and the duration text, found under
     * "destination_addresses" and "text". These are joined with localized phrases and the driver's
     * name into the sentence that is shared.
     */
    private void requestEta(LatLng source, LatLng dest) {
        AppLog.logInfo("API_DISTANCE_MATRIX", "called");
        DialogUtils.showProgressDialog(drawerActivity, "",
                false, null);
        String originCoordinates = source.latitude + "," + source.longitude;
        String destinationCoordinate = dest.latitude + "," + dest.longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", originCoordinates);
        params.put("destinations", destinationCoordinate);
        params.put("key", drawerActivity.preferences.getGoogleServerKey());
        new ApiClient().createRetrofit(ApiUrls.googleMapsUrl)
                .create(ApiInterface.class)
                .getGoogleDistanceMatrix(params)
                .enqueue(
                        new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                AppLog.logThrowable(MapFragment.class.getSimpleName(), throwable);
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showErrorToast(0, drawerActivity);
                                etaShareEnabled = true;
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Re-enabled before the response is checked, so any answer frees
                                // the ETA button.
                                etaShareEnabled = true;
                                if (ResponseParser.getInstance().checkResponse(response)) {
                                    DialogUtils.dismissProgressDialog();
                                    HashMap<String, String> resultsMap =
                                            drawerActivity.apiManager.parseDistanceMatrix(response);
                                    if (resultsMap != null) {
                                        String willReachText = drawerActivity.getResources().getString(R.string.text_i_will_reach) + " ";
                                        String location = resultsMap.get("destination_addresses") + " ";
                                        String withText = drawerActivity.getResources().getString(R.string.text_with) + " ";
                                        String driverDetail = drawerActivity.currentTrip.getProviderFirstName()
                                                + " "
                                                + drawerActivity.currentTrip.getProviderLastName() + " ";
                                        String inDuration = drawerActivity.getResources().getString(R.string.text_in)
                                                + " ";
                                        String duration = resultsMap.get("text");
                                        shareText(willReachText + location + withText + driverDetail + inDuration + duration);
                                    }
                                }
                            }
                        });
    }

    /**
     * Builds a fixed Arabic-language message containing a map link to the last known location, the
     * driver's name and phone, and the car model and plate, then opens the share chooser. Nothing
     * is shared until the location callback runs.
     */
    private void shareTrip() {
        drawerActivity
                .locationHelper.getLastLocation(drawerActivity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        StringBuilder builder = new StringBuilder();
                        builder.append("انا حاليا في رحلة في تطبيق سهم وموقعي حاليا ")
                                .append('\n')
                                .append("https://www.google.com/maps/place/" + latitude + "," + longitude)
                                .append('\n')
                                .append(" ومع الكابتن  ")
                                .append(drawerActivity.currentTrip.getProviderFirstName() + " " + drawerActivity.currentTrip.getProviderLastName())
                                .append('\n')
                                .append(drawerActivity.currentTrip.getPhoneCountryCode() + drawerActivity.currentTrip.getProviderPhone())
                                .append('\n')
                                .append("السيارة")
                                .append(drawerActivity.currentTrip.getProviderCarModel())
                                .append(" " + drawerActivity.currentTrip.getProviderCarNumber());


                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                        startActivity(Intent.createChooser(sendIntent,
                                getResources().getString(R.string.text_referral_share_with_)));
                    }
                });
    }

    /**
     * Asks the server to set up a masked call for this trip (type 1). Any response, successful or
     * not, shows the call message and disables the call button for 5 seconds.
     */
    private void callDriverByTwilio() {
        DialogUtils.showProgressDialog(drawerActivity, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            jsonObject.put("type", 1);
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .twilioCall(ApiClient.createJsonBody(jsonObject))
                    .enqueue(
                            new Callback<IsSuccessResponse>() {
                                @Override
                                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                                    DialogUtils.dismissProgressDialog();
                                    AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                                    DialogUtils.showErrorToast(0, drawerActivity);
                                }

                                @Override
                                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                    DialogUtils.dismissProgressDialog();
                                    showCallDialog();
                                    callDriverButton.setEnabled(false);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callDriverButton.setEnabled(true);
                                        }
                                    }, 5000);
                                }
                            });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    private void showCallDialog() {
        if (!drawerActivity.isFinishing()) {
            MessageDialog callDialog = new MessageDialog(
                    drawerActivity,
                    drawerActivity.getResources().getString(R.string.text_call_message)) {
                @Override
                public void onOkClicked() {
                    dismiss();
                }
            };
            callDialog.show();
        }
    }

    /**
     * Stores the route's encoded path as this trip's pickup-to-destination path, with an empty
     * start-to-pickup path. The response is ignored.
     */
    private void setTripPath(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            jsonObject.put("googlePathStartLocationToPickUpLocation", "");
            jsonObject.put("googlePickUpLocationToDestinationLocation", path);
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .setTripPath(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                            AppLog.logThrowable(TripFragment.class.getSimpleName(), throwable);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    /**
     * Callback from the activity: true reloads trip status, and false only clears the progress
     * dialog.
     */
    @Override
    public void onStatusChanged(boolean isLoadTrip) {
        if (isLoadTrip) {
            loadTripStatus();
        } else {
            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Socket trip detail from the activity, handled only while the fragment is visible. A
     * trip-updated flag triggers a full status load. Otherwise it is a live update: totals while
     * the trip runs, then a new provider position, then markers if started or just a path point if
     * not.
     */
    @Override
    public void onTripDetailUpdate(TripDetailOnSocket tripDetailOnSocket) {
        if (isVisible()) {
            if (tripDetailOnSocket.isTripUpdated()) {
                loadTripStatus();
            } else {
                if (drawerActivity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                    setTotalDistance(tripDetailOnSocket.getTotalDistance());
                    CurrentTrip.getInstance().setTotalTime((int) tripDetailOnSocket.getTotalTime());
                    setTotalTime((int) tripDetailOnSocket.getTotalTime());
                }

                List<Double> location = tripDetailOnSocket.getProviderLocations();
                if (location != null && !location.isEmpty()) {
                    providerLatLng = new LatLng(location.get(0), location.get(1));
                }

                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // The socket bearing is passed relative to the bearing last set by moveCamera,
                    // so a heading of 100 with the camera at 30 gives 70.
                    updateMapMarkers(providerLatLng, pickupLatLng, destinationLatLng, (tripDetailOnSocket.getBearing() - cameraBearing));
                } else {
                    addPathPoint(providerLatLng);
                }
            }
        }
    }

    /**
     * Result of drawerActivity.cancelTrip. Payment status 1 means paid, and the screen is left.
     * Success without payment shows the failed-payment dialog if the server sent no payment
     * method, and otherwise confirms the fee with Stripe. A failure shows the error-code toast and
     * the failed dialog. Any error text is shown last.
     */
    @Override
    public void onCancelResponse(CancelTripResponse cancelTripResponse) {
        drawerActivity.dismissCancelTripDialog();
        dismissMessageDialog();
        if (cancelTripResponse.isSuccess() && cancelTripResponse.getPaymentStatus() == 1) {
            DialogUtils.dismissProgressDialog();
            DialogUtils.showToast(cancelTripResponse.getMessage(), drawerActivity);
            drawerActivity.dismissCancelTripDialog();
            dismissMessageDialog();
            finishTrip();
        } else {
            if (cancelTripResponse.isSuccess() && cancelTripResponse.getPaymentStatus() != 1) {
                if (TextUtils.isEmpty(cancelTripResponse.getPaymentMethod())) {
                    DialogUtils.dismissProgressDialog();
                    showPaymentFailedDialog(0);
                } else {
                    confirmStripePayment(cancelTripResponse.getPaymentMethod(), cancelTripResponse.getClientSecret());
                }
            } else {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showErrorToast(cancelTripResponse.getErrorCode(), drawerActivity);
                showPaymentFailedDialog(cancelTripResponse.getErrorCode());
            }
        }
        if (!TextUtils.isEmpty(cancelTripResponse.getError())) {
            DialogUtils.showToast(cancelTripResponse.getError(), drawerActivity);
        }
    }

    /**
     * Yes retries the fee through startPaymentIntent. No opens the payment screen to add a card,
     * with request code 1001. If a failed dialog is already showing, no second one opens.
     */
    private void showPaymentFailedDialog(int errorCode) {
        if (paymentFailedDialog != null) {
            if (paymentFailedDialog.isShowing()) {
                return;
            }
        }

        paymentFailedDialog = new ConfirmDialog(drawerActivity,
                getResources().getString(R.string.text_payment_failed),
                getResources().getString(R.string.msg_payment_failed),
                drawerActivity.getResources()
                        .getString(R.string.text_pay_agin),
                drawerActivity.getResources()
                        .getString(R.string.text_add_new_card)) {
            @Override
            public void onNoClicked() {
                paymentFailedDialog.dismiss();
                Intent intent = new Intent(drawerActivity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onYesClicked() {
                paymentFailedDialog.dismiss();
                startPaymentIntent();

            }
        };
        paymentFailedDialog.show();
        // Error code 435 hides Yes and leaves only the add-card button, restyled as the main
        // action with a fixed width and a bottom margin.
        if (errorCode == 435) {
            paymentFailedDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
            Button addCardButton = paymentFailedDialog.findViewById(R.id.btnNo);
            addCardButton.setVisibility(View.VISIBLE);
            addCardButton.setBackground(
                    ResourcesCompat.getDrawable(
                            drawerActivity.getResources(),
                            R.drawable.selector_rect_shape_blue,
                            null));
            addCardButton.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    drawerActivity.getResources()
                            .getDimensionPixelSize(R.dimen.dialog_button_size),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, drawerActivity.getResources()
                    .getDimensionPixelSize(R.dimen.activity_horizontal_margin));
            addCardButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Closing a driver message also stops the clip that came with it. The reference is dropped so
     * the next message builds a new dialog.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
                messageDialog = null;
                stopBulletinSound();
            }
        }
    }

    /**
     * If a message dialog is already visible, it gets the new text instead of a second dialog
     * opening on top.
     */
    private void showDriverMessage(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new MessageDialog(drawerActivity, message) {
                @Override
                public void onOkClicked() {
                    dismissMessageDialog();
                }
            };
            if (!drawerActivity.isFinishing()) {
                messageDialog.show();
            }
        }
    }

    /**
     * Calls setupMap first because later camera fits and recentres rely on its padding.
     * tripResponse is non-null only if a status load came back before the map was ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap1) {
        AppLog.logInfo("tripFragment", "GoogleMapReady");
        googleMap = googleMap1;
        setupMap();
        if (tripResponse != null) {
            loadTripStatus();
        }
    }

    /**
     * Shows the badge if any child message is unread and of type 11, stopping at the first match.
     * A snapshot with no such message, including an empty one, hides the badge.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppLog.logInfo(TripFragment.class.getCanonicalName(), "message = " + dataSnapshot.getKey());
        int visibility = View.GONE;
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
            Message message = postSnapshot.getValue(Message.class);

            if (message != null && !message.isIs_read() && message.getType() == 11) {
                visibility = View.VISIBLE;
                break;
            }
        }
        messageBadge.setVisibility(visibility);
    }

    private void initHooks() {

    }

    /**
     * Requests a payment intent for the trip (type 10). A success with no error either lacks a
     * saved payment method, which leads to the failed dialog, or is confirmed with Stripe, whose
     * result arrives in onActivityResult. Otherwise the server's error code decides the failed
     * dialog's layout. Any error text is also shown as a toast.
     */
    private void startPaymentIntent() {
        DialogUtils.showProgressDialog(drawerActivity, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            ApiClient.getRetrofit().create(ApiInterface.class).getStripPaymentIntent(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable throwable) {
                            DialogUtils.dismissProgressDialog();
                            AppLog.logThrowable(PaymentActivity.class.getSimpleName(), throwable);
                            DialogUtils.showErrorToast(0, drawerActivity);
                        }

                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (drawerActivity.apiManager.checkResponse(response)) {
                                if (response.body().isSuccess() && TextUtils.isEmpty(response.body().getError())) {
                                    if (TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                        DialogUtils.dismissProgressDialog();
                                        showPaymentFailedDialog(0);
                                    } else {

                                        confirmStripePayment(response.body().getPaymentMethod(), response.body().getClientSecret());

                                    }
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                    showPaymentFailedDialog(response.body().getErrorCode());

                                }
                                if (!TextUtils.isEmpty(response.body().getError())) {
                                    DialogUtils.showToast(response.body().getError(), drawerActivity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("ViewPaymentActivity", e);
        }

    }

    /**
     * Acts only when the socket is disconnected and the network is up. It disconnects first so
     * that connect starts from a fresh connection.
     */
    void reconnectSocket() {
        AppLog.logInfo("Socket", "postDelayed running User ");
        if (!AppConstants.getInstance().isConnected() && DialogUtils.isNetworkAvailable(drawerActivity)) {
            AppConstants.getInstance()
                    .disconnect();
            AppConstants.getInstance()
                    .connect();
            AppLog.logInfo("Socket", "try to receeont");
        }
    }

    /**
     * Cancels any earlier loop, then runs every 3 seconds. While the fragment is added and
     * visible, the loop reschedules itself and checks the connection. Once either condition fails,
     * it stops rescheduling, and onDestroy removes it as well.
     */
    void startSocketLoop() {

        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunnable = new Runnable() {
            @Override
            public void run() {

                if (isAdded() && isVisible()) {
                    refreshHandler.postDelayed(this, 3000);
                    reconnectSocket();
                } else {

                    try {
                        refreshHandler.removeCallbacks(refreshRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("Socket", e.toString());
                    }
                }
            }

        }, 3000);

    }

    /**
     * Handles local broadcasts while the fragment is started. Status-change actions reload the
     * trip status, and a provider cancellation shows the activity's dialog and leaves the screen.
     * Broadcasts are ignored when the activity is finishing or the fragment is detached.
     */
    public class TripStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!drawerActivity.isFinishing() && isAdded()) {
                switch (intent.getAction()) {
                    case "eber.client.TRIP_START":
                    case "eber.client.PROVIDER_ARRIVED":
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.TRIP_END":
                    case "eber.client.WAITING_FOR_TIP":
                        loadTripStatus();
                        break;

                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        drawerActivity.showTripCancelledDialog();
                        finishTrip();
                        break;

                    default:
                        // do nothing

                        break;
                }
            }
        }
    }


    /**
     * On Yes it identifies the rider to Freshchat with the stored chat user id, sends a tagged
     * help message that includes the trip number, and opens the conversation list. A
     * MethodNotAllowedException is only logged; any other exception opens a fixed web page
     * instead.
     */
    void showLiveChatDialog() {

        liveChatDialog = new ConfirmDialog(drawerActivity,
                drawerActivity.getString(R.string.enter_Live_Chat),
                drawerActivity.getString(R.string.msg_are_you_sure),
                drawerActivity.getString(R.string.text_yes),
                drawerActivity.getString(R.string.text_no)) {
            @Override
            public void onNoClicked() {
                liveChatDialog.dismiss();
            }

            @Override
            public void onYesClicked() {

                liveChatDialog.dismiss();

                try {
                    try {
                        Freshchat.getInstance(drawerActivity.getApplicationContext()).identifyUser(drawerActivity.preferences.getChatUserId(), null);

                        final String message = " بحاجة مساعده في الرحلة  " + drawerActivity.currentTrip.getTripNumber();

                        final FreshchatMessage freshchatMessage =
                                new FreshchatMessage().setTag("Troubleontrip").setMessage(message);
                        Freshchat.sendMessage(drawerActivity.getApplicationContext(), freshchatMessage);
                        Freshchat.showConversations(drawerActivity.getApplicationContext());

                    } catch (MethodNotAllowedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleRides"));
                    startActivity(intent);
                    e.printStackTrace();
                }
            }
        };
        liveChatDialog.show();
    }

    private void dismissSupportDialog() {
        if (supportDialog != null && supportDialog.isShowing()) {
            supportDialog.dismiss();
        }
    }

    /**
     * Plays the slide animation on the cash layout if it is visible, otherwise on the card layout,
     * then hides both layouts 300 ms later.
     */
    private void animateCardCashButtons() {
        if (cashDetailLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(drawerActivity,
                    R.anim.flot_slide_in_top);
            cashDetailLayout.startAnimation(slideDown);
        } else {
            Animation slideUp = AnimationUtils.loadAnimation(drawerActivity, R.anim.flot_slide_in_top);
            cardDetailLayout.startAnimation(slideUp);
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                cardDetailLayout.setVisibility(View.GONE);
                cashDetailLayout.setVisibility(View.GONE);
            }
        }, 300);

    }

    /**
     * Counts trip time from a starting offset in minutes; each run posts a tick to the UI thread,
     * which shows and advances the count.
     */
    static class TripTimerTask extends TimerTask {
        final TripFragment fragment;
        final int duration;
        /**
         * The count that the next tick compares against the shown minutes and then increments.
         */
        int elapsedMinutes;

        TripTimerTask(TripFragment fragment, int minutes) {
            super();
            this.fragment = fragment;
            this.duration = minutes;
            // Counting resumes from the given minutes rather than zero, so a restarted timer continues
            // the existing total.
            this.elapsedMinutes = minutes;
        }

        /**
         * Runs on the Timer's background thread, so view updates are posted to the UI thread
         * through TimerTick.
         */
        @Override
        public void run() {
            AppLog.logInfo("TripTimeCounter", "" + elapsedMinutes);
            fragment.drawerActivity.runOnUiThread(new TimerTick(this));
        }
    }

    /**
     * Runs on the UI thread. It reads the task's counter and then increments it.
     */
    static class TimerTick implements Runnable {
        final TripTimerTask timer;

        TimerTick(TripTimerTask timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // Only refresh the displayed time when the tagged value is behind the counter
            if (timer.fragment.carModelText.getTag() != null) {
                if ((Integer) timer.fragment.carModelText.getTag() < timer.elapsedMinutes) {
                    timer.fragment.setTotalTime(timer.elapsedMinutes);
                }
            }
            // Counts up on every tick, whether or not the view changed. Starting at 5, the tick at
            // 1 s sees tag 5, which is not below 5, and moves the count to 6; the tick at 61 s
            // then shows 6.
            timer.elapsedMinutes++;
        }
    }
}
