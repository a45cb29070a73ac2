/*
 * Keeps the current dictation user both in memory and in the private "dictation_user_details"
 * SharedPreferences file, behind a single shared instance. save() updates the cache and writes
 * each field except the password, getUser() prefers the cache and otherwise rebuilds a user from
 * preferences, and logout() wipes both.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.content.Context;
import android.content.SharedPreferences;

public class DictationUserInfoManager {
    private static final String DIC_USER_PREFS_NAME = "dictation_user_details";
    /**
     * Shared by every caller once getInstance has created it.
     */
    private static DictationUserInfoManager instance;

    private DictationUser userCache;
    private final Context context;

    private DictationUserInfoManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the application context is
     * stored so no activity is held, and contexts passed on later calls are ignored.
     */
    public static synchronized DictationUserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DictationUserInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cache is set before the asynchronous apply(), so getUser returns the new user at once;
     * the same object passed in is returned.
     */
    public DictationUser save(DictationUser userDic) {
        this.userCache = userDic;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(DIC_USER_PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(DictationUser.USER_NAME_KEY, userDic.getUsername());
        editor.putString(DictationUser.USER_ID_KEY, userDic.getUserId());
        editor.putString(DictationUser.DEFAULT_GROUP_KEY, userDic.getDefaultGroup());
        editor.putString(DictationUser.USER_DEPARTMENT_ID_KEY, userDic.getUserDepartmentId());
        editor.putString(DictationUser.DEFAULT_SEC_KEY, userDic.getDefaultSec());
        editor.putString(DictationUser.USER_CODE_KEY, userDic.getUserCode());
        editor.putString(DictationUser.USER_CATEGORY_KEY, userDic.getUserCategory());
        editor.putString(DictationUser.USER_EMAIL_KEY, userDic.getUserEmail());
        // The password stays in memory only; a copy that an earlier version wrote is removed.
        editor.remove(DictationUser.USER_PASSWORD_KEY);
        editor.putString(DictationUser.USER_BRANCH_ID_KEY, userDic.getUserBranchId());
        editor.putString(DictationUser.USER_TEAM_TALK_DB_KEY, userDic.getTeamTalkDbName());
        editor.putInt(DictationUser.USER_LEVEL_KEY, userDic.getUserLevel());

        editor.apply();

         return this.userCache;
    }

    public DictationUser getUser() {
        // the user read from preferences is returned but not kept in the cache
        DictationUser user = userCache;
        // The cache is filled only by save(), so after a restart every call re-reads preferences.
        if (user == null) {
            SharedPreferences prefs = context.getSharedPreferences(DIC_USER_PREFS_NAME, 0);

            String username = prefs.getString(DictationUser.USER_NAME_KEY, null);
            // The username is the presence marker: without it no user is built and null is
            // returned, even if other keys exist.
            if (username != null) {
                String userId = prefs.getString(DictationUser.USER_ID_KEY, null);
                String defaultGroup = prefs.getString(DictationUser.DEFAULT_GROUP_KEY, null);
                String userDepartmentId = prefs.getString(DictationUser.USER_DEPARTMENT_ID_KEY, null);
                String defaultSec = prefs.getString(DictationUser.DEFAULT_SEC_KEY, null);
                String userCode = prefs.getString(DictationUser.USER_CODE_KEY, null);
                String userCategory = prefs.getString(DictationUser.USER_CATEGORY_KEY, null);
                String userEmail = prefs.getString(DictationUser.USER_EMAIL_KEY, null);
                // save() removes this key, so here the value is null unless something else wrote
                // it.
                String userPassword = prefs.getString(DictationUser.USER_PASSWORD_KEY, null);
                String userBranchId = prefs.getString(DictationUser.USER_BRANCH_ID_KEY, null);
                String teamTalkDbName = prefs.getString(DictationUser.USER_TEAM_TALK_DB_KEY, null);
                // A missing level reads as 0.
                int userLevel = prefs.getInt(DictationUser.USER_LEVEL_KEY, 0);

                user = new DictationUser(username, userId, defaultGroup, userDepartmentId,
                         defaultSec, userCode, userCategory, userEmail,
                         userPassword, userBranchId, teamTalkDbName, userLevel);
            }
        }
        return user;
    }

    /**
     * clear() drops every key in this preferences file; with the cache also nulled, getUser then
     * returns null until save() runs again.
     */
    public void logout() {
        SharedPreferences settings = context.getSharedPreferences(DIC_USER_PREFS_NAME, 0);
        settings.edit().clear().apply();
        userCache = null;
    }

}
