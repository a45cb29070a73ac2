package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley request queue. Requests are tagged so that a screen can cancel its own.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    /**
     * Keeps only the application context, so the queue never holds an activity.
     */
    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
