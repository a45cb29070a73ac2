package uk.co.zenvevio.dpsmobile.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.dictation.DictationTesting.*;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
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

    /** Taps a form row, runs the picker it opens and picks the row showing that text. */
    private static void pick(DictationJobAddActivity form, RecyclerView formList, int formRow, int pickerList, String text) throws Exception {
        laidOutRow(formList, formRow).findViewById(R.id.dictation_job_add_recycle_cell).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        RecyclerView list = picker.findViewById(pickerList);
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
        laidOutRow(list, at[0]).findViewById(R.id.recycle_cell).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void formPicksFromTheFiveListsAndSavesTheProfile() throws Exception {
        insertJob(user, "job-3", "Attendance", DictationEnum.JobStage.NEW.getValue(), false, 0);
        Intent extras = new Intent(app(), DictationJobAddActivity.class).putExtra("uuid", "job-3").putExtra("Name", "Attendance")
                .putExtra("NamePrefix", "").putExtra("MatterRef", "MAT/0001").putExtra("ClientName", "Hartley Engineering Ltd")
                .putExtra("MatterFeeEarner", "JSMITH");
        DictationJobAddActivity form = Robolectric.buildActivity(DictationJobAddActivity.class, extras).setup().get();
        RecyclerView formList = form.findViewById(R.id.dictation_job_add_recycler_view);

        pick(form, formList, 4, R.id.dictation_job_description_recycler_view, "Witness statement");
        pick(form, formList, 6, R.id.dictation_group_recycler_view, "Family Typing");
        pick(form, formList, 7, R.id.dictation_secretary_recycler_view, "Sue Parker");
        pick(form, formList, 8, R.id.dictation_urgent_level_recycler_view, "Urgent");
        ((Switch) laidOutRow(formList, 14).findViewById(R.id.jobAddSwitch)).setChecked(true);
        pick(form, formList, 15, R.id.dictation_task_user_recycler_view, "Tom Brown");
        // The note comes from the shared note screen.
        laidOutRow(formList, 17).findViewById(R.id.dictation_job_add_recycle_cell).performClick();
        ShadowActivity.IntentForResult note = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(note.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.BIG_NOTE, "Please type today"));

        form.findViewById(R.id.save_details).performClick();
        assertTrue(form.isFinishing());
        List<String[]> profile = rows("SELECT jobDescription, profileGroup, typist, urgentLevel, isDPSTask, dpsTaskForUser,"
                + " noteForDPSTask, matterRef, jobName FROM DictationProfile WHERE dictationJobId = ?", "job-3");
        assertEquals(1, profile.size());
        assertEquals(List.of("Witness statement", "3", "201", "2", "1", "Tom Brown", "Please type today", "MAT/0001", "Attendance"),
                List.of(profile.get(0)));
        assertEquals(DictationEnum.JobStage.ENCODE.getValue(), job("job-3").getJobStage());
    }
}
