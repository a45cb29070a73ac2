/*
 * Robolectric tests of the general settings, the manual sync and log-out; every test starts signed
 * in on SettingsListViewActivity. Sync tests store a pending time record, start the sync through
 * startManualSync, run SyncMatterService by hand, then poll the local database or the latest
 * dialog with waitFor. The package-visible helpers pendingTimeRecord and value seed and read the
 * time_records table, and ServerChecksTest uses them too.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.app;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.click;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.open;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.WebViewActivity;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.settings.GeneralSettingsActivity;
import uk.co.zenvevio.dpsmobile.settings.NetworkSettingActivity;
import uk.co.zenvevio.dpsmobile.settings.SettingsListViewActivity;
import uk.co.zenvevio.dpsmobile.testutil.LocalDb;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.welcome.WelcomeActivity;
import uk.co.zenvevio.dpsmobile.views.AlertView;

/** The general settings, the manual sync and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The settings list is built anew before each test, and tests begin their flows by clicking
     * its rows.
     */
    private Activity settings;

    @Before
    public void signIn() throws Exception {
        StartTesting.fresh();
        SignedInUser.signIn(app());
        settings = Robolectric.buildActivity(SettingsListViewActivity.class).setup().get();
    }

    @Test
    public void generalSettingsShowAndStoreTheirValues() throws Exception {
        click(settings, R.id.generalView);
        Activity general = open(GeneralSettingsActivity.class).get();
        assertEquals("5.4", ((TextView) general.findViewById(R.id.versionNumber)).getText().toString());
        // Tapping the mobile-data row turns the setting off in the manager and in the preferences
        // file. The read passes false only if false was stored, because the default given to
        // getBoolean is true; Wi-Fi stays on.
        click(general, R.id.mobileDataView);
        assertFalse(AppSettingsManager.getInstance(app()).getAppSettings().getUseMobileData());
        assertFalse(app().getSharedPreferences("uk.co.zenvevio.dpsmobile.appSettingsPreferences", 0).getBoolean("useMobileDataKey", true));
        assertTrue(AppSettingsManager.getInstance(app()).getAppSettings().getUseWiFi());

        click(general, R.id.loginInfoView);
        Activity login = open(NetworkSettingActivity.class).get();
        assertEquals(SignedInUser.USERNAME, ((TextView) login.findViewById(R.id.input_username)).getText().toString());
        // The login screen shows the signed-in user name and "localhost" as the service address.
        assertEquals("localhost", ((TextView) login.findViewById(R.id.input_service_address)).getText().toString());

        for (int row : new int[]{R.id.termsView, R.id.privacyView}) {
            click(general, row);
            WebView page = open(WebViewActivity.class).get().findViewById(R.id.webView);
            String url = shadowOf(page).getLastLoadedUrl();
            try (InputStream asset = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(new String(asset.readAllBytes()).contains("<h1>"));
            }
        }
    }

    @Test
    public void manualSyncRefreshesMattersAndSendsPendingRecords() throws Exception {
        // After the pending record is seeded and the sync is started, SyncMatterService is run by
        // hand. The test waits for the record's pending column to read "0" and for the progress
        // dialog to close, then checks that MA-1001 is stored.
        String id = pendingTimeRecord();
        startManualSync();
        runStartedService(SyncMatterService.class);
        waitFor("the record to be sent", () -> "0".equals(value("select pending from time_records where _id = ?", id)));
        waitFor("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("MA-1001", value("select _id from matters where _id = ?", "MA-1001"));
    }

    @Test
    public void leavingTheScreenDuringTheSyncLetsGoOfTheService() throws Exception {
        // Destroying the screen in the middle of the sync must unbind it, leaving no bound service
        // connection.
        ActivityController<GeneralSettingsActivity> general = startManualSync();
        // The user goes back before the matters are in: the screen lets go of the sync.
        general.pause().stop().destroy();
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());

        // The sync ends without the screen (the matters come last): nothing is bound again.
        waitFor("the activities and the user's modules", () -> !LocalDb.rows("select _id from activities").isEmpty()
                && UserInfoManager.getInstance(app()).getUser().getPrivateTimeEnabled() != null);
        SyncMatterService matters = runStartedService(SyncMatterService.class);
        waitFor("the matters", () -> shadowOf(matters).isStoppedBySelf());
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aSyncAlertRaisedWhileTheAppIsAwayShowsOnReturn() throws Exception {
        // MA-1004 takes no time records, so the server refuses this one.
        pendingTimeRecord("MA-1004");
        // Alerts start from none, as in a fresh app.
        if (AlertView.AlertManager.instance != null) EventBus.getDefault().unregister(AlertView.AlertManager.instance);
        // The static instance is cleared after it is unregistered from the default EventBus, so a
        // manager left by an earlier test cannot receive this test's events.
        AlertView.AlertManager.instance = null;
        ActivityController<GeneralSettingsActivity> general = startManualSync();
        // The user goes to the home screen while the sync runs.
        general.pause().stop().saveInstanceState(new Bundle());
        runStartedService(SyncMatterService.class);
        // The failure shows as the latest dialog's message equal to sync_data_failed. message()
        // returns null while there is no dialog or message view, so the poll keeps going.
        waitFor("the sync to fail", () -> general.get().getString(R.string.sync_data_failed).equals(message(ShadowDialog.getLatestDialog())));

        // Back in the app, the alert the sync raised meanwhile shows, and can be dismissed.
        general.restart().resume();
        // Idling lets the resumed screen show the alert queued while it was away. A second idle
        // after the negative button completes the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(general.get().getString(R.string.time_records_saving_failed), message(alert));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void logOutWarnsOfPendingRecords() throws Exception {
        // With a pending record, logging out warns instead of asking to confirm. Accepting still
        // opens the welcome screen and removes the stored user.
        pendingTimeRecord();
        click(settings, R.id.logoutView);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.warn_pending_records),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(WelcomeActivity.class);
        assertNull(UserInfoManager.getInstance(app()).getUser());
    }

    @Test
    public void logOutWithNothingPendingAsksToConfirm() throws Exception {
        // With nothing pending, the confirmation shows, and its negative button leaves the user
        // stored.
        click(settings, R.id.logoutView);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.logout_confirm_alert),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(UserInfoManager.getInstance(app()).getUser());
    }

    /** Opens the general settings and taps the sync row, with the host's part for its two services. */
    private ActivityController<GeneralSettingsActivity> startManualSync() throws InterruptedException {
        // SyncMatterService is not hosted here, so callers run it with runStartedService and can
        // act on the screen before the matters arrive. The controller is returned so callers can
        // drive the screen's lifecycle during the sync.
        host(SyncOfflineDataService.class);
        host(SyncRecordsService.class);
        click(settings, R.id.generalView);
        ActivityController<GeneralSettingsActivity> general = open(GeneralSettingsActivity.class);
        click(general.get(), R.id.syncView);
        return general;
    }

    /**
     * Reads the text of the android.R.id.message view. It gives null for a null dialog or for one
     * without that view, so it can be polled before any dialog exists.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A time record saved on MA-1001 while offline, as the add-record screen stores it. */
    static String pendingTimeRecord() {
        return pendingTimeRecord("MA-1001");
    }

    /** The same on the given matter. */
    static String pendingTimeRecord(String matterRef) {
        // The random UUID becomes RECORD_ID and is returned so callers can query the row with
        // value(). Both dates are in seconds (millis / 1000), and PENDING 1 marks the record as
        // unsent; the syncs above wait for it to become "0".
        String id = UUID.randomUUID().toString();
        ContentValues v = new ContentValues();
        v.put(TimeRecordContract.Column.RECORD_ID, id);
        v.put(TimeRecordContract.Column.MATTER_REF, matterRef);
        v.put(TimeRecordContract.Column.NOTE, "Call with client");
        v.put(TimeRecordContract.Column.SELECTED_DATE, System.currentTimeMillis() / 1000);
        v.put(TimeRecordContract.Column.CREATED_DATE, System.currentTimeMillis() / 1000);
        v.put(TimeRecordContract.Column.FEE_EARNER, SignedInUser.DPS_USERNAME);
        v.put(TimeRecordContract.Column.DURATION, 30);
        v.put(TimeRecordContract.Column.ACTIVITY, "Telephone call");
        v.put(TimeRecordContract.Column.ACTIVITY_ID, 3);
        v.put(TimeRecordContract.Column.TIME_TYPE_REF, "FN");
        v.put(TimeRecordContract.Column.PENDING, 1);
        // The row goes in through the content resolver and CONTENT_URI, not straight into the
        // database.
        app().getContentResolver().insert(TimeRecordContract.CONTENT_URI, v);
        return id;
    }

    /**
     * Binds the one argument to the query's single placeholder. It returns the first column of the
     * first row, or null when no row matches, and try-with-resources closes the cursor.
     */
    static String value(String sql, String arg) {
        try (Cursor c = DbHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
