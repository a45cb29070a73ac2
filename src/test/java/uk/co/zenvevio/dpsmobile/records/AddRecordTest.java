/*
 * Robolectric tests of AddRecordActivity run against a stub server. Each test first signs in and
 * completes the first offline sync. It then fills in records through the screen and its picker
 * activities, presses Done, and checks the local database rows and the records SyncRecordsService
 * uploaded. Pickers are built from the intent the screen started for a result and answered with
 * receiveResult; startedFor and returnResult pair up through lastPick. open() must run before any
 * helper that reads screen.
 */
package uk.co.zenvevio.dpsmobile.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.app;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.serverRecord;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.ActivityListActivity;
import uk.co.zenvevio.dpsmobile.AddNoteActivity;
import uk.co.zenvevio.dpsmobile.AddRecordActivity;
import uk.co.zenvevio.dpsmobile.DiaryTypeListActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;

/**
 * The record screen, opened from a matter row and as the dictation form opens it: a time record
 * with an activity, a note and a diary type, and an expense, each stored as pending and then
 * uploaded by SyncRecordsService.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordTest {

    /**
     * The record screen of the current test. Each open() call replaces it, and text(int) and the
     * picker helpers read it.
     */
    private Activity screen;
    /**
     * Intent of the latest picker start taken by startedFor. returnResult answers it, so each
     * startedFor must come before its returnResult.
     */
    private Intent lastPick;

    @Before
    public void signInAndSync() throws Exception {
        SignedInUser.signIn(app());
        // The first sync after sign-in: user data, activities and the recent matters with rates.
        boolean[] synced = {false};
        // The listener sets the one-element array from inside the anonymous class, which cannot
        // assign a local variable.
        SyncOfflineDataService sync = Robolectric.buildService(SyncOfflineDataService.class).create().get();
        sync.syncData(new SyncOfflineDataService.Listener() {
            @Override
            public void onSyncingData() {
                synced[0] = true;
            }

            // Errors are ignored here, so a failed sync shows up only as the wait below timing
            // out.
            @Override
            public void onError(uk.co.zenvevio.dpsmobile.helper.ErrorParser.ErrorMessage error) {
            }
        });
        // The sync has to start a service before SyncMatterService can be run by hand on the test
        // thread; only after that can onSyncingData fire.
        waitFor("the matter sync start", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedService(SyncMatterService.class);
        waitFor("the first sync", () -> synced[0]);
    }

    @After
    public void reset() {
        // Clears the shared records test state after each test.
        RecordsTesting.reset();
    }

    @Test
    public void timeRecordWithActivityNoteAndTypeIsStoredThenUploaded() throws Exception {
        // From the start: the matter list's row of MA-1001, its second page, private time.
        Activity matters = RecordsTesting.startApp().get();
        View row = RecordsTesting.matterRow(matters, "MA-1001");
        ((ViewPager) row).setCurrentItem(1);
        row.findViewById(R.id.privateTimeLL).performClick();
        open(started(AddRecordActivity.class), "MA-1001");
        screen.findViewById(R.id.activityView).performClick();
        Intent pick = startedFor(ActivityListActivity.class);
        Activity list = Robolectric.buildActivity(ActivityListActivity.class, pick).setup().get();
        clickRow(list.findViewById(R.id.list_view_activity_list), "Attendance on client");
        // Checks that the activity list finished and passes its result code and data back to the
        // screen.
        returnResult(list);
        assertEquals("Attendance on client", text(R.id.edit_text_activity));

        screen.findViewById(R.id.noteView).performClick();
        Activity note = Robolectric.buildActivity(AddNoteActivity.class, startedFor(AddNoteActivity.class)).setup().get();
        ((EditText) note.findViewById(R.id.edit_text_note)).setText("Met the client about the claim");
        note.findViewById(R.id.done_button).performClick();
        returnResult(note);

        screen.findViewById(R.id.typeView).performClick();
        Activity types = Robolectric.buildActivity(DiaryTypeListActivity.class, startedFor(DiaryTypeListActivity.class)).setup().get();
        clickRow(types.findViewById(R.id.list_view_type_list), "Telephone");
        returnResult(types);
        assertEquals("Telephone", text(R.id.edit_text_type));

        // 1 h 30 min at 6 minutes a unit is 15 units, at the matter's 180 an hour: 270.
        screen.findViewById(R.id.relative_layout_duration).performClick();
        // The minute picker holds an index, not minutes: value 5 is read back as 30 minutes,
        // giving "01 : 30".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hour_picker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.miniute_picker)).setValue(5);
        dialog.findViewById(R.id.button_set_duration).performClick();
        assertEquals("01 : 30", text(R.id.edit_text_duration));
        assertEquals("\u00a3 270.00", text(R.id.edit_text_value));

        // SyncRecordsService is hosted before Done is pressed, so the upload that Done sets off
        // can run and finish the screen.
        host(SyncRecordsService.class);
        screen.findViewById(R.id.button_done).performClick();
        List<String[]> stored = rows("SELECT _id, duration, units, mpu, amount, note, type_id, activity_id FROM time_records");
        assertEquals(1, stored.size());
        // copyOfRange drops the _id column. Duration 90 gives 15 units at 6 minutes each and an
        // amount of 270. Type 2 and activity 1 are the ids of the picked Telephone and Attendance
        // on client entries.
        assertEquals("[90, 15, 6, 270, Met the client about the claim, 2, 1]",
                java.util.Arrays.toString(java.util.Arrays.copyOfRange(stored.get(0), 1, 8)));
        String id = stored.get(0)[0];
        // The screen finishes only after the upload, after which the row's pending flag reads 0.
        waitFor("the upload", () -> screen.isFinishing());
        assertEquals(app().getString(R.string.record_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("0", rows("SELECT pending FROM time_records WHERE _id = ?", id).get(0)[0]);
        JsonObject uploaded = serverRecord("timeRecords", id);
        assertNotNull(uploaded);
        assertEquals(90, uploaded.get("Minutes").getAsInt());
        assertEquals(2, uploaded.get("typeId").getAsInt());
        // details carries the activity's name, while the typed note stays in the local note
        // column.
        assertEquals("Attendance on client", uploaded.get("details").getAsString());
        assertEquals(270.0, uploaded.get("value").getAsDouble(), 0.001);
    }

    @Test
    public void expenseIsStoredThenUploadedWithVatAndLocation() throws Exception {
        Intent dictation = fromDictation();
        open(dictation, "MA-1002");
        // The location permission asked for on opening is granted; the device's last fix is read.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5072);
        fix.setLongitude(-0.1276);
        fix.setTime(System.currentTimeMillis());
        LocationManager device = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated before the grant so it is the device's last known location when the
        // screen reads it. The permission result is replayed with the screen's own request code.
        shadowOf(device).simulateLocation(fix);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The fresh fix the screen then asked for lands before Done and tags the record instead.
        Location fresh = new Location(fix);
        fresh.setLatitude(51.5081);
        shadowOf(device).simulateLocation(fresh);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.expenseView).performClick();
        ((EditText) screen.findViewById(R.id.edit_text_value)).setText("1,250.5");
        // The typed "1,250.5" shows as "£ 1250.5": the comma is dropped and no decimals are
        // padded, unlike the time value.
        assertEquals("\u00a3 1250.5", text(R.id.edit_text_value));

        host(SyncRecordsService.class);
        screen.findViewById(R.id.button_done).performClick();
        List<String[]> stored = rows("SELECT _id, amount, latitude FROM expense_records");
        assertEquals("1250.5", stored.get(0)[1]);
        // The stored latitude is the fresh fix's 51.5081, not the first fix's 51.5072.
        assertEquals("51.5081", stored.get(0)[2]);
        waitFor("the upload", () -> screen.isFinishing());
        assertEquals("0", rows("SELECT pending FROM expense_records WHERE _id = ?", stored.get(0)[0]).get(0)[0]);
        JsonObject uploaded = serverRecord("expenses", stored.get(0)[0]);
        assertEquals("1250.5", uploaded.get("Amount").getAsString());
        assertTrue(uploaded.get("IsVatEnabled").getAsBoolean());
        // 250.1 is one fifth of 1250.5, the VAT part sent alongside the amount.
        assertEquals(250.1, uploaded.get("vatAmount").getAsDouble(), 0.001);
        assertEquals(-0.1276, uploaded.get("Longitude").getAsDouble(), 0);

        // Opened again within LOCATION_REUSE_MINS of that fix, the screen asks for no new one: the
        // next expense carries the fix the device kept.
        open(dictation, "MA-1002");
        screen.findViewById(R.id.expenseView).performClick();
        ((EditText) screen.findViewById(R.id.edit_text_value)).setText("40");
        screen.findViewById(R.id.button_done).performClick();
        // The 40 expense carries the earlier fresh latitude, since no new fix was simulated.
        assertEquals("51.5081", rows("SELECT latitude FROM expense_records WHERE amount = 40").get(0)[0]);
        waitFor("the second upload", () -> screen.isFinishing());
    }

    @Test
    public void matterInfoAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        // The user backs out while the server is still reading the matter's info (its matter data
        // is held here); the answer then lands on the left screen and is dropped.
        List<String> requests = Host.requestLog();
        // Holding the monitor of the server's core data object keeps the stub from answering the
        // batch request until the block ends.
        JsonObject core = StubServer.start().data("core");
        synchronized (core) {
            ActivityController<AddRecordActivity> left = Robolectric.buildActivity(AddRecordActivity.class, fromDictation()).setup();
            waitFor("the matter info asked for", () -> requests.contains("queued Batch/GetBatchData"));
            left.get().findViewById(R.id.back_button).performClick();
            assertTrue(left.get().isFinishing());
            // The screen is taken all the way to destroyed while the answer is still held back.
            left.pause().stop().destroy();
        }
        // Once the lock is released the request completes; the test passes if that late answer
        // raises nothing.
        waitFor("the matter info answered", () -> requests.contains("finished Batch/GetBatchData"));
    }

    /** As the dictation form opens the screen: the matter MA-1002 in three extras. */
    private static Intent fromDictation() {
        // The intent carries only these three extras, with no matter row behind it.
        return new Intent(app(), AddRecordActivity.class).putExtra("MatterRef", "MA-1002")
                .putExtra("ClientName", "Northgate Estates plc").putExtra("MatterFeeEarner", "JSMITH");
    }

    /** Runs the record screen for that intent and waits for the matter's WIP and info. */
    private void open(Intent intent, String ref) throws InterruptedException {
        // setup() takes the activity through create, start and resume before the checks run.
        screen = Robolectric.buildActivity(AddRecordActivity.class, intent).setup().get();
        assertEquals(ref, text(R.id.matter_ref_text_view));
        // The WIP label is filled asynchronously, so the wait runs until its text starts with
        // "WIP:".
        waitFor("the WIP", () -> text(R.id.text_view_wip_limit).startsWith("WIP:"));
        // The pickers open once the batch matter info has been read; this one is cancelled. The
        // location permission request made on opening (and any earlier start) is itself a started
        // activity, so those are dropped first: only the picker's start ends the wait.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        // A click on typeView starts nothing until the matter info is in, so the click is repeated
        // until a start for a result appears.
        waitFor("the matter info", () -> {
            screen.findViewById(R.id.typeView).performClick();
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        // The type picker is cancelled with no data, leaving the type empty and the screen ready
        // for the test.
        shadowOf(screen).receiveResult(startedFor(DiaryTypeListActivity.class), Activity.RESULT_CANCELED, null);
    }

    private Intent startedFor(Class<?> type) {
        // Taking the next started activity consumes it. The class check fails at once if the
        // screen started a different activity.
        lastPick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), lastPick.getComponent().getClassName());
        return lastPick;
    }

    private void returnResult(Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(lastPick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void clickRow(ListView list, String label) {
        // Each row view is built from the adapter without a recycled view and matched on exact
        // text. The click passes the index as both position and id, and if no row matches an
        // AssertionError names the label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.text_view);
            if (label.equals(row.getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private String text(int id) {
        // Reads from the current screen only, so it fails with a null screen before open() has
        // run.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
