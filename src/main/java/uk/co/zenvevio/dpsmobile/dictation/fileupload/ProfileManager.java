/*
 * Queues dictation jobs for profiling and runs them one at a time through DictationProfileService,
 * then hands each successful job to FileUploadManager for upload. profilePendingFiles loads jobs
 * from DictationJobDataManager on a background thread and passes each to profileThisJob, which
 * queues new UUIDs and starts the service only when no job is active. The service reports back
 * through EventBus success and failure events. Both handlers call profileNext, which drops the
 * finished job and starts the first job still queued. pendingJobs and activeJobUUID are shared by
 * these threads and are changed inside the synchronized methods.
 */
package uk.co.zenvevio.dpsmobile.dictation.fileupload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;
import uk.co.zenvevio.dpsmobile.notifications.NotificationManager;
import uk.co.zenvevio.dpsmobile.services.DictationProfileService;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class ProfileManager {
    private final static String TAG = ProfileManager.class.getSimpleName();

    private static ProfileManager instance = null;
    private Context context;

    /**
     * Jobs waiting for or undergoing profiling, in queue order; the head is started next by
     * profileNext.
     */
    private ArrayList<DictationJob> pendingJobs;
    /**
     * UUID of the job whose service has been started; null means no profiling is running, so the
     * next profileThisJob call starts one at once.
     */
    private String activeJobUUID;

    /**
     * Registering here means the two subscriber methods receive profiling events from the first
     * getInstance call onward.
     */
    private ProfileManager(Context context) {
        this.context = context;
        this.pendingJobs = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    /**
     * The first call fixes the context; later calls ignore their argument and return the same
     * instance. The application context is stored rather than the caller's.
     */
    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context.getApplicationContext());
        }
        return instance;
    }

    public void profilePendingFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "profiling pending files");
                ArrayList<DictationJob> jobs = DictationJobDataManager.getInstance(context).getPendingJobsToSendProfileData();
                Log.d(TAG, "profiling pending dictation files. found : " + jobs.size());
                for (DictationJob job : jobs) {
                    profileThisJob(job);
                }

            }
        });
        thread.start();
    }

    /**
     * Duplicates are matched by UUID and not queued twice. When idle, the given job is started
     * even if it was already queued; when busy, it only waits in the list until profileNext
     * reaches it.
     */
    public synchronized void profileThisJob(DictationJob dictationJob) {
        boolean alreadyToBeUploaded = false;
        for (int i = 0; i < pendingJobs.size(); i++) {
            if (pendingJobs.get(i).getUuid().equals(dictationJob.getUuid())) {
                alreadyToBeUploaded = true;
                break;
            }
        }
        if (!alreadyToBeUploaded) {
            pendingJobs.add(dictationJob);
        }
        if (activeJobUUID == null) {
            activeJobUUID = dictationJob.getUuid();
            profile(dictationJob);
        }
    }

    /**
     * Only the UUID reaches the service, under the extra key "DictationJobUUID"; the service is
     * expected to load the job itself.
     */
    private void profile(DictationJob job) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, DictationProfileService.class);
                intent.putExtra("DictationJobUUID", job.getUuid());
                context.startService(intent);
            }
        });

        thread.start();
    }

    /**
     * Updates the row whose _id equals the job UUID, storing the server job id and stage and
     * resetting the error flag and retry count to 0.
     */
    private void updateLocalProfileInfo(String uuid, String id, int stage, int stageSuccess) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("jobId", id);
        contentValues.put("jobStage", stage);
        contentValues.put("jobStageSuccessful", stageSuccess);
        contentValues.put("isError", 0);
        contentValues.put("retryCount", 0);
        String[] selectionArgs = {uuid};
        context.getContentResolver().update(DictationJobContract.getInstance().CONTENT_URI, contentValues, "_id=?", selectionArgs);
    }

    /**
     * If the active UUID is not in the list it is left unchanged, but whenever any job remains the
     * first one becomes active and is started, so the queue keeps moving either way.
     */
    private synchronized void profileNext() {
        //Check if we have more jobs to profile, if so, repeat
        //Remove old one, lets make sure activeJobUUID = null also
        for (int i = 0; i < pendingJobs.size(); i++) {
            if (pendingJobs.get(i).getUuid().equals(activeJobUUID)) {
                activeJobUUID = null; //First reset this, it needs setting when a new profiling has started.
                pendingJobs.remove(i);
                break; //Break as job has been removed from pending
            }
        }

        //if more pending profiling...
        if (pendingJobs.size() > 0) {
            //profile first item in list
            activeJobUUID = pendingJobs.get(0).getUuid();
            profile(pendingJobs.get(0));
        }
    }


    @Subscribe
    public void onDictationProfileSuccessEvent(DictationProfileService.DictationProfileSuccessEvent event) {
        HashMap<String, String> props = new HashMap<>();
        props.put(TelemetryConstants.JOB_ID, event.getJobid());

        Log.d(TAG, "onDictationProfileSuccessEvent");

        // Records the returned job id and moves the job to the UPLOAD stage, not yet successful,
        // before asking FileUploadManager to upload it; profiling of the next job starts only
        // afterwards.
        new Thread(() -> {
            //update job file info
            updateLocalProfileInfo(event.getUUID(), event.getJobid(), DictationEnum.JobStage.UPLOAD.getValue(), DictationEnum.JobStageSuccess.FALSE.getValue());
            FileUploadManager.getInstance(context).uploadFile(event.getUUID());
            profileNext();
        }).start();
    }

    @Subscribe
    public void onDictationProfileFailureEvent(DictationProfileService.DictationProfileFailureEvent event) {
        Log.d(TAG, "onDictationProfileFailureEvent");

        // On failure the job is marked unsuccessful and in error, its retry count is raised by
        // one, and the user is notified; the queue then moves on without retrying.
        new Thread(() -> {
            DictationJob job = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());
            job.setJobStageSuccess(false);
            job.setError(true);
            job.setRetryCount(job.getRetryCount() + 1);

            if (DictationJobDataManager.getInstance(context).saveJob(job) <= 0) {
                Log.d(TAG, "Failed to update db for onSendButtonClick");
            }

            NotificationManager notificationManager = NotificationManager.getInstance(context);
            notificationManager.setDataForSimpleNotification(job.getDictationJobName() + " Profiling Failed!");
            //it failed profiling, so remove it from the pending list and move on to the next job
            profileNext();

        }).start();
    }
}
