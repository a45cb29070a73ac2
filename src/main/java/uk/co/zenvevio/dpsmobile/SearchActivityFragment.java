/*
 * Shared matter-search behaviour for subclass fragments. It reads the selected client ref, matter
 * ref and search mode from the host intent and adds a SearchView to the options menu. Submitted
 * text goes to search and every text change goes to restartLoader; both are empty hooks for
 * subclasses. Once a matter is picked, shouldTimeRecordOnMatter checks whether it can be time
 * recorded. fetchRates asks the web API for the matter's rate info, stores the JSON in a
 * preferences file keyed by matter reference, then returns the client and matter refs as RESULT_OK
 * and finishes the activity. One lazily created ProgressDialog is shared across fetches and
 * dismissed on pause.
 */
package uk.co.zenvevio.dpsmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.io.IOException;

import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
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

/**
 * Base fragment with shared search and matter rate functionality.
 */
public class SearchActivityFragment extends androidx.fragment.app.Fragment implements SearchView.OnQueryTextListener{

    private final String TAG = SearchActivityFragment.class.getSimpleName();

    /**
     * Taken from the starting intent in onCreate; each is null when its extra is absent.
     */
    public String mSelectedMatterRef;
    public String mSelectedClientRef;
    public String mSearchMode;
    /**
     * Null rather than an empty string when the box is cleared, so a null check is enough to test
     * for no filter.
     */
    public String mCurFilter;
    public boolean mOnlineSearch = false ;
    /**
     * Created on the first fetchRates call and reused after that; onPause dismisses it when the
     * screen is paused.
     */
    public ProgressDialog progressDialog; // for rateinfo in timerecord


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create menu
        setHasOptionsMenu(true);

        // Reads the activity intent, so these extras must be set on the intent that starts the
        // host activity.
        this.mSelectedClientRef = requireActivity().getIntent().getStringExtra(Constants.CLIENT_REF);
        this.mSelectedMatterRef = getActivity().getIntent().getStringExtra(Constants.MATTER_REF);
        this.mSearchMode = getActivity().getIntent().getStringExtra(Constants.MATTER_SEARCH_MODE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        // The menu must already hold an item with id search whose action view is an androidx
        // SearchView, or this line fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the view to the activity's searchable configuration, so a submitted query can also
        // start the platform search flow.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

    }

    @Override
    public void onPause(){
        super.onPause();
        // The dialog exists only once fetchRates has run, hence the null check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // Called when the search query is submitted.
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The filter is set before search runs, so the subclass hook sees the new value. Returning
        // false lets the SearchView also perform its default submit action.
        mCurFilter = !TextUtils.isEmpty(query) ? query : null;
        search(query);
        return false;
    }

