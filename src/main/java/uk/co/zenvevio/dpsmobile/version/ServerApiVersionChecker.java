/*
 * Asks the signed-in user's web API server for its mobile API version and warns when that version
 * is below the minimum of 2.0.0 that the app needs. One process-wide instance holds the
 * application context. checkServerApiVersion builds a Volley GET inside a WebAPIRunnable, and
 * WebAPIRequest starts it. The response listener checks the body through SpitfireWAResponse and
 * then compares versions part by part with isMinimumVersionHigherThanServer. An incompatible
 * server opens SystemAlertDialogActivity. Other failures go to ErrorHandler popups, except
 * timeouts and no-connection errors, which stay silent.
 */
package uk.co.zenvevio.dpsmobile.version;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler.ErrorDetailType;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class ServerApiVersionChecker {

    private static final String TAG = ServerApiVersionChecker.class.getSimpleName();
    /**
     * Only an application context is stored here (see getInstance), so the static field does not
     * keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static ServerApiVersionChecker instance;
    private Context context;

    private ServerApiVersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized. The context from the first call fixes the instance, and contexts passed
     * later are ignored.
     */
    public static ServerApiVersionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApiVersionChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Retrieve API version from server and check if server version is above the minimum required API versioon
     */
    public void checkServerApiVersion() {
        // The request URL is the current user's web API base URL with the API version path
        // appended.
        String url = UserInfoManager.getInstance(context.getApplicationContext()).getUser().getWebAPIBaseURL()
                + WebAPIConstants.GET_API_VERSION_URL;
        // The same failure text heads every error popup below, whichever stage fails.
        final String actionFailureMessage = context.getString(R.string.check_api_version_failed);
        try {
            // The runnable compares equal to any other object, so it imposes no ordering of its
            // own.
            WebAPIRequest request = new WebAPIRequest(context.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {

                    // The body is null because this is a plain GET. TAG is passed here and again
                    // when queuing, so requests from this class share one tag.
                    WebApiJsonObjectRequest jsonRequest = new WebApiJsonObjectRequest( Request.Method.GET,
                            url,
                            null,
                            context.getApplicationContext(),
                            TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(TAG, "response: " + response.toString());
                                        // SpitfireWAResponse decides success. When it reports
                                        // failure, this listener does nothing more itself; it has
                                        // already handed over the failure message with the
                                        // response.
                                        SpitfireWAResponse spitfireWebAPIResponse = new SpitfireWAResponse<JSONObject>(url, response, context, actionFailureMessage);
                                        if (spitfireWebAPIResponse.isSuccess()) {
                                            JSONObject object = (JSONObject) spitfireWebAPIResponse.getJson();
                                            // A null body or a missing version key is treated as a
                                            // bad server response, and the popup shows the raw
                                            // JSON.
                                            if (object != null && object.has(WebAPIConstants.GET_API_VERSION_MOBILE_API)) {
                                                String serverMinimumVersionRequired = object.getString(WebAPIConstants.GET_API_VERSION_MOBILE_API);
                                                // Compare version required is lower than API version in server; otherwise not compatible
                                                // min version 2.0.0
                                                final String minimumRequiredVersion = "2.0.0";
                                                // Server "1.9.5" returns true at the first part (2 >
                                                // 1), so the dialog opens. Server "2.0.0" or "2.1"
                                                // returns false, and nothing is shown.
                                                if (isMinimumVersionHigherThanServer(minimumRequiredVersion, serverMinimumVersionRequired)) {
                                                    // The dialog text lists both versions under the
                                                    // incompatibility message so the user can see the
                                                    // gap.
                                                    String message = context.getString(R.string.api_incompatible_message) + "\n\n";
                                                    message += "Minimum Compatible Version: " + minimumRequiredVersion + "\n";
                                                    message += "Current Version In Server: " + serverMinimumVersionRequired + "\n";

                                                    Intent intent = new Intent(context, SystemAlertDialogActivity.class);
                                                    intent.putExtra(SystemAlertDialogActivity.TITLE_TAG, context.getString(R.string.api_incompatible_title));
                                                    intent.putExtra(SystemAlertDialogActivity.MESSAGE_TAG, message);
                                                    intent.putExtra(SystemAlertDialogActivity.P_BUTTON_TAG, context.getString(R.string.inform));
                                                    intent.putExtra(SystemAlertDialogActivity.N_BUTTON_TAG, context.getString(R.string.cacel));
                                                    intent.putExtra(SystemAlertDialogActivity.TYPE_TAG, SystemAlertDialogActivity.type.API_VERSION_CHECK);
                                                    // The stored context is the application context, so
                                                    // starting an activity from it requires
                                                    // FLAG_ACTIVITY_NEW_TASK.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                ErrorHandler.showErrorPopupFromService(context,
                                                        url,
                                                        actionFailureMessage,
                                                        ErrorDetailType.SERVER_RESPONSE.getValue() + response.toString());
                                            }
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        // NumberFormatException arrives here from the version
                                        // comparison, which throws when a part such as "0-beta" is
                                        // not an integer.
                                        Log.d(TAG, e.getMessage());
                                        ErrorHandler.showErrorPopupFromService(context,
                                                url,
                                                actionFailureMessage,
                                                ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Display error message unless offline
                                    if (!((error instanceof TimeoutError) || (error instanceof NoConnectionError))) {
                                        // Other Volley errors, such as HTTP error responses, show
                                        // a popup that carries the error text.
                                        ErrorHandler.showErrorPopupFromService(context,
                                                url,
                                                actionFailureMessage,
                                                ErrorDetailType.VOLLEY_ERROR.getValue() + error.toString());
                                    }
                                }
                            });
                    jsonRequest.setRetryPolicy(new WebApiRetryPolicy());

                    // Add the request to be added to the queue
                    RequestQueueManager.getInstance(context.getApplicationContext())
                            .addToRequestQueue(jsonRequest, TAG);
                }
            });
            // Building or starting the request can throw IOException, which is reported below with
            // the generic exception detail.
            request.start();


        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            ErrorHandler.showErrorPopupFromService(context, url, actionFailureMessage, ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Compare the minimum version (integers separated by full stops) to the version
     * reported by the server.
     *
     * @param version - minimum version ie 2.0.0
     * @param serverVersionRequired - version reported by server ie 1.9.5
     * @return true if the minimum version is higher than the server version
     */
    private static boolean isMinimumVersionHigherThanServer(String version, String serverVersionRequired) {
        // Splitting on a literal dot turns "2.0.0" into the parts 2, 0, 0, which are compared left
        // to right as integers.
        Scanner versionScanner = new Scanner(version).useDelimiter("\\.");
        Scanner serverVersionScanner = new Scanner(serverVersionRequired).useDelimiter("\\.");
        // The first unequal pair decides. For example, 2.0.0 against 1.9.5 stops at 2 > 1 and
        // returns true, while 2.0.0 against 2.1 stops at 0 < 1 and returns false.
        while(versionScanner.hasNext() && serverVersionScanner.hasNext()) {
            int currentVersionPart = Integer.parseInt(versionScanner.next());
            int serverVersionPart = Integer.parseInt(serverVersionScanner.next());
            if (currentVersionPart > serverVersionPart) {
                return true;
            } else if (currentVersionPart < serverVersionPart) {
                return false;
            }
        }
        if (versionScanner.hasNext() && !serverVersionScanner.hasNext()) {
            // ie version is 2.0.1.1 and server version is 2.0.1; trailing zero parts count as equal
            while (versionScanner.hasNext()) {
                if (Integer.parseInt(versionScanner.next()) > 0) {
                    return true;
                }
            }
            // Every remaining part was zero, so 2.0.0 against 2 counts as equal and is not higher.
            return false;
        }
        // Once the minimum runs out with all parts equal so far, the server's extra parts can only
        // make it equal or higher, as with 2.0.0 against 2.0.0.3.
        if (!versionScanner.hasNext() && serverVersionScanner.hasNext()) {
            // ie version is 2.0.1 and server version is 2.0.1.1
            return false;
        }
        // Everything is equal (2.0.1 vs 2.0.1)
        return false;
    }
}
