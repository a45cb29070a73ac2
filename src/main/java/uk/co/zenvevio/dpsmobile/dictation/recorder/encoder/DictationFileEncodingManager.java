/*
 * Queues dictation jobs by UUID and encodes them one at a time by starting
 * DictationFileEncodingService with the active job's id. The service reports back through
 * EventBus. The success and failure handlers update the job record, then call encodeNext, which
 * drops the finished job and starts the next queued one, so a new job starts only after the
 * current one has reported back. The queue and the active id are the shared state: a job stays in
 * pendingJobs while it is active and leaves only through encodeNext. On success the recording
 * container is deleted and the job is passed on to profiling.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder.encoder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.data.manager.AudioContainerDAO;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.DictationConstants;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;
import uk.co.zenvevio.dpsmobile.dictation.DictationUtils;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.ProfileManager;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.notifications.NotificationManager;
import uk.co.zenvevio.dpsmobile.services.DictationFileEncodingService;

/**
 * This is a singleton class that handles encoding request.
 * It queues each job and encode them one by one using a service.
 */
public class DictationFileEncodingManager {


    public static String outputFileExtension = "m4a";
    private static final String TAG = DictationFileEncodingManager.class.getSimpleName();
    /**
     * Job currently handed to the service. Null means idle, and only in that state does a new
     * request start encoding straight away.
     */
    private String activeJobUUID;
    private Context context;
    /**
     * Every requested job not yet finished, including the active one. Being a TreeSet of strings,
     * it drops duplicates and yields jobs in string order rather than request order.
     */
    private TreeSet<String> pendingJobs;

    private static DictationFileEncodingManager instance;

    private DictationFileEncodingManager(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File encodedFilesBasePath = new File(DictationConstants.getEncodedFilesBasePath());
                if (!encodedFilesBasePath.exists()) {
                    boolean mkdirs = encodedFilesBasePath.mkdirs();
                    if (!mkdirs) {
                        Log.d(TAG, "Failed to create EncodedFiles Folder");
                    }
                }
            }
        }).start();

        pendingJobs = new TreeSet<>();

        EventBus.getDefault().register(this);
    }

    /**
     * Builds the single instance on the first call and keeps the application context rather than
     * the caller's, so the long-lived instance does not hold a possibly shorter-lived context.
     * Contexts passed on later calls are ignored.
     */
    public static DictationFileEncodingManager getInstance(Context context) {
        if (null == instance) {
            instance = new DictationFileEncodingManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * This method encodes the given job
     *
     * @param uuid job id
     */
    public void encodeContainerForJob(String uuid) {
        Log.d(TAG, "Encode container for job: " + uuid);

        // A job that is already queued or active is not added again.
        if (!pendingJobs.contains(uuid)) {
            pendingJobs.add(uuid);
        }

        // Encoding starts at once only when idle; otherwise the job waits until a success or
        // failure event reaches encodeNext. Example: with "c" active, requests for "b" then "a"
        // run as "a" then "b" once "c" finishes.
        if (null == activeJobUUID) {
            activeJobUUID = uuid;
            encode();
        }
    }

    /**
     * Handles the actual event that dispatches and starts the service
     */
    private void encode() {
        Intent encodingIntentService = new Intent(context, DictationFileEncodingService.class);
        encodingIntentService.putExtra("JOBUUID", activeJobUUID);
        context.startService(encodingIntentService);
    }

    /**
     * This method handles the next job in the queue
     */
    private void encodeNext() {
        Log.d(TAG, "encodeNext");

        // Removes the job that just reported back, so neither the set nor the active slot keeps
        // it.
        if (null != activeJobUUID) {
            pendingJobs.remove(activeJobUUID);
            activeJobUUID = null;
        }

        if (!pendingJobs.isEmpty()) {
            // first() picks the smallest UUID string, and that job stays in the set until its own
            // success or failure event leads back here.
            activeJobUUID = pendingJobs.first();
            encode();
        }
    }

    /***
     * These are all methods that are handled by the event listeners
     ***/
    @Subscribe
    public void onDictationFileEncodingStartedEvent(DictationFileEncodingService.DictationFileEncodingEvent event) {
        // The start event is only logged; the queue changes only on success or failure.
        Log.d(TAG, "onDictationFileEncodingStartedEvent");
    }

    @Subscribe
    public void onDictationFileEncodingSuccessEvent(DictationFileEncodingService.DictationFileEncodingSuccessEvent event) {
        Log.d(TAG, "onDictationFileEncodingSuccessEvent");
        // Moves the job to the PROFILE stage, marks that stage not yet successful, clears any
        // earlier error and records the encoded file's path. A failed save (a result of zero or
        // less) is only logged, and processing continues.
        DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUuid());
        dictationJob.setJobStage(DictationEnum.JobStage.PROFILE.getValue());
        dictationJob.setJobStageSuccess(false);
        dictationJob.setError(false);
        dictationJob.setRelativePath(event.getFilePath());
        long result = DictationJobDataManager.getInstance(context).saveJob(dictationJob);
        if (result <= 0) {
            Log.d(TAG, "Failed to update db for onSendButtonClick");
        }

        //Delete Audio Container now as it has been successfully encoded to m4a format :)
        deleteAudioContainer(event.getUuid());

        // The queue advances before this job is handed to profiling, so the next encode has
        // already been started when profileThisJob runs.
        encodeNext();
        ProfileManager.getInstance(context).profileThisJob(dictationJob);
    }

    @Subscribe
    public void onDictationFileEncodingFailureEvent(DictationFileEncodingService.DictationFileEncodingFailureEvent event) {
        Log.d(TAG, "onDictationFileEncodingFailureEvent");
        // The job keeps its current stage but is flagged as an error; a failed save is only
        // logged.
        DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUuid());
        dictationJob.setJobStageSuccess(false);
        dictationJob.setError(true);
        long result = DictationJobDataManager.getInstance(context).saveJob(dictationJob);
        if (result <= 0) {
            Log.d(TAG, "Failed to update db for onSendButtonClick");
        }
        // The failure notification is posted only when the app is not in the foreground.
        if (!BackgroundDetector.getInstance(context).isAppOnForeground()) {
            NotificationManager.getInstance(context).setDataForSimpleNotification(dictationJob.getDictationJobName() + " Encoding Failed!");
        }
        // Advancing here as well means one failed job does not stall the jobs queued behind it;
        // its container files are left in place.
        encodeNext();
    }

    /**
     * This method deletes the audio container that has been encoded, along with its database records
     * @param uuid job id
     */
    public void deleteAudioContainer(String uuid) {
        // Deletes the container directory first. The container and track rows are removed from
        // their providers only if that deletion succeeds, so rows are never dropped while their
        // files remain; otherwise a toast is shown and the rows are kept.
        AudioContainerDAO containerDao = AudioContainerDAO.getInstance(context.getApplicationContext());
        AudioContainer audioContainer = containerDao.getContainerFor(uuid);
        // The container id is appended directly to the base path, so that path must end with a
        // separator.
        File containerDir = new File(DictationConstants.getContainerBasePath() + audioContainer.getContainerId());
        boolean isSuccess = DictationUtils.deleteDirectory(containerDir);
        if (isSuccess) {
            context.getContentResolver().delete(RecordingContainerProvider.CONTENT_URI, "containerId=?", new String[]{audioContainer.getContainerId()});
            context.getContentResolver().delete(RecordingTrackProvider.CONTENT_URI, "containerId=?", new String[]{audioContainer.getContainerId()});
        } else {
            DictationUtils.showToast(context, "Recording Files cannot be deleted!");
        }
    }
}
