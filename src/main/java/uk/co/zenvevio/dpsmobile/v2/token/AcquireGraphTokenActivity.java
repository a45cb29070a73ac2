/*
 * Requests a Microsoft Graph access token without user interaction for an account already known to
 * an MSAL multiple-account client, then stores the result twice: through UserInfoManager and as
 * JSON in the "MyPref" shared preferences under the key "GraphTokenSPref". Callers get the single
 * instance with getInstance and call setGraphToken. That call returns at once, and the token is
 * saved later from the callback built by getAuthSilentCallback.
 */
package uk.co.zenvevio.dpsmobile.v2.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Date;

import uk.co.zenvevio.dpsmobile.userinfo.GraphTokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class AcquireGraphTokenActivity {

    private static AcquireGraphTokenActivity instance;

    private final String TAG = AcquireGraphTokenActivity.class.getSimpleName();
    private final Context context;
    String GraphToken;
    /**
     * The ".default" scope asks Graph for the permissions already granted to the app registration
     * instead of naming each one.
     */
    private String scope = "https://graph.microsoft.com/.default";
    private String graphResource ="https://graph.microsoft.com";
    /**
     * The "common" authority lets accounts from any Azure AD tenant, and personal Microsoft
     * accounts, obtain the token.
     */
    private String AUTHORITY = "https://login.microsoftonline.com/common";


    public AcquireGraphTokenActivity(Context context) {
        GraphToken = new String();
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot both create an instance. Only the application context is
     * kept, so the singleton holds no Activity, and contexts passed on later calls are ignored.
     */
    public static synchronized AcquireGraphTokenActivity getInstance(Context context) {
        if (instance == null) {
            instance = new AcquireGraphTokenActivity(context.getApplicationContext());
        }
        return instance;
    }

    public void setGraphToken(IMultipleAccountPublicClientApplication sApp, IAccount dpsIAccount) {
        try {
            String[] scopes = new String[]{scope};

            // Exceptions thrown while starting the request are caught below and shown as a toast.
            // Failures that MSAL reports later go to onError, which only logs them.
            sApp.acquireTokenSilentAsync(scopes,dpsIAccount,AUTHORITY,getAuthSilentCallback());
        }catch (Exception c){
            c.printStackTrace();
            Toast.makeText(context, "Graph Token exception", Toast.LENGTH_SHORT).show();
        }
    }

    private SilentAuthenticationCallback getAuthSilentCallback(){
        return new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.d(TAG, "Successfully authenticated");
                GraphTokenInfo graphTokenInfo = new GraphTokenInfo(new Date(),authenticationResult.getExpiresOn(),authenticationResult.getAccessToken(),authenticationResult.getAccessToken());
                UserInfoManager.getInstance(context).saveGraphTokenInfo(graphTokenInfo);

                SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor Graph = settings.edit();
                // Save new values in SharedPref
                Gson gson = new Gson();
                Graph.putString("GraphTokenSPref", gson.toJson(graphTokenInfo));
                // commit writes synchronously on the callback's thread, so the preference is
                // stored by the time onSuccess returns.
                Graph.commit();

            }



            @Override
            public void onError(MsalException exception) {
                Log.d(TAG, "Authentication failed: " + exception.toString());
            }
        };
    }

}