    // Called when the action bar search text has changed.
    // Update the search filter, and restart the loader to do a new query with this filter.
    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke restarts the loader, and clearing the box turns "" into null. Returning
        // false lets the SearchView show any suggestions.
        mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
        restartLoader();
        return false;
    }

    /**
     * Receives the raw query, which may be empty even though mCurFilter is then null.
     */
    public void search(String query) {
        // Implemented by subclasses
    }

    /**
     * Called on each text change after mCurFilter has been updated; it does nothing unless
     * overridden.
     */
    public void restartLoader() {
        // Implemented by subclasses
    }


    /**
    * Checks if the matter is time recordable and the user is configured with full and correct details to time record on the matter at its rate type
    */
    public boolean shouldTimeRecordOnMatter(Matter matter) {
        // Starts true and is cleared by only two cases: the matter is not time recordable, or its
        // rate type is c in any case and the user has no grade. Example: an enabled matter with
        // rate type null gives true; an enabled matter with "C" and a null grade gives false.
        boolean timeRecorderReady = true;
        if (matter.isTimeRecordingEnabled()) {

            // We need to check the user is loaded with sufficient details to be able to
            // time record on the matter at its current rate type. If not raise an error
            // and return.
            if (matter.getRateType() != null && matter.getRateType().equalsIgnoreCase("c") ){
                // The rate type is set to grade only, so ensure the user has a current grade
                if (UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser().getDpsUserGrade() == null) {
                    timeRecorderReady = false;

                    // The popup is posted with runOnUiThread, so it may appear after false has
                    // already been returned. If the fragment is detached, no popup is shown but
                    // false is still returned.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // display error
                            String errDetail = getString(R.string.missing_user_grade);
                            ErrorHandler.showErrorPopupFromActivity(getActivity(), "shouldTimeRecordOnMatter", getString(R.string.missing_user_grade), errDetail);
                        });
                    }
                }
            }
        } else {
            timeRecorderReady = false;
            // Matter is not time recordable.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // display error
                    String errDetail = getString(R.string.can_not_time_record);
                    // The same string is used for both heading and detail.
                    String errHeading = getString(R.string.can_not_time_record);
                    ErrorHandler.showErrorPopupFromActivity(getActivity(), "shouldTimeRecordOnMatter", errHeading, errDetail);
                });
            }
        }
        return timeRecorderReady;
    }

    /**
     * Uses the same keys that onCreate reads, sets RESULT_OK and finishes the host activity.
     */
    public void returnResults(String clientRef, String matterRef) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.CLIENT_REF, clientRef);
        resultIntent.putExtra(Constants.MATTER_REF, matterRef);
        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();

    }

    /**
     * When the web API is reachable, shows the progress dialog and queues a GET for the matter's
     * time info, with the matter reference and the user's DPS username both URL-encoded. A valid
     * reply is stored and the matter is returned. When the API is unreachable, the matter is
     * returned straight away without any rate info.
     */
    public void fetchRates(Matter matter) {

        if(Reachability.isReachable(requireContext())) {
            // Created once and reused, so later calls only update its message and show it again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                // Cannot be cancelled by the user, so the screen stays blocked until one of the
                // outcomes below dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.fetching_rates));

            progressDialog.show();

            // Send Request to web API to get matter specific time information
            final User user = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser();

            // Form the Web API request URL
            final String url = user.getWebAPIBaseURL()
                    + WebAPIConstants.GET_TIME_INFO_URL + "?"
                    + WebAPIConstants.GET_TIME_INFO_MATTER_REF + "=" + StringUtil.encode(matter.getMatterReferenceNo())
                    + "&"
                    + WebAPIConstants.GET_TIME_INFO_FEE_EARNER + "=" + StringUtil.encode(user.getDpsUsername());

            final String actionFailureMessage = getString(R.string.fetching_rate_failed); // used as headline in case of errors

            try {
                // send async request
                new WebAPIRequest(getActivity().getApplicationContext(), new WebAPIRunnable() {
                    @Override
                    public int compareTo(Object another) {
                        // Every runnable of this kind compares equal, so this one claims no
                        // ordering relative to others.
                        return 0;
                    }

                    @Override
                    public void run() {
                        WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest
                                (Request.Method.GET, url, null, requireActivity().getApplicationContext(), TAG,
                                        response -> {
                                            // When the fragment is detached, the response is only
                                            // logged.
                                            if(getActivity() != null) {
                                                try {
                                                    Log.d(TAG, "response: " + response.toString());

                                                    SpitfireWAResponse<JSONObject> webAPIResponse = new SpitfireWAResponse(url, response, getContext(), actionFailureMessage);
                                                    // Three outcomes follow: a success with the
                                                    // default-rate field is stored and returned; a
                                                    // success without it shows the raw response; and a
                                                    // failure only closes the dialog.
                                                    if (webAPIResponse.isSuccess()) {
                                                        JSONObject jsonMatterInfo = (JSONObject) webAPIResponse.getJson();
                                                        // Validate that we have all the expected fields.
                                                        if (jsonMatterInfo != null && jsonMatterInfo.has(WebAPIConstants.GET_TIME_INFO_DEFAULT_RATE)) {
                                                            // Got the matter time info.
                                                            progressDialog.dismiss();

                                                            // Stored before returnResults, because returnResults
                                                            // finishes the activity. The JSON is saved as one
                                                            // string under the matter reference.
                                                            persistRateInfo(matter, jsonMatterInfo.toString());
                                                            returnResults(matter.getClientRef(), matter.getMatterReferenceNo());
                                                        }
                                                        else{
                                                            // A success reply without the default-rate field
                                                            // counts as invalid; the activity stays open so
                                                            // another matter can be chosen.
                                                            if (progressDialog != null) {
                                                                progressDialog.dismiss();
                                                            }
                                                            // Display an error.
                                                            ErrorHandler.showErrorPopupFromActivity(getActivity(), url,
                                                                    getString(R.string.response_not_valid) + " - " + getString(R.string.fetching_rates),
                                                                    response.toString());
                                                        }
                                                    } else {
                                                        if (progressDialog != null) {
                                                            progressDialog.dismiss();
                                                        }
                                                        // webAPIResponse !Success so do nothing because ErrorHandler within
                                                        // the SpitfireWAResponse gives the user the required info.
                                                    }


                                                } catch (Exception ex) {
                                                    // Covers any exception while handling the reply,
                                                    // including from persistRateInfo or returnResults.
                                                    // It is shown with the EXCEPTION prefix after the
                                                    // fetching_rates heading.
                                                    Log.d(TAG, ex.getMessage());
                                                    ErrorHandler.showErrorPopupFromActivity(getActivity(), url,
                                                            getString(R.string.webapi_access_failed) + " - " + getString(R.string.fetching_rates),
                                                            ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + ex.toString());
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }

                                                }
                                            } else {
                                                Log.d(TAG, "Activity is NULL");
                                            }
                                        },error -> {
                                            if(getActivity() != null) {
                                                // We have web API errors - log
                                                // the error and parse it.
                                                ErrorParser.ErrorMessage errorMsg = ErrorParser.parse(requireContext(), error);
                                                Log.d(TAG, errorMsg.getSummary());
                                                progressDialog.dismiss();

                                                // Timeouts and lost connections only close the
                                                // dialog and log the summary; other errors also show
                                                // the popup.
                                                if (!((error instanceof TimeoutError) || (error instanceof NoConnectionError))) {
                                                    // Error - fallback on showing error popup
                                                    ErrorHandler.showErrorPopupFromActivity(getActivity(), url, actionFailureMessage, errorMsg);
                                                }
                                            }
                                        });

                        jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                        // add new request to queue
                        RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                    }
                }).start();
            } catch (IOException e) {
                // Reached when creating or starting the WebAPIRequest throws. The dialog is closed
                // and the exception text is shown.
                Log.d(TAG, e.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ErrorHandler.showErrorPopupFromActivity(getActivity(), url,
                        getString(R.string.webapi_access_failed) + " - " + getString(R.string.fetching_rates),
                        ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
            }
        }
        else { // web api is not reachable
            // skip fetching rates and fallback to default rates on matters
            returnResults(matter.getClientRef(), matter.getMatterReferenceNo());
        }
    }

    /**
     * Writes into the private rates preference file and replaces any earlier entry for the same
     * matter reference. apply updates the in-memory preferences at once and writes to disk in the
     * background, so readers in the same process see the value right away.
     */
    private void persistRateInfo(Matter matter, String jsonMatterInfo) {

        // Persist json rates info in shared preference
        SharedPreferences ratesPref = requireContext().getSharedPreferences(getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ratesPref.edit();
        editor.putString(matter.getMatterReferenceNo(), jsonMatterInfo);
        editor.apply();
    }
}
