/*
 * Landing screen that makes sure the country list is loaded before the phone sign-in opens.
 * getCountries runs once from onCreate without a dialog, and again on the sign-in tap with
 * isOpenLoginWhenLoaded set. A cached non-empty list in CurrentTrip returns at once; otherwise a
 * Retrofit call fills it. That flag is the only link between the tap and the later network answer,
 * and openLogin clears it, so each tap opens the sign-in at most once.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-out landing: loads the countries and opens the phone sign-in with the chosen one.
 */
public class MainActivity extends BaseAppCompatActivity {

    private MyFontButton signInButton;
    /**
     * Set by the sign-in tap and cleared in openLogin; while it is true, a finished load opens the
     * sign-in.
     */
    private boolean isOpenLoginWhenLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyFontTextView movingWithView = findViewById(R.id.tvGetMovingWith);
        // The tagline is the string, a space, then the app name.
        movingWithView.setText(getString(R.string.text_get_moving_with) + " "
                + getString(R.string.app_name));
        signInButton = findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(this);
        getCountries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    /**
     * Keeps the countries in CurrentTrip; they are fetched only once per process.
     */
    private void getCountries() {
        ArrayList<Country> countries = CurrentTrip.getInstance().getCountryCodes();
        // A cached non-empty list skips the network. For example, a tap after the load from
        // onCreate has finished opens the sign-in at once.
        if (countries != null && !countries.isEmpty()) {
            if (isOpenLoginWhenLoaded) {
                openLogin();
            }
            return;
        }
        // Only a tap shows the progress dialog; the load from onCreate runs without one.
        if (isOpenLoginWhenLoaded) {
            DialogUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getCountries()
                .enqueue(new Callback<CountriesResponse>() {
                    @Override
                    public void onFailure(Call<CountriesResponse> call, Throwable t) {
                        DialogUtils.dismissProgressDialog();
                        AppLog.logThrowable(MainActivity.class.getSimpleName(), t);
                    }

                    @Override
                    public void onResponse(Call<CountriesResponse> call,
                                           Response<CountriesResponse> response) {
                        if (apiManager.checkResponse(response)) {
                            DialogUtils.dismissProgressDialog();
                            CountriesResponse countriesResponse = response.body();
                            // The list is stored only for a successful answer with a non-null
                            // country list, and it is put into a new ArrayList for the singleton.
                            if (countriesResponse.isSuccess() && countriesResponse.getCountry() != null) {
                                CurrentTrip.getInstance().setCountryCodes(
                                        new ArrayList<>(countriesResponse.getCountry()));
                                if (isOpenLoginWhenLoaded) {
                                    openLogin();
                                }
                            } else {
                                // After a failed answer the cache stays empty, so the next tap
                                // asks the network again.
                                DialogUtils.showErrorToast(countriesResponse.getErrorCode(),
                                        MainActivity.this);
                            }
                        }
                    }
                });
    }

    /**
     * The last used country phone code is chosen when it is in the list, otherwise the first
     * country; the sign-in screen can change it.
     */
    private Country getDefaultCountry() {
        ArrayList<Country> countries = CurrentTrip.getInstance().getCountryCodes();
        for (Country country : countries) {
            // TextUtils.equals compares the saved phone code with each country's code. For
            // example, with a saved code of +91 and the list [+1, +91], the second country is
            // returned.
            if (TextUtils.equals(country.getCountryPhoneCode(), preferences.getCountryPhoneCode())) {
                return country;
            }
        }
        return countries.get(0);
    }

    private void openLogin() {
        // Cleared first so a later load does not open a second sign-in.
        isOpenLoginWhenLoaded = false;
        Intent intent = new Intent(this, LoginActivity.class);
        // The chosen Country goes to the sign-in under the "country" extra.
        intent.putExtra("country", getDefaultCountry());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSignIn) {
            // Without the countries yet, the sign-in opens once they have loaded.
            isOpenLoginWhenLoaded = true;
            getCountries();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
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
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }
}
