/*
 * Shows a switch for the hide-crime-time setting, starts it from the cached AppSettings, and saves
 * every change through AppSettingsManager.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class CrimeTimeSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_crime_time_activity);

        ((ImageButton)findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());

        final AppSettingsManager appSettingsManager = AppSettingsManager.getInstance(getApplicationContext());
        AppSettingsManager.AppSettings appSettings = appSettingsManager.getAppSettings();

        CoordinatorLayout hideCrimeView = findViewById(R.id.hideCrimeView);
        Switch hideCrimeTimeSwitch = findViewById(R.id.hideCrimeTimeSwitch);
        // The stored value is set before the listener is attached, so loading it does not write it
        // back.
        hideCrimeTimeSwitch.setChecked(appSettings.getHideCrimeTime());
        hideCrimeTimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appSettings.setHideCrimeTime(isChecked);
            appSettingsManager.saveAppSettings(appSettings);
        });
        hideCrimeView.setOnClickListener(v -> {
            // Flipping the switch here also runs its change listener, which already stores the
            // same value; the two lines below write it once more.
            hideCrimeTimeSwitch.setChecked(!hideCrimeTimeSwitch.isChecked());
            appSettings.setHideCrimeTime(hideCrimeTimeSwitch.isChecked());
            appSettingsManager.saveAppSettings(appSettings);
        });
    }
}
