/*
 * Sends a JSON request with any HTTP method and expects a JSON array back. On a 5xx or 302 reply
 * it replaces the stored user's token info with an updated copy, saves it, and re-queues the same
 * request once through WebAPIRequestManager and RequestQueueManager. Errors with no response, and
 * any second failure, go straight to the caller's error listener.
 */
package uk.co.zenvevio.dpsmobile.network.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequestManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class WebApiJsonArrayRequest extends JsonArrayRequest {

    private final String TAG = WebApiJsonObjectRequest.class.getSimpleName();
    private final Context context;
    /**
     * With MAX_RETRIES at 1 and currentRetries starting at 0, a request is re-sent at most once:
     * the first 503 retries and sets the count to 1, and a second 503 fails because 1 < 1 is
     * false.
     */
    private final int MAX_RETRIES = 1;
    private int currentRetries = 0;
    private final Response.Listener<JSONArray> listener;
    private final Response.ErrorListener errorListener;
    private final String contextTag;
    private final int method;
    private final String requestBody;


    public WebApiJsonArrayRequest(int method, String endpoint, JSONObject body, Context context, String contextTag, Response.Listener<JSONArray> listener
            , Response.ErrorListener errorListener) {
        // The parent is built as a GET with no body, so getMethod and getBody below supply the
        // real method and body instead.
        super(endpoint,listener,errorListener);

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        this.contextTag = contextTag;
        this.method = method;
        // Serialised once here; a null body object leaves getBody returning null.
        this.requestBody = body == null ? null : body.toString();
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public byte[] getBody() {
        try {
            return requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns an empty map, so this request adds no headers of its own.
        Map<String,String> headers = new HashMap<>();
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        Log.d(TAG, "deliverError");

        NetworkResponse response = error.networkResponse;
        // Errors without a response, such as timeouts or lost connections, go straight to the
        // caller with no retry.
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
            // Saved before re-queueing so the stored user already reflects the change when the
            // request runs again.
            UserInfoManager.getInstance(context).save(user);

            // The same instance is re-queued, so currentRetries carries over and bounds the
            // retries.
            final JsonArrayRequest currentRequest = this;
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
