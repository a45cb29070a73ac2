/*
 * Main settings screen: shows the stored network-use switches and the dictation user's database
 * name, and links to login details, terms, the privacy policy and a manual sync. The sync runs as
 * a chain. syncAllData shows a blocking progress dialog and binds SyncOfflineDataService. When
 * that data sync reports back, the service is unbound and syncOfflineRecords binds
 * SyncRecordsService, whose result dismisses the dialog. Two flags record which service is
 * currently bound; the callbacks and onDestroy share them, so each binding is unbound once.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.WebViewActivity;
import uk.co.zenvevio.dpsmobile.dictation.DictationUser;
import uk.co.zenvevio.dpsmobile.dictation.DictationUserInfoManager;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class GeneralSettingsActivity extends BaseActivity {

    /**
     * True from the bind in syncAllData until a sync callback or onDestroy clears it and unbinds.
     */
    private boolean isBoundOfflineDataService = false;
    /**
     * Plays the same role for SyncRecordsService and is set in syncOfflineRecords.
     */
    private boolean isBoundOfflineRecordsService = false;
    /**
     * Created anew by each syncAllData call and dismissed by whichever callback ends the chain;
     * the records step reuses it with a new message.
     */
    private ProgressDialog progressDialog;

    TextView titleTV;
    ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_general_setting_main);

        CoordinatorLayout loginInfoView = findViewById(R.id.loginInfoView);
        CoordinatorLayout mobileDataView = findViewById(R.id.mobileDataView);
        CoordinatorLayout wifiView = findViewById(R.id.wifiView);
        CoordinatorLayout termsView = findViewById(R.id.termsView);
        CoordinatorLayout privacyView = findViewById(R.id.privacyView);
        CoordinatorLayout syncView = findViewById(R.id.syncView);
        TextView versionNumberView = findViewById(R.id.versionNumber);

        Switch mobileDataSwitch = findViewById(R.id.useMobileDataSwitch);
        Switch wifiSwitch = findViewById(R.id.useWiFiSwitch);

        titleTV = findViewById(R.id.page_title);
        titleTV.setText("General Settings");

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());

        AppSettingsManager settingsManager = AppSettingsManager.getInstance(getApplicationContext());
        AppSettingsManager.AppSettings appSettings = settingsManager.getAppSettings();

        // Both switches get their stored state before their listeners are attached below, so this
        // does not trigger a save.
        mobileDataSwitch.setChecked(appSettings.getUseMobileData());
        wifiSwitch.setChecked(appSettings.getUseWiFi());

        versionNumberView.setText("5.4");

        TextView teamTalkDbNameView = findViewById(R.id.teamTalkDbName);
        // Without a dictation user the label is set to empty text rather than left with its layout
        // text.
        DictationUser user = DictationUserInfoManager.getInstance(this).getUser();
        if (user != null) {
            teamTalkDbNameView.setText(user.getTeamTalkDbName());
        } else {
            teamTalkDbNameView.setText("");
        }

        loginInfoView.setOnClickListener(view -> {
            Intent loginIntent = new Intent(GeneralSettingsActivity.this, NetworkSettingActivity.class);
            startActivity(loginIntent);
        });

        // Fetching the manager and its settings again yields the cached object; the switch change
        // is written into it and then saved.
        mobileDataSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettingsManager manager = AppSettingsManager.getInstance(getApplicationContext());
            AppSettingsManager.AppSettings settings = manager.getAppSettings();
            settings.setUseMobileData(isChecked);
            manager.saveAppSettings(settings);
        });

        wifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettingsManager manager = AppSettingsManager.getInstance(getApplicationContext());
            AppSettingsManager.AppSettings settings = manager.getAppSettings();
            settings.setUseWiFi(isChecked);
            manager.saveAppSettings(settings);
        });

        mobileDataView.setOnClickListener(v -> {
            AppSettingsManager manager = AppSettingsManager.getInstance(getApplicationContext());
            AppSettingsManager.AppSettings settings = manager.getAppSettings();
            // setChecked also runs the switch's change listener above, which saves the new value;
            // the two lines after it save the same value again.
            mobileDataSwitch.setChecked(!mobileDataSwitch.isChecked());
            settings.setUseMobileData(mobileDataSwitch.isChecked());
            manager.saveAppSettings(settings);
        });

        wifiView.setOnClickListener(v -> {
            AppSettingsManager manager = AppSettingsManager.getInstance(getApplicationContext());
            AppSettingsManager.AppSettings settings = manager.getAppSettings();
            // Same toggle-then-save pattern as the mobile data row.
            wifiSwitch.setChecked(!wifiSwitch.isChecked());
            settings.setUseWiFi(wifiSwitch.isChecked());
            manager.saveAppSettings(settings);
        });

        termsView.setOnClickListener(v -> {
            Intent myIntent = new Intent(GeneralSettingsActivity.this, WebViewActivity.class);
            // The page is passed under the "uri" extra as a file URI pointing into the app's
            // bundled assets.
            myIntent.putExtra("uri", "file:///android_asset/TermsAndCondition.html");
            startActivity(myIntent);
        });
        privacyView.setOnClickListener(v -> {
            Intent myIntent = new Intent(GeneralSettingsActivity.this, WebViewActivity.class);
            myIntent.putExtra("uri", "file:///android_asset/PrivacyPolicy.html");
            startActivity(myIntent);
        });
        syncView.setOnClickListener(v -> syncAllData());
    }

    ServiceConnection syncOfflineDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds because this connection is only bound to SyncOfflineDataService,
            // through the intent in syncAllData.
            SyncOfflineDataService.LocalBinder binder = (SyncOfflineDataService.LocalBinder) service;
            SyncOfflineDataService syncOfflineService = binder.getService();

            // Starts the data sync; the listener ends this binding whether the sync succeeds or
            // fails.
            syncOfflineService.syncData(new SyncOfflineDataService.Listener() {
                @Override
                public void onSyncingData() {
                    // Once the screen is destroyed, onDestroy has unbound and nothing is left to do.
                    if (!isBoundOfflineDataService) return;
                    // Clearing the flag before unbinding stops onDestroy from unbinding the same
                    // connection a second time.
                    isBoundOfflineDataService = false;
                    unbindService(syncOfflineDataServiceConnection);
                    // The records step starts only after offline data has synced. It runs on the
                    // UI thread because it updates the dialog and binds the next service.
                    runOnUiThread(() -> syncOfflineRecords());
                }

                @Override
                public void onError(ErrorParser.ErrorMessage errorMessage) {
                    if (!isBoundOfflineDataService) return;
                    isBoundOfflineDataService = false;
                    unbindService(syncOfflineDataServiceConnection);
                    runOnUiThread(() -> {
                        // An error here ends the whole chain, and the records step is never
                        // started.
                        progressDialog.dismiss();
                        ErrorHandler.showErrorPopupFromActivity(
                                GeneralSettingsActivity.this,
                                "SyncOfflineDataService",
                                getString(R.string.sync_data_failed),
                                errorMessage
                        );
                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    ServiceConnection syncOfflineRecordsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SyncRecordsService.LocalBinder binder = (SyncRecordsService.LocalBinder) service;
            SyncRecordsService syncRecordsService = binder.getService();

            // Starts the records sync; as with the data step, both outcomes unbind this connection
            // and clear its flag.
            syncRecordsService.syncRecords(new SyncRecordsService.Listener() {
                @Override
                public void onSuccess() {
                    if (!isBoundOfflineRecordsService) return;
                    isBoundOfflineRecordsService = false;
                    unbindService(syncOfflineRecordsConnection);
                    // Success closes the dialog; this is the normal end of the sync chain.
                    runOnUiThread(() -> progressDialog.dismiss());
                }

                @Override
                public void onError() {
                    if (!isBoundOfflineRecordsService) return;
                    isBoundOfflineRecordsService = false;
                    unbindService(syncOfflineRecordsConnection);
                    runOnUiThread(() -> {
                            progressDialog.dismiss();
                            // This listener's onError carries no message, so a fixed title and
                            // text from string resources are shown instead.
                            ErrorHandler.showErrorPopupFromActivity(
                                    GeneralSettingsActivity.this,
                                    "SyncRecordsService",
                                    getString(R.string.sync_data_failed),
                                    new ErrorParser.ErrorMessage(
                                            getString(R.string.error),
                                            getString(R.string.time_records_saving_failed)
                                    ));
                        });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A sync still bound is let go with the screen; its later callbacks then do nothing.
        if (isBoundOfflineDataService) {
            isBoundOfflineDataService = false;
            unbindService(syncOfflineDataServiceConnection);
        }
        if (isBoundOfflineRecordsService) {
            isBoundOfflineRecordsService = false;
            unbindService(syncOfflineRecordsConnection);
        }
    }

    private void syncAllData() {
        // Without connectivity only an info alert is shown, and no dialog or service is started.
        if (!Reachability.isReachable(getApplicationContext())) {
            AlertView.showInfo(getApplicationContext(), getString(R.string.no_connection));
        } else {
            progressDialog = new ProgressDialog(this);
            // The user cannot dismiss the dialog, so it stays until a sync callback dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.syncing_offline_data));
            progressDialog.show();
            Intent syncOfflineDataServiceIntent = new Intent(getApplicationContext(), SyncOfflineDataService.class);
            bindService(syncOfflineDataServiceIntent, syncOfflineDataServiceConnection, Context.BIND_AUTO_CREATE);
            // onServiceConnected is delivered on the main thread after this click handler returns,
            // so the flag is already set when the callbacks check it.
            isBoundOfflineDataService = true;
        }
    }

    private void syncOfflineRecords() {
        // Called only from the data-sync success callback, so progressDialog already exists and is
        // still showing.
        progressDialog.setMessage(getString(R.string.syncing_offline_records));
        // Set before binding so the records callbacks treat the connection as bound.
        isBoundOfflineRecordsService = true;
        Intent syncRecordsServiceIntent = new Intent(getApplicationContext(), SyncRecordsService.class);
        bindService(syncRecordsServiceIntent, syncOfflineRecordsConnection, Context.BIND_AUTO_CREATE);
    }
}
