/*
 * Keeps the signed-in User in one SharedPreferences file and in an in-memory cache held by a
 * process-wide singleton. save updates the cache and writes every user, environment, token,
 * passcode and flag value. saveGraphTokenInfo writes the graph token and patches the cached user.
 * getUser returns the cache or rebuilds a User from the stored values. logout empties the file,
 * the cache and the default preferences; the file also holds a separate last-active timestamp.
 */
package uk.co.zenvevio.dpsmobile.userinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class UserInfoManager {

    private final static String USER_PREFS_NAME = "user_details";
    /**
     * The single shared instance is created lazily by getInstance; the public constructor still
     * allows separate instances, each with its own cache.
     */
    private static UserInfoManager instance = null;

    private final static String LAST_ACTIVE_TIME = "last_active_time";

    private final Context context;
    /**
     * Last user passed to save; it is null before any save, after logout and in a fresh process,
     * and getUser then reads preferences instead.
     */
    private User userCache;

    public UserInfoManager(Context context) {
        this.context = context;
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the long-lived singleton does not hold on to
            // whichever Activity called it first.
            instance = new UserInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requires a non-null environment, tokenInfo and accountEnable, since each is dereferenced or
     * unboxed; a User from the two-argument constructor throws here. Null dates, passcode and
     * flags are skipped, so values stored earlier under those keys remain. The cache is set at
     * once, while apply() writes to disk later.
     */
    public User save(User user) {
        userCache = user;
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(User.USER_NAME_KEY, user.getUsername());
        editor.putString(User.AZURE_USER_ID_KEY, user.getAzureUserId());
        editor.putString(EnvironmentInfo.ENV_VERSION, user.getEnvironmentInfo().getVersion());
        editor.putString(EnvironmentInfo.ENV_NAME, user.getEnvironmentInfo().getName());
        editor.putString(EnvironmentInfo.WEB_HOST_ADDRESS_KEY, user.getHostAddress());
        editor.putString(EnvironmentInfo.WEB_API_ADDRESS_KEY, user.getEnvironmentInfo().getWebApiAddress());
        editor.putString(EnvironmentInfo.WEB_API_ADDRESS_2_KEY, user.getEnvironmentInfo().getWebApiAddress2());
        editor.putString(EnvironmentInfo.APP_CENTER_SECRET_KEY, user.getEnvironmentInfo().getAppCenterSecret());
        editor.putBoolean(User.ACCOUNT_ENABLED_KEY, user.getAccountEnable());
        editor.putString(User.DPS_USERNAME_KEY, user.getDpsUsername());
        editor.putString(User.DPS_USER_GRADE_KEY, user.getDpsUserGrade());
        if (user.getTokenInfo().getCreatedTime() != null) {
            editor.putLong(TokenInfo.CREATED_TIME_KEY, user.getTokenInfo().getCreatedTime().getTime());
        }
        if (user.getTokenInfo().getExpiredTime() != null) {
            editor.putLong(TokenInfo.EXPIRED_TIME_KEY, user.getTokenInfo().getExpiredTime().getTime());
        }
        editor.putString(TokenInfo.TOKEN_KEY, user.getTokenInfo().getToken());
        editor.putInt(TokenInfo.RESOURCE_KEY, user.getTokenInfo().getResource());
        editor.putString(TokenInfo.SCOPE_KEY, user.getTokenInfo().getScope());
        editor.putString(TokenInfo.GRAPH_RESOURCE_KEY, user.getTokenInfo().getGraphResource());
        editor.putString(TokenInfo.TID_KEY, user.getTokenInfo().getTid());
        editor.putString(TokenInfo.UNIQUE_NAME_KEY, user.getTokenInfo().getUniqueName());
        if (user.getPasscode() != null) {
            editor.putString(User.Passcode.PASS_CODE_KEY, user.getPasscode().getPasscodeStr());
            editor.putBoolean(User.Passcode.PASS_CODE_ENABLED_KEY, user.getPasscode().isEnabled());
        }
        if (user.getPrivateTimeEnabled() != null) {
            editor.putBoolean(User.PRIVATE_TIME_ENABLED_KEY, user.getPrivateTimeEnabled());
        }
        if (user.getCrimeTimeEnabled() != null) {
            editor.putBoolean(User.CRIME_TIME_ENABLED_KEY, user.getCrimeTimeEnabled());
        }
        editor.apply();
        return userCache;
    }

    /**
     * Uses commit(), which writes synchronously, unlike the apply() in save. With no cached user
     * the call on userCache throws and the exception is printed and swallowed; the next getUser
     * then reads the graph token from preferences.
     */
    public void saveGraphTokenInfo(GraphTokenInfo graphTokenInfo) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (graphTokenInfo.getCreatedTime() != null) {
            editor.putLong(GraphTokenInfo.CREATED_TIME_KEY, graphTokenInfo.getCreatedTime().getTime());
        }
        if (graphTokenInfo.getExpiredTime() != null) {
            editor.putLong(GraphTokenInfo.EXPIRED_TIME_KEY, graphTokenInfo.getExpiredTime().getTime());
        }
        editor.putString(GraphTokenInfo.TOKEN_KEY, graphTokenInfo.getToken());
        editor.putString(GraphTokenInfo.REFRESH_TOKEN_KEY, graphTokenInfo.getRefreshToken());
        editor.commit();

        try {
            userCache.setGraphTokenInfo(graphTokenInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getUser() {
        // A user loaded from preferences is returned but not stored in the cache
        User user = userCache;
        if (user == null) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
            String username = sharedPreferences.getString(User.USER_NAME_KEY, null);

            // A stored username marks a saved user; without it null is returned and no other key
            // is read.
            if (username != null) {
                String version = sharedPreferences.getString(EnvironmentInfo.ENV_VERSION, null);
                String name = sharedPreferences.getString(EnvironmentInfo.ENV_NAME, null);
                String hostAddress = sharedPreferences.getString(EnvironmentInfo.WEB_HOST_ADDRESS_KEY, null);
                String webApiAddress = sharedPreferences.getString(EnvironmentInfo.WEB_API_ADDRESS_KEY, null);
                String webApiAddress2 = sharedPreferences.getString(EnvironmentInfo.WEB_API_ADDRESS_2_KEY, null);
                String appCenterSecret = sharedPreferences.getString(EnvironmentInfo.APP_CENTER_SECRET_KEY, null);
                // Missing keys fall back to defaults: false for the account flag, null for strings
                // and 0 for the times and the resource.
                Boolean accountEnable = sharedPreferences.getBoolean(User.ACCOUNT_ENABLED_KEY, false);
                String dpsUsername = sharedPreferences.getString(User.DPS_USERNAME_KEY, null);
                String dpsUserGrade = sharedPreferences.getString(User.DPS_USER_GRADE_KEY, null);

                // A missing time becomes new Date(0) rather than null, so the rebuilt TokenInfo
                // always has two dates and isExpired can run; with both at 0 it reports expired.
                Date createdTime = new Date(sharedPreferences.getLong(TokenInfo.CREATED_TIME_KEY, 0));
                Date expiredTime = new Date(sharedPreferences.getLong(TokenInfo.EXPIRED_TIME_KEY, 0));
                String token = sharedPreferences.getString(TokenInfo.TOKEN_KEY, null);
                int resource = sharedPreferences.getInt(TokenInfo.RESOURCE_KEY, 0);
                String scope = sharedPreferences.getString(TokenInfo.SCOPE_KEY, null);
                String graphResource = sharedPreferences.getString(TokenInfo.GRAPH_RESOURCE_KEY, null);
                String tid = sharedPreferences.getString(TokenInfo.TID_KEY, null);
                String uniqueName = sharedPreferences.getString(TokenInfo.UNIQUE_NAME_KEY, null);
                String azureUserId = sharedPreferences.getString(User.AZURE_USER_ID_KEY, null);

                String passCode = sharedPreferences.getString(User.Passcode.PASS_CODE_KEY, null);
                boolean passCodeEnabled = sharedPreferences.getBoolean(User.Passcode.PASS_CODE_ENABLED_KEY, false);
                User.Passcode passcode = null;
                // A passcode object exists only if its text was stored, which also makes
                // isLoggedIn depend on that key.
                if (passCode != null) {
                    passcode = new User.Passcode(passCode, passCodeEnabled);
                }

                // Both feature flags default to true when never stored, while accountEnable
                // defaults to false.
                Boolean isPrivateTimeEnabled = sharedPreferences.getBoolean(User.PRIVATE_TIME_ENABLED_KEY, true);
                Boolean isCrimeTimeEnabled = sharedPreferences.getBoolean(User.CRIME_TIME_ENABLED_KEY, true);

                // Each call builds new objects, so changes to a returned user last only if it is
                // passed back to save.
                user = new User(
                        username,
                        new EnvironmentInfo(version, name, hostAddress, webApiAddress, webApiAddress2, appCenterSecret),
                        new TokenInfo(createdTime, expiredTime, token, resource, scope, graphResource),
                        accountEnable, dpsUsername, dpsUserGrade, passcode, azureUserId);
                user.setPrivateTimeEnabled(isPrivateTimeEnabled);
                user.setCrimeTimeEnabled(isCrimeTimeEnabled);
                // tid and uniqueName are not constructor parameters, so they are set on the
                // TokenInfo after the user is built.
                user.getTokenInfo().setTid(tid);
                user.getTokenInfo().setUniqueName(uniqueName);

                Date graphCreatedTime = new Date(sharedPreferences.getLong(GraphTokenInfo.CREATED_TIME_KEY, 0));
                Date graphExpiredTime = new Date(sharedPreferences.getLong(GraphTokenInfo.EXPIRED_TIME_KEY, 0));
                String graphToken = sharedPreferences.getString(GraphTokenInfo.TOKEN_KEY, null);
                String graphRefreshToken = sharedPreferences.getString(GraphTokenInfo.REFRESH_TOKEN_KEY, null);
                // A graph token object is always attached even if none was saved; its token is
                // then null, and with both times at 0 isExpired reports true.
                user.setGraphTokenInfo(new GraphTokenInfo(graphCreatedTime, graphExpiredTime, graphToken, graphRefreshToken));
            }
        }
        return user;
    }

    /**
     * Stores the current device time in epoch milliseconds.
     */
    public void saveLastActiveTime() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_ACTIVE_TIME, new Date().getTime());
        editor.apply();
    }

    public long getLastActiveTime() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved or after logout has cleared the file.
        return sharedPreferences.getLong(LAST_ACTIVE_TIME, 0);
    }

    /**
     * Clears this manager's file, last active time included, then the cache, then the app's
     * default SharedPreferences; apply() finishes the disk writes later, but reads from the same
     * process see the emptied preferences at once.
     */
    public void logout() {
        context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        userCache = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
