/*
 * Fetches the service types the server offers at the device's last known position, lists them, and
 * opens the map screen for the one tapped. onCreateView finds the list and the empty text.
 * onActivityCreated sets the title, attaches the adapter to the shared cityTypes list and then
 * starts the request. The response callback refills that same list, notifies the adapter and shows
 * or hides the empty text. drawerActivity, inherited from BaseFragment, supplies the preferences,
 * the location, apiManager and navigation.
 */
package com.jalnoria.eber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen without a trip: lists the service types the server serves at the current location;
 * choosing one opens the map screen to book it.
 */
public class ServiceFragment extends BaseFragment {
    private RecyclerView serviceList;
    private MyFontTextView emptyText;
    /**
     * The one list the adapter reads on every bind. It is final and refilled in place, never
     * replaced, so the adapter keeps seeing current data; each change must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<CityType> cityTypes = new ArrayList<>();
    private ServiceAdapter serviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service, container, false);
        serviceList = rootView.findViewById(R.id.rvServiceTypes);
        emptyText = rootView.findViewById(R.id.tvServiceEmpty);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerActivity.setTitle(getString(R.string.app_name));
        drawerActivity.setHomeIconBack(false);
        // The adapter must exist before loadServiceTypes runs, because the response callback calls
        // serviceAdapter.notifyDataSetChanged.
        serviceAdapter = new ServiceAdapter();
        serviceList.setLayoutManager(new LinearLayoutManager(drawerActivity));
        serviceList.setAdapter(serviceAdapter);
        // Runs each time the host activity is created, so the list is fetched again then.
        loadServiceTypes();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The last known position tells the server the city; without a fix 0,0 is sent.
     */
    private void loadServiceTypes() {
        // The dialog is dismissed in onFailure, or in onResponse once apiManager.checkResponse
        // accepts the response.
        DialogUtils.showProgressDialog(drawerActivity, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            // When there is no fix yet, both coordinates fall back to 0, so latitude 0 and
            // longitude 0 are sent.
            jsonObject.put("latitude", drawerActivity.lastLocation != null ? drawerActivity.lastLocation.getLatitude() : 0);
            jsonObject.put("longitude", drawerActivity.lastLocation != null ? drawerActivity.lastLocation.getLongitude() : 0);
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .getTypes(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<TypesResponse>() {
                        @Override
                        public void onFailure(Call<TypesResponse> call, Throwable throwable) {
                            AppLog.logThrowable(ServiceFragment.class.getSimpleName(), throwable);
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                            // The body is handled only when checkResponse accepts it. The dialog
                            // is closed before the isAdded check, so it also closes when the
                            // fragment is gone.
                            if (drawerActivity.apiManager.checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                // The request can finish after the fragment is detached. Touching
                                // its views or resources then is not valid, so the result is
                                // dropped.
                                if (!isAdded()) {
                                    return;
                                }
                                // Cleared first so a new answer replaces the old rows. If success
                                // is true but no types came back, or success is false (error
                                // toast), the list stays empty.
                                cityTypes.clear();
                                if (response.body().isSuccess() && response.body().getCityTypes() != null) {
                                    cityTypes.addAll(response.body().getCityTypes());
                                } else if (!response.body().isSuccess()) {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                }
                                serviceAdapter.notifyDataSetChanged();
                                // Zero types shows the empty text; one or more hides it.
                                emptyText.setVisibility(cityTypes.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
        } catch (JSONException e) {
            // On a JSON error the request is never sent; the exception is only logged.
            AppLog.logException(ServiceFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Inner, non-static class, so it reads the fragment's cityTypes and drawerActivity directly.
     */
    private class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

        @NonNull
        @Override
        public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_service_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
            // Indexes cityTypes directly; every position is valid because getItemCount returns
            // that list's size.
            final CityType cityType = cityTypes.get(position);
            holder.nameText.setText(cityType.getTypeName());
            // Set on every bind because holders are recycled. The captured cityType is the row's
            // item at bind time, so a tap opens the map for that row's type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerActivity.showMapFragment(cityType);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cityTypes.size();
        }

        /**
         * Holds the name view so findViewById runs once per inflated row, not on every bind.
         */
        class ServiceViewHolder extends RecyclerView.ViewHolder {
            MyFontTextView nameText;

            ServiceViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvServiceTypeName);
            }
        }
    }
}
