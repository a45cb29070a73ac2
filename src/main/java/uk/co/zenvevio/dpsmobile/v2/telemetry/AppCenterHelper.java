/*
 * Sends App Center analytics events with user and tenant details attached. A single instance holds
 * the application context; Register starts App Center with Analytics and Crashes using the user's
 * environment secret, and TrackEvent does nothing while App Center is disabled. TrackNormalEvent
 * and TrackErrorEvent build an event name, then hand it to TrackEvent with category 1 or 2.
 */
package uk.co.zenvevio.dpsmobile.v2.telemetry;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.HashMap;
import java.util.Map;

import uk.co.zenvevio.dpsmobile.helper.JWTUtil;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class AppCenterHelper {

    private final Context context;
    private static AppCenterHelper instance;

    private static final String TAG = "AppCenterHelper";

    /**
     * Not synchronized; the first caller's context is kept for later calls, and using its
     * application context avoids holding on to an activity.
     */
    public static AppCenterHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppCenterHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void Register(Application application) {
        Boolean isEnabled = AppCenter.isEnabled().get();
        // isEnabled returns a future and get() waits for its result; once App Center is started,
        // later calls return here.
        if (isEnabled) return;
        User user = UserInfoManager.getInstance(context).getUser();
        AppCenter.setUserId(user.getUsername());
        Log.i(TAG, "Registering to AppCenter");
        AppCenter.start(application, user.getEnvironmentInfo().getAppCenterSecret(), Analytics.class, Crashes.class);
        Log.i(TAG, "Registered to AppCenter");
    }

    private AppCenterHelper(Context context) {
        this.context = context;
    }

    public void TrackEvent(String eventName, int category, Map<String, String> properties) {
        if (AppCenter.isEnabled().get()) {
            Map<String, String> telemetryData = new HashMap<>();
            telemetryData.put("AppCategory", "Android");

            // With no stored user the event is still sent, just without user, tenant or
            // environment fields.
            if (UserInfoManager.getInstance(context).getUser() != null) {
                User user = UserInfoManager.getInstance(context).getUser();
                telemetryData.put("UserName", user.getUsername());

                if (user.getTokenInfo().getTid() != null && user.getTokenInfo().getUniqueName() != null) {
                    telemetryData.put("TenantId", user.getTokenInfo().getTid());
                    telemetryData.put("TenantName", user.getTokenInfo().getUniqueName().substring(user.getTokenInfo().getUniqueName().indexOf('@') + 1).split("\\.")[0]);
                    telemetryData.put("Environment", user.getEnvironmentInfo().getName());
                } else {
                    // tenant info is missing: decode it from the access token and skip this event
                    if (user.getTokenInfo().getToken() != null) {
                        try {
                            // Any decode failure is rethrown unchecked, and the event is skipped
                            // either way.
                            JWTUtil.decodeJWTAccessToken(context);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    return;
                }
            }

            telemetryData.put("InstallId", AppCenter.getInstallId().get().toString());

            // Caller properties are added last, so a caller key such as "UserName" overwrites the
            // built-in value.
            if (properties != null && properties.size() > 0)
                telemetryData.putAll(properties);

            Analytics.trackEvent(eventName, telemetryData, category);
            Log.d("AppCenterHelper TrackEvent- ", eventName);
        }
    }

    public void TrackNormalEvent(String event, String name, Map<String, String> properties) {
        // For example, event "Settings" and name "Logout" give "Settings : Logout".
        String eventName = event + " : " + name;
        TrackEvent(eventName, 1, properties);
    }

    public void TrackErrorEvent(String event, String name, String errorMessage) {
        // For example, event "Web API Call" and name "Upload" give "Web API Call : ERROR :
        // Upload", with the message stored under the "Error" property.
        String eventName = event + " : " + "ERROR" + " : " + name;
        Map<String, String> properties = new HashMap<>();
        properties.put("Error", errorMessage);
        TrackEvent(eventName, 2, properties);
    }

}
