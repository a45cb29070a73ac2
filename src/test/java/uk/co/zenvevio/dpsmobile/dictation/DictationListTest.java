/*
 * Checks the dictation list screen, built by Robolectric over jobs inserted straight into storage.
 * It covers which jobs the list shows, which it deletes on opening under the retention setting,
 * and what each row button starts. Completion times are in seconds, so ages are counted in DAY
 * units of 86,400 seconds. Helpers write a three-byte encoded file and point a job at it, reach a
 * laid-out row of the fragment's RecyclerView, and accept the latest confirmation dialog.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.dictation.DictationTesting.*;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.settings.DictationSettingsActivity;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.userinfo.User;

/** The dictation list, its row actions and the retention setting. */
@RunWith(RobolectricTestRunner.class)
public class DictationListTest {
    private static final long DAY = 24 * 3600;
    private User user;

    @Before
    public void setUp() throws Exception {
        user = freshSignedInUser();
    }

    /**
     * The parent directories are created first because a fresh test environment may lack them. The
     * three bytes matter only in that the file exists.
     */
    private static File encodedFile(String name) throws Exception {
        File f = new File(DictationConstants.getEncodedFilesBasePath() + name + ".m4a");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /**
     * The job is read, given the file's path and saved back through the data manager, so the
     * deletion checks can watch that file.
     */
    private static void setPath(String uuid, File f) {
        uk.co.zenvevio.dpsmobile.data.models.DictationJob j = job(uuid);
        j.setRelativePath(f.getPath());
        uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager.getInstance(app()).saveJob(j);
    }

    private static View row(DictateActivity activity, int position) {
        return Host.laidOutRow((RecyclerView) activity.currentFragment.getView(), position);
    }

    /**
     * Idling the main looper runs the work the positive button posted, so the caller can assert on
     * its effect straight after.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsPendingAndUploadedAndDropsExpiredJobs() throws Exception {
        insertJob(user, "new-1", "Attendance", DictationEnum.JobStage.NEW.getValue(), false, 0);
        // Against a 14-day retention, done-1 completed 1 day ago and stays, while old-1 completed
        // 20 days ago and is dropped.
        insertJob(user, "done-1", "Letter", DictationEnum.JobStage.CONVERT.getValue(), true, System.currentTimeMillis() / 1000 - DAY);
        insertJob(user, "old-1", "Old letter", DictationEnum.JobStage.CONVERT.getValue(), true, System.currentTimeMillis() / 1000 - 20 * DAY);
        File oldFile = encodedFile("old-1");
        setPath("old-1", oldFile);
        // The matter list stores the default retention of 14 days at start.
        AppSettingsManager settings = AppSettingsManager.getInstance(app());
        settings.getAppSettings().setUploadedDictationFileRetainPeriod(14);
        settings.saveAppSettings(settings.getAppSettings());

        DictateActivity activity = Robolectric.buildActivity(DictateActivity.class).setup().get();
        DictateActivityFragment fragment = activity.currentFragment;
        // Only new-1 and done-1 remain, yet the adapter counts four. The jobs sit at positions 1
        // and 3, and other entries occupy 0 and 2.
        assertEquals(4, fragment.recyclerAdapter.getItemCount());
        assertEquals("new-1", fragment.dictationJobList.get(1).getUuid());
        assertEquals("done-1", fragment.dictationJobList.get(3).getUuid());
        // Opening the list deleted both the expired job and its file, since 20 days exceeds the 14
        // saved above.
        assertNull("jobs completed before the retention period are removed", job("old-1"));
        assertFalse("with their encoded file", oldFile.exists());
    }

    @Test
    public void retentionSettingNeverKeepsCompletedJobs() throws Exception {
        ActivityController<DictationSettingsActivity> settings = Robolectric.buildActivity(DictationSettingsActivity.class).setup();
        settings.get().findViewById(R.id.neverView).performClick();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.neverTick).getVisibility());
        // Choosing never stores -1 as the retention period.
        assertEquals(-1, AppSettingsManager.getInstance(app()).getAppSettings().getUploadedDictationFileRetainPeriod());

        insertJob(user, "old-2", "Old letter", DictationEnum.JobStage.CONVERT.getValue(), true, System.currentTimeMillis() / 1000 - 400 * DAY);
        Robolectric.buildActivity(DictateActivity.class).setup();
        // With -1 stored, even a job completed 400 days ago survives the list's start-up clean-up.
        assertTrue(job("old-2") != null);

        // Choosing 14 days afterwards replaces the -1.
        settings.get().findViewById(R.id.days14View).performClick();
        assertEquals(14, AppSettingsManager.getInstance(app()).getAppSettings().getUploadedDictationFileRetainPeriod());
    }

    @Test
    public void rowActionsSendReportDeleteAndReUpload() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        insertJob(user, "new-1", "Attendance", DictationEnum.JobStage.NEW.getValue(), false, 0);
        insertJob(user, "done-1", "Letter", DictationEnum.JobStage.CONVERT.getValue(), true, now);
        // done-1 completed now and done-2 a minute earlier. The row indexes below put done-1 at 3
        // and done-2 at 4, newest first.
        insertJob(user, "done-2", "Memo", DictationEnum.JobStage.CONVERT.getValue(), true, now - 60);
        setPath("done-1", encodedFile("done-1"));
        File memo = encodedFile("done-2");
        setPath("done-2", memo);
        fetchDictationUser();
        DictateActivity activity = Robolectric.buildActivity(DictateActivity.class).setup().get();

        // Send on a NEW row opens the job details form for it.
        row(activity, 1).findViewById(R.id.sendJobBtn).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictationJobAddActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("new-1", form.getStringExtra("uuid"));
        assertEquals("", form.getStringExtra("NamePrefix"));

        // Tapping a NEW row opens the recorder with the name prefix too.
        row(activity, 1).findViewById(R.id.recycle_cell).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("", recorder.getStringExtra("NamePrefix"));

        // More > Report error opens the error details with the job's log.
        row(activity, 1).findViewById(R.id.moreJobBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Option1).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorDetailsActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Dictation Log", report.getStringExtra("error_summary"));

        // More > Delete removes the row, the stored job and its encoded file.
        row(activity, 4).findViewById(R.id.moreJobBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Option2).performClick();
        confirm();
        waitFor("deleted", () -> job("done-2") == null && !memo.exists());
        // The list goes from five entries to four. The wait polls for both the stored job and the
        // file to be gone.
        assertEquals(4, activity.currentFragment.dictationJobList.size());

        // Send on a converted row uploads it again after confirmation.
        row(activity, 3).findViewById(R.id.sendJobBtn).performClick();
        confirm();
        // Confirming the re-upload puts done-1 back at the UPLOAD stage, and its entry moves from
        // index 3 to index 2.
        assertEquals(DictationEnum.JobStage.UPLOAD.getValue(), job("done-1").getJobStage());
        assertEquals("done-1", activity.currentFragment.dictationJobList.get(2).getUuid());
    }
}
