/*
 * Declares the app's calls to its backend and to Google's map services as a Retrofit service
 * interface, whose implementation Retrofit builds at runtime from the annotations. Each method
 * only prepares an unsent Call. The caller sends it with execute or enqueue, and a Call runs once,
 * so a retry needs clone. Answers are converted into the response models, which ResponseParser can
 * check with checkResponse and store through saveSettings, saveUserData, saveTripResponse and
 * saveProviderDetail. The two Google calls return the raw ResponseBody, whose text suits
 * ResponseParser.parseDistanceMatrix or, as a JSONObject, RoutePathParser.parseRoutes.
 */
package com.jalnoria.eber.parse;

import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.datamodels.UserInfo;
import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CardCodeResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.models.responsemodels.CreateTripResponse;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.NewsDataResponse;
import com.jalnoria.eber.models.responsemodels.PointsWalletResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The backend's REST endpoints; each path is the method's name. JSON bodies are built with
 * ApiClient.createJsonBody. The two Google methods are called on a Retrofit built on
 * ApiUrls.googleMapsUrl.
 */
public interface ApiInterface {
    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's own path.
     * Retrofit requires that base URL to end in a slash.
     */
    @POST("addCard")
    Call<IsSuccessResponse> addCard(@Body RequestBody requestBody);

    @POST("addEmergencyContact")
    Call<IsSuccessResponse> addEmergencyContact(@Body RequestBody requestBody);

    @POST("addFavouriteDriver")
    Call<IsSuccessResponse> addFavouriteDriver(@Body RequestBody requestBody);

    /**
     * Unlike most write calls, this one answers with its own AddWalletResponse model rather than
     * the shared IsSuccessResponse.
     */
    @POST("addWalletAmount")
    Call<AddWalletResponse> addWalletAmount(@Body RequestBody requestBody);

    @POST("applyPromoCode")
    Call<PromoResponse> applyPromoCode(@Body RequestBody requestBody);

    @POST("applyReferralCode")
    Call<IsSuccessResponse> applyReferralCode(@Body RequestBody requestBody);

