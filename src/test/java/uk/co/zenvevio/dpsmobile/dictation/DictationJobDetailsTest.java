/*
 * Drives the dictation job details form under Robolectric. The form is opened for a stored NEW job
 * with the extras the recorder's send passes, and its rows are tapped. Each picker the form starts
 * is built by hand from the recorded intent, and its result is fed back to the form. setUp's sync
 * stores the dictation user that one test reads back. Two tests replace the stub server's answers
 * for the span of a try block.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.dictation.DictationTesting.*;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Stream;

import stubserver.StubServer.Reply;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.userinfo.User;

/** The job details form with its five pickers, saved as the job's profile. */
@RunWith(RobolectricTestRunner.class)
public class DictationJobDetailsTest {
    private User user;

    @Before
    public void setUp() throws Exception {
        user = freshSignedInUser();
        fetchDictationUser();
    }

    /** The form for job-3 as the recorder's send opens it. */
    private DictationJobAddActivity openForm() {
        // The job is stored before the activity starts, so the form has job-3 to save against. The
        // MatterRef and Name extras reappear as matterRef and jobName in the saved profile.
        insertJob(user, "job-3", "Attendance", DictationEnum.JobStage.NEW.getValue(), false, 0);
        Intent extras = new Intent(app(), DictationJobAddActivity.class).putExtra("uuid", "job-3").putExtra("Name", "Attendance")
                .putExtra("NamePrefix", "").putExtra("MatterRef", "MAT/0001").putExtra("ClientName", "Hartley Engineering Ltd")
                .putExtra("MatterFeeEarner", "JSMITH");
        return Robolectric.buildActivity(DictationJobAddActivity.class, extras).setup().get();
    }

    /** Taps a form row and runs the picker it opens. */
    private static ActivityController<? extends Activity> openPicker(DictationJobAddActivity form, RecyclerView formList, int formRow) throws Exception {
        // Robolectric only records the startActivityForResult, so the picker is built here from
        // the intent's component class name and that same intent. This lets one helper serve every
        // picker type.
        laidOutRow(formList, formRow).findViewById(R.id.dictation_job_add_recycle_cell).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
    }

