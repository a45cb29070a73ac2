/*
 * Refreshes the app's locally cached lookup data from the web API and writes it into the SQLite
 * tables behind the app's content providers. A process-wide singleton holds the application
 * context. syncAll and syncCrime start a background thread that fans out into separate syncs. Most
 * of these are built as a WebAPIRunnable, wrapped in a WebAPIRequest, and queued through
 * RequestQueueManager. Each success response is handled on its own new thread, where the matching
 * table is cleared and refilled row by row once SpitfireWAResponse reports success. Two chains
 * depend on earlier results: the dictation user is saved before its group and secretary lists are
 * fetched, and a "CR" matter code is what starts the fee earner, police station and crime rate
 * downloads.
 */
package uk.co.zenvevio.dpsmobile.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.crime.CrimeRateDownloadManager;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeFeeEarnerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.CrimePoliceStationProvider;
import uk.co.zenvevio.dpsmobile.data.providers.DictationGroupProvider;
import uk.co.zenvevio.dpsmobile.data.providers.DictationJobDescriptionProvider;
import uk.co.zenvevio.dpsmobile.data.providers.DictationSecretaryProvider;
import uk.co.zenvevio.dpsmobile.data.providers.DictationTaskUserProvider;
import uk.co.zenvevio.dpsmobile.data.providers.DictationUrgentLevelProvider;
import uk.co.zenvevio.dpsmobile.data.providers.MatterCodeProvider;
import uk.co.zenvevio.dpsmobile.dictation.DictationUser;
import uk.co.zenvevio.dpsmobile.dictation.DictationUserInfoManager;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * The work of each sync method continues in listener callbacks after the method has returned, so
 * results arrive in whatever order the network delivers them. The class keeps no record of which
 * syncs are running or have finished.
 */
public class DataSyncManager {

    /**
     * Serves as the log tag and as the queue tag for every request added here, so all of this
     * class's requests carry the same tag.
     */
    private static final String TAG = DataSyncManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and only assigned inside that synchronized method.
     */
    private static DataSyncManager instance;
    /**
     * Always the application context, because getInstance is the only caller of the private
     * constructor. This keeps the long-lived singleton from holding on to an Activity or Service
     * context.
     */
    private final Context context;

