/*
 * Sends a POST whose body is a caller-supplied string encoded as UTF-8, with the content type
 * taken from the caller's header map. The reply bytes are decoded as text using the charset named
 * in the response headers, and that string is handed to the listener as the result.
 */
package uk.co.zenvevio.dpsmobile.network.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ADFSRequest<T> extends Request<T> {

    private static final String TAG = ADFSRequest.class.getSimpleName();
    private final String postBody;
    private final Response.Listener<T> listener;
    private final Map<String,String> headers;

    public ADFSRequest(String endpoint, Map<String,String> headers, String postBody,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, endpoint, errorListener);
        this.headers = headers;
        this.postBody = postBody;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Stays null if UTF-8 encoding fails, so the request then goes out with no body; postBody
        // itself must not be null because getBytes is called on it directly.
        byte[] body = null;
        try {
            body = postBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
       // Only the Content-Type entry of the supplied map is read in this class; if that key is
       // absent the result is null.
       return headers.get("Content-Type");
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to Volley's default charset when the headers name none, and
            // the decoded text is returned as is, with no JSON parsing.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Receives whatever parseNetworkResponse produced, which here is always the decoded
        // String.
        listener.onResponse(response);
    }
}
