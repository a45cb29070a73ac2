/*
 * Starts background syncs by binding local services and unbinding each one when its listener
 * reports back. syncSavedRecords binds SyncRecordsService. syncOfflineData binds
 * SyncOfflineDataService and also the matter-code service. Each ServiceConnection casts the binder
 * to that service's LocalBinder, starts the work, and unbinds on both success and error. After
 * matter codes sync successfully, crime rates are downloaded only when CrimeTimeUtil reports a
 * crime matter.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import uk.co.zenvevio.dpsmobile.crime.CrimeRateDownloadManager;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeUtil;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.services.SyncMatterCodeService;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Starts the background syncing of saved records, offline data and crime data
 */
public class SyncManager {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still yield one
     * instance.
     */
    private static SyncManager instance;
    private final Context context;

    private static final String TAG = SyncManager.class.getSimpleName();

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the singleton outlives any activity. Bind
            // and unbind must also go through the same context, or unbindService will not find the
            // binding.
            instance = new SyncManager(context.getApplicationContext());
        }

        return instance;
    }

    public void syncSavedRecords() {
        Log.d(TAG, "starting to sync saved records");

        Intent i = new Intent(context, SyncRecordsService.class);
        // BIND_AUTO_CREATE starts the service if needed. The sync itself begins only in
        // onServiceConnected.
        context.bindService(i, syncRecordsServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void syncOfflineData() {

        Log.d(TAG, "starting to sync offline records");

        Intent i = new Intent(context, SyncOfflineDataService.class);
        context.bindService(i, offlineDataServiceConnection, Context.BIND_AUTO_CREATE);

        // The matter-code and crime sync is chained here, so it runs only as part of offline-data
        // sync.
        syncCrimeData();
    }

    /**
     * The listener unbinds this same connection on both outcomes, so the service is released
     * whether or not the sync worked.
     */
    private ServiceConnection matterCodeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncMatterCodeService.LocalBinder binder = (SyncMatterCodeService.LocalBinder) service;
            SyncMatterCodeService localService = binder.getService();
            localService.syncMatterCode(new SyncMatterCodeService.Listener() {
                @Override
                public void onSuccess() {
                    // Unbinding comes first, so the optional crime download does not keep the
                    // service bound.
                    context.unbindService(matterCodeServiceConnection);
                    Log.d(TAG, "*********************SUCCESS****************" + TAG);

                    // Crime rates depend on fresh matter codes, so they are fetched only on this
                    // success path and only for a crime matter.
                    if (CrimeTimeUtil.isCrimeMatter(context)) {
                        crimeRateSync();
                    }
                }

                @Override
                public void onError(ErrorParser.ErrorMessage errorMessage) {
                    Log.d(TAG, "*********************ERROR****************" + errorMessage.getSummary());
                    context.unbindService(matterCodeServiceConnection);
                }
            });
        }

        // Nothing is cleaned up here because the listeners already do the unbinding.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void syncCrimeData() {
        Intent i = new Intent(context, SyncMatterCodeService.class);
        context.bindService(i, matterCodeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void crimeRateSync() {
        // The download URL is the user's WebAPI base URL followed by the crime-rates path
        // constant.
        User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();

        CrimeRateDownloadManager downloadManager = new CrimeRateDownloadManager(context.getApplicationContext());
        downloadManager.execute(user.getWebAPIBaseURL() + WebAPIConstants.DOWNLOAD_CRIME_RATES_URL);
    }

    private ServiceConnection offlineDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            SyncOfflineDataService.LocalBinder binder = (SyncOfflineDataService.LocalBinder) service;
            SyncOfflineDataService localService = binder.getService();
            localService.syncData(new SyncOfflineDataService.Listener() {
                @Override
                public void onSyncingData() {

                    // Unbinding happens as soon as the service reports that syncing has started.
                    context.unbindService(offlineDataServiceConnection);
                    Log.d(TAG, TAG);
                }

                @Override
                public void onError(ErrorParser.ErrorMessage errorMessage) {
                    Log.d(TAG, errorMessage.getSummary());
                    context.unbindService(offlineDataServiceConnection);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    private ServiceConnection syncRecordsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncRecordsService.LocalBinder binder = (SyncRecordsService.LocalBinder) service;
            SyncRecordsService localService = binder.getService();
            localService.syncRecords(new SyncRecordsService.Listener() {
                @Override
                public void onSuccess() {
                    context.unbindService(syncRecordsServiceConnection);
                }

                @Override
                public void onError() {
                    context.unbindService(syncRecordsServiceConnection);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public interface Listener {

        public void onSuccess();

        public void onError();

    }
}
