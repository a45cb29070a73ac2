/*
 * Base for the KPI chart fragments. It wires up to three selector controls (user, department, time
 * period) to popup lists, keeps the chosen values, and turns them into query parameters for a GET
 * request against the web API. Each selection stores the value, calls a per-kind hook that by
 * default reloads the chart, then refreshes the selector labels. Subclasses supply the URL suffix
 * and receive the JSON array in onChartDataReady. They must call handleCommonControls with the
 * inflated view before any refresh, since the overlay and default selections are set there.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.Department;
import uk.co.zenvevio.dpsmobile.data.models.TimePeriod;
import uk.co.zenvevio.dpsmobile.data.models.User;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.views.DepartmentListPopupWindow;
import uk.co.zenvevio.dpsmobile.views.TimePeriodListPopupWindow;
import uk.co.zenvevio.dpsmobile.views.UserListPopupWindow;

public abstract class BaseGraphFragment extends Fragment {
    private static final String TAG = "BaseGraphFragment";
    /**
     * True from the start of refreshChartData until the response, error or IOException path clears
     * it; onSaveInstanceState reads it to decide whether a running request must be cancelled.
     */
    protected boolean isBusy = false;
    /**
     * Set only when onSaveInstanceState cancels a running request, and cleared by onResume when it
     * reissues that request once. It lives only in this instance and is not written to the bundle.
     */
    private boolean refreshAfterCancel = false;
    private User selectedUser;
    private Department selectedDepartment;
    private TimePeriod selectedTimePeriod;
    /**
     * The overlay shown while a request runs; it stays null until handleCommonControls binds it,
     * and refreshChartData needs it bound.
     */
    private ViewGroup progressModal;
    protected CoordinatorLayout userSelector;
    protected CoordinatorLayout departmentSelector;
    protected CoordinatorLayout timePerodSelector;
    protected TextView userTextView;
    protected TextView departmentTextView;
    protected TextView timeTextView;

    /**
     * Each selector is looked up by id and gets a click listener only if this layout contains it,
     * so a layout may leave out any of the three. Restoring the selections comes last and needs
     * the fragment attached, because it reads the signed-in user through requireActivity.
     */
    protected void handleCommonControls(View view, Bundle savedInstanceState) {
        userSelector = view.findViewById(R.id.user_selector);
        userTextView = view.findViewById(R.id.user_text_view);
        if (userSelector != null)
            userSelector.setOnClickListener(v -> loadUserListPopup(userSelector));
        departmentSelector = view.findViewById(R.id.department_selector);
        departmentTextView = view.findViewById(R.id.department_text_view);
        if (departmentSelector != null)
            departmentSelector.setOnClickListener(v -> loadDepartmentListPopup(departmentSelector));
        timePerodSelector = view.findViewById(R.id.ytd_selector);
        timeTextView = view.findViewById(R.id.time_text_view);
        if (timePerodSelector != null)
            timePerodSelector.setOnClickListener(v -> loadTimePeriod(timePerodSelector));
        progressModal = view.findViewById(R.id.progressBar);
        restoreFromBundle(savedInstanceState);
    }

    protected void loadUserListPopup(View anchor) {
        // The popup is built with the current department, which is null when none is chosen.
        UserListPopupWindow popup = new UserListPopupWindow(getContext(), new UserListPopupWindow.RequestParams(selectedDepartment));
        popup.setOnItemClickListener(this::setSelectedUser);
        popup.showAsDropDown(anchor);
    }

    protected void loadDepartmentListPopup(View anchor) {
        DepartmentListPopupWindow popup = new DepartmentListPopupWindow(getContext());
        popup.setOnItemClickListener(this::setSelectedDepartment);
        popup.showAsDropDown(anchor);
    }

    protected void setSelectedUser(User user) {
        selectedUser = user;
        userChanged(user);
        syncUIData();
    }

    protected void setSelectedDepartment(Department department) {
        selectedDepartment = department;
        // The user is cleared because getUrlParams lets any selected user override the department;
        // without this a department choice would not change the request.
        selectedUser = null;
        departmentChanged(department);
        syncUIData();
    }

    protected void setSelectedTimePeriod(TimePeriod period) {
        selectedTimePeriod = period;
        // The label is set here without a null check; this path is reached from the time-period
        // popup, which is only wired when the time selector was found.
        timeTextView.setText(selectedTimePeriod.name);
        timePeriodChanged(period);
        syncUIData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedUser", selectedUser);
        outState.putParcelable("selectedDepartment", selectedDepartment);
        outState.putParcelable("selectedTimePeriod", selectedTimePeriod);
        outState.putBoolean("isBusy", isBusy);
        // A running request is cancelled under TAG and flagged, so that onResume in this same
        // instance issues it again.
        if (isBusy) {
            RequestQueueManager.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(TAG);
            refreshAfterCancel = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progressModal check means handleCommonControls has run, so refreshChartData has its
        // overlay to show.
        if (refreshAfterCancel && progressModal != null) {
            refreshAfterCancel = false;
            refreshChartData();
        }
    }

    /**
     * Example with no bundle: the time period becomes id -2 named "YTD", the department stays null
     * and the signed-in user is selected, so the first request sends that user and month -2.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedUser = savedInstanceState.getParcelable("selectedUser");
            selectedDepartment = savedInstanceState.getParcelable("selectedDepartment");
            selectedTimePeriod = savedInstanceState.getParcelable("selectedTimePeriod");
        }
        if (selectedTimePeriod == null)
            selectedTimePeriod = new TimePeriod(-2, "YTD");
        // With no saved user or department, the signed-in user is used. The first load therefore
        // filters by user, not by department.
        if (selectedUser == null && selectedDepartment == null)
            selectedUser = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser().getUserSimpleDto();
    }

    /***
     * Syncronise the UI to the selected values
     */
    protected void syncUIData() {
        // Each label is written only when its selector exists. The user and department labels fall
        // back to placeholder strings when nothing is chosen; the time label is left as it was
        // when no period is set.
        if (selectedUser != null && userSelector != null) userTextView.setText(selectedUser.userName);
        else if (userSelector != null) userTextView.setText(R.string.label_user_selector_empty);

        if (selectedDepartment != null && departmentSelector != null)
            departmentTextView.setText(selectedDepartment.name);
        else if (departmentSelector != null)
            departmentTextView.setText(R.string.label_department_selector_empty);

        if (selectedTimePeriod != null && timePerodSelector != null)
            timeTextView.setText(selectedTimePeriod.name);
    }

    /**
     * Example: department 7 chosen, user null and period id -2. "user" is not added because a
     * department is set, "department" becomes "7", and "month" is overwritten with "-2". If both a
     * user and a department are set, only "user" is sent.
     */
    protected HashMap<String, String> getUrlParams() {
        uk.co.zenvevio.dpsmobile.userinfo.User user = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("month", String.valueOf(-2)); //Get all the values for the current year
        if (getSelectedDepartment() == null)
            params.put("user", user.getDpsUsername()); //Default to current user

        //Department vs user selection logic
        if (getSelectedUser() != null)
            params.put("user", getSelectedUser().userName); //User overrides department
        else if (getSelectedDepartment() != null) {
            params.put("department", Integer.toString(getSelectedDepartment().id));
        }
        //Time period selection logic
        if (getSelectedTimePeriod() != null)
            params.put("month", Integer.toString(getSelectedTimePeriod().id));

        return params;
    }

    /**
     * Appended to the web API base URL, just before the "?" and the query string.
     */
    protected abstract String getUrlSuffix();

    /**
     * Receives an empty array instead of null when the response failed or held no data. It is
     * called only while the fragment still has an activity.
     */
    protected abstract void onChartDataReady(JSONArray result);

    /**
     * Each call first cancels earlier TAG requests, so only the newest selection's data arrives.
     * isBusy and the progress overlay stay on until an answer or an error arrives.
     */
    protected void refreshChartData() {
        uk.co.zenvevio.dpsmobile.userinfo.User user = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser();
        // The URL is built as base URL, subclass suffix, "?", then the parameters from
        // getUrlParams, which subclasses may extend.
        final String url = user.getWebAPI2BaseURL() + getUrlSuffix() + "?" + StringUtil.toQueryString(getUrlParams());
        // Resolved now, while the fragment is attached, and shared by both callbacks and the
        // IOException path.
        final String actionFailureMessage = getString(R.string.get_chart_data_failed);

        try {

            //Cancel previous requests for this fragment
            RequestQueueManager.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(TAG);
            isBusy = true;
            progressModal.setVisibility(View.VISIBLE);

            // The runnable is handed to WebAPIRequest and run through start(). It builds the
            // Volley GET and queues it under TAG, which is what lets the cancel calls above find
            // it.
            WebAPIRequest request = new WebAPIRequest(requireActivity().getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest getReq = new WebApiJsonObjectRequest(Request.Method.GET,
                            url, null,
                            requireActivity().getApplicationContext(),
                            TAG,
                            jsonObject -> {
                                // If the fragment has lost its activity by the time the answer
                                // arrives, nothing is done, and isBusy and the overlay keep their
                                // values.
                                if (BaseGraphFragment.this.getActivity() != null) {
                                    Log.d(TAG, jsonObject.toString());
                                    // Any answer ends the busy state and hides the overlay.
                                    isBusy = false;
                                    progressModal.setVisibility(View.GONE);
                                    // Success is decided by the response wrapper; only its JSON
                                    // array is passed on.
                                    SpitfireWAResponse<JSONArray> spitfireResp = new SpitfireWAResponse<>(url, jsonObject, getContext(), actionFailureMessage);
                                    JSONArray dataResult = spitfireResp.isSuccess() ? spitfireResp.getJson() : null;
                                    // An unsuccessful response or no data draws an empty chart, so
                                    // the last selection's data is not shown as this one's.
                                    onChartDataReady(dataResult != null ? dataResult : new JSONArray());
                                }
                            },
                            error -> {
                                if (BaseGraphFragment.this.getActivity() != null) {
                                    isBusy = false;
                                    progressModal.setVisibility(View.GONE);
                                    // The error is parsed before the filter below, even when no
                                    // popup follows.
                                    ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(BaseGraphFragment.this.requireContext().getApplicationContext(), error);
                                    // We want to ignore timeout and no connection errors.
                                    if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                        ErrorHandler.showErrorPopupFromActivity(requireActivity(), url, actionFailureMessage, errorMessage);
                                    }
                                }
                            }
                    );
                    getReq.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(getReq, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    // Every instance compares as equal to any other object.
                    return 0;
                }
            });

            request.start();

        } catch (IOException e) {
            // An IOException while starting the request shows a popup and ends the busy state.
            isBusy = false;
            progressModal.setVisibility(View.GONE);
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromActivity(requireActivity(), url, actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    public User getSelectedUser() {
        return selectedUser;
    }

    public Department getSelectedDepartment() {
        return selectedDepartment;
    }

    public TimePeriod getSelectedTimePeriod() {
        return selectedTimePeriod;
    }

    protected void loadTimePeriod(View anchor) {
        TimePeriodListPopupWindow popup = new TimePeriodListPopupWindow(getContext());
        popup.setOnItemClickListener(this::setSelectedTimePeriod);
        popup.showAsDropDown(anchor);
    }

    /**
     * This hook and the two below are the override points for reacting to a selection; by default
     * each one reloads the chart.
     */
    protected void userChanged(User newUser) {
        refreshChartData();
    }

    protected void departmentChanged(Department newDepartment) {
        refreshChartData();
    }

    protected void timePeriodChanged(TimePeriod timePeriod) {
        refreshChartData();
    }
}
