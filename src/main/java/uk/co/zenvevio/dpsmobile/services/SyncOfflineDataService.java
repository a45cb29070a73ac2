/*
 * Runs an offline data sync for clients that bind to this service. syncData starts three
 * independent jobs: an initial-user-data request, an activity/rate request whose rows replace a
 * local SQLite table, and a separate matter sync service. Each job marks its own completion flag.
 * notifySyncCompleted calls the listeners only once all three flags are set, while notifySyncError
 * reports on the first failure. Both paths clear the listeners and reset every flag, so syncData
 * can start a new run. Matter completion arrives as an EventBus event, which is why the service
 * registers in onCreate and unregisters in onDestroy.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.MatterSearchSaveMattersOperation;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class SyncOfflineDataService extends Service {

    private static final String TAG = "SyncOfflineDataService";
    //Binder given to clients
    private final IBinder binder = new LocalBinder();
    /**
     * Holds only the listener passed to a syncData call that actually starts a sync. It is emptied
     * after completion or error, so each listener hears at most one outcome.
     */
    private final ArrayList<Listener> listeners;
    /**
     * Set true only in syncData and false only in the two notify methods. It stops a second sync
     * from overlapping a running one.
     */
    private Boolean syncActive = false;
    /**
     * There is one flag per job, written from network callbacks and worker threads. The flags are
     * only read and reset together inside the synchronized notify methods.
     */
    private Boolean activitiesSynced = false;
    private Boolean recentMattersSynced = false;
    private Boolean initialUserDataSynced = false;

    public SyncOfflineDataService() {
        listeners = new ArrayList<>();
    }

    /**
     * A bound client receives this service instance itself, so it calls syncData directly in the
     * same process.
     */
    public class LocalBinder extends Binder {
        public SyncOfflineDataService getService() {
            // Return this service instance so clients can call public methods
            return SyncOfflineDataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() { //called once when the service is created
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Without this registration onMatterSyncSuccessEvent never runs, recentMattersSynced is
        // never set through the matter path, and listeners are never told the sync completed.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Returns the base Service start mode unchanged; starting the service does no work by
        // itself.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Unregistering means the default bus no longer delivers events to a destroyed service.
        EventBus.getDefault().unregister(this);
    }

    /**
     * It is synchronized with the notify methods, so checking and setting syncActive happens as
     * one step. It returns true when a sync was started and false when one was already running, in
     * which case the given listener is not added. A null listener still starts a sync that
     * notifies nobody.
     */
    public synchronized Boolean syncData(Listener listener) {
        if (!syncActive) {
            Log.wtf(TAG, "Start Syncing Data");
            syncActive = true;

            if (listener != null)
                listeners.add(listener);

            // These calls only dispatch work and then return. The jobs finish asynchronously in
            // any order, which is why each job has its own flag instead of relying on call order.
            getInitialUserData();
            fetchActivities();
            fetchMatters();

            return true;
        }
        Log.wtf(TAG, "Syncing already Active");
        return false;
    }

    private synchronized void notifySyncCompleted() {
        // For example, if activities and matters are done but user data is still pending, nothing
        // happens here; the job that finishes last triggers the listeners.
        if (recentMattersSynced && activitiesSynced && initialUserDataSynced) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onSyncingData();
            }
            listeners.clear();
            activitiesSynced = false;
            recentMattersSynced = false;
            initialUserDataSynced = false;
            syncActive = false;
        }
    }

    /**
     * This runs unconditionally, unlike completion, so the first failing job notifies every
     * listener through onError and ends the run.
     */
    private synchronized void notifySyncError(ErrorParser.ErrorMessage error) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onError(error);
        }
        listeners.clear();
        activitiesSynced = false;
        recentMattersSynced = false;
        initialUserDataSynced = false;
        syncActive = false;
    }

    /**
     * Wraps a Volley GET in a WebAPIRequest runnable. The URL is built when the runnable runs,
     * from the saved user's web API base URL. A successful response sets which time modules the
     * user may see.
     */
    private void getInitialUserData() {
        Log.wtf(TAG, "getInitialUserData");
        try {
            WebAPIRequest request = new WebAPIRequest(this, new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {
                    final String url = UserInfoManager.getInstance(SyncOfflineDataService.this).getUser().getWebAPIBaseURL() + WebAPIConstants.GET_INITIAL_USER_DATA_URL;
                    final String failedMessage = getString(R.string.getting_user_info_failed);

                    WebApiJsonObjectRequest spitfireWebApiInitialDataRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null,
                            SyncOfflineDataService.this, TAG, response -> {
                        // Process the JSON
                        try {
                            // SpitfireWAResponse interprets the raw response; its isSuccess result
                            // chooses between applying the data and reporting an error.
                            SpitfireWAResponse<JSONObject> spitfireWAResponse = new SpitfireWAResponse<>(url, response, getApplicationContext(), failedMessage);

                            if (spitfireWAResponse.isSuccess()) {
                                JSONObject json = spitfireWAResponse.getJson();
                                User user = UserInfoManager.getInstance(getApplicationContext()).getUser();
                                // org.json optJSONArray returns null on a missing or non-array
                                // key, so that case takes the else branch.
                                if (json != null && json.optJSONArray(WebAPIConstants.GET_INITIAL_USER_DATA_HIDDEN_MODULE) != null) {
                                    JSONArray hiddenModules = json.getJSONArray(WebAPIConstants.GET_INITIAL_USER_DATA_HIDDEN_MODULE);
                                    // Worked example: a list holding only the Crime value leaves
                                    // private time enabled and crime time disabled. A list holding
                                    // the TimeRecorded value, compared case-insensitively,
                                    // disables both.
                                    if (hiddenModules.length() > 0) {
                                        // Both modules start enabled and each entry can only
                                        // disable, so entry order does not matter. Entries that
                                        // match neither module change nothing.
                                        user.setPrivateTimeEnabled(true);
                                        user.setCrimeTimeEnabled(true);
                                        for (int idxModules = 0; idxModules < hiddenModules.length(); idxModules++) {
                                            String hiddenModule = hiddenModules.get(idxModules).toString();
                                            //user settings
                                            if (hiddenModule.equalsIgnoreCase(WebAPIConstants.GetInitialUserData_Modules.TimeRecorded.getValue())) {
                                                user.setPrivateTimeEnabled(false);
                                                user.setCrimeTimeEnabled(false);
                                            } else if (hiddenModule.equalsIgnoreCase(WebAPIConstants.GetInitialUserData_Modules.Crime.getValue())) {
                                                user.setCrimeTimeEnabled(false);
                                            }
                                        }
                                    } else {
                                        // An empty hidden-module array means nothing is hidden, so
                                        // both modules stay enabled.
                                        user.setPrivateTimeEnabled(true);
                                        user.setCrimeTimeEnabled(true);
                                    }
                                    // The flag must be set before notifySyncCompleted, because
                                    // that method checks the flags to decide whether all jobs are
                                    // done.
                                    initialUserDataSynced = true;
                                    notifySyncCompleted();
                                } else {
                                    user.setPrivateTimeEnabled(true);
                                    user.setCrimeTimeEnabled(true);
                                    initialUserDataSynced = true;
                                    notifySyncCompleted();
                                }
                                // This save runs after notifySyncCompleted, so any listeners fired
                                // by that call run before the updated user is saved.
                                UserInfoManager.getInstance(getApplicationContext()).save(user);
                            } else {
                                // A response that is not a success carries no exception of its
                                // own, so one is created to give ErrorParser something to turn
                                // into a message.
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), new Exception("Initial user data Web Api Response Failed."));
                                notifySyncError(errorMessage);
                            }

                        } catch (Exception e) {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), e);
                            notifySyncError(errorMessage);
                        }
                    }, error -> {
                        // Volley reaches this point when the request fails under the retry policy
                        // set below. The parsed summary is logged and reported as a sync error.
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                        Log.d(TAG, errorMessage.getSummary());
                        notifySyncError(errorMessage);
                    });

                    spitfireWebApiInitialDataRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // The request is tagged with TAG when added to the shared queue.
                    RequestQueueManager.getInstance(SyncOfflineDataService.this).addToRequestQueue(spitfireWebApiInitialDataRequest, TAG);
                }
            });
            request.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            notifySyncError(ErrorParser.parse(getApplicationContext(), e));
        }

    }

    /**
     * Follows the same request pattern as getInitialUserData, but expects a JSON array of activity
     * rates. Only a non-empty array is written to the database.
     */
    private void fetchActivities() {
        Log.wtf(TAG, "fetchActivities");
        try {
            WebAPIRequest request = new WebAPIRequest(this, new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {
                    final String url = UserInfoManager.getInstance(SyncOfflineDataService.this).getUser().getWebAPIBaseURL() + WebAPIConstants.GET_TIME_RATE_URL;
                    final String failedMessage = getString(R.string.fetching_rate_failed);

                    WebApiJsonObjectRequest spitfireWebApiActivitiesRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null,
                            SyncOfflineDataService.this, TAG, response -> {
                        // Process the JSON
                        try {
                            SpitfireWAResponse<JSONArray> spitfireWAResponse = new SpitfireWAResponse<>(url, response, getApplicationContext(), failedMessage);

                            if (spitfireWAResponse.isSuccess()) {
                                JSONArray json = spitfireWAResponse.getJson();
                                // Database writes run on a new thread rather than in the response
                                // callback, and saveActivities sets the flag itself. A null or
                                // empty array counts as done at once and leaves the existing table
                                // rows untouched.
                                if (json != null && json.length() > 0) {
                                    Thread thread = new Thread(() -> saveActivities(json));
                                    thread.start();
                                } else {
                                    activitiesSynced = true;
                                    notifySyncCompleted();
                                }
                            } else {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), new Exception("Activity Web Api Response Failed."));
                                notifySyncError(errorMessage);
                            }

                        } catch (Exception e) {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), e);
                            notifySyncError(errorMessage);
                        }
                    }, error -> {
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                        Log.d(TAG, errorMessage.getSummary());
                        notifySyncError(errorMessage);
                    });

                    spitfireWebApiActivitiesRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(SyncOfflineDataService.this).addToRequestQueue(spitfireWebApiActivitiesRequest, TAG);
                }
            });
            request.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            notifySyncError(ErrorParser.parse(getApplicationContext(), e));
        }

    }

    /**
     * Replaces the whole activities table inside one transaction. If any entry fails,
     * setTransactionSuccessful is skipped and endTransaction rolls back the delete too, so the
     * previous rows survive.
     */
    private void saveActivities(JSONArray activities) {
        DbHelper dbHelper = DbHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        db.execSQL("delete from activities");

        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < activities.length(); i++) {
                // One ContentValues object is reused for every row, so it is cleared to keep
                // values from the previous entry out of this one.
                values.clear();

                JSONObject activity = activities.getJSONObject(i);

                // The array index becomes _id, so rows are renumbered 0 to n-1 on every sync.
                values.put("_id", i);
                // isNull is true for a missing key or a JSON null. Example: an entry holding only
                // activityId 5 gives activity_id 5, rate_code 0, rate 0.0, and null for
                // activity_des and rate_grade.
                values.put("activity_id", !activity.isNull("activityId") ? activity.getInt("activityId") : 0);
                values.put("activity_des", !activity.isNull("activityDes") ? activity.getString("activityDes") : null);
                values.put("rate_code", !activity.isNull("rateCode") ? activity.getInt("rateCode") : 0);
                values.put("rate_grade", !activity.isNull("rateGrade") ? activity.getString("rateGrade") : null);
                values.put("rate", !activity.isNull("rate") ? activity.getDouble("rate") : 0.0);

                db.insert("activities", null, values);
            }
            db.setTransactionSuccessful();
            // Completion is signalled here, inside the transaction; endTransaction in the finally
            // block runs after listeners have been called.
            activitiesSynced = true;
            notifySyncCompleted();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), e);
            notifySyncError(errorMessage);
        } finally {
            db.endTransaction();
            Log.d(TAG, "activities successfully inserted");
        }
    }

    /**
     * Only starts SyncMatterService. Its success comes back through onMatterSyncSuccessEvent, and
     * nothing in this method reports a failure.
     */
    private void fetchMatters() {
        Log.wtf(TAG, "fetchMatters");
        Intent intent = new Intent(this, SyncMatterService.class);
        this.startService(intent);
    }

    private void saveMatters(JSONArray matters) {

        ArrayList mattersList = MatterSearchSaveMattersOperation.MatterJsonArrayToArrayList(matters);
        MatterSearchSaveMattersOperation operation = new MatterSearchSaveMattersOperation(mattersList, getApplicationContext(), true,
                () -> {
                    recentMattersSynced = true;
                    notifySyncCompleted();
                }, error -> {
                    Log.d(TAG, error.getMessage());
                    ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), (Exception) error);
                    notifySyncError(errorMessage);
                });

        Thread thread = new Thread(operation);
        thread.start();

    }

    /**
     * EventBus delivers this on whichever thread posts the event, which is safe here because
     * notifySyncCompleted is synchronized.
     */
    @Subscribe
    public void onMatterSyncSuccessEvent(SyncMatterService.MatterSyncSuccessEvent event) {
        recentMattersSynced = true;
        notifySyncCompleted();
    }

    /**
     * A listener receives onSyncingData once all three jobs finish, or onError on the first
     * failure. Either call removes it from the list.
     */
    public interface Listener {
        void onSyncingData();

        void onError(ErrorParser.ErrorMessage error);
    }

}
