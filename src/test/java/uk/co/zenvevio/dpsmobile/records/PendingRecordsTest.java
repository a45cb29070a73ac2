/*
 * Robolectric tests of the pending and uploaded records lists. Setup stores three time records and
 * one expense for the signed-in user, plus a raw pending row for another user, then opens the
 * records screen through the matter list's drawer. The single test then sends one time record,
 * sends the expense, uses pull to refresh to send what is still pending, and deletes an uploaded
 * row. ids() reduces each list to its title rows and record ids, so each step is checked as one
 * string.
 */
package uk.co.zenvevio.dpsmobile.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.app;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.serverRecord;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingExpenseRecordsFragment;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingRecordsActivity;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingTimeRecordsFragment;

/**
 * The records lists: the signed-in user's pending and uploaded records (another user's are left
 * out), one row sent on its own, pull to refresh sending the rest, and a row deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingRecordsTest {

    /**
     * Built from the intent the drawer started, not created directly.
     */
    private PendingRecordsActivity activity;

    @Before
    public void storeRecords() throws Exception {
        SignedInUser.signIn(app());
        // Created values order the rows: 300 comes before 100, so T-NEW is listed above T-OLD.
        time("T-OLD", 100, true);
        time("T-NEW", 300, true);
        time("T-DONE", 50, false);
        // E-1 is the only expense, which ids() relies on when a row's note lacks the "note "
        // prefix.
        new ExpenseRecord("E-1", "MA-1003", 200, 200, true, "JSMITH", "Taxi", 200, 12.5, true, 20).save(app());
        // A pending record of another user, which this user's lists leave out.
        ContentValues other = new ContentValues();
        // Inserted raw, bypassing save, so the userId can name another user.
        other.put("_id", "T-OTHER");
        other.put("matter_ref", "MA-1001");
        other.put("pending", 1);
        other.put("created_date", 400);
        other.put("userId", "someone-else");
        other.put("userEnvironment", "TEST");
        DbHelper.getInstance(app()).getWritableDatabase().insert("time_records", null, other);
        // From the start: the matter list's drawer, Time, Private time.
        Activity matters = RecordsTesting.startApp().get();
        matters.findViewById(R.id.nav_time_title_LL).performClick();
        matters.findViewById(R.id.nav_private_time_LL).performClick();
        activity = Robolectric.buildActivity(PendingRecordsActivity.class,
                started(PendingRecordsActivity.class)).setup().get();
    }

    @After
    public void reset() {
        RecordsTesting.reset();
    }

    @Test
    public void sendOneRefreshTheRestAndDelete() throws Exception {
        RecyclerView times = list(PendingTimeRecordsFragment.class);
        // Pending title, T-NEW (300) and T-OLD (100) newest first, then the uploaded title and
        // T-DONE.
        assertEquals("[P, T-NEW, T-OLD, U, T-DONE]", ids(times).toString());

        // A pending row's send button uploads that record alone.
        laidOutRow(times, 2).findViewById(R.id.sendJobLL).performClick();
        // The click only starts the service; this runs it so the upload happens.
        runStartedService(SyncRecordsService.class);
        // T-OLD moves into the uploaded section above T-DONE, since 100 is newer than 50.
        waitFor("T-OLD under uploaded", () -> ids(times).toString().equals("[P, T-NEW, U, T-OLD, T-DONE]"));
        assertNotNull(serverRecord("timeRecords", "T-OLD"));
        assertEquals("0", rows("SELECT pending FROM time_records WHERE _id = 'T-OLD'").get(0)[0]);

        // The expense row's send button does the same for expenses.
        RecyclerView expenses = list(PendingExpenseRecordsFragment.class);
        // Position 1 is E-1, under the pending title; the expense row uses a different button id
        // than the time row.
        laidOutRow(expenses, 1).findViewById(R.id.sendJobBtn).performClick();
        runStartedService(SyncRecordsService.class);
        // The pending title stays even when no pending expense is left.
        waitFor("E-1 under uploaded", () -> ids(expenses).toString().equals("[P, U, E-1]"));
        assertEquals(12.5, serverRecord("expenses", "E-1").get("Amount").getAsDouble(), 0);

        // Pull to refresh sends what is still pending.
        host(SyncRecordsService.class);
        SwipeRefreshLayout swipe = ((Fragment) fragment(PendingTimeRecordsFragment.class)).requireView().findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public call that fires its listener, so the test reads the
        // field and calls onRefresh as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The screen ends the refresh when the upload finishes.
        waitFor("the refresh", () -> !swipe.isRefreshing());
        // Nothing is pending now; the uploaded rows are ordered by created value: 300, 100, 50.
        assertEquals("[P, U, T-NEW, T-OLD, T-DONE]", ids(times).toString());
        assertNotNull(serverRecord("timeRecords", "T-NEW"));
        // The other user's record was not sent by the refresh.
        assertEquals("1", rows("SELECT pending FROM time_records WHERE _id = 'T-OTHER'").get(0)[0]);

        // Deleting an uploaded row asks to hide it, then removes it.
        laidOutRow(times, 4).findViewById(R.id.deleteJobLL).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app().getString(R.string.record_list_job_hide_confirm_alert),
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(confirm)).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast comes after the deletion finishes, hence the wait.
        waitFor("the delete", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.record_list_hide_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[P, U, T-NEW, T-OLD]", ids(times).toString());
        // The row is removed from the database, not just hidden from the list.
        assertTrue(rows("SELECT _id FROM time_records WHERE _id = 'T-DONE'").isEmpty());
    }

    /**
     * Every record is on MA-1001, and its note is "note " plus the id, which ids() reads back.
     */
    private static void time(String id, long created, boolean pending) throws Exception {
        TimeRecord record = new TimeRecord(id, "MA-1001", created, created, pending, "JSMITH", "note " + id, created,
                "Preparation", 2, 36, 12, 180, "Default rate", null, "FN", 1);
        record.setMpu(6);
        record.setUnits(2);
        record.save(app());
    }

    /**
     * Returns the first attached fragment of that type, or fails the test if none is attached.
     */
    private Object fragment(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView list(Class<?> type) {
        return ((Fragment) fragment(type)).requireView().findViewById(R.id.recycler_view);
    }

    /** Title rows as P and U, record rows by id (the matter row shows the record's id as its note). */
    private static List<String> ids(RecyclerView list) {
        // For example, a note of "note T-NEW" gives T-NEW.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = laidOutRow(list, i);
            TextView title = v.findViewById(R.id.titleView);
            if (title != null) {
                out.add(title.getText().toString().equals(app().getString(R.string.record_list_pending_title)) ? "P" : "U");
            } else {
                String note = ((TextView) v.findViewById(R.id.noteTextView)).getText().toString();
                out.add(note.startsWith("note ") ? note.substring(5) : "E-1");
            }
        }
        return out;
    }
}
