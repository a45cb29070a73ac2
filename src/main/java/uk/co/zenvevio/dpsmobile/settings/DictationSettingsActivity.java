/*
 * Lets the user pick one of two retention periods for uploaded dictation files, 14 days or
 * FOREVER, by tapping a row. Each tap stores the value and moves the tick mark. The tap edits the
 * manager's cached AppSettings and then saves that same object.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class DictationSettingsActivity extends BaseActivity {

    AppSettingsManager appSettingsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_settings);

        ((ImageButton)findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());

        appSettingsManager = AppSettingsManager.getInstance(getApplicationContext());

        CoordinatorLayout days14View = findViewById(R.id.days14View);
        CoordinatorLayout neverView = findViewById(R.id.neverView);

        ImageView days14Tick = findViewById(R.id.days14Tick);
        ImageView neverTick = findViewById(R.id.neverTick);

        days14View.setOnClickListener(v -> {
            // getAppSettings returns the cached object, so the setter changes it in place and the
            // next call saves that changed object.
            appSettingsManager.getAppSettings().setUploadedDictationFileRetainPeriod(AppSettingsManager.AppSettings.UploadedDictationFileRetainPeriod.FOURTEEN_DAYS);
            appSettingsManager.saveAppSettings(appSettingsManager.getAppSettings());
            days14Tick.setVisibility(View.VISIBLE);
            neverTick.setVisibility(View.INVISIBLE);
        });

        neverView.setOnClickListener(v -> {
            appSettingsManager.getAppSettings().setUploadedDictationFileRetainPeriod(AppSettingsManager.AppSettings.UploadedDictationFileRetainPeriod.FOREVER);
            appSettingsManager.saveAppSettings(appSettingsManager.getAppSettings());
            days14Tick.setVisibility(View.INVISIBLE);
            neverTick.setVisibility(View.VISIBLE);
        });

        // Any stored value other than 14 ticks the never row. For example, both the default 0 from
        // a fresh install and -1 show the never tick.
        if (appSettingsManager.getAppSettings().getUploadedDictationFileRetainPeriod() == AppSettingsManager.AppSettings.UploadedDictationFileRetainPeriod.FOURTEEN_DAYS) {
            days14Tick.setVisibility(View.VISIBLE);
        }
        else {
            neverTick.setVisibility(View.VISIBLE);
        }
    }
}
