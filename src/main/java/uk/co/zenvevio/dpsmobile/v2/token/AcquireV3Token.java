/*
 * Signs a user in interactively through MSAL, using the client configuration in the raw resource
 * msal_config_common and the scope in scopeV3. It then saves the signed-in user, with fixed
 * environment details and the new token, through UserInfoManager. getInstance keeps one instance
 * built on the application context and records the latest Activity passed to it. getTokenInfo
 * creates the MSAL client, starts the interactive request with that Activity, and keeps the client
 * in registeredApplication. getInstance must have been called with an Activity before
 * getTokenInfo; otherwise activityRef is still null when the client is created.
 */
package uk.co.zenvevio.dpsmobile.v2.token;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;

import java.lang.ref.WeakReference;
import java.util.Date;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.userinfo.EnvironmentInfo;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class AcquireV3Token {

    private String TAG = this.getClass().getSimpleName();
    private static AcquireV3Token instance;
    private TokenInfo tokenInfo;
    private final Context context;
    /**
     * Held weakly so the singleton does not keep a finished Activity in memory; get() returns null
     * once that Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stays null until the creation listener's onCreated has run.
     */
    public IMultipleAccountPublicClientApplication registeredApplication;
    private String appCenterSecret;
    private int resourceFileId;
    private String scope;

    private String name;
    private String serviceAddress;
    private String serviceAddress2;
    private String hostAddress;
    private String scopeV3;
    private String graphResource;

    /**
     * Fixes the environment this sign-in belongs to: its name, host and service addresses, the
     * requested scope, and the Graph resource recorded with the token.
     */
    public AcquireV3Token(Context context) {
        this.context = context;
        this.resourceFileId = R.raw.msal_config_common;
        this.name = "Test2";
        this.serviceAddress = "service-test.example";
        this.serviceAddress2 = "service-test.example";
        this.hostAddress = "api-test.example";
        this.scopeV3 = "00000000-0000-0000-0000-000000000000/.default";
        this.graphResource = "https://graph.microsoft.com";
    }

    public static synchronized AcquireV3Token getInstance(Context context) {
        if (instance == null) {
            instance = new AcquireV3Token(context.getApplicationContext());
        }
        // Each call with an Activity replaces the stored reference, even when the instance already
        // existed, so sign-in uses whichever Activity called most recently.
        if (context instanceof Activity) {
            instance.activityRef = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public void getTokenInfo() {
        // Client creation is asynchronous. If it fails, onError only logs, and no sign-in is
        // attempted.
        PublicClientApplication.createMultipleAccountPublicClientApplication(context,
                resourceFileId, new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        String[] scopes = {scopeV3};
                        // acquireToken needs an Activity to show the sign-in screen, so the
                        // last Activity passed to getInstance is used.
                        application.acquireToken(activityRef.get(), scopes, getAuthInteractiveCallback());
                        registeredApplication = application;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Log.d(TAG, "Error");
                    }

                });
    }



    // Callback used for interactive request.
    private AuthenticationCallback getAuthInteractiveCallback() {

        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                // A null result or an empty access token is logged and nothing is saved, so any
                // previously stored user stays as it was.
                if (authenticationResult != null && !authenticationResult.getAccessToken().isEmpty()) {
                    Log.d(TAG, " Expired:" + authenticationResult.getExpiresOn().toString());
                    // The current time is recorded as the acquisition time next to MSAL's expiry,
                    // together with the config resource id, scope and Graph resource.
                    tokenInfo = new TokenInfo(new Date(), authenticationResult.getExpiresOn(), authenticationResult.getAccessToken(), resourceFileId, scopeV3,graphResource);
                    EnvironmentInfo environmentInfo = new EnvironmentInfo("5.4",name,hostAddress,serviceAddress,serviceAddress2,appCenterSecret);
                    // The username and id of the account in the MSAL result identify the saved
                    // user.
                    User user = new User(authenticationResult.getAccount().getUsername(), environmentInfo, tokenInfo, true,null,null,null,authenticationResult.getAccount().getId());
                    UserInfoManager.getInstance(context).save(user);
                }else {
                    Log.d(TAG, "Token is empty");
                }
            }

            @Override
            public void onError(MsalException exception) {
                // Only client and service exceptions are logged; any other MsalException subtype
                // is ignored.
                if (exception instanceof MsalClientException) {
                    Log.d("MSALException", exception.getMessage());
                } else if (exception instanceof MsalServiceException) {
                    Log.d("MSALException", exception.getMessage());
                }
            }

            // Cancelling the sign-in screen saves nothing and changes no state.
            @Override
            public void onCancel() {
                // User canceled the authentication
            }
        };
    }
}
