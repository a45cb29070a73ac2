/*
 * Finds which of two backend environments, CHS or F3 as described in the Azure config, accepts the
 * current user, and switches the saved user's environment details to that one. CheckUser calls the
 * checkUser endpoint asynchronously. On success it updates the user if needed and posts an
 * EnvFoundEventSuccessEvent on the default EventBus; on a failed response or network error it
 * hands over to CheckUserFail. CheckUserFail alternates between the current environment and the
 * other one. It counts retries in retryCount, which is shared by all checks on the single
 * instance.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.zenvevio.dpsmobile.helper.ConfigHelper;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.network.retrofit.interfaces.UserInterface;
import uk.co.zenvevio.dpsmobile.userinfo.EnvironmentInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class CHSEnvironmentHelper {

    private static CHSEnvironmentHelper instance;
    public static final String chs="CHS";
    public static final String f3="F3";
    private final String TAG = CHSEnvironmentHelper.class.getSimpleName();

    private final Context context;
    /**
     * Shared by every check made through this instance. It is reset when the retry limit is
     * reached or when an environment accepts the user.
     */
    private int retryCount = 0;
    private final int maxRetry = 3;

    private CHSEnvironmentHelper(Context context){
        this.context = context;
    }

    public static CHSEnvironmentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CHSEnvironmentHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * checkWithEnv names the environment being tested, and baseUrl must point at that
     * environment's web API. The result arrives later through Retrofit's callback.
     */
    public void CheckUser(final String checkWithEnv, String baseUrl){
        UserInterface userInterface = WebAPIV3RetrofitInstance.getRetrofitInstanceWithBaseURL(context,baseUrl).create(UserInterface.class);

        Call<Void> call = userInterface.checkUser();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only 2xx statuses count as acceptance; any other status is handled like a
                // network failure.
                if (response.isSuccessful())
                {
                    retryCount = 0;
                    //get current user information
                    User user = UserInfoManager.getInstance(context).getUser();

                    //already in the checked environment, nothing to update
                    if(checkWithEnv.equals(user.getEnvironmentInfo().getName())){
                        // The event is posted even when nothing changed, so listeners continue
                        // whether or not the environment switched.
                        EventBus.getDefault().post(new CHSEnvironmentHelper.EnvFoundEventSuccessEvent());
                        return;
                    }

                    //new environment found, update environment information
                    //get json file with environment information based on environment & save to user info
                    try {
                        JSONObject envObject = ConfigHelper.getInstance(context).getAzureConfigObject(checkWithEnv);
                        String name = envObject.getString("name");
                        String hostAddress = envObject.getString("hostAddress");
                        String serviceAddress = envObject.getString("serviceAddress");
                        String serviceAddress2 = envObject.getString("serviceAddress2");
                        // These two values are discarded, but getString still throws JSONException
                        // when a key is missing, which stops the switch before the user is saved.
                        envObject.getString("scope");
                        envObject.getString("graphResource");
                        String appCenterSecret = envObject.getString("appCenterSecret");
                        user.setEnvironmentInfo(new EnvironmentInfo("",name,hostAddress,serviceAddress,serviceAddress2,appCenterSecret));
                        UserInfoManager.getInstance(context).save(user);
                        EventBus.getDefault().post(new CHSEnvironmentHelper.EnvFoundEventSuccessEvent());
                    } catch (JSONException e){
                        Log.d(TAG, e.getMessage());
                        // A config error shows a popup and posts no event, and no further
                        // environment is tried.
                        ErrorHandler.showErrorPopupFromService(context, "CheckUser in v3", "Unable to get config from json file", ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue()+e.toString());
                    }

                } else {
                    CheckUserFail(checkWithEnv);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG , "Unable to submit post to API.");
                CheckUserFail(checkWithEnv);
            }
        });
    }

    /**
     * Example, when the user is stored in CHS: CHS fails, so F3 is tried. F3 fails, so CHS is
     * retried with retryCount 1. This repeats until the F3 check after the third retry fails,
     * giving four calls to each environment before the popup.
     */
    public void CheckUserFail(String checkWithEnv) {
        User user = UserInfoManager.getInstance(context).getUser();

        if(checkWithEnv.equals(user.getEnvironmentInfo().getName())){
            //first failed, now try other environment
            JSONObject envObject = null;
            try {
                // Any name other than "F3" leads to the F3 config, including a stored name that
                // matches neither constant.
                if(checkWithEnv.equals(f3)) envObject = ConfigHelper.getInstance(context).getAzureConfigObject(chs);
                else envObject = ConfigHelper.getInstance(context).getAzureConfigObject(f3);

                String envName = envObject.getString("name");
                String envHost = envObject.getString("hostAddress");
                // The other environment's URL is built from its own host address, not from the
                // stored environment.
                String url = user.getV3WebAPIBaseURLByHost(envHost);

                CheckUser(envName,url);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
                ErrorHandler.showErrorPopupFromService(context, "CheckUser in v3", "Unable to get config from json file", ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
            }

        } else {
            //other environment check has failed, retry the original environment
            if(retryCount<maxRetry){
                retryCount++;
                CheckUser(user.getEnvironmentInfo().getName(), user.getV3WebAPIBaseURL());
            } else {
                //reset
                retryCount = 0;
                // retryCount was reset just above, so a later CheckUser starts with the full
                // allowance. The popup ends the chain without posting an event.
                ErrorHandler.showErrorPopupFromService(context, "CheckUser in v3", "User not in any environment", "User: " + user.getUsername() + " not in any environment");
            }
        }
    }

    private static class EnvFoundEvent {

    }

    public static class EnvFoundEventSuccessEvent extends CHSEnvironmentHelper.EnvFoundEvent {
        /**
         * The private constructor means only CHSEnvironmentHelper creates this event, which
         * subscribers receive once a matching environment has been found and saved.
         */
        private EnvFoundEventSuccessEvent() {
            super();
        }
    }
}
