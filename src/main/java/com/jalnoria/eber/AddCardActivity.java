/*
 * Collects a cardholder name and card details, then saves the card through a Stripe SetupIntent.
 * Tapping the toolbar done icon validates the inputs and asks the server for a setup intent. That
 * intent is confirmed with Stripe, using the card plus billing details taken from stored
 * preferences. Stripe hands its outcome back through onActivityResult, and on success the
 * resulting payment method id is posted to the server, after which the activity finishes with
 * RESULT_OK. configureStripe runs in onCreate before any of this, because requestSetupIntent and
 * onActivityResult both use the stripe field it creates.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends BaseAppCompatActivity {

    /**
     * Stripe's multi-line card entry; its card is read in requestSetupIntent only after
     * validateInput has checked validateAllFields.
     */
    private CardMultilineWidget cardWidget;
    /**
     * Only checked for emptiness; the billing name sent to Stripe is built from the stored first
     * and last name, not from this field.
     */
    private EditText nameInput;
    /**
     * Created in configureStripe; it stays null until onCreate has run, and both the setup-intent
     * callback and onActivityResult dereference it.
     */
    private Stripe stripe;

    /**
     * Final step of the flow, called from onActivityResult only when the SetupIntent status is
     * Succeeded. It posts the Stripe payment method id together with the session token and user
     * id. A successful body sets RESULT_OK and closes the screen, so the caller can tell that a
     * card was added. A body flagged unsuccessful shows an error toast keyed by the server's error
     * code instead.
     */
    private void submitPaymentMethod(String paymentMethodId) {
        String msgWaitingForAddCard = getResources().
                getString(R.string.msg_waiting_for_add_card);
        DialogUtils.showProgressDialog(this, msgWaitingForAddCard, false, null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("payment_method", paymentMethodId);
            jsonObject.put("token",
                    preferences.getSessionToken());
            jsonObject.put("user_id",
                    preferences.getUserId());

            Call<IsSuccessResponse> isSuccessResponseCall = ApiClient.getRetrofit().
                    create(ApiInterface.class)
                    .addCard(ApiClient.createJsonBody(jsonObject));
            isSuccessResponseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLog.logThrowable(PaymentActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {
                    // The progress dialog opened above is dismissed only after
                    // apiManager.checkResponse accepts the response, and the body is read only
                    // after that check.
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            DialogUtils.showErrorToast(response.body()
                                    .getErrorCode(), AddCardActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException("ViewPaymentActivity", e);
        }
    }

    /**
     * Sets the 3DS2 authentication config with a timeout of 5 and default UI. It then initialises
     * PaymentConfiguration with the publishable key from preferences and builds the Stripe client
     * from that configuration. The order matters: getInstance reads back what init stored, so init
     * must come first.
     */
    private void configureStripe() {
        PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                        .build();

        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());

        // The key comes from preferences, so it has to be stored there before this screen opens.
        PaymentConfiguration.init(this, preferences.getStripePublicKey());
        stripe = new Stripe(this,
                PaymentConfiguration.getInstance(this).getPublishableKey());
    }

    /**
     * Posts an empty JSON body to obtain a setup intent. On success, it builds payment method
     * params from the card widget and profile billing details and confirms them with the returned
     * client secret. The progress dialog shown here is deliberately left open across that handoff
     * to Stripe. It is closed later by the onActivityResult branches, or here only when the server
     * call fails.
     */
    private void requestSetupIntent() {
        String msgWaitingForAddCard = getResources().
                getString(R.string.msg_waiting_for_add_card);
        DialogUtils.showProgressDialog(this, msgWaitingForAddCard, false, null);
        JSONObject jsonObject = new JSONObject();
        Call<CardsResponse> cardsResponseCall =
                ApiClient.getRetrofit().
                        create(ApiInterface.class).
                        getStripSetupIntent(ApiClient.createJsonBody(jsonObject));

        cardsResponseCall.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                DialogUtils.dismissProgressDialog();
                AppLog.logThrowable(PaymentActivity.class.getSimpleName(), t);

            }

            @Override
            public void onResponse(Call<CardsResponse> call,
                          Response<CardsResponse> response) {
                // Checks the HTTP status and the body's success flag directly; if either is false
                // the dialog is dismissed with no message.
                if (response.isSuccessful() && response.body().isSuccess()) {

                    // Name is first plus a space plus last name. The phone is the country code
                    // concatenated with the contact, with no separator; for example, "+91" and
                    // "9876543210" give "+919876543210".
                    PaymentMethodCreateParams paymentMethod =
                            PaymentMethodCreateParams.create(
                                    cardWidget.getCard().toPaymentMethodParamsCard(),
                                    new PaymentMethod.BillingDetails.Builder()
                                            .setName(preferences.getFirstName() +
                                                    " " +
                                                    preferences.getLastName())
                                            .setEmail(preferences.getEmail())
                                            .setPhone(preferences.getCountryPhoneCode() +
                                                    preferences.getContact())
                                            .build());

                    // The result of confirmation does not come back here; Stripe may show an
                    // authentication step, and the outcome arrives in onActivityResult.
                    stripe.confirmSetupIntent(AddCardActivity.this,
                            ConfirmSetupIntentParams.create(
                                    paymentMethod, response.body().getClientSecret()));

                } else {
                    DialogUtils.dismissProgressDialog();
                }
            }
        });
    }


    /**
     * Checks the name before the card and stops at the first failure, so only one toast appears.
     * An empty name also moves focus to the name field. Returns true only when both checks pass.
     */
    protected boolean validateInput() {
        String errorMessage = null;
        if (nameInput.getText().toString().isEmpty()) {
            errorMessage = getString(R.string.msg_please_enter_valid_name);
            nameInput.requestFocus();
        } else if (!cardWidget.validateAllFields()) {
            errorMessage = getString(R.string.msg_card_invalid);
        }

        if (errorMessage != null) {
            DialogUtils.showToast(errorMessage, this);
            return false;
        }
        return true;
    }

    /**
     * Views are bound before configureStripe runs, and the toolbar done icon is the only control
     * that starts the add-card flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        initToolbar();
        setTitle(getResources().getString(R.string.text_cards));
        nameInput = findViewById(R.id.etCardHolderName);
        cardWidget = findViewById(R.id.stripeCard);


        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp);

        showToolbarIcon(drawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    requestSetupIntent();
                }
            }
        });
        configureStripe();
    }

    /**
     * Admin approval changes are routed to the base class's location enabled and disabled
     * handlers.
     */
    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    /**
     * Shows a blocking internet dialog while offline and removes it once the connection returns.
     */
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
    public void onNavigationClicked() {
        onBackPressed();
    }

    /**
     * Left empty; the done action is wired through its own listener in onCreate instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Approval and connection listeners are registered on every resume, so the dialogs above react
     * while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }


    /**
     * Every activity result is passed to stripe.onSetupResult. On a returned intent, Succeeded
     * goes on to submitPaymentMethod and keeps the dialog open for that request. Canceled,
     * Processing and RequiresPaymentMethod each dismiss the dialog and show their own message. Any
     * other status falls through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Let the Stripe object handle the result of the SetupIntent flow
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(SetupIntentResult result) {
                final SetupIntent setupIntent = result.getIntent();
                final StripeIntent.Status status = setupIntent.getStatus();
                if (status == SetupIntent.Status.Succeeded) {
                    // Setup succeeded, register the payment method with the server
                    submitPaymentMethod(setupIntent.getPaymentMethodId());

                } else if (status == StripeIntent.Status.Canceled) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showToast(getString(R.string.error_payment_cancel),
                            AddCardActivity.this);

                    // Setup canceled
                } else if (status == StripeIntent.Status.Processing) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showToast(getString(R.string.error_payment_processing),
                            AddCardActivity.this);
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showToast(getString(R.string.error_payment_auth),
                            AddCardActivity.this);
                    // Setup failed
                }
            }

            @Override
            public void onError(Exception e) {
                // A Stripe error closes the dialog and shows the exception's own message text.
                DialogUtils.dismissProgressDialog();
                DialogUtils.showToast(e.getMessage(), AddCardActivity.this);
            }
        });
    }
}