    /** Taps a form row, runs the picker it opens and picks the row showing that text. */
    private static void pick(DictationJobAddActivity form, RecyclerView formList, int formRow, int pickerList, String text) throws Exception {
        Activity picker = openPicker(form, formList, formRow).get();
        RecyclerView list = picker.findViewById(pickerList);
        // A one-element array lets the polling lambda hand back the matching index. The adapter is
        // checked for null on each poll because the list fills only after its reply arrives.
        int[] at = {-1};
        waitFor("the " + text + " row", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                if (text.equals(((TextView) laidOutRow(list, i).findViewById(R.id.descView)).getText().toString())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // at[0] is the index the last poll matched. Tapping that row should finish the picker with
        // a result.
        laidOutRow(list, at[0]).findViewById(R.id.recycle_cell).performClick();
        assertTrue(picker.isFinishing());
        // Passing the picker's own intent lets Robolectric find the request this result answers,
        // so the form handles the result as it would on a device.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void formPicksFromTheFiveListsAndSavesTheProfile() throws Exception {
        DictationJobAddActivity form = openForm();
        RecyclerView formList = form.findViewById(R.id.dictation_job_add_recycler_view);

        // Rows 4, 6, 7, 8 and 15 are the form positions of the five pickers. Each picker row is
        // matched by the text its list shows.
        pick(form, formList, 4, R.id.dictation_job_description_recycler_view, "Witness statement");
        pick(form, formList, 6, R.id.dictation_group_recycler_view, "Family Typing");
        pick(form, formList, 7, R.id.dictation_secretary_recycler_view, "Sue Parker");
        pick(form, formList, 8, R.id.dictation_urgent_level_recycler_view, "Urgent");
        ((Switch) laidOutRow(formList, 14).findViewById(R.id.jobAddSwitch)).setChecked(true);
        pick(form, formList, 15, R.id.dictation_task_user_recycler_view, "Tom Brown");
        // The note comes from the shared note screen.
        laidOutRow(formList, 17).findViewById(R.id.dictation_job_add_recycle_cell).performClick();
        ShadowActivity.IntentForResult note = shadowOf(form).getNextStartedActivityForResult();
        // The note screen itself is not run. The form receives RESULT_OK with the note under
        // Constants.BIG_NOTE as if it had been.
        shadowOf(form).receiveResult(note.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.BIG_NOTE, "Please type today"));

        form.findViewById(R.id.save_details).performClick();
        assertTrue(form.isFinishing());
        List<String[]> profile = rows("SELECT jobDescription, profileGroup, typist, urgentLevel, isDPSTask, dpsTaskForUser,"
                + " noteForDPSTask, matterRef, jobName FROM DictationProfile WHERE dictationJobId = ?", "job-3");
        assertEquals(1, profile.size());
        // The group, secretary and urgent level are stored as the values their pickers returned
        // (3, 201 and 2), not as the texts tapped. The task user is stored by its name, and the
        // switch as 1.
        assertEquals(List.of("Witness statement", "3", "201", "2", "1", "Tom Brown", "Please type today", "MAT/0001", "Attendance"),
                List.of(profile.get(0)));
        // Saving also moves the job from NEW to ENCODE.
        assertEquals(DictationEnum.JobStage.ENCODE.getValue(), job("job-3").getJobStage());
    }

    @Test
    public void dictationUserIsStoredWithoutItsPassword() {
        // setUp's sync saved the dictation user; its password is not written to the device.
        SharedPreferences stored = app().getSharedPreferences("dictation_user_details", Context.MODE_PRIVATE);
        assertEquals("101", stored.getString("userId", null));
        // Only the key's presence is checked, so any stored value, even an empty one, would fail
        // this.
        assertFalse(stored.contains("userPassword"));
    }

    @Test
    public void refusedSecretaryListLeavesTheStoredRowsOnScreen() throws Exception {
        DictationJobAddActivity form = openForm();
        RecyclerView formList = form.findViewById(R.id.dictation_job_add_recycler_view);
        // A first visit stores the three secretaries; on the next the server refuses the list.
        pick(form, formList, 7, R.id.dictation_secretary_recycler_view, "Sue Parker");
        // Closing the resource at the end of the try restores the stub's usual answer, so only the
        // second visit to the picker sees the refusal.
        try (AutoCloseable refused = Host.answering("GET", "/api/dictation/getSecretaryBySelectedGroup", req -> Reply.fail("Try again later."))) {
            Activity picker = openPicker(form, formList, 7).get();
            // The hidden loading wheel shows that the refused reply has been handled.
            waitFor("the refusal", () -> picker.findViewById(R.id.loadingWheel).getVisibility() != View.VISIBLE);
            // The three rows stored on the first visit are still shown, so a refusal does not
            // clear the list.
            assertEquals(3, ((RecyclerView) picker.findViewById(R.id.dictation_secretary_recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void pickersLeftBeforeTheirListsArriveIgnoreTheLateReplies() throws Exception {
        DictationJobAddActivity form = openForm();
        RecyclerView formList = form.findViewById(R.id.dictation_job_add_recycler_view);
        ((Switch) laidOutRow(formList, 14).findViewById(R.id.jobAddSwitch)).setChecked(true);
        // Empty lists: the replies whose handling reads the picker's own texts.
        Reply empty = Reply.success(new JsonArray());
        List<String> requests = Host.requestLog();
        try (AutoCloseable secretaries = Host.answering("GET", "/api/dictation/getSecretaryBySelectedGroup", req -> empty);
             AutoCloseable users = Host.answering("GET", "/api/dictation/getActiveUserList", req -> empty);
             AutoCloseable levels = Host.answering("GET", "/api/dictation/getUrgentLevelList", req -> empty)) {
            // Secretary, task user and urgent level pickers, each closed before its reply is handled.
            for (int row : new int[]{7, 15, 8}) {
                // Each picker is paused, stopped and destroyed straight after setup, before its
                // request can finish. Its reply is therefore handled for an activity that is
                // already gone.
                openPicker(form, formList, row).pause().stop().destroy();
            }
            // Nothing else is asserted. The test passes once the request log shows all three
            // requests finished after their pickers were destroyed.
            waitFor("the three replies", () -> Stream.of("getSecretaryBySelectedGroup", "getActiveUserList", "getUrgentLevelList")
                    .allMatch(path -> requests.stream().anyMatch(r -> r.startsWith("finished dictation/" + path))));
        }
    }
}
