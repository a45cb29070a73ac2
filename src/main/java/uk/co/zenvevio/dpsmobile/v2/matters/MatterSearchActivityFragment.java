/*
 * Lists legal matters, either from the local content provider or from a paged server search
 * followed by one batch request for extra per-matter details. A search starts in searchMatters,
 * which resets the shared list and offset. searchMattersOnUI then fetches pages one after another,
 * appending each to matterArrayList and redrawing, until an empty page arrives. The collected list
 * then goes to batchCallToGetMatterRelatedInfo, whose answer processMatterInfo writes back into
 * the same Matter objects before a final redraw. The isSearch flag decides whether resuming the
 * screen or a sync event may replace what is shown, and endSearchMatters clears it.
 */
package uk.co.zenvevio.dpsmobile.v2.matters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.MatterSearchSaveMattersOperation;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.data.tables.MatterContract;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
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
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.MatterListHelper;
import uk.co.zenvevio.dpsmobile.views.AlertView;

/**
 * Must be hosted by MatterListActivity, because displayMatters casts the activity to reach its
 * footer view and any other host would throw ClassCastException.
 */
public class MatterSearchActivityFragment extends Fragment {
    private final static String TAG = MatterSearchActivityFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private MatterListAdapter recyclerAdapter;
    /**
     * Source list for the adapter; a database load or a new search replaces it, and during a
     * search it grows one page at a time.
     */
    ArrayList<Matter> matterArrayList;
    /**
     * True from the start of a search until endSearchMatters runs; while set, onResume does not
     * reload from the database and sync events trigger a redraw of the search results.
     */
    public boolean isSearch = false;
    /**
     * Created by the first search and reused after that; it is null until a search has run, which
     * the null check in onPause allows for.
     */
    public ProgressDialog progressDialog;
    /**
     * Row offset of the next page to request; each search sets it to zero and every non-empty page
     * advances it by the page size, so offsets run 0, size, 2 × size and so on.
     */
    int currentMatterSearchPaging = 0;

