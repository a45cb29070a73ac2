/*
 * Runs queued web API work one item at a time. Each item waits in a priority queue and is posted
 * to the main thread only after the stored access token is found unexpired or has been renewed
 * silently through MSAL. The volatile running flag keeps a new cycle from starting while one is in
 * progress. Both addAPIRunnable and a ResumeEvent from the EventBus start a cycle through
 * runNextRequest. Each cycle runs validateToken on a new thread. That thread calls makeRequest
 * either directly or after getTokenSilently has saved a fresh token. makeRequest takes the head of
 * the queue, clears the flag and starts the next cycle, so the queue drains one item per token
 * check.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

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

import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class WebAPIRequestManager
{
    private static final String TAG = WebAPIRequestManager.class.getSimpleName();
    /**
     * Single process-wide instance, created lazily by getInstance.
     */
    private static WebAPIRequestManager instance;
    /**
     * Ordered by the runnables' own compareTo, since WebAPIRunnable extends Comparable, so the
     * least element is dispatched first.
     */
    private final PriorityBlockingQueue<WebAPIRunnable> requestQueue;
    /**
     * True from the start of a cycle until makeRequest dispatches or a token failure path clears
     * it; volatile because worker threads and MSAL callbacks write it.
     */
    private volatile Boolean running = false;
    private final Context context;

    private WebAPIRequestManager(Context context)
    {
        requestQueue = new PriorityBlockingQueue<>();
        this.context = context;
        // Registering here means the singleton receives every ResumeEvent posted to the default
        // bus for as long as the process lives.
        EventBus.getDefault().register(this);
    }

    public static synchronized WebAPIRequestManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept rather than the caller's, so the long-lived
            // singleton does not hold a shorter-lived context.
            instance = new WebAPIRequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addAPIRunnable(WebAPIRunnable webAPIRunnable)
    {
        requestQueue.add(webAPIRunnable);
        // If a cycle is already running, the item is only queued; that cycle picks it up when
        // makeRequest calls runNextRequest.
        runNextRequest();
    }

    private synchronized void runNextRequest()
    {
        if (!running && !requestQueue.isEmpty())
        {
            // The flag is set inside this synchronized method before the thread starts, so two
            // quick adds start one worker, not two.
            running = true;
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    validateToken();
                }
            });
            thread.start();
        }
    }

    /**
     * The token is read fresh from UserInfoManager on every cycle; an unexpired token dispatches
     * at once, otherwise renewal comes first.
     */
    private void validateToken()
    {
        Log.d(TAG, "validating token");
        TokenInfo tokenInfo = UserInfoManager.getInstance(context).getUser().getTokenInfo();
        if (!tokenInfo.isExpired())
        {
            makeRequest();
        }
        else
        {
            Log.d(TAG, "TOKEN EXPIRED: TODO");
            getTokenSilently();
        }
    }

    private void getTokenSilently()
    {
        TokenInfo tokenInfo = UserInfoManager.getInstance(context).getUser().getTokenInfo();
        // The stored resource value is handed to MSAL to build a multiple-account client; the
        // result arrives through the listener, not as a return value.
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, tokenInfo.getResource(),  new IPublicClientApplication.IMultipleAccountApplicationCreatedListener()
        {
            @Override
            public void onCreated(IMultipleAccountPublicClientApplication application)
            {
                // acquireTokenSilent blocks, so it runs on its own thread rather than in the
                // creation callback.
                Thread thread = new Thread(() -> {
                    try
                    {
                        IAccount account = application.getAccount(UserInfoManager.getInstance(context).getUser().getAzureUserId());
                        // If no account matches the stored Azure user id, or no token comes back,
                        // nothing is dispatched; running is cleared so a later request retries.
                        running = account == null ? false : running;
                        if (account != null)
                        {
                            // Requests the single stored scope for the matched account from the
                            // client's default authority.
                            IAuthenticationResult authenticationResult = application.acquireTokenSilent(new String[]{tokenInfo.getScope()}, account, application.getConfiguration().getDefaultAuthority()
                                    .getAuthorityURL().toString());
                            if (authenticationResult != null && !authenticationResult.getAccessToken().isEmpty())
                            {
                                Log.d(TAG, " Expired:" + authenticationResult.getExpiresOn().toString());
                                User user = UserInfoManager.getInstance(context).getUser();
                                // The new token takes the current time as its issue time and
                                // MSAL's expiry, keeps the resource, scope and graph resource of
                                // the stored token, and is saved before the request is dispatched.
                                TokenInfo newTokenInfo = new TokenInfo(new Date(), authenticationResult.getExpiresOn(), authenticationResult.getAccessToken(), user.getTokenInfo().getResource(), user.getTokenInfo().getScope(), user.getTokenInfo().getGraphResource());
                                UserInfoManager.getInstance(context).save(user.newUserWithTokenInfo(newTokenInfo, true));
                                makeRequest();
                            }
                            else
                            {
                                Log.d(TAG, "Token is empty");
                                running = false;
                            }
                        }
                    }
                    catch (InterruptedException | MsalException e)
                    {
                        e.printStackTrace();
                        // Clearing running leaves the item queued, so the next add or ResumeEvent
                        // retries the whole cycle, token check included.
                        running = false;
                    }
                });
                thread.start();
            }

            @Override
            public void onError(MsalException exception)
            {
                // Client creation failed; the queued item stays until the next trigger.
                running = false;
            }
        });
    }



    public void makeRequest()
    {
        try
        {
            // take blocks on an empty queue, but a cycle only starts when runNextRequest saw an
            // item waiting.
            WebAPIRunnable webAPIRunnable = requestQueue.take();
            // The runnable itself executes on the main looper, not on this worker thread.
            new Handler(context.getMainLooper()).post(webAPIRunnable);
            // Clearing before runNextRequest lets the next item begin its own token check at once
            // on a fresh thread.
            running = false;
            runNextRequest();
        }
        catch (InterruptedException e)
        {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Starts the next cycle, with its token check, if none is running and the queue is not empty.
     * Delivery happens on the thread that posted the event.
     */
    @Subscribe
    public void resume(ResumeEvent resumeEvent)
    {
        Log.d(TAG, "Resuming**************************************************************************************************************************************");
        runNextRequest();
    }

    /**
     * Empty marker event; posting it to the default EventBus restarts the queue through resume.
     */
    public static class ResumeEvent
    {

    }
}
