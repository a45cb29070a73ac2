package uk.co.zenvevio.dpsmobile.v2.contact.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Date;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.userinfo.GraphTokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.token.AcquireGraphTokenActivity;

/**
 * Queues WebAPIRunnable requests and dispatches them one at a time, after a Graph token check,
 * onto the main thread.
 */
public class GraphAPIRequestManager {
    private static GraphAPIRequestManager instance;
    /**
     * True from the start of a validation cycle until makeRequest dispatches a request; while
     * true, runNextRequest starts no new cycle.
     */
    private volatile Boolean running = false;
    private String graphToken;
    private static final String TAG = "GraphAPIRequestManager";
    private final Context context;
    /**
     * Ordered by WebAPIRunnable's natural ordering, not arrival order.
     */
    private final PriorityBlockingQueue<WebAPIRunnable> requestQueue = new PriorityBlockingQueue<>();

    private GraphAPIRequestManager(final Context context) {
        this.context = context;
        // Registered once, in the only constructor, so resume() receives every posted ResumeEvent.
        EventBus.getDefault().register(this);
    }

    public static synchronized GraphAPIRequestManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton never holds an Activity for the
            // life of the process.
            instance = new GraphAPIRequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addAPIRunnable(WebAPIRunnable runnable) {
        requestQueue.add(runnable);
        runNextRequest();
    }

    private synchronized void runNextRequest() {
        // This does nothing while a cycle is in flight or when the queue is empty; makeRequest
        // clears the flag and calls back here.
        if (running || requestQueue.isEmpty()) return;
        running = true;
        // Token validation may block on MSAL, so it runs on its own thread instead of the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                validateToken();
            }
        }).start();

    }


    /**
     * An empty or missing preference makes Gson return null, which falls through to silent
     * acquisition. On the valid-token path the token is stored and the queued request is
     * dispatched.
     */
    public void validateToken() {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String json = prefs.getString("GraphTokenSPref", "");
        Gson gson = new Gson();
        GraphTokenInfo graphTokenInfo = gson.fromJson(json, GraphTokenInfo.class);
        if (graphTokenInfo != null) {
            if (!isExpired(graphTokenInfo.getCreatedTime(), graphTokenInfo.getExpiredTime()))
            {
                graphToken = graphTokenInfo.getToken();
                new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, "Graph Token is Valid", Toast.LENGTH_SHORT).show());
                makeRequest();
            } else {
                new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, "Graph Token is Expired. Requesting a new one.", Toast.LENGTH_SHORT).show());
                getTokenSilently();
            }
        } else {
            getTokenSilently();
        }
    }

    /**
     * Treats a token as expired once 85% of its lifetime has passed. For example, a 3,600,000 ms
     * lifetime gives 3,600,000 / 100 * 85 = 3,060,000 ms, about 51 minutes. Division truncates
     * first, so a lifetime under 100 ms gives 0. Null dates throw.
     */
    public static Boolean isExpired(Date tokenCreatedDate, Date tokenExpiredDate) {
        // Get tokenLifetime
        Long tokenLifeTime = tokenExpiredDate.getTime() - tokenCreatedDate.getTime();

        // 85% of tokenLifetime
        Long eightyFivePercentOfTokenLifetime = tokenLifeTime / 100 * 85;

        // Get currentDataTime
        Date currentDate = new Date();

        // Get timeSinceCreated
        Long timeSinceCreated = currentDate.getTime() - tokenCreatedDate.getTime();

        // condition to compare
        return timeSinceCreated > eightyFivePercentOfTokenLifetime;
    }

    /**
     * The synchronous getAccount and acquireTokenSilent calls block, so they run on a separate
     * thread inside the creation callback.
     */
    private void getTokenSilently() {
        // Get the tokenInfo from SharedPref
        final TokenInfo tokenInfo = UserInfoManager.getInstance(context).getUser().getTokenInfo();
        // Instantiate the MultiplePCA
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, tokenInfo.getResource(), new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
            @Override
            public void onCreated(final IMultipleAccountPublicClientApplication application) {
                Thread thread = new Thread(() -> {
                    try {
                        // Get the userId from the SharedPref
                        IAccount iAccount = application.getAccount(UserInfoManager.getInstance(context).getUser().getAzureUserId());
                        // With no account for the stored user id, or no token, nothing is stored
                        // or dispatched; running is cleared so a later request retries.
                        if (iAccount != null) {
                            IAuthenticationResult authenticationResult = application.acquireTokenSilent(new String[]{tokenInfo.getScope()}, iAccount, application.getConfiguration().getDefaultAuthority().getAuthorityURL().toString());
                            // Only a non-empty access token leads to storing it and dispatching
                            // the next queued request.
                            if (authenticationResult != null && !authenticationResult.getAccessToken().isEmpty()) {
                                Log.d(TAG, " Expired:" + authenticationResult.getExpiresOn().toString());
                                AcquireGraphTokenActivity.getInstance(context).setGraphToken(application, authenticationResult.getAccount());
                                makeRequest();
                            } else {
                                Log.d(TAG, "Token is empty");
                                running = false;
                            }
                        } else {
                            running = false;
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        running = false;
                    } catch (MsalException ex) {
                        ex.printStackTrace();
                        running = false;
                    }
                });
                thread.start();
            }

            @Override
            public void onError(MsalException exception) {
                Log.d(TAG, "MSAL Exception");
                running = false;
            }
        });
    }

    /**
     * The first queued request, if any, is posted to the main looper, and then the next cycle
     * starts, so each queued request gets its own token validation. A token check started on its
     * own, as the contact e-mail screen does, finds nothing queued and dispatches nothing.
     */
    public void makeRequest() {
        try {

            if (!requestQueue.isEmpty()) {
                WebAPIRunnable request = requestQueue.take();
                new Handler(context.getMainLooper()).post(request);
            }
            running = false;
            runNextRequest();
        } catch (InterruptedException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Starts the next cycle, with its token check, if none is running and the queue is not empty.
     * With EventBus's default thread mode, this runs on the posting thread.
     */
    @Subscribe
    public void resume(ResumeEvent resumeEvent) {
        Log.d(TAG, "Resuming**************************************************************************************************************************************");
        runNextRequest();
    }

    public static class ResumeEvent {

    }
}