    private DataSyncManager(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is turned into its application context and kept. Later
     * calls return the same object and never read their argument. The synchronized keyword stops
     * two threads from each creating an instance on first use.
     */
    public static synchronized DataSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts the matter, matter code and dictation user syncs from one new thread so the caller is
     * not blocked. The three calls only launch work: the matter service and the two web requests
     * then proceed independently, and no step waits for another to finish.
     */
    public void syncAll() {
        // A fresh thread is started on every call, so two quick calls run overlapping syncs that
        // each clear and refill the same tables.
        new Thread(() -> {
            syncMatters();
            syncMatterCodes();
            syncDictationUser();
        }).start();
    }

    /**
     * Refreshes only the matter codes. Crime lookups follow from that sync only when the returned
     * codes include "CR", so this call does not by itself force a fee earner or police station
     * download.
     */
    public void syncCrime() {
        new Thread(this::syncMatterCodes).start();
    }

    /**
     * Hands matter syncing to SyncMatterService. startService returns at once, so this part runs
     * in the service separately from the web requests below.
     */
    private void syncMatters() {
        Intent intent = new Intent(context.getApplicationContext(), SyncMatterService.class);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Starts three downloads back to back without waiting on any of them. This is reached from the
     * matter code response thread after the codes have been stored.
     */
    private void syncCrimeData() {
        syncFeeEarner();
        syncPoliceStation();
        crimeRateSync();
    }

    /**
     * Runs on the matter code response thread. The whole download is handed to
     * CrimeRateDownloadManager with a full URL built from the user's base address.
     */
    private void crimeRateSync() {
        // Reads from the private "crime_details" preferences file. Once a non-empty RatesSyncTime
        // has been stored there, later syncs skip the rate download entirely.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("crime_details", Context.MODE_PRIVATE);
        String ratesSyncTime = sharedPreferences.getString("RatesSyncTime", null);
        // Crime rates are only downloaded if they have never been synced
        if (ratesSyncTime == null || ratesSyncTime.equals("")) {
            // Needs a stored user, since its base Web API URL is read straight away to build the
            // download address.
            User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
            CrimeRateDownloadManager crimeRateDownloadManager = new CrimeRateDownloadManager(context.getApplicationContext());
            String url = user.getWebAPIBaseURL() + WebAPIConstants.DOWNLOAD_CRIME_RATES_URL;
            crimeRateDownloadManager.execute(url);
        }
    }

    /**
     * Fetches the DPS profile for the logged-in user by login name and saves it as the current
     * DictationUser. Only after that does it start the group and secretary syncs, which read that
     * saved user to build their own URLs.
     */
    private void syncDictationUser() {
        WebAPIRequest webAPIRequest;
        try {
            // The runnable builds and queues the network request, and the WebAPIRequest wrapping
            // it is started below. An IOException from building or starting it is only logged and
            // is not retried here.
            webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context).getUser();

                    // Resulting shape is GET_DPS_USER_URL?<login parameter>=<DPS username>, with
                    // the username appended as stored.
                    final String url = user.getWebAPIBaseURL()
                            + WebAPIConstants.GET_DPS_USER_URL
                            + "?" + WebAPIConstants.GET_DPS_USER_LOGIN
                            + "=" + user.getDpsUsername();

                    // Shown in the error popup when the response carries a non-success status, and
                    // also passed on to SpitfireWAResponse.
                    String failedMessage = context.getString(R.string.sync_dictation_user_failed);

                    // GET request with no body. The success listener spawns a thread for parsing
                    // and saving, and the error listener further down only logs a summary.
                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            context,
                            TAG,
                            response -> new Thread(() -> {

                                // The response holds the user's password, so it is not logged
                                Log.d(TAG, "Dictation user response received");

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    // Processing stops and the popup is shown only when a STATUS
                                    // field is present and is not exactly "Success"; the match is
                                    // case-sensitive. For example, "success" in lower case counts
                                    // as a failure, while a response with no STATUS field goes on
                                    // to SpitfireWAResponse.
                                    if (response.has(WebAPIConstants.STATUS) && !response.getString(WebAPIConstants.STATUS).equals("Success")) {
                                        ErrorHandler.showErrorPopupFromService(context, url, failedMessage, failedMessage);
                                        return;
                                    }

                                    // SpitfireWAResponse decides success and exposes the payload.
                                    // Here that payload is cast to a single JSON object rather
                                    // than an array.
                                    spitfireWAResponse = new SpitfireWAResponse(url, response, context, failedMessage);

                                    if(spitfireWAResponse.isSuccess()) {
                                        JSONObject data = (JSONObject) spitfireWAResponse.getJson();
                                        if (data != null) {
                                            // Every field except level is read with getString,
                                            // which throws JSONException when the key is missing.
                                            // That jumps to the catch below before anything is
                                            // saved, and neither follow-up sync runs.
                                            String name = data.getString(WebAPIConstants.GET_DPS_USER_NAME);
                                            String userId = data.getString(WebAPIConstants.GET_DPS_USER_ID);
                                            String defaultGroup = data.getString(WebAPIConstants.GET_DPS_USER_DEFAULT_GROUP);
                                            String depId = data.getString(WebAPIConstants.GET_DPS_USER_DEP_ID);
                                            String defaultSec = data.getString(WebAPIConstants.GET_DPS_USER_DEFAULT_SEC);
                                            String code = data.getString(WebAPIConstants.GET_DPS_USER_CODE);
                                            String category = data.getString(WebAPIConstants.GET_DPS_USER_CATEGORY);
                                            String email = data.getString(WebAPIConstants.GET_DPS_USER_EMAIL);
                                            String password = data.getString(WebAPIConstants.GET_DPS_USER_PASSWORD);
                                            String branchId = data.getString(WebAPIConstants.GET_DPS_USER_BRANCH_ID);
                                            String tdb = data.getString(WebAPIConstants.GET_DPS_USER_TEAM_TALK_DB);
                                            // The level field is optional and stays 0 when the key
                                            // is absent; when present, it must be readable as an
                                            // int.
                                            int level = 0;
                                            if (data.has(WebAPIConstants.GET_DPS_USER_LEVEL)) {
                                                level = data.getInt(WebAPIConstants.GET_DPS_USER_LEVEL);
                                            }

                                            DictationUser dictationUser = new DictationUser(name, userId, defaultGroup, depId, defaultSec, code, category, email, password, branchId, tdb, level);
                                            // The save has to come before the two calls below,
                                            // because syncGroup reads the user id and
                                            // syncSecretory reads the user category back from
                                            // DictationUserInfoManager.
                                            DictationUserInfoManager.getInstance(context).save(dictationUser);

                                            // Each starts its own separate request, so the group
                                            // and secretary results can land in either order.
                                            syncGroup();
                                            syncSecretory();
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    // JSON errors from reading the fields arise before the save,
                                    // so the previously stored dictation user is kept and no popup
                                    // is shown.
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                // Network and HTTP errors are reduced to a summary and only
                                // logged. Unlike a failed STATUS above, no popup appears, and any
                                // retrying is left to the request's retry policy.
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    // Each request in this class gets its own new WebApiRetryPolicy instance, so
                    // retry state is never shared between requests.
                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // Queued under TAG through the shared RequestQueueManager; the listeners above
                    // fire when the response arrives, after run() has returned.
                    RequestQueueManager.getInstance(context).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    // Returns 0, as every runnable in this class does, so it compares equal to any
                    // other runnable.
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Replaces the DictationJobDescription table with the key/value list from the job description
     * endpoint, storing each key as jobId and each value as job. No query parameters are sent.
     */
    private void syncDescription() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
                    String dictationUrl = user.getWebAPIBaseURL() + WebAPIConstants.GET_JOB_DESCRIPTION_URL;

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            dictationUrl,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> {
                                // Parsing and inserts move to a new thread so the database work is
                                // not done on the thread that delivered the response.
                                new Thread(() -> {
                                    Log.d(TAG, response.toString());

                                    SpitfireWAResponse spitfireWAResponse;
                                    try {
                                        // Passes an empty failure message here, where most other
                                        // syncs pass a string resource.
                                        spitfireWAResponse = new SpitfireWAResponse(dictationUrl, response, context, "");

                                        if (spitfireWAResponse.isSuccess()) {
                                            DbHelper dbHelper = DbHelper.getInstance(context);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            // Clearing happens only after a successful response,
                                            // so a network error or a non-success result leaves
                                            // the old rows in place. A successful response with a
                                            // null or empty array leaves the table empty.
                                            db.delete("DictationJobDescription", null, null);

                                            // Each item must be an object holding both list
                                            // fields. If one lacks a field, getString throws
                                            // partway through. For example, in a three-item list
                                            // whose second item lacks the value field, only the
                                            // first row remains in the table.
                                            JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                            if (data != null && data.length() > 0) {
                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject result = data.getJSONObject(i);
                                                    String key = result.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                    String value = result.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("jobId", key);
                                                    contentValues.put("job", value);

                                                    // Each row is a separate insert through the provider
                                                    // URI, while the clearing above went straight to the
                                                    // SQLiteDatabase by table name.
                                                    context.getContentResolver().insert(DictationJobDescriptionProvider.CONTENT_URI, contentValues);
                                                }
                                            } else {
                                                // Reached both for a null payload and for an empty
                                                // array; in either case the table has already been
                                                // cleared.
                                                Log.d(TAG, "Data is null: " + response);
                                            }
                                        } else {
                                            Log.d(TAG, "spitfireWAResponse not success");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                            },
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Downloads the groups for the saved dictation user's id and rebuilds DictationGroup from
     * them. It relies on syncDictationUser having stored that user first, since the id is read
     * back from DictationUserInfoManager.
     */
    private void syncGroup() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {

                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
                    DictationUser dictationUser = DictationUserInfoManager.getInstance(context.getApplicationContext()).getUser();

                    // Resulting shape is GET_GROUP_URL?<group user id parameter>=<dictation user
                    // id>.
                    final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_GROUP_URL
                            + "?" + WebAPIConstants.GET_GROUP_USER_ID
                            + "=" + dictationUser.getUserId();

                    String failedMessage = context.getString(R.string.sync_group_failed);

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {

                                // Runs on the new response thread before any parsing, so the full
                                // response is logged even when it later fails.
                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(url, response, context, failedMessage);

                                    if (spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                                        // Cleared only on success, following the same rule as the
                                        // other list syncs: a failed request keeps the old groups.
                                        db.delete("DictationGroup", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                // Each group item needs an id, a name and a type. A
                                                // missing one throws and ends the loop at that item,
                                                // keeping the rows already inserted.
                                                String groupId = result.getString(WebAPIConstants.GET_GROUP_GROUP_ID);
                                                String groupName = result.getString(WebAPIConstants.GET_GROUP_GROUP_NAME);
                                                String groupType = result.getString(WebAPIConstants.GET_GROUP_GROUP_TYPE);

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("groupId", groupId);
                                                contentValues.put("name", groupName);
                                                contentValues.put("type", groupType);

                                                // Stored as the groupId, name and type columns, one
                                                // provider insert per group.
                                                context.getContentResolver().insert(DictationGroupProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Fetches the secretary list filtered by the saved dictation user's category and replaces
     * DictationSecretary, storing each key as secretaryId and each value as name. It depends on
     * the dictation user having been saved first.
     */
    private void syncSecretory() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
                    DictationUser dictationUser = DictationUserInfoManager.getInstance(context.getApplicationContext()).getUser();

                    // Resulting shape is GET_SECRETARY_URL?<category parameter>=<user category>,
                    // taken from the stored DictationUser.
                    final String dictationUrl = user.getWebAPIBaseURL() + WebAPIConstants.GET_SECRETARY_URL
                            + "?" + WebAPIConstants.GET_SECRETARY_USER_CATEGORY
                            + "=" + dictationUser.getUserCategory();

                    String failedMessage = context.getString(R.string.sync_secretary_failed);

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            dictationUrl,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {
                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(dictationUrl, response, context, failedMessage);

                                    if (spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        // The old secretaries are removed only once the response
                                        // is known to be a success.
                                        db.delete("DictationSecretary", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                String key = result.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                String value = result.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("secretaryId", key);
                                                contentValues.put("name", value);

                                                context.getContentResolver().insert(DictationSecretaryProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Replaces DictationUrgentLevel with a key/value list, storing each key as levelId and each
     * value as name. No query parameters are sent, and the failure message is empty.
     */
    private void syncUrgentLevel() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
                    String dictationUrl = user.getWebAPIBaseURL() + WebAPIConstants.GET_URGENT_LEVEL_URL;

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            dictationUrl,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {
                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(dictationUrl, response, context, "");

                                    if(spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        // Same clear-then-insert rule as the other lists: rows go
                                        // only after a successful response.
                                        db.delete("DictationUrgentLevel", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                String key = result.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                String value = result.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("levelId", key);
                                                contentValues.put("name", value);

                                                context.getContentResolver().insert(DictationUrgentLevelProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Replaces DictationDPSTaskUser with the active user list, storing each key as userId and each
     * value as name. The request carries no query parameters.
     */
    private void syncTaskUser() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
                    final String dictationUrl = user.getWebAPIBaseURL() + WebAPIConstants.GET_ACTIVE_USER_URL;

                    String failedMessage = context.getString(R.string.sync_task_user_failed);

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            dictationUrl,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {
                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(dictationUrl, response, context, failedMessage);

                                    if(spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                                        // Cleared only after success; a successful empty list
                                        // leaves no task users stored.
                                        db.delete("DictationDPSTaskUser", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                String key = result.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                String value = result.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("userId", key);
                                                contentValues.put("name", value);

                                                context.getContentResolver().insert(DictationTaskUserProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Downloads the user's matter codes by DPS username and rebuilds the MatterCode table. When
     * one of the codes is CR, it starts the crime lookups.
     */
    private void syncMatterCodes() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();

                    // Resulting shape is GET_USER_MATTER_CODES_URL?<user name parameter>=<DPS
                    // username>.
                    final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_USER_MATTER_CODES_URL
                            + "?" + WebAPIConstants.GET_USER_MATTER_CODES_USER_NAME
                            + "=" + user.getDpsUsername();

                    String failedMessage = context.getString(R.string.sync_matter_code_failed);

                    Log.d(TAG, "syncMatterCodes ----------------- " + url);

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {
                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(url, response, context, failedMessage);

                                    if (spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                                        db.delete("MatterCode", null, null);

                                        // Unlike the other lists, this payload is an array of
                                        // plain strings, and each string is stored as one code
                                        // row.
                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();

                                        if (data != null && data.length() > 0) {
                                            // Set during the loop and acted on after it, so the
                                            // crime sync runs at most once per response, even if
                                            // CR appears more than once. For example, ["PI", "cr",
                                            // "CR"] inserts three rows and calls syncCrimeData
                                            // once.
                                            boolean syncCrimeData = false;

                                            for (int i = 0; i < data.length(); i++) {
                                                String result = data.getString(i);
                                                Log.d(TAG, result);
                                                // Crime lookups are only needed when the user has the "CR" matter code
                                                if (result.equalsIgnoreCase("CR")) {
                                                    syncCrimeData = true;
                                                }

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("code", result);

                                                context.getContentResolver().insert(MatterCodeProvider.CONTENT_URI, contentValues);
                                            }

                                            // Crime data is fetched only after every code is
                                            // inserted. A null or empty list, or a JSONException
                                            // inside the loop, skips it.
                                            if (syncCrimeData) {
                                                syncCrimeData();
                                            }
                                        } else {
                                            // When this branch runs, the matter codes table is
                                            // already empty, and no crime sync follows.
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Rebuilds CrimeFeeEarner from the fee earner lookup. It is reached only through
     * syncCrimeData, after a CR matter code.
     */
    private void syncFeeEarner() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();

                    final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_FEE_EARNER_LOOKUP_URL;

                    String failedMessage = context.getString(R.string.sync_fee_earner_failed);



                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {

                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(url, response, context, failedMessage);

                                    if (spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                                        db.delete("CrimeFeeEarner", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                // Id is read as an int and userRate as a double. A
                                                // missing or non-numeric value for either throws
                                                // JSONException and stops the loop at that item.
                                                int id = result.getInt(WebAPIConstants.GET_FEE_EARNER_LOOKUP_ID);
                                                String userId = result.getString(WebAPIConstants.GET_FEE_EARNER_LOOKUP_USER_ID);
                                                double userRate = result.getDouble(WebAPIConstants.GET_FEE_EARNER_LOOKUP_USER_RATE);

                                                ContentValues contentValues = new ContentValues();
                                                // Writes the columns Id, userId and userRate exactly
                                                // as spelled here, one provider insert per fee
                                                // earner.
                                                contentValues.put("Id", id);
                                                contentValues.put("userId", userId);
                                                contentValues.put("userRate", userRate);

                                                context.getContentResolver().insert(CrimeFeeEarnerProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Rebuilds CrimePoliceStation from the police station lookup. Like the fee earner sync, it is
     * started only from syncCrimeData.
     */
    private void syncPoliceStation() {
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();

                    final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_POLICE_STATION_LOOKUP_URL;

                    String failedMessage = context.getString(R.string.sync_police_station_failed);

                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            response -> new Thread(() -> {

                                Log.d(TAG, response.toString());

                                SpitfireWAResponse spitfireWAResponse;
                                try {
                                    spitfireWAResponse = new SpitfireWAResponse(url, response, context, failedMessage);

                                    if (spitfireWAResponse.isSuccess()) {
                                        DbHelper dbHelper = DbHelper.getInstance(context);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                                        // Cleared only after success, so a failed request keeps
                                        // the previous station list.
                                        db.delete("CrimePoliceStation", null, null);

                                        JSONArray data = (JSONArray) spitfireWAResponse.getJson();
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject result = data.getJSONObject(i);
                                                String code = result.getString(WebAPIConstants.GET_POLICE_STATION_LOOKUP_CODE);
                                                String name = result.getString(WebAPIConstants.GET_POLICE_STATION_LOOKUP_NAME);

                                                ContentValues contentValues = new ContentValues();
                                                // The station code string, not a generated number,
                                                // becomes the row's _id, with the station name
                                                // stored in Name.
                                                contentValues.put("_id", code);
                                                contentValues.put("Name", name);

                                                context.getContentResolver().insert(CrimePoliceStationProvider.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                        }
                                    } else {
                                        Log.d(TAG, "spitfireWAResponse not success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }).start(),
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                // As with every request in this class, a network error is only
                                // logged, and no fallback data is written.
                                Log.d(TAG, errorMessage.getSummary());
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
