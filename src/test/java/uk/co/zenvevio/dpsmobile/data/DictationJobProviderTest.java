/*
 * Tests dictation jobs, profiles and recordings through their providers, using the same queries
 * that DictationJobDataManager, the dictation list and the uploader issue. Each test inserts rows
 * with the resolver, then reads them back through the managers or the raw URIs, and checks which
 * jobs each pipeline step picks up and in what order. After each test the DictationJobDataManager
 * and AudioContainerDAO singletons are reset, so no test reuses a manager from an earlier one.
 */
package uk.co.zenvevio.dpsmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.AudioContainerDAO;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.models.DictationProfile;
import uk.co.zenvevio.dpsmobile.data.providers.DictationProfileProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;

/**
 * Dictation jobs through the provider at the bare authority, queried the way the background
 * pipeline (DictationJobDataManager), the dictation list and the uploader ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DictationJobProviderTest extends ProviderTestBase {

    /**
     * Job stage numbers written to jobStage; together with jobStageSuccessful they place a job in
     * the pipeline.
     */
    private static final int NEW = 0, PROFILE = 2, UPLOAD = 3, CONVERT = 4;

    @After
    public void dropManagers() throws Exception {
        resetSingleton(DictationJobDataManager.class, "instance");
        resetSingleton(AudioContainerDAO.class, "instance");
    }

    /** A row as DictateActivity inserts it, already moved to the given stage. */
    private void job(String uuid, String userId, int stage, int success, int retries, long created, long completed) {
        // isError and isWaiting are always 0 here, so selection in these tests depends only on
        // stage, success, retries, user and times.
        resolver.insert(DictationJobContract.getInstance().CONTENT_URI, values("_id", uuid, "name", "Job " + uuid, "namePrefix", "",
                "createdTime", created, "completedTime", completed, "jobStage", stage, "jobStageSuccessful", success,
                "isError", 0, "retryCount", retries, "isWaiting", 0, "userId", userId, "userEnvironment", "Live"));
    }

    @Test
    public void thePipelineFindsJobsByStage() {
        job("new", "me", NEW, 0, 0, 100, 0);
        job("toProfile", "me", PROFILE, 0, 0, 200, 0);
        job("profiled", "me", PROFILE, 1, 0, 300, 0);
        job("uploadRetrying", "me", UPLOAD, 0, 2, 150, 0);
        // retryCount 3 puts this job at the limit, so it is expected in no pending list.
        job("uploadGaveUp", "me", UPLOAD, 0, 3, 120, 0);
        job("uploaded", "me", UPLOAD, 1, 0, 400, 0);
        job("converted", "me", CONVERT, 1, 0, 50, 900);
        DictationJobDataManager manager = DictationJobDataManager.getInstance(context);

        List<String> toProfile = new ArrayList<>();
        for (DictationJob job : manager.getPendingJobsToSendProfileData()) {
            toProfile.add(job.getUuid());
        }
        // Only a PROFILE job whose stage has not yet succeeded waits for profile data; profiled
        // has succeeded and moves on to upload.
        assertEquals(Arrays.asList("toProfile"), toProfile);
        // Oldest first, below the retry limit of 3.
        assertEquals(Arrays.asList("uploadRetrying", "profiled"), manager.getUUIDsOfDictationFilesPendingToUpload());
        // A job goes to conversion once its UPLOAD stage has succeeded; converted is already past
        // that stage.
        assertEquals(Arrays.asList("uploaded"), manager.getUUIDsOfDictationFilesPendingToConvert());

        // The conversion step finishes: the job is read by its item URI and saved back.
        DictationJob uploaded = manager.getJobFor("uploaded");
        uploaded.setJobStage(CONVERT);
        uploaded.setJobStageSuccess(true);
        // saveJob returns the number of rows updated, 1 for the one job found by its uuid.
        assertEquals(1, manager.saveJob(uploaded));
        assertEquals(Collections.emptyList(), manager.getUUIDsOfDictationFilesPendingToConvert());
        // An unknown uuid gives null, not an empty job.
        assertNull(manager.getJobFor("missing"));
    }

    @Test
    public void theListShowsTheUsersPendingJobsThenFinishedOnes() {
        job("olderPending", "me", UPLOAD, 0, 1, 100, 0);
        job("newerPending", "me", PROFILE, 1, 0, 200, 0);
        // A null userId makes this job shared, so the list query's IS NULL branch includes it for
        // any user.
        job("sharedPending", null, NEW, 0, 0, 150, 0);
        job("finishedFirst", "me", CONVERT, 1, 0, 10, 500);
        job("finishedLast", "me", CONVERT, 1, 0, 20, 900);
        job("convertFailed", "me", CONVERT, 0, 1, 300, 0);
        job("othersJob", "someone-else", NEW, 0, 0, 999, 0);

        // As DictateActivityFragment.loadDictationJobRecyclerView asks.
        Cursor cursor = resolver.query(DictationJobContract.getInstance().SORTED_LIST_CONTENT_URI, new String[]{"_id", "jobStage", "jobStageSuccessful"},
                "userId IS NULL OR (userId=? AND userEnvironment=?)", new String[]{"me", "Live"}, null);
        // Unfinished jobs come first, newest created first: convertFailed 300, newerPending 200,
        // sharedPending 150, olderPending 100. convertFailed counts as unfinished because its
        // stage did not succeed. Finished jobs follow, latest completed first: 900 then 500.
        // othersJob is left out by the user filter.
        assertEquals(Arrays.asList("convertFailed", "newerPending", "sharedPending", "olderPending", "finishedLast", "finishedFirst"),
                column(cursor, "_id"));

        // As FileUploadManager reads the job to upload, then DictateActivityFragment.removeJob.
        Uri item = DictationJobContract.getInstance().getContentUriWith("olderPending");
        // The item URI selects exactly one job by its id.
        assertEquals(1, resolver.query(item, new String[]{"jobId", "relativePath"}, null, null, null).getCount());
        resolver.delete(DictationJobContract.getInstance().CONTENT_URI, "_id=?", new String[]{"olderPending"});
        // A delete through the collection URI with an id selection removes the row the item URI
        // reads.
        assertEquals(0, resolver.query(item, new String[]{"jobId", "relativePath"}, null, null, null).getCount());
    }

    @Test
    public void profileAndRecordingAreReadBackForTheirJob() {
        // As DictationJobAddActivityFragment.saveProfile inserts the profile.
        resolver.insert(DictationProfileProvider.CONTENT_URI, values("_id", "p1", "dictationJobId", "job1", "matterRef", "M/1",
                "jobName", "Letter to O'Brien", "urgentLevel", 2, "profileGroup", 5, "typist", 7, "dateDue", 1700000000L, "isDPSTask", 0, "isPrivateJob", 0));
        DictationProfile profile = DictationJobDataManager.getInstance(context).getProfileByDictationJobId("job1");
        // The apostrophe in the name survives the round trip unchanged.
        assertEquals("Letter to O'Brien", profile.getJobName());
        assertEquals(5, profile.getGroup());
        // A job with no profile row yields null.
        assertNull(DictationJobDataManager.getInstance(context).getProfileByDictationJobId("job2"));

        // As RecordingActivityFragment saves a container and its tracks (here out of order).
        resolver.insert(RecordingContainerProvider.CONTENT_URI, values("containerId", "c1", "dictationJobUUID", "job1",
                "containerPath", "/c1", "sampleRate", 16000, "numberOfChannels", 1, "encoding", 2));
        // Tracks are inserted out of order, so the check below shows that the read orders them by
        // sequence and not by insertion.
        for (int seq : new int[]{2, 0, 1}) {
            resolver.insert(RecordingTrackProvider.CONTENT_URI, values("trackId", "t" + seq, "containerId", "c1",
                    "sourceFileName", "t" + seq + ".pcm", "sequence", seq, "startPosition", 0, "length", 100));
        }
        // The container is found through its dictationJobUUID, and its tracks through their
        // containerId.
        AudioContainer container = AudioContainerDAO.getInstance(context).getContainerFor("job1");
        List<String> tracks = new ArrayList<>();
        for (AudioTrack track : container.getOriginalTracks()) {
            tracks.add(track.getTrackId());
        }
        // A track's sequence is its place in the list.
        assertEquals(Arrays.asList("t0", "t1", "t2"), tracks);
    }
}
