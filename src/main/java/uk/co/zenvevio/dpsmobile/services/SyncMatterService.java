/*
 * Runs a two-step download of recent matters when the service is created, then saves the merged
 * result and stops itself. onCreate calls syncMatters, which POSTs a matter query. Its response is
 * parsed on a new thread and passed to batchCallToGetMatterRelatedInfo, which POSTs a batch
 * request for per-matter details. That response is merged into the same Matter objects by
 * processMatterInfoAndSave, then saveMatters persists the list. Each step hands the matter list on
 * as a parameter rather than through fields, and every outcome of the chain shown here ends in
 * stopSelf through notifySyncCompleted or notifySyncError.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.MatterSearchSaveMattersOperation;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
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
import uk.co.zenvevio.dpsmobile.v2.util.MatterListHelper;

/**
 * A started, not bound, service whose only field is the log tag, so each run's data lives entirely
 * in the lambdas and parameters of the call chain.
 */
public class SyncMatterService extends Service {

    /**
     * Used both as the log tag and as the tag under which both requests are added to the shared
     * request queue.
     */
    private static final String TAG = SyncMatterService.class.getSimpleName();

    /**
     * Binding is not supported, so the service must be launched with startService; a bind attempt
     * throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // The sync starts from onCreate rather than onStartCommand, so repeated start requests
        // while an instance is alive do not begin a second sync.
        syncMatters();
    }

    private void syncMatters() {
        Log.wtf(TAG, "syncMatters");
        try {
            // The WebAPIRequest constructor can throw IOException, which is caught below and
            // reported through notifySyncError so the service still stops.
            WebAPIRequest syncMattersRequest = new WebAPIRequest(this, new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(SyncMatterService.this).getUser();
                    String url = user.getWebAPI2BaseURL() + WebAPIConstants.GET_MATTERS_URL;
                    final String specificFailMsg = getString(R.string.fetch_matters_failed);

                    // The literal arguments are passed through to the helper unchanged and define
                    // the body of the matter query.
                    final JSONObject matterJSONObject = MatterListHelper.getSpitfireJSONObjectForMatterRequest(
                            true,
                            true,
                            "Recent50",
                            "",
                            0,
                            20);

                    Log.d(TAG, "recent matters url " + url);
                    // POST with the JSON body; the first lambda handles a delivered response and
                    // the second handles a transport or HTTP error from the queue.
                    WebApiJsonObjectRequest webApiSyncRequest = new WebApiJsonObjectRequest(Request.Method.POST, url, matterJSONObject,
                            SyncMatterService.this,
                            TAG,
                            object -> {
                                Log.d(TAG, "response: " + object.toString());
                                // The wrapper decides success from the raw response; a successful
                                // response whose getJson is null is still treated as a failure
                                // below.
                                SpitfireWAResponse<JSONObject> response = new SpitfireWAResponse<>(url, object, getApplicationContext(), specificFailMsg);
                                if (response.isSuccess()) {
                                    JSONObject jsonResult = response.getJson();
                                    if(jsonResult != null) {
                                        // Parsing and the next request are moved onto a new thread
                                        // instead of running in the response callback.
                                        Thread saveThread = new Thread(() -> {
                                            Log.d(TAG, object.toString());
                                            ArrayList<Matter> matters = null;
                                            try {
                                                // If the data field is missing or unreadable, the
                                                // JSONException is printed. The chain then ends
                                                // by calling notifySyncError.
                                                matters = MatterSearchSaveMattersOperation.MatterJsonArrayToArrayList((JSONArray) jsonResult.get(WebAPIConstants.DATA));
                                                // The same list instance is both the source of the
                                                // batch request body and the target that the batch
                                                // results are written into.
                                                batchCallToGetMatterRelatedInfo(matters);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                notifySyncError(ErrorParser.parse(getApplicationContext(), e));
                                            }
                                        });
                                        saveThread.start();
                                    }
                                    else {
                                        Log.e(TAG, "syncMatters fails: " + object);
                                        notifySyncError(ErrorParser.parse(getApplicationContext(), new Exception("Failed to download recent matters. Web Api Response Failed.")));
                                    }
                                } else {
                                    ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), new Exception("Failed to download recent matters. Web Api Response Failed."));
                                    Log.e(TAG, "syncMatters fails: " + errorMessage.getSummary());
                                    notifySyncError(errorMessage);
                                }
                            },
                            error -> {
                                // Network errors end the chain here; no retry happens beyond what
                                // the retry policy already did inside the queue.
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                                Log.d(TAG, errorMessage.getSummary());
                                notifySyncError(errorMessage);
                            });
                    // Each request gets a fresh retry policy object, since the queue tracks
                    // attempts per request.
                    webApiSyncRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(SyncMatterService.this).addToRequestQueue(webApiSyncRequest, TAG);
                }

                // Always returns 0, so this runnable ranks equal to any other it is compared with.
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            syncMattersRequest.start();
        } catch (IOException e) {
            e.printStackTrace();
            notifySyncError(ErrorParser.parse(getApplicationContext(), e));

        }
    }

    /**
     * Second step of the chain, fed with the matters parsed in syncMatters; it runs the same
     * request, check and thread pattern as that method, but expects a JSON array back.
     */
    public void batchCallToGetMatterRelatedInfo(final ArrayList<Matter> matters) {
        Log.wtf(TAG, "batchCallToGetMatterRelatedInfo");
        try {
            WebAPIRequest syncMattersRequest = new WebAPIRequest(this, new WebAPIRunnable() {
                @Override
                public void run() {
                    User user = UserInfoManager.getInstance(SyncMatterService.this).getUser();

                    String url = user.getWebAPI2BaseURL() + WebAPIConstants.GET_BATCH_DATA_URL;
                    final String specificFailMsg = getString(R.string.fetch_matters_info_failed);

                    // The request body is built from every matter in the list plus the current
                    // user's DPS username.
                    final JSONObject batchRequestJSONObject = MatterListHelper.getSpitfireJSONObjectForMatterInfoBatchRequest(matters, user.getDpsUsername());

                    Log.d(TAG, "batchCallToGetMatterRelatedInfo url: " + url);
                    Log.d(TAG, "batchCallToGetMatterRelatedInfo request json: " + batchRequestJSONObject.toString());

                    // This constructor overload takes explicit headers, so Content-Type is set
                    // here; the matter query above uses the overload without headers.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");

                    WebApiJsonObjectRequest webApiSyncRequest = new WebApiJsonObjectRequest(Request.Method.POST, headers, url, batchRequestJSONObject,
                            SyncMatterService.this,
                            TAG,
                            object -> {
                                Log.d(TAG, "response: " + object.toString());
                                // Typed as JSONArray because the batch reply is a list of
                                // key/value entries, each processed separately.
                                SpitfireWAResponse<JSONArray> response = new SpitfireWAResponse<>(url, object, getApplicationContext(), specificFailMsg);
                                if (response.isSuccess()) {
                                    JSONArray jsonResult = response.getJson();
                                    if(jsonResult != null) {
                                        Thread saveThread = new Thread(() -> {
                                            Log.d(TAG, object.toString());
                                            // Merging and saving happen on this worker thread, and
                                            // saveMatters then starts yet another thread for the
                                            // write.
                                            processMatterInfoAndSave(jsonResult, matters);

                                        });
                                        saveThread.start();
                                    }
                                    else {
                                        Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + object);
                                        notifySyncError(ErrorParser.parse(getApplicationContext(), new Exception("Failed to download recent matters. Web Api Response Failed.")));
                                    }
                                } else {
                                    ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), new Exception("Failed to download recent matters. Web Api Response Failed."));
                                    Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + errorMessage.getSummary());
                                    notifySyncError(errorMessage);
                                }
                            },
                            error -> {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                                Log.d(TAG, errorMessage.getSummary());
                                notifySyncError(errorMessage);
                            });
                    webApiSyncRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(SyncMatterService.this).addToRequestQueue(webApiSyncRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            syncMattersRequest.start();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Each array element carries a matter reference under the key field and a response object
     * under the value field. The matching Matter is found by a linear scan, so the cost grows with
     * entries times matters. Entries with no matching reference, a failed inner response or a
     * JSONException are skipped one by one, and the remaining entries still apply.
     */
    private void processMatterInfoAndSave(JSONArray batchResponseInfo, ArrayList<Matter> matters) {
        for(int i = 0; i < batchResponseInfo.length(); i++) {
            try {
                JSONObject batchMatterInfoObject = batchResponseInfo.getJSONObject(i);
                String matterReferenceNo = batchMatterInfoObject.getString(WebAPIConstants.GET_BATCH_DATA_KEY);
                JSONObject matterInfoJSONObject = batchMatterInfoObject.getJSONObject(WebAPIConstants.GET_BATCH_DATA_VALUE);

                Matter matter = null;
                for(Matter m : matters) {
                    if(matterReferenceNo.equals(m.getMatterReferenceNo())) {
                        matter = m;
                        break;
                    }
                }
                if(matter != null) {
                    final String specificFailMsg = getString(R.string.fetch_matters_info_failed);
                    // Each entry's value is itself a full web API response, so it gets the same
                    // success check as a top-level reply.
                    SpitfireWAResponse<JSONObject> response = new SpitfireWAResponse<>("BatchResponseDataProcessing", matterInfoJSONObject, getApplicationContext(), specificFailMsg);
                    if (response.isSuccess()) {
                        // Skips payloads that are absent or that serialise to the literal text
                        // null.
                        if (response.getJson() != null && !response.getJson().toString().equals("null")) {
                            JSONObject jsonResult = response.getJson();
                            if (jsonResult != null) {
                                // The chain is exclusive: each entry sets at most one kind of
                                // field, chosen by the first matching key in this order. So a
                                // matter gets its time-recording flag, rate type, rate category
                                // and crime class from separate entries.
                                if (jsonResult.has(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                    if (jsonResult.get(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED) != null && !jsonResult.isNull(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                        matter.setTimeRecordingEnabled(jsonResult.getBoolean(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED));
                                    }
                                } else if (jsonResult.has(WebAPIConstants.GET_BATCH_DATA_RATE_CODE)) {
                                    if (jsonResult.get(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE) != null && !jsonResult.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE)) {
                                        matter.setRateType(jsonResult.getString(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE));
                                    }
                                } else if (jsonResult.has(WebAPIConstants.GET_BATCH_DATA_RATE)) {
                                    if (jsonResult.get(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID) != null && !jsonResult.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID)) {
                                        // The integer id is turned into a string with + "", so a
                                        // value of 12 is stored as "12".
                                        matter.setMatterRateCatId(jsonResult.getInt(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID) + "");
                                    }
                                    // The whole rate object is persisted even when the category id
                                    // is missing or null.
                                    persistRateInfo(matter.getMatterReferenceNo(), jsonResult.toString());
                                } else if (jsonResult.has(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS)) {
                                    if (jsonResult.get(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS) != null && !jsonResult.isNull(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS)) {
                                        matter.setCrimeClassStatus(jsonResult.getString(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS));
                                    }
                                }
                            }

                        }
                    } else {
                        // A failed entry is only logged; it does not stop the sync or trigger
                        // notifySyncError.
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), new Exception("BatchResponseDataProcessing Failed."));
                        Log.e(TAG, "BatchResponseDataProcessing fails: " + errorMessage.getSummary());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the loop whatever happened to the entries, so matters are saved even when no
        // entry was merged.
        saveMatters(matters);
    }

    /**
     * The save runs on its own thread. Success stops the service through
     * notifySyncCompleted. A save failure is logged and stops it through notifySyncError.
     */
    private void saveMatters(ArrayList<Matter> matters) {
        // The success callback is a method reference, so a completed save leads straight to the
        // event post and stopSelf.
        MatterSearchSaveMattersOperation op = new MatterSearchSaveMattersOperation(
                matters,
                getApplicationContext(),
                true,
                this::notifySyncCompleted,
                e -> {
                    Log.e(TAG, "saveMatters fails: " + e.getMessage());
                    notifySyncError(ErrorParser.parse(getApplicationContext(), new Exception("Failed to save matters.")));
                }
        );
        Thread thread = new Thread(op);
        thread.start();

    }

    /**
     * Stores the raw rate JSON in a private preferences file keyed by matter reference, so a later
     * entry for the same matter overwrites an earlier one; apply writes to disk asynchronously.
     */
    private void persistRateInfo(String key, String json) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The event is posted before stopSelf, so subscribers are told of success whether or not they
     * handle it before the service is destroyed.
     */
    private void notifySyncCompleted() {
        Log.d(TAG , "SYNC COMPLETE");
        EventBus.getDefault().post(new MatterSyncSuccessEvent());
        stopSelf();
    }

    /**
     * Failure only logs and stops the service; no event is posted, so subscribers waiting for
     * MatterSyncSuccessEvent hear nothing on error.
     */
    private void notifySyncError(ErrorParser.ErrorMessage error) {
        Log.d(TAG , "SYNC ERROR: " + error);
        stopSelf();
    }

    /**
     * Carries no data, and its package-private constructor means only code in this package can
     * create one; subscribers use it only as a signal that the saved matters are ready.
     */
    public static class MatterSyncSuccessEvent {
        MatterSyncSuccessEvent() {}
    }
}
