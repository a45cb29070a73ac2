/*
 * Sets Volley's retry policy to a 15 second timeout with one retry by default, or to caller-chosen
 * values, always using the default backoff multiplier, and logs the count on each retry.
 */
package uk.co.zenvevio.dpsmobile.network.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class WebApiRetryPolicy extends DefaultRetryPolicy {

    private static final String TAG = WebApiRetryPolicy.class.getSimpleName();
    private static final int DEFAULT_TIMEOUT = 15000;

    public WebApiRetryPolicy() {
        super(DEFAULT_TIMEOUT, 1, DEFAULT_BACKOFF_MULT);
    }

    public WebApiRetryPolicy(int timeoutMs, int maxNumRetries) {
        super(timeoutMs, maxNumRetries, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // super.retry increments the count, grows the timeout by the backoff multiplier and throws
        // once no attempts remain, so the log runs only for allowed retries; with the defaults the
        // timeout goes from 15000 to 30000 ms.
        super.retry(error);
        Log.d(TAG, "Retry count: " + getCurrentRetryCount());
    }
}
