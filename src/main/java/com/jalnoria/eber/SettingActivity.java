/*
 * Lists the available languages, shows the one currently stored and binds three switches to sound
 * preferences. languageCodes and languageNames come from parallel string arrays: an index in one
 * names the same language in the other. A tapped row's position is used directly as that index, so
 * the adapter's rows must follow the same order. Picking a different language writes it to
 * preferences and restarts the task from the splash screen, while each switch writes its
 * preference as soon as it is toggled.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.LanguageAdapter;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.interfaces.ItemClickListener;
import com.jalnoria.eber.interfaces.RecyclerTouchListener;
import com.zaincar.client.R;

/**
 * The app language and the notification sounds. A new language is stored and the app restarts
 * from the splash screen, so every screen is rebuilt in it.
 */
public class SettingActivity extends BaseAppCompatActivity {

    private MyFontTextView currentLanguageView;
    private String[] languageCodes;
    private String[] languageNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        setTitle(getString(R.string.text_settings));
        // Read before showCurrentLanguage, which needs both arrays.
        languageCodes = getResources().getStringArray(R.array.language_code);
        languageNames = getResources().getStringArray(R.array.language_name);
        currentLanguageView = findViewById(R.id.tvCurrentLanguage);
        showCurrentLanguage();
        RecyclerView languageList = findViewById(R.id.rcvLanguage);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(new LanguageAdapter(this));
        languageList.addOnItemTouchListener(new RecyclerTouchListener(this, languageList,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A row position beyond the end of languageCodes would throw here, so the
                        // list must not have more rows than the array.
                        changeLanguage(languageCodes[position]);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        SwitchCompat soundSwitch = findViewById(R.id.swNotificationSound);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back.
        soundSwitch.setChecked(preferences.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setSoundEnabled(isChecked);
            }
        });
        SwitchCompat tripStatusSoundSwitch = findViewById(R.id.swTripStatusSound);
        // Same order as above: state first, then the listener that saves every later toggle.
        tripStatusSoundSwitch.setChecked(preferences.isTripStatusSoundOn());
        tripStatusSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setTripStatusSoundOn(isChecked);
            }
        });
        SwitchCompat driverArrivedSoundSwitch = findViewById(R.id.swDriverArrivedSound);
        driverArrivedSoundSwitch.setChecked(preferences.isDriverArrivedSoundOn());
        driverArrivedSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setDriverArrivedSoundOn(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    /**
     * An unknown stored code shows the first language, which is what the wrapper falls back to.
     */
    private void showCurrentLanguage() {
        String language = preferences.getLanguage();
        String name = languageNames[0];
        // The loop stops at the shorter array and does not break, so with a code listed twice the
        // last matching name wins. Example: codes {"en", "fr"} with names {"English", "French"}
        // and a stored "fr" show "French"; a stored "de" matches nothing and leaves "English".
        for (int i = 0; i < languageCodes.length && i < languageNames.length; i++) {
            if (TextUtils.equals(languageCodes[i], language)) {
                name = languageNames[i];
            }
        }
        currentLanguageView.setText(name);
    }

    private void changeLanguage(String languageCode) {
        // Tapping the language already in use does nothing, avoiding a needless restart.
        if (TextUtils.equals(languageCode, preferences.getLanguage())) {
            return;
        }
        // Stored before the restart so the new language is in place when the splash screen starts.
        preferences.setLanguage(languageCode);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, and finishAffinity
        // closes this screen and those below it. As a result, no screen built in the old language
        // remains on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
        // Called after startActivity so the fade applies to this switch of screens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The no-internet dialog is shown while offline and dismissed once the connection returns.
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
