/*
 * Sends a JSON request authenticated with a SAML security token, using the method the caller
 * gives. A 301, 302 or 303 reply that reaches deliverError is repackaged as a JSON object holding
 * the cookie it set and passed to the success listener. Every other failure takes the parent's
 * normal error path.
 */
package uk.co.zenvevio.dpsmobile.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFedAuthCookieRequest extends JsonObjectRequest {

    private final String TAG = GetFedAuthCookieRequest.class.getSimpleName();
    private final String securityToken;

    public GetFedAuthCookieRequest(int method, String endpoint, JSONObject body, String securityToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, endpoint, body, listener, errorListener);
        this.securityToken = securityToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> headers = new HashMap<>();
        // Builds a fresh map holding only the SAML header, so no headers from the parent class are
        // included.
        headers.put("Authorization", "SAML " + securityToken);
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {

        NetworkResponse response = error.networkResponse;
        // A redirect carries the FedAuth cookie, so it is delivered as a success
        if (response != null && (response.statusCode == HttpURLConnection.HTTP_MOVED_PERM||
                response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP || response.statusCode == HttpURLConnection.HTTP_SEE_OTHER)) {
            try {
                // Only the single value the headers map holds under Set-Cookie is taken; if it is
                // absent this is null, and JSONObject.put with a null value leaves the key out,
                // giving an empty object.
                String cookie = response.headers.get("Set-Cookie");
                JSONObject jsonObject = new JSONObject().put("cookie", cookie);
                deliverResponse(jsonObject);
            } catch (JSONException e) {
                // The new VolleyError has no networkResponse, so this nested call falls through to
                // super.deliverError rather than looping.
                deliverError(new VolleyError(e.getMessage()));
            }
        }
        else {
            super.deliverError(error);
        }
    }
}
