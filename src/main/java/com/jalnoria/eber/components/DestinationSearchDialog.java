/*
 * Typed text goes through search, which trims it and hands it to the PlacesHelper. When
 * predictions arrive, the helper runs the listener, and showPredictions refills the prediction
 * list and the adapter's strings together, so a row's position indexes its prediction. A tapped
 * row goes to selectPrediction, which fetches the place's coordinates with the Places client; if
 * the fetch returns a position, it dismisses the dialog and calls onDestinationSelected. The query
 * field is shared state: search sets it, and showPredictions reads it to drop results that arrive
 * after the box was emptied.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.adapter.PlacesHelper;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.zaincar.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches a destination with PlacesHelper while the user types, and hands the picked place's
 * address and position to onDestinationSelected with the request code it was made with. An empty
 * query lists nothing.
 */
public abstract class DestinationSearchDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private final int requestCode;
    private final PlacesHelper placesHelper;
    /**
     * Kept parallel to the adapter's display strings: both are cleared and filled in the same
     * steps, so index i in one matches row i in the other.
     */
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private MyFontEdittextView searchText;
    /**
     * Holds the trimmed text of the latest edit; showPredictions treats an empty value as "show
     * nothing".
     */
    private String query = "";

    /**
     * latLng (may be null) biases the search around the current destination; address fills the
     * search box.
     */
    public DestinationSearchDialog(Context context, LatLng latLng, String address, int requestCode) {
        super(context);
        this.context = context;
        this.requestCode = requestCode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_destination_search);
        // The home screen's helper carries the bias set from the current location.
        if (context instanceof MainDrawerActivity && ((MainDrawerActivity) context).placesHelper != null) {
            placesHelper = ((MainDrawerActivity) context).placesHelper;
        } else {
            placesHelper = new PlacesHelper(context);
        }
        // Predictions arrive asynchronously; the list is filled when they do.
        placesHelper.setPredictionsListener(new Runnable() {
            @Override
            public void run() {
                showPredictions();
            }
        });
        if (latLng != null) {
            // Both corners are the same point, so the bias is a zero-size rectangle at latLng.
            placesHelper.setLocationBias(RectangularBounds.newInstance(latLng, latLng));
        }
        searchText = findViewById(R.id.etDestinationSearch);
        ListView predictionList = findViewById(R.id.lvDestinationPredictions);
        adapter = new ArrayAdapter<>(context, R.layout.item_destination_prediction, R.id.tvPredictionAddress,
                new ArrayList<String>());
        predictionList.setAdapter(adapter);
        predictionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check ignores a tap on a row that has no matching prediction.
                if (position < predictions.size()) {
                    selectPrediction(predictions.get(position));
                }
            }
        });
        findViewById(R.id.btnDestinationCancel).setOnClickListener(this);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit, including the setText call below, which runs after the
                // watcher is attached.
                search(s.toString());
            }
        });
        if (!TextUtils.isEmpty(address)) {
            // Because the watcher is already attached, filling in the address starts a search at
            // once; setSelection puts the cursor after the text.
            searchText.setText(address);
            searchText.setSelection(address.length());
        }
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void search(String text) {
        // Trimming means a box holding only spaces counts as empty: the lists are cleared at once
        // and the helper is not asked.
        query = text.trim();
        if (TextUtils.isEmpty(query)) {
            predictions.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        placesHelper.setQuery(query);
    }

    private void showPredictions() {
        // A null result leaves both lists empty after the clears below.
        List<AutocompletePrediction> result = placesHelper.getPredictions();
        predictions.clear();
        adapter.clear();
        // Predictions for a query that arrive after the box was cleared are dropped rather than
        // shown.
        if (result != null && !TextUtils.isEmpty(query)) {
            for (AutocompletePrediction prediction : result) {
                predictions.add(prediction);
                // getFullText with a null style returns the whole address as plain text, with no
                // highlighting of the matched parts.
                adapter.add(prediction.getFullText(null).toString());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The prediction has no position, so the place is fetched for its coordinates first.
     */
    private void selectPrediction(final AutocompletePrediction prediction) {
        final String address = prediction.getFullText(null).toString();
        // Only the position and address fields are requested. The address passed on later is the
        // prediction's text, not the fetched ADDRESS field.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(),
                Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS));
        // If the Places library was not initialised, the user gets the not-found toast and no
        // fetch is made.
        if (!Places.isInitialized()) {
            DialogUtils.showToast(context.getString(R.string.text_location_not_found), context);
            return;
        }
        Places.createClient(context).fetchPlace(request)
                .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        LatLng latLng = response.getPlace().getLatLng();
                        // A place without coordinates shows a toast and leaves the dialog open, so
                        // another row can be picked.
                        if (latLng != null) {
                            // The dialog is dismissed before the callback runs, so the handler can
                            // open other UI without this dialog on top.
                            dismiss();
                            onDestinationSelected(address, latLng, requestCode);
                        } else {
                            DialogUtils.showToast(context.getString(R.string.text_location_not_found), context);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On a failed fetch the error is logged and the dialog stays open.
                        AppLog.logException(DestinationSearchDialog.class.getSimpleName(), e);
                        DialogUtils.showToast(context.getString(R.string.text_location_not_found), context);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDestinationCancel) {
            dismiss();
        }
    }

    /**
     * The request code given to the constructor comes back unchanged, so one handler can tell
     * which caller opened the search.
     */
    public abstract void onDestinationSelected(String address, LatLng latLng, int requestCode);
}
