package com.jalnoria.eber.parse;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Invoice;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppConstants;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Checks the backend's answers and saves what they carry (settings, user, trip, driver) into
 * PreferenceHelper and CurrentTrip; also holds the shared date and number formats.
 */
public class ResponseParser {

    private static final String TAG = "ResponseParser";
    private static ResponseParser instance;

    /**
     * Day in the app's stored form, e.g. 2024-03-05. Parsing a server time such as
     * 2024-03-05T10:15:00.000Z with it reads the date part only.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * 24-hour time, e.g. 14:05.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * The server's times: ISO 8601 in UTC, e.g. 2024-03-05T10:15:00.000Z.
     */
    public final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Same form as serverDateFormat, in UTC.
     */
    public final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Same form as serverDateFormat, read in the device's time zone (dates without a time of
     * day, such as document expiry dates).
     */
    public final SimpleDateFormat localIsoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Day of the month as digits only, e.g. 5.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
    /**
     * This field and displayFormat stay null until init runs. They are rebuilt there in the
     * default locale so that month names follow the language applied last. Like the other
     * SimpleDateFormat fields, they are shared and not thread-safe.
     */
    public SimpleDateFormat monthFormat;
    /**
     * Date heading of the trip history, e.g. 05 Mar 2024.
     */
    public SimpleDateFormat displayFormat;
    /**
     * Two decimals, e.g. 12.50 (prices and distances).
     */
    public final DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * One decimal, e.g. 4.5.
     */
    public final DecimalFormat ratingFormat = new DecimalFormat("0.0");
    /**
     * No decimals, rounding half-even: 2.5 gives "2" and 3.5 gives "4". All three DecimalFormats
     * take their digit symbols from the default locale at construction.
     */
    public final DecimalFormat integerFormat = new DecimalFormat("0");

    private Context context;
    private PreferenceHelper preferences;

    private ResponseParser() {
        // The quoted 'Z' is matched as a literal, not read as a zone. Without these two lines the
        // times would be read and written in the device's zone.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Synchronized so that threads asking at the same moment share one instance.
     */
    public static synchronized ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    /**
     * Keeps the application context for toasts and preferences; called by every activity once it
     * has applied the chosen language, so the month and heading formats are made here in it.
     */
    public void init(Context context) {
        // Keeping the application context, not the activity, means the parser holds no finished
        // activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceHelper.getInstance(this.context);
        monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    /**
     * True for an HTTP success that has a body. Otherwise the progress dialog is closed and the
     * error is shown by its HTTP code.
     */
    public boolean checkResponse(Response<?> response) {
        // Retrofit leaves body() null on an HTTP error status, where the content is in errorBody.
        if (response != null && response.isSuccessful() && response.body() != null) {
            return true;
        }
        DialogUtils.dismissProgressDialog();
        // 0 stands for no response at all, and the toast is then chosen by that 0.
        int code = response == null ? 0 : response.code();
        AppLog.logInfo(TAG, "Invalid response, HTTP " + code);
        // Before init there is no context, so nothing is shown, but false is still returned.
        if (context != null) {
            DialogUtils.showErrorToast(code, context);
        }
        return false;
    }

    /**
     * Stores the admin settings (Stripe key, admin phone, API keys, login and trip options).
     */
    public void saveSettings(SettingsDetailsResponse response) {
        // Before init the preferences are null, so nothing is stored.
        if (response == null || response.getAdminSettings() == null || preferences == null) {
            return;
        }
        AdminSettings settings = response.getAdminSettings();
        preferences.setStripePublicKey(emptyIfNull(settings.getStripePublishableKey()));
        preferences.setAdminPhone(emptyIfNull(settings.getAdminPhone()));
        preferences.setGoogleApiKey(emptyIfNull(settings.getGoogleApiKey()));
        preferences.setGoogleServerKey(emptyIfNull(settings.getGoogleServerKey()));
        preferences.setPlacesApiKey(settings.getPlacesApiKey());
        preferences.setEmailLoginEnabled(settings.isUserEmailLogin());
        preferences.setPhoneLoginEnabled(settings.isUserPhoneLogin());
        preferences.setPhoneVerificationOn(settings.isUserSms());
        preferences.setPathDraw(settings.isUserPathDraw());
        preferences.setTwilioCallMaskEnable(settings.isTwilioCallMasking());
        // The static copy is refreshed from what was just stored, so both hold the same key.
        AppConstants.googleApiKey = preferences.getGoogleApiKey();
    }

    /**
     * Stores the signed-in user. On a failed answer nothing is stored and false is returned.
     *
     * @param isLogin   true when the answer starts a new session (sign in); the previous trip id
     *                  is then dropped
     * @param showError true to close the progress dialog and show the error on a failed answer
     */
    public boolean saveUserData(UserDataResponse response, boolean isLogin, boolean showError) {
        // A null response or a failure before init also ends here. With showError false the
        // failure is silent. A null response only closes the dialog, with no toast.
        if (response == null || !response.isSuccess() || preferences == null) {
            if (showError) {
                DialogUtils.dismissProgressDialog();
                if (context != null && response != null) {
                    DialogUtils.showErrorToast(response.getErrorCode(), context);
                }
            }
            return false;
        }
        if (isLogin) {
            // Cleared before the new user is stored, so a trip of the previous session is not
            // resumed.
            preferences.setTripId("");
        }
        preferences.setUserId(response.getUserId());
        // An answer without a token keeps the stored session token.
        if (!TextUtils.isEmpty(response.getToken())) {
            preferences.setSessionToken(response.getToken());
        }
        preferences.setFirstName(emptyIfNull(response.getFirstName()));
        preferences.setLastName(emptyIfNull(response.getLastName()));
        preferences.setEmail(emptyIfNull(response.getEmail()));
        preferences.setContact(emptyIfNull(response.getPhone()));
        preferences.setCountryPhoneCode(emptyIfNull(response.getCountryPhoneCode()));
        preferences.setAddress(emptyIfNull(response.getAddress()));
        preferences.setCity(emptyIfNull(response.getCity()));
        preferences.setProfilePicUrl(toImageUrl(response.getPicture()));
        List<String> socialIds = response.getSocialIds();
        // Only the first social id is kept; a null or empty list stores "".
        preferences.setSocialId(socialIds != null && !socialIds.isEmpty() ? emptyIfNull(socialIds.get(0)) : "");
        preferences.setReferralCode(emptyIfNull(response.getReferralCode()));
        preferences.setReferralStatus(response.getIsReferral());
        preferences.putIsDocumentUploaded(response.getIsDocumentUploaded());
        preferences.setPoints(response.getPoints());
        // An empty or missing rate is stored as "0".
        preferences.setRating(TextUtils.isEmpty(response.getRate()) ? "0" : response.getRate());
        return true;
    }

    /**
     * Copies the running trip and its city's payment options into CurrentTrip and preferences.
     * False when the answer holds no trip (the trip is over or was cancelled).
     */
    public boolean saveTripResponse(TripResponse response) {
        // On false, CurrentTrip and preferences are left as they were.
        if (response == null || !response.isSuccess() || response.getTrip() == null) {
            return false;
        }
        Trip trip = response.getTrip();
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setTripId(trip.getId());
        currentTrip.setTripNumber(trip.getUniqueId());
        currentTrip.setProviderId(trip.getProviderId());
        currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
        currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
        currentTrip.setIsTripEnd(trip.getIsTripEnd());
        currentTrip.setIsTripCanceled(trip.getIsTripCancelled());
        currentTrip.setIsProviderRated(trip.getIsProviderRated());
        // 1 when the trip has a promo id, 0 when it is null or empty.
        currentTrip.setIsPromoUsed(TextUtils.isEmpty(trip.getPromoId()) ? 0 : 1);
        currentTrip.setFixedRate(trip.isFixedFare());
        currentTrip.setPaymentMode(trip.getPaymentMode());
        currentTrip.setCurrencyCode(trip.getCurrencyCode());
        currentTrip.setUnit(trip.getUnit());
        currentTrip.setSrcAddress(trip.getSourceAddress());
        currentTrip.setDestAddress(trip.getDestinationAddress());
        List<Double> source = trip.getSourceLocation();
        // The server's list is [latitude, longitude]; with fewer than two entries the earlier
        // source position stays.
        if (source != null && source.size() >= 2) {
            currentTrip.setSrcLatitude(source.get(0));
            currentTrip.setSrcLongitude(source.get(1));
        }
        List<Double> destination = trip.getDestinationLocation();
        if (destination != null && destination.size() >= 2) {
            currentTrip.setDestLatitude(destination.get(0));
            currentTrip.setDestLongitude(destination.get(1));
        } else {
            currentTrip.setDestLatitude(0);
            currentTrip.setDestLongitude(0);
        }
        // The (int) casts drop any fractional part.
        currentTrip.setTotalTime((int) trip.getTotalTime());
        currentTrip.setTotalDistance(trip.getTotalDistance());
        currentTrip.setTotalWaitTime((int) trip.getTotalWaitingTime());
        currentTrip.setCancellationFee(trip.getCancellationFee());
        currentTrip.setDriverCarImage(toImageUrl(response.getMapPinImageUrl()));
        CityType cityType = response.getCityDetail();
        // Without a city detail, the earlier waiting price and payment options stay.
        if (cityType != null) {
            currentTrip.setPriceForWaitingTime(cityType.getPriceForWaitingTime());
        }
        if (preferences != null) {
            // The trip id is also kept in preferences, which outlive this in-memory state.
            preferences.setTripId(trip.getId());
            if (cityType != null) {
                preferences.setPaymentCardAvailable(cityType.getIsCardPaymentAvailable());
                preferences.setPaymentCashAvailable(cityType.getIsCashPaymentAvailable());
                preferences.setPromoApplyForCard(cityType.getIsPromoApplyForCard());
                preferences.setPromoApplyForCash(cityType.getIsPromoApplyForCash());
            }
        }
        return true;
    }

    /**
     * Copies the driver's name, phone, picture, car and rating into CurrentTrip.
     */
    public boolean saveProviderDetail(ProviderDetailResponse response) {
        if (response == null || !response.isSuccess() || response.getProvider() == null) {
            return false;
        }
        Provider provider = response.getProvider();
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        // Overwrites the provider id that saveTripResponse took from the trip.
        currentTrip.setProviderId(provider.getId());
        currentTrip.setProviderFirstName(provider.getFirstName());
        currentTrip.setProviderLastName(provider.getLastName());
        currentTrip.setProviderPhone(provider.getPhone());
        currentTrip.setPhoneCountryCode(provider.getCountryPhoneCode());
        currentTrip.setProviderProfileImage(toImageUrl(provider.getPicture()));
        currentTrip.setProviderCarModel(provider.getCarModel());
        currentTrip.setProviderCarNumber(provider.getCarNumber());
        currentTrip.setCarColors(provider.getCarColor());
        currentTrip.setRating(provider.getRate());
        return true;
    }

    /**
     * Reads a Google distance-matrix answer. The map holds "destination_addresses" and
     * "origin_addresses" (first address of each), "text" and "value" (the duration as text and
     * seconds) and "distance" and "distance_value" (as text and metres); null when the answer
     * has no route.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        if (response == null || response.body() == null) {
            return null;
        }
        try {
            // string() reads and closes the body, so it can be read only once.
            JSONObject json = new JSONObject(response.body().string());
            // Any top-level status but "OK", e.g. REQUEST_DENIED, gives null.
            if (!"OK".equals(json.optString("status"))) {
                return null;
            }
            // Only the first origin and destination pair is read. A missing rows or elements array
            // throws JSONException, which is caught below and gives null.
            JSONObject element = json.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // A pair with no route, e.g. ZERO_RESULTS, gives null.
            if (!"OK".equals(element.optString("status"))) {
                return null;
            }
            HashMap<String, String> result = new HashMap<>();
            result.put("destination_addresses", firstString(json.optJSONArray("destination_addresses")));
            result.put("origin_addresses", firstString(json.optJSONArray("origin_addresses")));
            // Duration is required, since getJSONObject throws when it is missing; distance is
            // optional, and without it the two distance keys are absent.
            JSONObject duration = element.getJSONObject("duration");
            result.put("text", duration.optString("text"));
            // optString turns the number into text, e.g. 754 becomes "754".
            result.put("value", duration.optString("value"));
            JSONObject distance = element.optJSONObject("distance");
            if (distance != null) {
                result.put("distance", distance.optString("text"));
                result.put("distance_value", distance.optString("value"));
            }
            return result;
        } catch (JSONException | IOException e) {
            AppLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * The invoice rows of a finished trip (a cancelled trip with a fee shows only the fee). Each
     * row has a title, a subtitle with the rate where one applies, and the amount in the trip's
     * currency; discounts are shown with a minus sign. Rows with a zero amount are left out, the
     * base price excepted.
     */
    public ArrayList<Invoice> getInvoiceItems(Context context, Trip trip, CityType cityType,
                                              NumberFormat currencyFormat) {
        ArrayList<Invoice> invoices = new ArrayList<>();
        if (trip == null) {
            return invoices;
        }
        // A trip that is not completed but has a cancellation fee shows that one row only, with no
        // tax, tip or bonuses.
        if (trip.getIsTripCompleted() != 1 && trip.getIsCancellationFee() == 1) {
            invoices.add(new Invoice(context.getString(R.string.text_cancellation_fee), "",
                    currencyFormat.format(trip.getCancellationFee())));
            return invoices;
        }
        String unit = DialogUtils.getDistanceUnit(context, trip.getUnit());
        String minutes = context.getString(R.string.text_unit_mins);
        // A fixed fare replaces all the metered rows, but tax, fees, tip, toll and bonuses below
        // still apply.
        if (trip.isFixedFare()) {
            invoices.add(new Invoice(context.getString(R.string.text_fixed_price), "",
                    currencyFormat.format(trip.getFixedPrice())));
        } else {
            // Added directly, not through addRow, so it shows even at 0. Without a city detail the
            // subtitles are empty.
            invoices.add(new Invoice(context.getString(R.string.text_base_price),
                    cityType == null ? "" : priceFormat.format(cityType.getBasePriceDistance()) + " " + unit,
                    currencyFormat.format(trip.getBasePrice())));
            addRow(invoices, context.getString(R.string.text_distance_cost),
                    cityType == null ? "" : currencyFormat.format(cityType.getPricePerUnitDistance())
                            + " " + context.getString(R.string.text_per_unit, unit),
                    trip.getDistanceCost(), currencyFormat, false);
            addRow(invoices, context.getString(R.string.text_time_cost),
                    cityType == null ? "" : currencyFormat.format(cityType.getPriceForTotalTime())
                            + " " + context.getString(R.string.text_per_unit, minutes),
                    trip.getTimeCost(), currencyFormat, false);
            addRow(invoices, context.getString(R.string.text_wait_time_cost),
                    cityType == null ? "" : currencyFormat.format(cityType.getPriceForWaitingTime())
                            + " " + context.getString(R.string.text_per_unit, minutes),
                    trip.getWaitingTimeCost(), currencyFormat, false);
            // The amount shown is the city's minimum fare, and the row needs the city detail.
            if (trip.getIsMinFareUsed() == 1 && cityType != null) {
                invoices.add(new Invoice(context.getString(R.string.start_min_fare), "",
                        currencyFormat.format(cityType.getMinFare())));
            }
            addRow(invoices, context.getString(R.string.text_surge_price),
                    cityType == null ? "" : "x" + ratingFormat.format(cityType.getSurgeMultiplier()),
                    trip.getSurgeFee(), currencyFormat, false);
        }
        addRow(invoices, context.getString(R.string.text_tax),
                cityType == null ? "" : priceFormat.format(cityType.getTax()) + "%",
                trip.getTaxFee(), currencyFormat, false);
        addRow(invoices, context.getString(R.string.text_miscellaneous_fee), "",
                trip.getUserMiscellaneousFee(), currencyFormat, false);
        addRow(invoices, context.getString(R.string.text_tip), "", trip.getTipAmount(),
                currencyFormat, false);
        addRow(invoices, context.getString(R.string.text_toll), "", trip.getTollAmount(),
                currencyFormat, false);
        // The two bonuses are discounts, so a positive amount shows as "-" followed by the
        // formatted amount.
        addRow(invoices, context.getString(R.string.text_promo_bonus), "", trip.getPromoPayment(),
                currencyFormat, true);
        addRow(invoices, context.getString(R.string.text_referral_bonus), "",
                trip.getReferralPayment(), currencyFormat, true);
        return invoices;
    }

    private void addRow(ArrayList<Invoice> invoices, String title, String subTitle, double amount,
                        NumberFormat currencyFormat, boolean isDiscount) {
        // Zero and negative amounts are both left out.
        if (amount > 0) {
            invoices.add(new Invoice(title, subTitle,
                    (isDiscount ? "-" : "") + currencyFormat.format(amount)));
        }
    }

    private static String firstString(JSONArray array) {
        // "" for a missing or empty array.
        return array != null && array.length() > 0 ? array.optString(0) : "";
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * A picture path from the server as a full URL: relative paths are put after
     * ApiUrls.imageBaseUrl.
     */
    private static String toImageUrl(String path) {
        // A null or empty path gives "" rather than a bare base URL.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Absolute URLs are kept unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is removed: "/p/a.jpg" becomes imageBaseUrl + "p/a.jpg".
        return ApiUrls.imageBaseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }
}
