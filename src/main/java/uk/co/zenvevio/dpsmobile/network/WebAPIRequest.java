/*
 * Wraps a single WebAPIRunnable and starts it either through WebAPIRequestManager's addAPIRunnable
 * or by posting it straight to the main thread.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

public class WebAPIRequest implements INetworkRequest {
    private static final String TAG = "WebAPIRequest";
    private final WebAPIRunnable runnable;
    private final Context context;

    public WebAPIRequest(Context context, WebAPIRunnable runnable) {
        this.runnable = runnable;
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() throws IOException {
        WebAPIRequestManager.getInstance(context).addAPIRunnable(runnable);
    }

    /**
     * Run the request, but do not queue it.
     */
    public void startWithoutQueuing() throws IOException {
        // Posts rather than runs, so run() executes later on the main thread, not inside this
        // call.
        new Handler(context.getMainLooper()).post(runnable);

    }
}
