/*
 * Shows a searchable list of countries in a full-width dialog. Each change to the search field is
 * passed to the adapter's filter. A tapped row reports its position, together with the adapter's
 * current country list, through the abstract onCountrySelected. The constructor builds the views
 * and the adapter, and onCreate attaches the listeners; Dialog runs onCreate the first time the
 * dialog is shown.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.CountryCodeAdapter;
import com.jalnoria.eber.interfaces.ItemClickListener;
import com.jalnoria.eber.interfaces.RecyclerTouchListener;
import com.jalnoria.eber.models.datamodels.Country;
import com.zaincar.client.R;

import java.util.ArrayList;

public abstract class CountryCodeDialog extends Dialog {
    private RecyclerView countryList;
    private MyFontEdittextView searchField;
    /**
     * Stored because onCreate needs a context for RecyclerTouchListener after the constructor
     * parameter is out of scope.
     */
    private Context context;
    private CountryCodeAdapter countryAdapter;

    public CountryCodeDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        countryList = findViewById(R.id.rcvCountryCode);
        searchField = findViewById(R.id.etCountrySearch);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        countryAdapter = new CountryCodeAdapter(countries);
        countryList.setAdapter(countryAdapter);
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A transparent background together with the MATCH_PARENT width lets the layout span the
        // screen width without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The filter is run on every edit as it is typed; the before and after callbacks
                // are left empty.
                if (countryAdapter != null) {
                    countryAdapter.getFilter().filter(s);
                } else {
                    Log.d("filter", "no filter availible");
                }
            }
        });
        countryList.addOnItemTouchListener(new RecyclerTouchListener(context,
                countryList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the touched adapter row and is paired with the list the adapter
                // returns from getCountries(), so the receiver should read the country from that
                // list.
                onCountrySelected(position,
                        countryAdapter.getCountries());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Receives the tapped row position and the adapter's list; the dialog does not dismiss itself
     * after a selection.
     */
    public abstract void onCountrySelected(int pos,
                                           ArrayList<Country> countries);
}
