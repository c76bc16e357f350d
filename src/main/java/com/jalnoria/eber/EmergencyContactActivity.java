/*
 * Keeps the signed-in user's emergency contacts in step with the server. onCreate builds the list
 * and loads it; the add button, the row delete and the row switch each send one call through
 * sendContactCall. Every request body starts from signedInBody, and each call shows the progress
 * dialog until Retrofit answers. The contacts list is the state that the adapter callbacks,
 * showContacts and the network callbacks share: it is replaced on load, shortened on delete, and
 * its items are changed on a share update.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.EmergencyContactAdapter;
import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contacts the SOS tells: the list (or the empty text), the add form, the always-share switch
 * and delete.
 */
public class EmergencyContactActivity extends BaseAppCompatActivity {

    /**
     * The rows shown. The adapter callbacks look a contact up here by the row position they are
     * given, and loadEmergencyContacts and deleteEmergencyContact change it before calling
     * showContacts.
     */
    private ArrayList<EmergencyContact> contacts = new ArrayList<>();
    private TextView noContactText;
    private RecyclerView recyclerView;
    private EmergencyContactAdapter adapter;
    private EditText nameField;
    private EditText phoneField;
    /**
     * Created once in onCreate; every method here that calls the server needs it set first.
     */
    private ApiInterface apiInterface;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rcvEmergencyContact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports taps by row position, and the overrides turn that position into the
        // contact. They skip RecyclerView.NO_POSITION, which a row reports when it is no longer
        // bound to an item, so a late tap never indexes the list with -1.
        adapter = new EmergencyContactAdapter(this, contacts) {

            @Override
            public void onDeleteContact(int position) {
                if (position != RecyclerView.NO_POSITION) {
                    deleteEmergencyContact(contacts.get(position));
                }
            }

            @Override
            public void onShareDetailsChanged(int position, boolean isChecked) {
                if (position != RecyclerView.NO_POSITION) {
                    updateEmergencyContact(contacts.get(position), isChecked);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void showContacts() {
        // Both views use the same emptiness test, so only one of the empty text and the list is
        // visible. For example, deleting the last contact shows the text and hides the list.
        adapter.notifyDataSetChanged();
        noContactText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The body of every call here: the user's user_id and token. */
    private JSONObject signedInBody() throws JSONException {
        // A new object on each call, so the add, update and delete methods can chain extra put
        // calls onto it without sharing state between requests.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", preferences.getUserId());
        jsonObject.put("token", preferences.getSessionToken());
        return jsonObject;
    }

    /**
     * The backend answers not-success when the user has no contact, so that shows the empty text.
     */
    private void loadEmergencyContacts() {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        try {
            apiInterface.getEmergencyContacts(ApiClient.createJsonBody(signedInBody()))
                    .enqueue(new Callback<AllEmergencyContactsResponse>() {
                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable throwable) {
                            AppLog.logThrowable(EmergencyContactActivity.class.getSimpleName(), throwable);
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call,
                                               Response<AllEmergencyContactsResponse> response) {
                            // The dialog is dismissed before the check, so it closes whatever
                            // checkResponse decides.
                            DialogUtils.dismissProgressDialog();
                            if (ResponseParser.getInstance().checkResponse(response)) {
                                // Clearing before adding keeps a reload, such as the one after an
                                // add, from listing a contact twice.
                                contacts.clear();
                                if (response.body().isSuccess()) {
                                    contacts.addAll(response.body().getEmergencyContactData());
                                }
                                showContacts();
                            }
                        }
                    });
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and only the log records it.
            AppLog.logException(EmergencyContactActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Sends an add, update or delete call; a success runs onSuccess, a failure shows the error
     * toast.
     */
    private void sendContactCall(Call<IsSuccessResponse> call, final Runnable onSuccess) {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        // Each caller passes the follow-up that keeps the local list in step. It runs only when
        // the server reports success, so after an error toast the local data is left as it was.
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                AppLog.logThrowable(EmergencyContactActivity.class.getSimpleName(), throwable);
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                DialogUtils.dismissProgressDialog();
                if (ResponseParser.getInstance().checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        onSuccess.run();
                    } else {
                        DialogUtils.showErrorToast(response.body().getErrorCode(),
                                EmergencyContactActivity.this);
                    }
                }
            }
        });
    }

    /** Name and phone are both required; the first empty one gets the error. */
    private void addEmergencyContact() {
        String name = nameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        // The fields are trimmed before the test. For example, name "Ann" with phone "  " puts the
        // error on phoneField; with both fields empty, only nameField gets it.
        EditText emptyField = name.isEmpty() ? nameField : phone.isEmpty() ? phoneField : null;
        if (emptyField != null) {
            emptyField.setError(getString(R.string.msg_enter_contact));
            emptyField.requestFocus();
            return;
        }
        try {
            // After a successful add, the fields are cleared and the whole list is reloaded, which
            // is how the new contact and its server id reach the list.
            sendContactCall(apiInterface.addEmergencyContact(ApiClient.createJsonBody(
                    signedInBody().put("name", name).put("phone", phone))), () -> {
                nameField.setText("");
                phoneField.setText("");
                loadEmergencyContacts();
            });
        } catch (JSONException e) {
            AppLog.logException(EmergencyContactActivity.class.getSimpleName(), e);
        }
    }

    private void updateEmergencyContact(final EmergencyContact contact, boolean isChecked) {
        // The server takes the flag as 1 or 0. The model gets the same value only after a
        // successful answer.
        final int share = isChecked ? 1 : 0;
        try {
            sendContactCall(apiInterface.updateEmergencyContact(ApiClient.createJsonBody(signedInBody()
                    .put("emergency_contact_detail_id", contact.getId())
                    .put("is_always_share_ride_detail", share))), () -> contact.setIsAlwaysShareRideDetail(share));
        } catch (JSONException e) {
            AppLog.logException(EmergencyContactActivity.class.getSimpleName(), e);
        }
    }

    private void deleteEmergencyContact(final EmergencyContact contact) {
        try {
            // On success the contact is removed by object, not by the tapped position, so a row
            // that has moved in the meantime still removes the right item.
            sendContactCall(apiInterface.deleteEmergencyContact(ApiClient.createJsonBody(signedInBody()
                    .put("emergency_contact_detail_id", contact.getId()))), () -> {
                contacts.remove(contact);
                showContacts();
            });
        } catch (JSONException e) {
            AppLog.logException(EmergencyContactActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onAdminDeclined() {
        // Admin decline and approval are passed to the base class's location handlers.
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The internet dialog follows the connection state: shown when it drops, dismissed when it
        // returns.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(final boolean isEnable) {
        // The GPS dialog follows the GPS state the same way.
        if (isEnable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        initToolbar();
        setTitle(getResources().getString(R.string.text_emergency_contacts));
        noContactText = findViewById(R.id.tvNoEmergencyContact);
        nameField = findViewById(R.id.etContactName);
        phoneField = findViewById(R.id.etContactNumber);
        // The activity itself receives the add button's click in onClick.
        findViewById(R.id.btnAddContact).setOnClickListener(this);
        // apiInterface and the views must be set before setupRecyclerView and
        // loadEmergencyContacts, because the load's answer reaches showContacts, which uses the
        // adapter and noContactText.
        apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        setupRecyclerView();
        loadEmergencyContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set on every resume rather than once in onCreate, so coming back from
        // another screen sets this activity again.
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back uses the left-in, right-out slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddContact) {
            addEmergencyContact();
        }
    }
}
