/*
 * Signs the user out in a fixed order on the calling thread: the user stores, then the listed
 * preference files, the Retrofit instances and the lock screen, and finally the local database. An
 * exception from the database step reaches the caller after the earlier steps have already taken
 * effect.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.dictation.DictationUserInfoManager;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.DynamicAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Removes everything stored for the signed-in user, so that the next user starts afresh. The app
 * settings (mobile data and Wi-Fi use) belong to the device and stay.
 */
public class LogoutHelper {

    private static final String[] USER_PREFS_NAMES = {"MyPref", "crime_details", "AllContacts"};

    public static void clearUserData(Context context) {
        UserInfoManager.getInstance(context).logout();
        DictationUserInfoManager.getInstance(context).logout();
        for (String name : USER_PREFS_NAMES) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
        }
        WebAPIV3RetrofitInstance.clearInstance();
        DynamicAPIV3RetrofitInstance.clearInstance();
        AppLockManager.getInstance(context).setLockScreen(false);
        clearDatabase(context);
    }

    /**
     * Empties every table of the local database, pending records included.
     */
    private static void clearDatabase(Context context) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        // Names come from sqlite_master, so each table present at run time is covered. The two
        // internal tables are left out, so AUTOINCREMENT counters keep their values.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // All deletes share one transaction. If any delete throws, endTransaction runs without
        // setTransactionSuccessful and every table keeps its rows.
        db.beginTransaction();
        try {
            for (String table : tables) {
                // A null where clause deletes every row, and quoting lets a name that is a keyword
                // still parse.
                db.delete("\"" + table + "\"", null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
