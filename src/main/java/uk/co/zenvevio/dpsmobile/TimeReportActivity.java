/*
 * Loads the recorded-time report for a chosen date range and either one fee earner or one
 * department, then hands the returned JSON array to the report fragment. fetchReportData checks
 * connectivity and shows a blocking progress dialog. It then builds the query string and wraps a
 * Volley GET in a WebAPIRunnable, which WebAPIRequest starts. The success callback, the error
 * callback and a failed start each dismiss that shared progressDialog, and onPause dismisses it
 * too. reportPath and failedActionId supply the endpoint and the error-action text used by the
 * fetch.
 */
package uk.co.zenvevio.dpsmobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.io.IOException;

import org.json.JSONArray;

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
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class TimeReportActivity extends ReportActivity {

    private static final String TAG = TimeReportActivity.class.getSimpleName();

    ImageButton backButton;
    TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTV = (TextView) findViewById(R.id.page_title);
        titleTV.setText("Time Report");

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener((clickedView) -> {
            onBackPressed();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // A request may still be in flight when the activity pauses; dismissing here keeps the
        // dialog from outliving the window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** The endpoint this report reads; the expense report reads its own. */
    protected String reportPath() {
        return WebAPIConstants.GET_RECORDED_TIME_URL;
    }

    /**
     * String resource id for the action name that is passed to the response wrapper and shown in
     * error popups for this report.
     */
    protected int failedActionId() {
        return R.string.get_time_record_failed;
    }

    @Override
    public void fetchReportData(int dateRangeEnum, String feeEarner, String department) {

        // Without a connection only an info alert is shown, and no dialog is created and no
        // request is queued.
        if (!Reachability.isReachable(TimeReportActivity.this)) {
            AlertView.showInfo(TimeReportActivity.this, getString(R.string.no_connection));
            return;
        }

        progressDialog = new ProgressDialog(TimeReportActivity.this);
        // Back and outside touches cannot cancel it, so it stays until a request callback or the
        // start failure below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        User user = UserInfoManager.getInstance(getApplicationContext()).getUser();

        // Both bounds come from the inherited period helpers for the same range value, so from and
        // to describe one period.
        String from = getStartDateForPeriod(dateRangeEnum);
        String to = getEndDateForPeriod(dateRangeEnum);

        Log.d(TAG, "From date: " + from + " , to Date: " + to);

        String params;

        // A fee earner filter takes precedence over a department. With feeEarner "AB" the query
        // carries fee earner AB, the two dates and an empty department id. With a null feeEarner,
        // fee earner is empty and the department is encoded instead.
        if (feeEarner != null){
            params = WebAPIConstants.GET_RECORDED_TIME_FEE_EARNER + "=" + StringUtil.encode(feeEarner) + "&" +
                    WebAPIConstants.GET_RECORDED_TIME_FROM_DATE + "=" + StringUtil.encode(from) + "&" +
                    WebAPIConstants.GET_RECORDED_TIME_TO_DATE + "=" + StringUtil.encode(to) + "&" +
                    WebAPIConstants.GET_RECORDED_TIME_DEPARTMENT_ID + "=";
        }
        else {
            params = WebAPIConstants.GET_RECORDED_TIME_FEE_EARNER + "=&" +
                    WebAPIConstants.GET_RECORDED_TIME_FROM_DATE + "=" + StringUtil.encode(from) + "&" +
                    WebAPIConstants.GET_RECORDED_TIME_TO_DATE + "=" + StringUtil.encode(to) + "&" +
                    WebAPIConstants.GET_RECORDED_TIME_DEPARTMENT_ID + "=" + StringUtil.encode(department);
        }


        // The base URL comes from the stored user, so a user must be set before a fetch; url and
        // action are captured by the callbacks below.
        String url = user.getWebAPIBaseURL() + reportPath() + "?" + params;
        String action = getString(failedActionId());

        // Building the Volley request inside run leaves the moment it is queued to WebAPIRequest.
        WebAPIRunnable runnable = new WebAPIRunnable() {
            @Override
            public void run() {
                WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(
                        Request.Method.GET,
                        url,
                        null,
                        getApplicationContext(),
                        TAG,
                        response -> {
                            Log.d(TAG, "response" + response);

                            // The dialog is dismissed before any parsing, so it closes even when
                            // the response is rejected or no fragment is found.
                            progressDialog.dismiss();

                            // get a reference to the fragment
                            ReportActivityFragment fragment = (ReportActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_report);
                            // If no fragment is attached at R.id.fragment_report, the response is
                            // dropped.
                            if (fragment != null){

                                SpitfireWAResponse waResponse = new SpitfireWAResponse(url, response, getApplicationContext(), action);
                                // Only a response the wrapper reports as successful reaches the
                                // fragment. Its JSON is cast to an array, and a null body leaves
                                // the report as it was.
                                if (waResponse.isSuccess()){

                                    JSONArray json = (JSONArray)waResponse.getJson();
                                    if (json != null){
                                        fragment.updateReport(json);
                                    }
                                }
                            }
                        },
                        error -> {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(TimeReportActivity.this, error);

                            Log.d(TAG,errorMessage.getSummary());
                            progressDialog.dismiss();

                            // no error popup for timeouts and missing connections
                            if (!(error instanceof TimeoutError || error instanceof NoConnectionError) )
                                ErrorHandler.showErrorPopupFromActivity(TimeReportActivity.this, url, action, errorMessage);
                        });

                // Retry behaviour comes from WebApiRetryPolicy instead of Volley's default.
                request.setRetryPolicy(new WebApiRetryPolicy());

                // The request is queued under TAG, the same tag it was built with.
                RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }

            @Override
            public int compareTo(Object o) {
                return 0;
            }
        };

        try {
            // If creating or starting the wrapper throws IOException, nothing is queued. This
            // branch must then dismiss the dialog itself and put the exception text into the
            // popup.
            WebAPIRequest wrapper = new WebAPIRequest(getApplicationContext(), runnable);
            wrapper.start();
        } catch (IOException ex) {
            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(this, ex);

            Log.d(TAG,errorMessage.getSummary());
            progressDialog.dismiss();
            ErrorHandler.showErrorPopupFromActivity(this,url, action, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + ex.toString());
        }
    }
}
