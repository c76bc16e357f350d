package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jalnoria.eber.adapter.PaymentGatewayAdapter;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.CardCodeResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.zaincar.client.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseAppCompatActivity {

    private ArrayList<Card> cards;
    private MyFontEdittextView walletAmountInput;
    private boolean clickedInsideDrawer;
    private Button applyCardButton;

    private MyFontButton addCardButton;
    private MyFontButton walletHistoryButton;
    private MyFontTextView walletAmountText;
    private MyFontEdittextView cardNumberInput;

    private MyFontTextView submitAmountText;
    private LinearLayout walletAmountLayout;

    private boolean fromInvoice = false;




    private Spinner gatewaySpinner;
    private SwitchCompat walletSwitch;
    private Card selectedCard;

    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter gatewayAdapter;
    private Stripe stripe;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        initToolbar();

        setToolbarBackground(false, R.color.color_white,
                R.dimen.toolbar_elevation);

        addCardButton = findViewById(R.id.btnAddCard);
        addCardButton.setOnClickListener(this);


        applyCardButton = findViewById(R.id.btn_appplyCard);

         walletAmountText =
                findViewById(R.id.tvWalletAmount);
        submitAmountText =
                findViewById(R.id.tvSubmitWalletAmount);
        submitAmountText.setOnClickListener(this);
        walletAmountLayout =
                findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput =
                findViewById(R.id.etWalletAmount);
        walletSwitch = findViewById(R.id.switchWalletUsed);
        gatewaySpinner = findViewById(R.id.spinnerPaymentGateWay);

        walletHistoryButton = findViewById(R.id.btnWalletHistory);

        walletHistoryButton.setOnClickListener(this);
        applyCardButton.setOnClickListener(this);
        walletSwitch.setOnClickListener(this);
        cards = new ArrayList<>();

        if (getIntent() != null) {
            clickedInsideDrawer =
                    getIntent().getExtras().getBoolean("is_click_inside_drawer");
            fromInvoice =
                    getIntent().getExtras().getBoolean("is_from_invoice");
            if (clickedInsideDrawer || fromInvoice) {
                setTitle(getResources().getString(R.string.text_payments));
            }
        }


        setupGatewaySpinner();
        loadCards();
        initStripe();

        cardNumberInput = findViewById(R.id.editTextTextPassword);
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isFormatted(s, 14, 5, '-')) {
                    final char[] cardNumber = extractDigits(s, 12);
                    final String formattedCardNumber =
                            formatCardNumber(cardNumber, 4, '-');
                    s.replace(0, s.length(), formattedCardNumber);
                }
            }
            private boolean isFormatted(Editable s, int length, int groupSize,
                                        char separator) {
                boolean isFormatted = true;

                // Check if the length is not more than max length
                isFormatted &= s.length() <= length;

                // Check if separators are in places where expected
                for (int i = 0; i < s.length(); i++) {
                    if (i <= 0 || (i + 1) % (groupSize) != 0) {
                        isFormatted &= Character.isDigit(s.charAt(i));
                    } else {
                        isFormatted &= separator == s.charAt(i);
                    }
                }

                return isFormatted;
            }

            private char[] extractDigits(final Editable s, final int numberLimit) {
                char[] digits = new char[numberLimit];
                int i, index = 0;
                for (i = 0; i < s.length() && index < numberLimit; i++) {
                    char c = s.charAt(i);
                    if (Character.isDigit(c)) {
                        digits[index++] = c;
                    }
                }
                return digits;
            }

            private String formatCardNumber(final char[] array, final int groupSize,
                                            final char separator) {
                StringBuilder formattedString = new StringBuilder();
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != '\u0000') { // \u0000 is used by array as an empty
                        // element
                        formattedString.append(array[i]);
                        if (i > 0 && i < (array.length - 1)
                                && (i + 1) % groupSize == 0) {
                            formattedString.append(separator);
                        }
                    }
                }
                return formattedString.toString();
            }
        });
    }



    @Override public void onAdminDeclined() {
        onLocationDisabled();
    }

    @Override public void onAdminApproved() {
        onLocationEnabled();
    }



    protected boolean validateCardNumber() {
        String error = null;
        if (TextUtils.isEmpty(cardNumberInput.getText().toString().trim())) {

            error = getString(R.string.msg_enter_card_number);
            cardNumberInput.requestFocus();
        }else if(!(cardNumberInput.getText().toString().trim().length()>13)){
            error = getString(R.string.msg_enter_card_number);
            cardNumberInput.requestFocus();}
        if (error != null) {
            Toast toast =
                    Toast.makeText(PaymentActivity.this, error, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return true;
    }


    @Override public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override public void onNavigationClicked() {
        onBackPressed();
    }




    private void setCardSectionEnabled(boolean enabled) {
        if (enabled) {
            setToolbarIconHidden(false);
        } else {
            setToolbarIconHidden(true);
        }
    }

    private void showWalletAmountInput(boolean isVisible) {
        if (isVisible) {
            walletAmountLayout.setVisibility(View.VISIBLE);
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletAmountText.setVisibility(View.GONE);
            submitAmountText.setText(R.string.text_submit);
        } else {
            walletAmountLayout.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            submitAmountText.setText(R.string.text_add);
        }
    }

    @Override public void onBackPressed() {
        if (walletAmountLayout.getVisibility() == View.VISIBLE) {
            showWalletAmountInput(false);
        } else if (clickedInsideDrawer || fromInvoice) {


            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else {
            showExitDialog(this);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmitWalletAmount:
                if (walletAmountLayout.getVisibility() == View.VISIBLE) {
                    toggleKeyboard();

                    try {
                        if (selectedCard != null) {
                            if (!TextUtils.isEmpty(walletAmountInput.getText().toString())
                                    && !TextUtils.equals(walletAmountInput.getText().toString(), "0")) {
                                requestStripePaymentIntent(Double.parseDouble(walletAmountInput.getText().toString()));
                            } else {
                                DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                            }
                        } else {
                            DialogUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), this);
                        }
                    }catch (NumberFormatException e){
                        DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                    }

                } else {
                    showWalletAmountInput(true);
                }
                break;

            case R.id.switchWalletUsed:
                if (walletSwitch.isChecked()) {
                    setWalletUsed(1);
                } else {
                    setWalletUsed(0);
                }
                break;
            case R.id.btnAddCard:
                Intent intent = new Intent(this, AddCardActivity.class);
                startActivityForResult(intent, 33);
                break;
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            case R.id.btn_appplyCard:
                if (validateCardNumber()) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > (lastApplyTime + 10 * 1000)) {
                        applyCardCode();
                        lastApplyTime = currentTime;
                    } else {
                        Toast.makeText(PaymentActivity.this,
                                R.string.spam_protection, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                break;
        }
    }
    long lastApplyTime=0;
    private String currencyCode = "JOD";

    private void addWalletByPaymentIntent(final String paymentIntentId) {
        DialogUtils.showProgressDialog(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("type", 10);
            jObject.put("payment_intent_id", paymentIntentId);
            jObject.put("user_id", preferences.getUserId());
            jObject.put("token", preferences.getSessionToken());
            Call<AddWalletResponse> addWalletCall =
                    ApiClient.getRetrofit().create(ApiInterface.class)
                            .addWalletAmount(ApiClient.createJsonBody(jObject));
            addWalletCall.enqueue(
                    new Callback<AddWalletResponse>() {
                        @Override
                        public void onFailure(Call<AddWalletResponse> apiCall,
                                      Throwable t) {
                            AppLog.logThrowable(
                                    PaymentActivity.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, PaymentActivity.this);
                        }

                        @Override
                        public void onResponse(
                                Call<AddWalletResponse> apiCall,
                                Response<AddWalletResponse> apiResponse) {
                            if (apiManager
                                    .checkResponse(apiResponse)) {
                                if (apiResponse.body().isSuccess()) {
                                    DialogUtils.dismissProgressDialog();
                                    walletAmountText.setText(apiManager.priceFormat.format(apiResponse.body().getWallet()) + " "
                                            + apiResponse.body().getWalletCurrencyCode());
                                    showWalletAmountInput(false);
                                    DialogUtils.showToast(apiResponse.body().getMessage(),
                                            PaymentActivity.this);
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showErrorToast(
                                            apiResponse.body().getErrorCode(),
                                            PaymentActivity.this);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(
                    "ViewPaymentActivity", e);
        }
    }

@Override protected void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33
                && resultCode == RESULT_OK) {
            loadCards();
        }

    // Handle the result of stripe.confirmPayment

        stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(PaymentIntentResult result) {
                PaymentIntent paymentIntent = result.getIntent();
                StripeIntent.Status status = paymentIntent.getStatus();
                if (status == StripeIntent.Status.Succeeded) {
                    addWalletByPaymentIntent(paymentIntent.getId());
                } else if (status == StripeIntent.Status.Canceled) {
                    DialogUtils.dismissProgressDialog();
                    // payment canceled
                    DialogUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                } else if (status == StripeIntent.Status.Processing) {
                    DialogUtils.dismissProgressDialog();
                    // payment processing
                    DialogUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    DialogUtils.dismissProgressDialog();
                    // payment failed
                    DialogUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgressDialog();
                // payment failed
                DialogUtils.showToast(e.getMessage(), PaymentActivity.this);
            }
        });
    }

    private void applyCardCode() {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), true, null);
        JSONObject jObject = new JSONObject();
        try {

            jObject.put("numberca", cardNumberInput.getText().toString().replace("-",""));

            jObject.put("id", preferences.getUserId());
            jObject.put("token", preferences.getSessionToken());
            jObject.put("method", "user");
            Log.i("TestPromo", "method");
            Call<CardCodeResponse> callbackCardCodeResponse = ApiClient
                    .getRetrofit().create(ApiInterface.class).CardCode(ApiClient
                            .createJsonBody(jObject));
            callbackCardCodeResponse.enqueue(new Callback<CardCodeResponse>() {
                @Override public void onFailure(Call<CardCodeResponse> apiCall, Throwable t) {
                    AppLog.logThrowable(PaymentActivity.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, PaymentActivity.this);
                }

                @Override
                public void onResponse(Call<CardCodeResponse> apiCall,
                              Response<CardCodeResponse> apiResponse) {
                    if (ResponseParser.getInstance().checkResponse(apiResponse)) {
                        if (apiResponse.body().isSuccess()) {
                            DialogUtils.showToast(apiResponse.body().getMessage(), getApplicationContext());
                            String val;
                            val= apiResponse.body().getValue() ;
                            DialogUtils.showToast(getString(R.string.payment_c_added), PaymentActivity.this);
                            try{
                                double x =Double.parseDouble(val);
                                String amount =  apiManager.priceFormat .format(x)+ " "+ currencyCode;
                                walletAmountText.setText(amount);
                            }catch (Exception e){
                                walletAmountText.setText(val);
                            }

                            DialogUtils.dismissProgressDialog();
                            DialogUtils.dismissProgressDialog();
                        } else {
                            DialogUtils.showErrorToast(apiResponse.body().getErrorCode(),getApplicationContext());
                            DialogUtils.dismissProgressDialog();
                    }

                }}
            });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    private void loadCards() {
        DialogUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_waiting_for_getting_credit_cards),
                false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("type", 10);
            jObject.put("user_id", preferences.getUserId());
            jObject.put("token", preferences.getSessionToken());
            Call<CardsResponse> callbackCardResponse =
                    ApiClient.getRetrofit().create(ApiInterface.class)
                            .getCards(ApiClient.createJsonBody(jObject));
            callbackCardResponse.enqueue(
                    new Callback<CardsResponse>() {
                        @Override
                        public void onFailure(Call<CardsResponse> apiCall,
                                      Throwable t) {
                            AppLog.logThrowable(
                                    PaymentActivity.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, PaymentActivity.this);
                        }

                        @Override
                        public void onResponse(
                                Call<CardsResponse> apiCall,
                                Response<CardsResponse> apiResponse) {
                            if (apiManager
                                    .checkResponse(apiResponse)) {
                                CardsResponse cardsResponse =
                                        apiResponse.body();
                                if (cardsResponse.isSuccess()) {
                                    cards.clear();
                                    cards.addAll(cardsResponse.getCard());

                                    paymentGateways.clear();
                                    paymentGateways.addAll(cardsResponse.getPaymentGateway());
                                    gatewayAdapter.notifyDataSetChanged();
                                    String amount = apiManager.priceFormat.format(cardsResponse.getWallet())
                                            + " " + cardsResponse.getWalletCurrencyCode();
                                    walletAmountText.setText(amount);
                                    currencyCode=cardsResponse.getWalletCurrencyCode();
                                    walletSwitch.setChecked(1 == cardsResponse.getIsUseWallet());
                                    int totalCards = cards.size();
                                    if (totalCards > 0) {
                                        setCardSectionEnabled(true);
                                        for (int i = 0; i < totalCards; i++) {
                                            if (1 == cards.get(i).getIsDefault()) {
                                                selectedCard = cards.get(i);

                                                break;
                                            }
                                        }
                                    } else {
                                        setCardSectionEnabled(false);
                                    }
                                    DialogUtils.dismissProgressDialog();
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(
                    "ViewPaymentActivity", e);
        }
    }

    private void openWalletHistory() {
        startActivity(new Intent(PaymentActivity.this,
                WalletHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }



    @Override protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    private void setupGatewaySpinner() {
        paymentGateways = new ArrayList<>();
        gatewayAdapter = new PaymentGatewayAdapter(this, paymentGateways);
        gatewaySpinner.setAdapter(gatewayAdapter);

        gatewaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initStripe(){
        final PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build();
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());

        PaymentConfiguration.init(
                this,
                preferences.getStripePublicKey()
        );
        stripe = new Stripe(
                this,
                PaymentConfiguration.getInstance(this).getPublishableKey()
        );
    }

    private void setWalletUsed(int isWalletUsed) {
        DialogUtils.showProgressDialog(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {

            jObject.put("user_id", preferences.getUserId());
            jObject.put("token", preferences.getSessionToken());
            jObject.put("is_use_wallet", isWalletUsed);

            Call<IsSuccessResponse> callbackIsSuccessResponse = ApiClient
                    .getRetrofit().create(ApiInterface.class)
                    .setUsedWallet(ApiClient.createJsonBody(jObject));
            callbackIsSuccessResponse
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override public void onResponse(Call<IsSuccessResponse> apiCall,
                                                Response<IsSuccessResponse> apiResponse) {
                            if (apiManager
                                    .checkResponse(apiResponse)) {
                                if (apiResponse.body().isSuccess()) {
                                    DialogUtils.dismissProgressDialog();
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showErrorToast(
                                            apiResponse.body().getErrorCode(),
                                            PaymentActivity.this);
                                }
                            }
                        }

                        @Override public void onFailure(Call<IsSuccessResponse> apiCall,
                                                Throwable t) {
                            walletSwitch.setChecked(isWalletUsed != 1);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, PaymentActivity.this);
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(
                    "ViewPaymentActivity", e);
        }
    }

    private void requestStripePaymentIntent(double amount){
        DialogUtils.showProgressDialog(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
                jObject.put("type", 10);
                jObject.put("amount",
                        amount);


            jObject.put("user_id", preferences.getUserId());
            jObject.put("token", preferences.getSessionToken());
            Call<CardsResponse> paymentIntentCall = ApiClient
                    .getRetrofit().create(ApiInterface.class)
                    .getStripPaymentIntent(ApiClient.createJsonBody(jObject));
            paymentIntentCall.enqueue(new Callback<CardsResponse>() {
                @Override public void onFailure(Call<CardsResponse> apiCall,
                                        Throwable t) {
                    DialogUtils.dismissProgressDialog();
                    AppLog.logThrowable(
                            PaymentActivity.class.getSimpleName(), t);
                    DialogUtils.showErrorToast(0, PaymentActivity.this);
                }

                @Override public void onResponse(Call<CardsResponse> apiCall,
                                        Response<CardsResponse> apiResponse) {
                    if (apiManager
                            .checkResponse(apiResponse)) {
                        if (apiResponse.body().isSuccess()) {
                            ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams
                                    .createWithPaymentMethodId(apiResponse.body().getPaymentMethod(),
                                            apiResponse.body().getClientSecret());
                            stripe.confirmPayment(PaymentActivity.this, params);
                        } else {
                            DialogUtils.dismissProgressDialog();
                            if(!TextUtils.isEmpty(apiResponse.body().getError())){
                                DialogUtils.showToast(apiResponse.body().getError(),
                                        PaymentActivity.this);
                            }else DialogUtils.showErrorToast(
                                    apiResponse.body().getErrorCode(),
                                    PaymentActivity.this);
                        }
                    }
                }

            });
        } catch (JSONException e) {
            AppLog.logException(
                    "ViewPaymentActivity", e);
        }
    } }
