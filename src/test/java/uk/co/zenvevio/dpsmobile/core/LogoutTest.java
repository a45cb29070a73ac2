/*
 * One Robolectric test that stores a user's data in several places, logs out through the settings
 * screen's confirmation dialog, and then checks which stores were emptied and which were kept. The
 * setup stores a signed-in user, a token in the "MyPref" preferences, an activity row in the
 * database and a Wi-Fi setting in the app settings file. After the positive button, the test
 * expects the welcome screen with the clear-task flag, no user, no token and an empty activity
 * table, while the Wi-Fi setting survives.
 */
package uk.co.zenvevio.dpsmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.tables.ActivityContract;
import uk.co.zenvevio.dpsmobile.settings.SettingsListViewActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.welcome.WelcomeActivity;

/** Logging out from the settings clears what was stored for the user and returns to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Name of the preferences file that holds device settings, which logout must leave alone.
     */
    private static final String SETTINGS = "uk.co.zenvevio.dpsmobile.appSettingsPreferences";

    @Test
    public void loggingOutClearsTheUsersDataButKeepsTheDeviceSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the cached DbHelper singleton makes getInstance open a database for this test's
        // application instead of reusing one kept from an earlier test.
        ReflectionHelpers.setStaticField(DbHelper.class, "sInstance", null);
        SignedInUser.signIn(app);
        // false differs from the default of true used in the final read, so that read proves the
        // stored value survived and did not fall back to the default.
        app.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("useWiFiKey", false).commit();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("v3AppToken", "t").commit();
        SQLiteDatabase db = DbHelper.getInstance(app).getWritableDatabase();
        ContentValues activity = new ContentValues();
        activity.put(ActivityContract.Column.ACTIVITY_ID, 7);
        // Only the activity id is set; the row exists so that the table count can be seen dropping
        // from one to zero.
        db.insert(ActivityContract.TABLE, null, activity);

        SettingsListViewActivity screen = Robolectric.buildActivity(SettingsListViewActivity.class).setup().get();
        // Logout asks for confirmation first, so the looper is drained before the dialog is
        // fetched.
        screen.findViewById(R.id.logoutView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen starts a fresh task, so back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both the shared instance and a new manager reading storage must find no user, so
        // clearing only an in-memory copy would not pass.
        assertNull(UserInfoManager.getInstance(app).getUser());
        assertNull(new UserInfoManager(app).getUser());
        assertNull(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("v3AppToken", null));
        // The handle opened before logout is still used to count the rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, ActivityContract.TABLE));
        assertEquals(Boolean.FALSE, app.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean("useWiFiKey", true));
    }
}