    public MatterSearchActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_matter_search, container, false);
        // Kept for displayMatters, which sets the layout manager and adapter on it each time it
        // redraws.
        recyclerView = view.findViewById(R.id.list_view_matters);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so sync events only reach the fragment
        // while it is in the foreground.
        EventBus.getDefault().register(this);

        AlertView.setKeyActivity(requireActivity());

        // only do this if this is not called as a result of a search action
        if (!isSearch) {
            // Without this check, a return to the screen in the middle of a search would swap the
            // search results for the full database contents.
            loadFromDBAndDisplayMatters();
        }
    }

    /**
     * Public entry point that replaces whatever is shown with every matter stored locally.
     */
    public void loadFromDBAndDisplayMatters() {
        matterArrayList = loadMattersFromDB();
        displayMatters();
    }

    private void displayMatters() {
        // A new adapter is built on every call rather than notifying the existing one, so each
        // redraw reflects the current contents of matterArrayList.
        recyclerAdapter = new MatterListAdapter(matterArrayList, requireContext(), this);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        // An empty list shows the host activity's footer in place of rows, and any rows hide it
        // again.
        if (matterArrayList.isEmpty()) {
            ((MatterListActivity) requireActivity()).matterListFooter.setVisibility(View.VISIBLE);
        } else {
            ((MatterListActivity) requireActivity()).matterListFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every row the content provider returns, with no selection or sort order, and maps each
     * row to a Matter; a null or empty cursor yields an empty list rather than null.
     */
    private ArrayList<Matter> loadMattersFromDB() {
        ArrayList<Matter> matterArrayList = new ArrayList<>();

        Cursor cursor = requireActivity().getContentResolver().query(
                MatterContract.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            // Column positions are looked up once before the loop because they are the same for
            // every row.
            int columnIndexOfMatterReferenceNo = cursor.getColumnIndex("_id");
            int columnIndexOfClientName = cursor.getColumnIndex("ClientName");
            int columnIndexOfAppCode = cursor.getColumnIndex("AppCode");
            int columnIndexOfMatterDetails = cursor.getColumnIndex("matter_details");
            int columnIndexOfAppId = cursor.getColumnIndex("AppID");
            int columnIndexOfBranchId = cursor.getColumnIndex("BranchID");
            int columnIndexOfFileId = cursor.getColumnIndex("FileID");
            int columnIndexOfIsTimeRecordingEnabled = cursor.getColumnIndex("is_time_recoding_enabled");
            int columnIndexOfRateType = cursor.getColumnIndex("rate_type");
            int columnIndexOfEBilling = cursor.getColumnIndex("EBilling");
            int columnIndexOfFeeEarner = cursor.getColumnIndex("fee_earner");
            int columnIndexOfLegalAid = cursor.getColumnIndex("is_legal_aid");
            int columnIndexOfCrimeClassStatus = cursor.getColumnIndex("status");
            int columnIndexOfUfnValue = cursor.getColumnIndex("UFNValue");

            // Rows are visited by position from 0 up to count minus 1, so the list keeps the
            // provider's row order.
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);

                String matterReferenceNo = cursor.getString(columnIndexOfMatterReferenceNo);
                String clientName = cursor.getString(columnIndexOfClientName);
                String appCode = cursor.getString(columnIndexOfAppCode);
                String matterDetails = cursor.getString(columnIndexOfMatterDetails);
                int appId = cursor.getInt(columnIndexOfAppId);
                int branchId = cursor.getInt(columnIndexOfBranchId);
                int fileId = cursor.getInt(columnIndexOfFileId);
                int isTimeRecordingEnabled = cursor.getInt(columnIndexOfIsTimeRecordingEnabled);
                String feeEarner = cursor.getString(columnIndexOfFeeEarner);
                String rateType = cursor.getString(columnIndexOfRateType);
                String eBilling = cursor.getString(columnIndexOfEBilling);
                int isLegalAid = cursor.getInt(columnIndexOfLegalAid);
                String crimeClassStatus = cursor.getString(columnIndexOfCrimeClassStatus);
                String ufnValue = cursor.getString(columnIndexOfUfnValue);

                // add the matter to the matterlist array
                Matter matter = new Matter();
                matter.setMatterReferenceNo(matterReferenceNo);
                matter.setClientName(clientName);
                matter.setAppCode(appCode);
                matter.setMatterDetails(matterDetails);
                matter.setAppId(appId);
                matter.setFileId(fileId);
                matter.setBranchId(branchId);
                matter.setFeeEarner(feeEarner);
                // Flags are stored as integers and any nonzero value reads as true, so 0 gives
                // false and 1 gives true; the legal aid flag below follows the same rule.
                matter.setTimeRecordingEnabled(isTimeRecordingEnabled != 0);
                matter.setRateType(rateType);
                matter.seteBilling(eBilling);
                matter.setLegalAid(isLegalAid != 0);
                matter.setCrimeClassStatus(crimeClassStatus);
                matter.setUfnValue(ufnValue);

                matterArrayList.add(matter);
            }
        } else {
            Log.d(TAG, "Nothing in the SQLite DB");
        }
        // Closed on both the filled and the empty path; the null check covers a provider that
        // returns no cursor.
        if (cursor != null) cursor.close();

        return matterArrayList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; the dialog is dismissed here so it does not
        // stay up over a screen that is no longer visible.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onMatterSyncSuccessEvent(SyncMatterService.MatterSyncSuccessEvent matterSyncSuccessEvent) {
        requireActivity().runOnUiThread(() -> {
            // only refresh if the sync was completed due to a search action
            if (isSearch) {
                displayMatters();
            }
        });
    }

    /**
     * Starts a fresh search. isSearch is set first so onResume and sync events leave the results
     * alone, and the offset and list are cleared so nothing from an earlier search or database
     * load remains. A non-cancelable dialog is shown on the UI thread before the first page is
     * requested.
     */
    public void searchMatters(String searchText) {
        isSearch = true;
        currentMatterSearchPaging = 0;
        matterArrayList = new ArrayList<>();
        requireActivity().runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.setMessage(getString(R.string.searching_matters));
            progressDialog.show();

            // Runs only after show(), so the dialog is already on screen before any response can
            // dismiss it.
            searchMattersOnUI(searchText);
        });
    }

    /**
     * Requests one page at the current offset. Each non-empty response queues another call to this
     * method, so pages are fetched strictly one after another and never in parallel. The dialog
     * stays up until an empty page, an unsuccessful response, a parse failure or a network error
     * ends the chain.
     */
    public void searchMattersOnUI(String searchText) {
        Log.wtf(TAG, "searchMatters");
        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(requireContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    // Nothing is asked once the screen has been left.
                    if (getActivity() == null) return;

                    // The endpoint and request body are built when the runnable runs, so the body
                    // uses currentMatterSearchPaging as it stands at that moment, not when this
                    // method was called.
                    String endpoint = UserInfoManager.getInstance(getContext()).getUser().getWebAPI2BaseURL() + WebAPIConstants.GET_MATTERS_URL;

                    String failMsg = requireContext().getString(R.string.fetch_matters_failed);

                    // Asks for the "AllMatters" set filtered by searchText: one page of
                    // GET_MATTERS_SEARCH_PAGING_SIZE rows starting at currentMatterSearchPaging.
                    JSONObject json = MatterListHelper.getSpitfireJSONObjectForMatterRequest(true, true, "AllMatters", searchText, currentMatterSearchPaging, WebAPIConstants.GET_MATTERS_SEARCH_PAGING_SIZE);

                    Log.d(TAG, "recent matters url " + endpoint);

                    // Request a Json response from the provided URL
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST,
                            endpoint, json, requireContext(), TAG, response -> {
                        // A page that lands after the screen was left ends the search.
                        final FragmentActivity activity = getActivity();
                        if (activity == null) return;

                        Log.d(TAG, "response: " + response.toString());
                        SpitfireWAResponse<JSONObject> mattersJson = new SpitfireWAResponse<>(endpoint, response,
                                requireContext().getApplicationContext(), failMsg);

                        if (mattersJson.isSuccess()) {
                            JSONObject json1 = mattersJson.getJson();
                            if (json1 != null) {
                                // The page is parsed into Matter objects off the UI thread; only
                                // the append and the redraw go back to it.
                                new Thread(() -> {
                                    Log.d(TAG, response.toString());
                                    try {

                                        JSONArray matterJsonArray = (JSONArray) json1.get(WebAPIConstants.DATA);

                                        // An empty page means every result has been fetched.
                                        if (matterJsonArray.length() > 0) {
                                            ArrayList<Matter> pagedMatterArrayList = MatterSearchSaveMattersOperation.MatterJsonArrayToArrayList(matterJsonArray);
                                            // The page is added on the UI thread, where the adapter
                                            // reads the shared list. Redraw after every page so
                                            // results show up while later pages are still loading.
                                            // displayMatters builds a new adapter from the shared
                                            // list each time it runs.
                                            activity.runOnUiThread(() -> {
                                                if (getActivity() == null) return;
                                                matterArrayList.addAll(pagedMatterArrayList);
                                                displayMatters();
                                            });
                                            // Advanced on this thread before the next fetch is
                                            // posted, so that fetch reads the new offset. If the
                                            // page size were 25, the second request would start at
                                            // 25 and the third at 50.
                                            currentMatterSearchPaging += WebAPIConstants.GET_MATTERS_SEARCH_PAGING_SIZE;
                                            // call searchMattersOnUI again to fetch the next page
                                            activity.runOnUiThread(() -> {
                                                if (getActivity() != null) searchMattersOnUI(searchText);
                                            });
                                        } else {
                                            // End of results: the dialog closes and every matter
                                            // collected across all pages is sent to the batch
                                            // request for extra details.
                                            progressDialog.dismiss();
                                            batchCallToGetMatterRelatedInfo(matterArrayList);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }

                                }).start();
                            } else {
                                // A successful response without a JSON body also ends the search,
                                // again without the batch request.
                                Log.e(TAG, "syncMatters fails: " + response);
                                progressDialog.dismiss();
                            }
                        } else {
                            // The fixed message is only used to get a summary for the log; the
                            // search stops here with whatever pages are already shown.
                            String recoveryMessage = "Failed to download recent matters. Web Api Response Failed.";
                            ErrorParser.ErrorMessage msg = ErrorParser.parse(requireContext().getApplicationContext(), new Exception(recoveryMessage));
                            Log.e(TAG, "syncMatters fails: " + msg.getSummary());
                            progressDialog.dismiss();
                        }
                    }, error -> {
                        // A network or server error ends the search the same way, after its parsed
                        // summary is logged.
                        if (getActivity() == null) return;
                        ErrorParser.ErrorMessage msg = ErrorParser.parse(requireContext().getApplicationContext(), error);
                        Log.d(TAG, msg.getSummary());
                        progressDialog.dismiss();
                    });
                    // Gives this request the app's own retry policy instead of Volley's default.
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // Add the request to the RequestQueue.
                    RequestQueueManager.getInstance(getContext()).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            // The Volley request is only built and queued inside run, when WebAPIRequest executes
            // the runnable.
            webAPIRequest.start();
        } catch (IOException e) {
            // If the request cannot be created or started, only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Sends one request covering every matter in the list, together with the signed-in user's DPS
     * username. A successful array answer is handed to processMatterInfo on a background thread.
     * In the search path the list passed in is the shared matterArrayList, so the updates made
     * there appear on the final redraw.
     */
    public void batchCallToGetMatterRelatedInfo(ArrayList<Matter> matterArrayList) {
        Log.wtf(TAG, "batchCallToGetMatterRelatedInfo");
        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(requireContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    User user = UserInfoManager.getInstance(getContext()).getUser();

                    String endpoint = user.getWebAPI2BaseURL() + WebAPIConstants.GET_BATCH_DATA_URL;

                    String failMsg = requireContext().getString(R.string.fetch_matters_info_failed);

                    JSONObject json = MatterListHelper.getSpitfireJSONObjectForMatterInfoBatchRequest(matterArrayList, user.getDpsUsername());

                    Log.d(TAG, "batchCallToGetMatterRelatedInfo request json: " + json.toString());

                    // Request a Json response from the provided URL
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST,
                            endpoint, json, requireContext(), TAG, response -> {
                        if (getActivity() == null) return;

                        Log.d(TAG, "response: " + response.toString());
                        SpitfireWAResponse<JSONArray> mattersJson = new SpitfireWAResponse<>(endpoint, response,
                                requireContext().getApplicationContext(), failMsg);

                        if (mattersJson.isSuccess()) {
                            JSONArray json1 = mattersJson.getJson();
                            if (json1 != null) {
                                new Thread(() -> {
                                    Log.d(TAG, response.toString());
                                    // processMatterInfo dismisses the dialog and posts the final
                                    // redraw itself, so this path does no UI work.
                                    processMatterInfo(json1, matterArrayList);
                                }).start();
                            } else {
                                // A successful response without an array is only logged, and the
                                // matters keep the fields they got from the search pages.
                                Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + response);
                            }
                        } else {
                            String recoveryMessage = "Failed to download recent matters. Web Api Response Failed.";
                            ErrorParser.ErrorMessage msg = ErrorParser.parse(requireContext().getApplicationContext(), new Exception(recoveryMessage));
                            Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + msg.getSummary());
                            progressDialog.dismiss();
                        }
                    }, error -> {
                        if (getActivity() == null) return;
                        ErrorParser.ErrorMessage msg = ErrorParser.parse(requireContext().getApplicationContext(), error);
                        Log.d(TAG, msg.getSummary());
                        progressDialog.dismiss();
                    });
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // Add the request to the RequestQueue.
                    RequestQueueManager.getInstance(getContext()).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array element pairs a matter reference, under GET_BATCH_DATA_KEY, with a response
     * object, under GET_BATCH_DATA_VALUE. That data is applied to the first matter in the list
     * with the same reference. An element with no matching matter, an unsuccessful response or a
     * JSONException is skipped, and the loop carries on with the next element.
     */
    private void processMatterInfo(JSONArray json1, ArrayList<Matter> matterArrayList) {
        for (int i = 0; i < json1.length(); i++) {
            try {
                JSONObject batchResponse;
                JSONObject dataJson;

                batchResponse = json1.getJSONObject(i);
                String mRef = batchResponse.getString(WebAPIConstants.GET_BATCH_DATA_KEY);
                dataJson = batchResponse.getJSONObject(WebAPIConstants.GET_BATCH_DATA_VALUE);

                // find the matter from the array list
                Matter currentMatter = null;
                // Linear scan for each element; when references repeat, only the first matching
                // matter in the list is updated.
                for (Matter matter : matterArrayList) {
                    if (mRef.equals(matter.getMatterReferenceNo())) {
                        currentMatter = matter;
                        break;
                    }
                }

                if (currentMatter != null) {
                    String failMsg = requireContext().getString(R.string.fetch_matters_info_failed);

                    // Each element's value is unwrapped with the same success check used for whole
                    // responses, so a failed entry for one matter leaves the others untouched.
                    SpitfireWAResponse<JSONObject> mattersInfoJson = new SpitfireWAResponse<>("BatchResponseDataProcessing", dataJson,
                            requireContext().getApplicationContext(), failMsg);

                    if (mattersInfoJson.isSuccess()) {
                        JSONObject json2 = mattersInfoJson.getJson();
                        if (json2 != null) {
                            // Only the first branch whose key is present runs. A single element
                            // therefore sets at most one kind of field, checked in this order:
                            // time recording, rate type, rate category with saved rate data, then
                            // crime class status. A key that is present but holds JSON null leaves
                            // the matter's existing value unchanged.
                            if (json2.has(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                Object isTimeRecordingEnabled = json2.get(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED);
                                if (!json2.isNull(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                    boolean isTimeRecordingEnabledBool = json2.getBoolean(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED);
                                    currentMatter.setTimeRecordingEnabled(isTimeRecordingEnabledBool);
                                }
                            } else if (json2.has(WebAPIConstants.GET_BATCH_DATA_RATE_CODE)) {
                                // JSONObject.get throws JSONException when the rate type key is
                                // missing, and the outer catch then skips this element.
                                Object rateType = json2.get(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE);
                                if (!json2.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE)) {
                                    String rateTypeString = json2.getString(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE);
                                    currentMatter.setRateType(rateTypeString);
                                }
                            } else if (json2.has(WebAPIConstants.GET_BATCH_DATA_RATE)) {
                                Object rateCatId = json2.get(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID);
                                if (!json2.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID)) {
                                    int rateCatIdInt = json2.getInt(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID);
                                    // Stored as text, so a category id of 3 becomes "3".
                                    currentMatter.setMatterRateCatId(rateCatIdInt + "");
                                }
                                // The whole response object is saved, whether or not the category
                                // id was null.
                                persistRateInfo(currentMatter.getMatterReferenceNo(), json2.toString());
                            } else if (json2.has(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS)) {
                                Object crimeClassStatus = json2.get(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS);
                                if (!json2.isNull(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS)) {
                                    String crimeClassStatusString = json2.getString(WebAPIConstants.GET_BATCH_DATA_CRIME_CLASS_STATUS);
                                    currentMatter.setCrimeClassStatus(crimeClassStatusString);
                                }
                            }
                        }
                    } else {
                        String recoveryMessage = "BatchResponseDataProcessing Failed.";
                        ErrorParser.ErrorMessage msg = ErrorParser.parse(requireContext().getApplicationContext(), new Exception(recoveryMessage));
                        Log.e(TAG, "BatchResponseDataProcessing fails: " + msg.getSummary());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on the background thread started in batchCallToGetMatterRelatedInfo. The redraw is
        // posted to the UI thread, and the telemetry count is the size of the matter list, not the
        // number of elements processed.
        progressDialog.dismiss();
        requireActivity().runOnUiThread(this::displayMatters);
        Map<String, String> properties = new HashMap<>();
        properties.put(TelemetryConstants.COUNT, matterArrayList.size() + "");
        AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.MATTER_LIST, TelemetryConstants.SEARCH_END, properties);
    }

    private void persistRateInfo(String matterReferenceNo, String rateInfoJson) {
        // Saves the raw rate JSON in a private preferences file keyed by matter reference, so a
        // later entry for the same matter overwrites the earlier one; apply() writes to disk in
        // the background without waiting.
        SharedPreferences sharedPref = requireContext().getSharedPreferences(requireContext().getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(matterReferenceNo, rateInfoJson);
        editor.apply();
    }

    /**
     * Only clears the flag. The list on screen stays until the next onResume or an explicit
     * loadFromDBAndDisplayMatters call reloads it from the database.
     */
    public void endSearchMatters() {
        isSearch = false;
    }
}
