/*
 * Sends a bearer-authenticated JSON request whose token is read from the stored user each time
 * headers are built. Callers can add custom headers through the constructors, or replace the JSON
 * body and its content type through the setters before the request is sent. A success is passed to
 * the listener and then recorded as a telemetry event with the URL. Failures are first logged or
 * shown as a short notice. A 5xx or 302 then rewrites the stored token info and re-queues this
 * same request once, while all other failures go to the caller's error listener.
 */
package uk.co.zenvevio.dpsmobile.network.volley;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequestManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class WebApiJsonObjectRequest extends JsonObjectRequest {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    private final String TAG = WebApiJsonObjectRequest.class.getSimpleName();
    private final Context context;
    private final int MAX_RETRIES = 1;
    private int currentRetries = 0;
    private final Response.Listener<JSONObject> listener;
    private final Response.ErrorListener errorListener;
    private final String contextTag;
    /**
     * When set, postData replaces the JSON body in getBody, and contentType likewise overrides the
     * parent's content type.
     */
    private String postData;
    private String contentType;
    /**
     * Stays null for the two constructors without custom headers, which getHeaders treats the same
     * as an empty map.
     */
    private HashMap<String, String> customHeaders;
    /**
     * Evaluates to "application/x-www-form-urlencoded; charset=utf-8", suitable for setContentType
     * alongside form-encoded postData.
     */
    public static final String URLENCODED_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s",PROTOCOL_CHARSET);

    public WebApiJsonObjectRequest(int method, String endpoint, JSONObject body, Context context, String contextTag, Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        super(method, endpoint, body, listener, errorListener);

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        this.contextTag = contextTag;
    }

    public WebApiJsonObjectRequest(int method, String endpoint, Context context, String contextTag, Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        super(method, endpoint, null, listener, errorListener);

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        this.contextTag = contextTag;
    }

    public WebApiJsonObjectRequest(int method, HashMap<String, String> customHeaders, String endpoint, JSONObject body, Context context, String contextTag, Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        super(method, endpoint, body, listener, errorListener);

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        this.contextTag = contextTag;
        this.customHeaders = customHeaders;
    }

    public WebApiJsonObjectRequest(int method, HashMap<String, String> customHeaders, String endpoint, Context context, String contextTag, Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        super(method, endpoint, null, listener, errorListener);

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        this.contextTag = contextTag;
        this.customHeaders = customHeaders;
    }

    /**
     * Must be called before the queue reads the body for sending; it takes precedence over any
     * JSON body given to the constructor.
     */
    public void setPostData(String data) {
        postData = data;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> headers = new HashMap<>();
        // The token is read from the stored user on every call, so a re-queued retry picks up
        // whatever user was saved just before it.
        headers.put("Authorization", "Bearer " + UserInfoManager.getInstance(context).getUser().getTokenInfo().getToken());
        headers.put("User-Agent", System.getProperty("http.agent"));
        if (customHeaders != null && !customHeaders.isEmpty()) {
            // Applied after the defaults, so a custom Authorization or User-Agent entry replaces
            // them.
            headers.putAll(customHeaders);
        } else {
            Log.d(TAG, "Empty custom headers");
        }
        return headers;
    }

    @Override
    public byte[] getBody() {
        try {
            // postData wins over the JSON body; without it the parent's serialised JSON, or null,
            // is sent.
            return postData == null ? super.getBody() : postData.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    public String getBodyContentType()
    {
        return contentType == null ? super.getBodyContentType() : contentType;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener runs first, and the success event with the request URL is tracked only
        // after it returns.
        super.deliverResponse(response);
        AppCenterHelper.getInstance(context).TrackNormalEvent(TelemetryConstants.NAME_WEB_API_CALL + " - " + TelemetryConstants.NAME_SUCCESS, super.getUrl(), null);
    }

    @Override
    public void deliverError(VolleyError error) {
        // These checks only log or show a notice; the error still goes through the routing below.
        if(error instanceof TimeoutError) {
            Log.e(TAG, context.getString(R.string.connection_timeout));
        } else if(error instanceof NoConnectionError) {
            // Shown with the application context, since no activity is held by this request.
            Toast.makeText(context, context.getString(R.string.poor_connection), Toast.LENGTH_SHORT).show();
        }

        NetworkResponse response = error.networkResponse;
        // Timeouts and lost connections carry no response, so they reach the caller here without a
        // retry.
        if(response == null) {
            errorListener.onErrorResponse(error);
        } else
        // On a server error or redirect, mark the token as expired and retry once
        if (currentRetries < MAX_RETRIES && (response.statusCode >= 500 || response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
            Log.d(TAG, "received error : " + response.statusCode + " , retrying.");
            currentRetries++;
            User oldUser = UserInfoManager.getInstance(context).getUser();
            TokenInfo oldTokenInfo = oldUser.getTokenInfo();
            // Keeps the old created time, resource, scope and graph resource, and passes the
            // current time as the second argument and null as the third.
            TokenInfo newTokenInfo = new TokenInfo(oldTokenInfo.getCreatedTime(), new Date(), null, oldTokenInfo.getResource(), oldTokenInfo.getScope(), oldTokenInfo.getGraphResource());
            User user = oldUser.newUserWithTokenInfo(newTokenInfo, true);
            UserInfoManager.getInstance(context).save(user);

            // Re-queueing the same instance keeps currentRetries, so a second 5xx or 302 falls to
            // the final branch.
            final JsonObjectRequest currentRequest = this;
            WebAPIRequestManager.getInstance(context.getApplicationContext()).addAPIRunnable(new WebAPIRunnable() {
                @Override
                public void run() {
                    RequestQueueManager.getInstance(context).addToRequestQueue(currentRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    // Ranks equal to any other object, giving this runnable no ordering
                    // preference.
                    return 0;
                }
            });
        } else {
            // Reached for statuses that are not retried, such as 404, or once the single retry is
            // used up.
            errorListener.onErrorResponse(error);
        }

    }
}
