/*
 * Builds JSON request bodies for paged matter searches and for batched per-matter lookups, and
 * checks whether a single matter can be time-recorded. The two builders only assemble and return
 * JSONObjects, even when a put fails partway. timeRecordOnMatter reads the user's base URL and
 * wraps a Volley GET in a WebAPIRunnable that WebAPIRequest runs. When the response arrives, it
 * either opens AddRecordActivity with the matter's details or shows an error popup, and each popup
 * or activity start is posted to the UI thread. Matterv4.TimeRecordingType decides whether a
 * matter's batch entries include the crime-class lookup.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.AddRecordActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class MatterListHelper {

    private static final String TAG = "MatterListHelper";

    /**
     * Puts filter options in one nested object and paging in another, so skip 20 and take 10 are
     * written as {"skip":20,"take":10} inside dataSourceRequestViewModel.
     */
    public static JSONObject getSpitfireJSONObjectForMatterRequest(boolean isGeneralSearch, boolean isOnlyOpen, String matterFilterType, String searchText, int skip, int take){
        JSONObject obj = new JSONObject();
        JSONObject matterFilterOptionViewModel = new JSONObject();
        JSONObject dataSourceRequestViewModel = new JSONObject();
        try {
            matterFilterOptionViewModel.put("isGeneralSearch", isGeneralSearch);
            matterFilterOptionViewModel.put("isOnlyOpen", isOnlyOpen);
            matterFilterOptionViewModel.put("matterFilterType", matterFilterType);
            // SearchText is added only when non-empty, so an empty search sends no key at all; a
            // null searchText throws NullPointerException here, which the JSONException catch does
            // not handle.
            if (!searchText.equals("")) {
                matterFilterOptionViewModel.put("SearchText", searchText);
            }
            obj.put("matterFilterOptionViewModel", matterFilterOptionViewModel);
            dataSourceRequestViewModel.put("skip", skip);
            dataSourceRequestViewModel.put("take", take);
            obj.put("dataSourceRequestViewModel", dataSourceRequestViewModel);
        } catch (JSONException e) {
            // Only the stack trace is printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Lists, for each matter, the relative endpoint URLs with query strings to fetch, each keyed
     * by the matter reference. Each usable matter gives three pairs (time-recording flag, time
     * rate, time record info), plus a crime-class status pair when it is CrimeTime. For example,
     * one CR legal-aid matter and one private matter give 4 + 3 = 7 pairs. Keys repeat per matter,
     * so the result is a list of pairs rather than a map, and references are joined in without URL
     * encoding.
     */
    public static JSONObject getSpitfireJSONObjectForMatterInfoBatchRequest(ArrayList<Matter> selectedList, String feeEarner){
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            for (Matter matter: selectedList) {
                JSONObject object = new JSONObject();
                // Matters with a null or blank reference add nothing, so a list of only such
                // matters yields an empty keyValuePairViewModels array.
                if (matter.getMatterReferenceNo() == null || matter.getMatterReferenceNo().trim().equals("")) {
                    continue;
                }
                object.put("Key", matter.getMatterReferenceNo());
                object.put("Value", WebAPIConstants.GET_IS_TIME_RECORDING_ENABLED_URL + "?" + WebAPIConstants.GET_IS_TIME_RECORDING_ENABLED_MATTER_REF + "=" + matter.getMatterReferenceNo());
                arr.put(object);

                JSONObject object4 = new JSONObject();
                object4.put("Key", matter.getMatterReferenceNo());
                object4.put("Value", WebAPIConstants.GET_TIME_RATE_BY_MATTER_REF_URL + "?" + WebAPIConstants.GET_TIME_RATE_BY_MATTER_REF_MATTER_REF + "=" + matter.getMatterReferenceNo());
                arr.put(object4);

                JSONObject object7 = new JSONObject();
                object7.put("Key", matter.getMatterReferenceNo());
                // Only this lookup carries the fee earner, as a second query parameter after "&";
                // a null feeEarner is joined in as the text "null".
                object7.put("Value", WebAPIConstants.GET_TIME_RECORD_INFO_URL + "?" + WebAPIConstants.GET_TIME_RECORD_INFO_MATTER_REF + "=" + matter.getMatterReferenceNo() + "&" + WebAPIConstants.GET_TIME_RECORD_INFO_FEE_EARNER + "=" + feeEarner);
                arr.put(object7);

                // TimeRecordingType calls equalsIgnoreCase on the app code, so a matter with a
                // null app code throws NullPointerException, which the JSONException catch does
                // not handle.
                if (Matterv4.TimeRecordingType(matter.getAppCode(), matter.geteBilling(), matter.isLegalAid()) == Matterv4.TimeRecording.CrimeTime) {
                    JSONObject object10 = new JSONObject();
                    object10.put("Key", matter.getMatterReferenceNo());
                    object10.put("Value", WebAPIConstants.GET_CRIME_CLASS_STATUS_URL + "?" + WebAPIConstants.GET_CRIME_CLASS_STATUS_MATTER_REF + "=" + matter.getMatterReferenceNo());
                    arr.put(object10);
                }
            }
            obj.put("keyValuePairViewModels", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns at once; the request is made only when WebAPIRequest runs the runnable, and all
     * outcomes are handled in the Volley callbacks.
     */
    public static void timeRecordOnMatter(final Activity activity, final Matter matter) {
        User user = UserInfoManager.getInstance(activity.getApplicationContext()).getUser();
        // Absolute form of the same time-recording-flag endpoint used in the batch body: base URL,
        // then path, then the matter reference as the query parameter.
        final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_IS_TIME_RECORDING_ENABLED_URL + "?"
                + WebAPIConstants.GET_IS_TIME_RECORDING_ENABLED_MATTER_REF + "=" + matter.getMatterReferenceNo();
        String actionFailureMessage2 = activity.getString(R.string.load_secretary_failed);
        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(activity, new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {
                    // A GET with no body; the success listener handles both a successful and a
                    // failed SpitfireWAResponse, and the second lambda handles network errors.
                    WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.GET, url, null, activity.getApplicationContext(), TAG, jsonObject -> {
                        SpitfireWAResponse response = new SpitfireWAResponse<>(url, jsonObject, activity.getApplicationContext(), actionFailureMessage2);
                        if (response.isSuccess()) {
                            try {
                                JSONObject json = (JSONObject) response.getJson();
                                // Time recording counts as enabled only when the JSON is present,
                                // has the flag key and that flag is true; a missing key falls
                                // through to the "cannot time record" popup.
                                if (json != null && json.has(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED) && json.getBoolean(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                    // A rate type of "c" in either case requires a user grade; the
                                    // user object is the one read when timeRecordOnMatter was
                                    // called, not re-read when the response arrives.
                                    if (matter.getRateType() != null && matter.getRateType().equalsIgnoreCase("c") && user.getDpsUserGrade() == null) {
                                        activity.runOnUiThread(() -> {
                                            ErrorHandler.showErrorPopupFromActivity(activity,"shouldTimeRecordOnMatter", activity.getString(R.string.missing_user_grade), activity.getString(R.string.missing_user_grade));
                                        });
                                    } else {
                                        activity.runOnUiThread(() -> {
                                            // Proceed
                                            Intent intent = new Intent(activity, AddRecordActivity.class);
                                            // The matter details are passed to AddRecordActivity
                                            // as extras under these string keys, so renaming a key
                                            // here changes what the new screen receives.
                                            intent.putExtra("MatterRef", matter.getMatterReferenceNo());
                                            intent.putExtra("ClientName", matter.getClientName());
                                            intent.putExtra("MatterFeeEarner", matter.getFeeEarner());
                                            intent.putExtra("AppCode", matter.getAppCode());
                                            intent.putExtra("EBilling", matter.geteBilling());
                                            intent.putExtra("IsLegalAid", matter.isLegalAid());
                                            activity.startActivity(intent);
                                        });
                                    }
                                } else {
                                    activity.runOnUiThread(() -> ErrorHandler.showErrorPopupFromActivity(activity,"shouldTimeRecordOnMatter", activity.getString(R.string.can_not_time_record), activity.getString(R.string.can_not_time_record)));
                                }
                            } catch (JSONException jsonException) {
                                // A JSON read failure only prints the stack trace; no popup is
                                // shown and no screen opens.
                                jsonException.printStackTrace();
                            }
                        } else {
                            // An unsuccessful response is only logged, with fixed message text;
                            // unlike network errors, it produces no popup.
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity.getApplicationContext(), new Exception("Failed to download recent matters. Web Api Response Failed."));
                            Log.e(TAG, "syncMatters fails: " + errorMessage.getSummary());
                        }
                    }, volleyError -> {
                        // Network errors are logged and shown to the user in a popup.
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity.getApplicationContext(), volleyError);
                        Log.e(TAG, errorMessage.getSummary());
                        activity.runOnUiThread(() -> ErrorHandler.showErrorPopupFromActivity(activity, "shouldTimeRecordOnMatter", errorMessage.getSummary(), errorMessage.getSummary()));
                    });
                    // The retry policy is set before the request is queued, so it is in place for
                    // the first attempt.
                    request.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(request, TAG);
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            // An IOException from building or starting the WebAPIRequest is only printed; nothing
            // is sent and the user sees nothing.
            e.printStackTrace();
        }
    }
}
