/*
 * Runs dictation conversions one at a time through DictationFileConversionService. convertFile and
 * convertPendingFiles queue job UUIDs in a sorted set and start a job only when none is active.
 * The service reports back through EventBus success or failure events. Their handlers write the
 * outcome to the job record and call convertNext, which drops the finished job and starts the
 * smallest remaining UUID. The queue and the active UUID are changed under the instance lock,
 * while database work and service start-up run on fresh threads.
 */
package uk.co.zenvevio.dpsmobile.dictation.fileupload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;
import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.notifications.NotificationManager;
import uk.co.zenvevio.dpsmobile.services.DictationFileConversionService;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class FileConversionManager {
    private static final String TAG = FileConversionManager.class.getSimpleName();
    private Context context;
    /**
     * A sorted set of queued UUIDs. A UUID queued twice is held once, and convertNext takes the
     * lexicographically smallest.
     */
    private TreeSet<String> pendingJobs;
    /**
     * The UUID whose conversion is running, or null when idle. It stays in pendingJobs until
     * convertNext removes it.
     */
    private String activeJobUUID;

    // singleton
    private static FileConversionManager instance;

    public static FileConversionManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileConversionManager(context.getApplicationContext());
        }
        return instance;
    }

    private FileConversionManager(Context context) {
        this.context = context;
        pendingJobs = new TreeSet<>();

        // Registration lets the @Subscribe handlers below receive the conversion service's result
        // events.
        EventBus.getDefault().register(this);
    }

    public void convertPendingFiles() {
        // Runs the database query off the caller's thread. Each UUID found goes through
        // convertFile, so at most the first starts immediately, and only if nothing is active.
        new Thread(() -> {
            Log.d(TAG, "converting pending files");

            ArrayList<String> pendingToConvertDictationFileUUIDs = DictationJobDataManager.getInstance(context).getUUIDsOfDictationFilesPendingToConvert();

            Log.d(TAG, "Converting pending dictation files. found : " + pendingToConvertDictationFileUUIDs.size());

            for (String uuid : pendingToConvertDictationFileUUIDs) {
                convertFile(uuid);
            }
        }).start();
    }

    public synchronized void convertFile(String uuid) {

        if (!pendingJobs.contains(uuid)) {
            pendingJobs.add(uuid);
        }

        // Starts work only when idle. Otherwise the UUID waits until convertNext picks it.
        if (activeJobUUID == null) {
            activeJobUUID = uuid;
            convert(activeJobUUID);
        }
    }

    private void convert(String uuid) {
        // The thread lets the synchronized caller release the lock before the database read and
        // the service start.
        new Thread(() -> {

            // get DictationJob
            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(uuid);

            // Clears an error flag left by an earlier failed attempt, so the record does not show
            // an error while converting.
            if (dictationJob.getError()) {
                dictationJob.setError(false);
                if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                    Log.d(TAG, "Failed to update db for upload");
                }
            }

            // start service
            Intent intentToStartService = new Intent(context, DictationFileConversionService.class);
            intentToStartService.putExtra("DictationJobUUID", dictationJob.getUuid());
            intentToStartService.putExtra("DictationJobId", dictationJob.getJobId());
            context.startService(intentToStartService);
        }).start();
    }

    private synchronized void convertNext() {
        // Removes the active UUID without comparing it to the event that led here. This relies on
        // only one conversion running at a time.
        if (activeJobUUID != null) {
            pendingJobs.remove(activeJobUUID);
            activeJobUUID = null;
        }

        if (!pendingJobs.isEmpty()) {
            activeJobUUID = pendingJobs.first();
            convert(activeJobUUID);
        }
    }

    @Subscribe
    public void onDictationFileConversionSuccessEvent(DictationFileConversionService.DictationFileConversionSuccessEvent event) {
        Log.d(TAG, "onDictationFileConversionSuccessEvent");
        new Thread(() -> {

            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());

            dictationJob.setJobStage((DictationEnum.JobStage.CONVERT.getValue()));
            dictationJob.setJobStageSuccess(true);
            dictationJob.setError(false);
            dictationJob.setErrorDetails(null);
            // Completion time is stored as epoch seconds, the unit DictationUtils formats.
            dictationJob.setCompletedTime(new Date().getTime() / 1000L);
            dictationJob.setRetryCount(0);

            if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                Log.d(TAG, "Failed to update db for onDictationFileConversionSuccessEvent");
            }

            // The success notification appears only while the app is in the background. The
            // failure handler notifies every time.
            if (!BackgroundDetector.getInstance(context).isAppOnForeground()) {
                NotificationManager.getInstance(context).setDataForSimpleNotification(dictationJob.getDictationJobName() + " Added to the Server Successfully!");
            }

            HashMap<String, String> writeEventMap = new HashMap<String, String>();
            writeEventMap.put(TelemetryConstants.JOB_ID, dictationJob.getJobId());

            convertNext();
        }).start();
    }

    @Subscribe
    public void onDictationFileConversionFailureEvent(DictationFileConversionService.DictationFileConversionFailureEvent event) {
        Log.d(TAG, "onDictationFileConversionFailureEvent");

        new Thread(() -> {

            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());

            dictationJob.setJobStage((DictationEnum.JobStage.CONVERT.getValue()));
            dictationJob.setJobStageSuccess(false);
            // Each failure adds one to the retry count and stores the error details. The queue
            // then moves on instead of retrying this job.
            dictationJob.setRetryCount(dictationJob.getRetryCount() + 1);
            dictationJob.setError(true);
            dictationJob.setErrorDetails(event.getErrorMessage().getDetails());

            if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                Log.d(TAG, "Failed to update db for onDictationFileConversionFailureEvent");
            }

            NotificationManager.getInstance(context).setDataForSimpleNotification(dictationJob.getDictationJobName() + " Convertion Failed!");

            convertNext();
        }).start();
    }
}