    @POST("cancelTrip")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody requestBody);

    /**
     * The path keeps its capital C, and URL paths are case-sensitive, so renaming this method to
     * match the others would change the endpoint it reaches.
     */
    @POST("CardCode")
    Call<CardCodeResponse> CardCode(@Body RequestBody requestBody);

    @POST("changePaymentType")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody requestBody);

    @POST("checkUserRegistered")
    Call<VerificationResponse> checkUserRegistered(@Body RequestBody requestBody);

    @POST("createTrip")
    Call<CreateTripResponse> createTrip(@Body RequestBody requestBody);

    @POST("deleteEmergencyContact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody requestBody);

    @POST("forgotPassword")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody requestBody);

    @POST("forgotPasswordWithOtp")
    Call<IsSuccessResponse> forgotPasswordWithOtp(@Body RequestBody requestBody);

    /**
     * Unlike the other JSON calls, this answer is converted straight into the UserInfo data model,
     * not into a responsemodels type.
     */
    @POST("get_infos")
    Call<UserInfo> get_infos(@Body RequestBody requestBody);

    @POST("get_newsa")
    Call<NewsDataResponse> get_newsa(@Body RequestBody requestBody);

    /**
     * Shares VerificationResponse with checkUserRegistered and verification, so a change to that
     * model affects all three answers.
     */
    @POST("get_otp_for_password")
    Call<VerificationResponse> get_otp_for_password(@Body RequestBody requestBody);

    @POST("getCards")
    Call<CardsResponse> getCards(@Body RequestBody requestBody);

    @POST("getDocuments")
    Call<DocumentResponse> getDocuments(@Body RequestBody requestBody);

    /**
     * Shares FavouriteDriverResponse with getFavouriteDriver, so one model must fit both answers.
     */
    @POST("getDrivers")
    Call<FavouriteDriverResponse> getDrivers(@Body RequestBody requestBody);

    @POST("getEmergencyContacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody requestBody);

    @POST("getFavouriteDriver")
    Call<FavouriteDriverResponse> getFavouriteDriver(@Body RequestBody requestBody);

    /**
     * The answer suits ResponseParser.saveProviderDetail, which returns false and stores nothing
     * when isSuccess is false or the provider is absent.
     */
    @POST("getProviderDetail")
    Call<ProviderDetailResponse> getProviderDetail(@Body RequestBody requestBody);

    @POST("getSchedulesTrip")
    Call<SchedulesTripResponse> getSchedulesTrip(@Body RequestBody requestBody);

    /**
     * Both Stripe intent calls reuse CardsResponse, the same model as getCards.
     */
    @POST("getStripPaymentIntent")
    Call<CardsResponse> getStripPaymentIntent(@Body RequestBody requestBody);

    @POST("getStripSetupIntent")
    Call<CardsResponse> getStripSetupIntent(@Body RequestBody requestBody);

    @POST("getTripHistory")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody requestBody);

    @POST("getTripHistoryDetail")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody requestBody);

    @POST("getTripPath")
    Call<TripPathResponse> getTripPath(@Body RequestBody requestBody);

    /**
     * The answer suits ResponseParser.saveTripResponse, which fills CurrentTrip and the stored
     * trip id. A false result there means the answer held no trip.
     */
    @POST("getTripStatus")
    Call<TripResponse> getTripStatus(@Body RequestBody requestBody);

    @POST("getTypes")
    Call<TypesResponse> getTypes(@Body RequestBody requestBody);

    /**
     * The answer suits ResponseParser.saveSettings, which also copies the stored Google API key
     * into AppConstants.googleApiKey.
     */
    @POST("getUserSettingDetail")
    Call<SettingsDetailsResponse> getUserSettingDetail(@Body RequestBody requestBody);

    @POST("getWalletHistory")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody requestBody);

    @POST("giveRating")
    Call<IsSuccessResponse> giveRating(@Body RequestBody requestBody);

    /**
     * login and register share UserDataResponse. Passing isLogin true to
     * ResponseParser.saveUserData clears the stored trip id before the user is stored. The session
     * token is kept only when the answer's token is non-empty.
     */
    @POST("login")
    Call<UserDataResponse> login(@Body RequestBody requestBody);

    @POST("logout")
    Call<IsSuccessResponse> logout(@Body RequestBody requestBody);

    /**
     * Answers with PointsWalletResponse, a model no other call here returns.
     */
    @POST("pon")
    Call<PointsWalletResponse> pon(@Body RequestBody requestBody);

    @POST("register")
    Call<UserDataResponse> register(@Body RequestBody requestBody);

    @POST("removeFavouriteDriver")
    Call<IsSuccessResponse> removeFavouriteDriver(@Body RequestBody requestBody);

    @POST("removePromoCode")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody requestBody);

    @POST("sendEmergencySMS")
    Call<IsSuccessResponse> sendEmergencySMS(@Body RequestBody requestBody);

    @POST("setTripPath")
    Call<IsSuccessResponse> setTripPath(@Body RequestBody requestBody);

    @POST("setUsedWallet")
    Call<IsSuccessResponse> setUsedWallet(@Body RequestBody requestBody);

    @POST("twilioCall")
    Call<IsSuccessResponse> twilioCall(@Body RequestBody requestBody);

    @POST("updateDestination")
    Call<UpdateDestinationResponse> updateDestination(@Body RequestBody requestBody);

    @POST("updateDeviceToken")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody requestBody);

    @POST("updateEmergencyContact")
    Call<IsSuccessResponse> updateEmergencyContact(@Body RequestBody requestBody);

    @POST("verification")
    Call<VerificationResponse> verification(@Body RequestBody requestBody);

    /**
     * The only backend call sent as a GET and the only one with no input, so Retrofit sends no
     * body.
     */
    @GET("getCountries")
    Call<CountriesResponse> getCountries();

    /**
     * The picture part may be null when only the text fields change.
     */
    @Multipart
    @POST("updateProfile")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part picture,
                                         @PartMap Map<String, RequestBody> fields);

    /**
     * The picture part may be null when only the document's fields change.
     */
    @Multipart
    @POST("uploadDocument")
    Call<Document> uploadDocument(@Part MultipartBody.Part picture,
                                  @PartMap Map<String, RequestBody> fields);

    /**
     * Google directions; query keys origin, destination ("lat,lng") and key.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getGoogleDirection(@QueryMap Map<String, String> params);

    /**
     * Google distance matrix; query keys origins, destinations ("lat,lng") and key.
     */
    @GET("api/distancematrix/json")
    Call<ResponseBody> getGoogleDistanceMatrix(@QueryMap Map<String, String> params);
}
