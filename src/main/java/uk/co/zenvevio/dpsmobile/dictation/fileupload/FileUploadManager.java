/*
 * Uploads dictation files one at a time through DictationFileUploadIntentService, queueing job
 * UUIDs in a sorted set changed under the instance lock. upload checks connectivity and reads the
 * job's id and file path from the content provider. It then either starts the service or skips the
 * job. The service's results return as EventBus events, whose handlers update the job record and
 * call uploadNext. A successful upload marks the job for conversion and hands it to
 * FileConversionManager.
 */
package uk.co.zenvevio.dpsmobile.dictation.fileupload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.manager.UploadManager;
import uk.co.zenvevio.dpsmobile.notifications.NotificationManager;
import uk.co.zenvevio.dpsmobile.services.DictationFileUploadIntentService;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class FileUploadManager {

    private static final String TAG = FileUploadManager.class.getSimpleName();
    private Context context;
    private TreeSet<String> pendingJobs;
    private String activeJobUUID;
    /**
     * Set by upload and cleared when a result arrives or the job is skipped. It is read outside
     * the lock. uploadFile uses it to restart an active job that is no longer in flight.
     */
    private volatile boolean isUploading = false;
    /**
     * Sampled by each caller right before upload. The worker thread reads it when it starts.
     */
    private volatile boolean isConnectible = false;

    // singleton
    private static FileUploadManager instance;

    public static FileUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    private FileUploadManager(Context context) {
        this.context = context;
        pendingJobs = new TreeSet<>();

        EventBus.getDefault().register(this);
    }

    public void uploadPendingFiles() {
        // The database query runs on its own thread, and every UUID found is queued through
        // uploadFile.
        new Thread(() -> {
            Log.d(TAG, "uploading pending files");

            ArrayList<String> pendingToUploadDictationFileUUIDs = DictationJobDataManager.getInstance(context).getUUIDsOfDictationFilesPendingToUpload();

            Log.d(TAG, "Uploading pending dictation files. found : " + pendingToUploadDictationFileUUIDs.size());

            for (String uuid : pendingToUploadDictationFileUUIDs) {
                uploadFile(uuid);
            }
        }).start();
    }

    public synchronized void uploadFile(String uuid) {
        Log.d(TAG, "uploadFile");

        if (!pendingJobs.contains(uuid)) {
            pendingJobs.add(uuid);
        }

        // When nothing is active, the new UUID starts at once. When a job is active but not
        // uploading, upload restarts that active job rather than the new UUID, which stays queued.
        // Example: with A active and idle, uploadFile(B) queues B and retries A.
        if (activeJobUUID == null) {
            activeJobUUID = uuid;
            isConnectible = Reachability.isConnectible(context);
            upload();
        } else {

            if (!isUploading) {
                isConnectible = Reachability.isConnectible(context);
                upload();
            }

        }
    }

    /**
     * Drops the finished or skipped active job and starts the lexicographically greatest queued
     * UUID. With {a1, b2} queued, b2 goes next, whereas the conversion queue takes the smallest.
     */
    private synchronized void uploadNext() {
        Log.d(TAG, "uploadNext");

        if (activeJobUUID != null) {
            pendingJobs.remove(activeJobUUID);
            activeJobUUID = null;
        }

        if (!(pendingJobs.isEmpty())) {
            activeJobUUID = pendingJobs.last();
            isConnectible = Reachability.isConnectible(context);
            upload();
        }
    }

    private synchronized void upload() {
        Log.d(TAG, "upload");
        isUploading = true;
        Log.d(TAG, "Initiating dictation file upload: UUID: " + activeJobUUID);
        // Copied before the thread starts, so the worker stays on this job even if activeJobUUID
        // changes meanwhile.
        final String jobUUID = activeJobUUID;

        new Thread(() -> {
            //If Not Connect make waiting
            if (!isConnectible) {
                EventBus.getDefault().post(new UploadManager.FileUploadWaitingEvent(jobUUID));
                synchronized (FileUploadManager.this) {
                    activeJobUUID = null;
                    isUploading = false;
                }
                return;
            }

            // fetch jobId and relative path.
            String[] projection = {
                    "jobId",
                    "relativePath"
            };

            ContentResolver contentResolver = context.getContentResolver();
            DictationJobContract dictationJobContract = DictationJobContract.getInstance();
            Uri uri = dictationJobContract.getContentUriWith(jobUUID);
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);

            // There are three outcomes. A row with a job id proceeds. A row without a job id, or
            // no row at all, is skipped: the queue moves on and the job record is not updated.
            if (cursor.moveToFirst()) {
                int jobIdColIndex = cursor.getColumnIndex("jobId");
                if (!(cursor.isNull(jobIdColIndex))) {
                    String jobId = cursor.getString(jobIdColIndex);
                    String relativePath = cursor.getString(cursor.getColumnIndex("relativePath"));
                    cursor.close();

                    Log.d(TAG, "filePath: " + relativePath);
                    File file = new File(relativePath);
                    // A missing file is reported as an upload failure, so onFileUploadFailureEvent
                    // clears isUploading, counts the retry and advances the queue.
                    if (!(file.exists())) {
                        Log.d(TAG, "Dictation file not found. UUID: " + jobUUID);
                        ErrorParser.ErrorMessage error = new ErrorParser.ErrorMessage("Failed", "Dictation file not found. UUID: " + jobUUID);
                        EventBus.getDefault().post(new UploadManager.FileUploadFailureEvent(jobUUID, error));
                    } else {

                        DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(jobUUID);
                        // Clears an old error flag before the attempt, so the record does not show
                        // an error while this upload runs.
                        if (dictationJob.getError()) {
                            dictationJob.setError(false);
                            if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                                Log.d(TAG, "Failed to update db for upload");
                            }
                        }
                        // Jobs with three or more failed attempts are not sent and leave the
                        // queue. retryCount rises on each failure and resets on success.
                        if (dictationJob.retryCount < 3) {
                            uploadFile(relativePath, jobId, jobUUID);
                        } else {
                            // Skipping a job this way removes it from the queue without saving any
                            // change to its record.
                            isUploading = false;
                            uploadNext();
                        }

                    }
                } else {
                    cursor.close();
                    isUploading = false;
                    uploadNext();
                    Log.d(TAG, "Cannot upload file. JobId is Null. UUID: " + jobUUID);
                }
            } else {
                cursor.close();
                isUploading = false;
                uploadNext();
                Log.d(TAG, "No Dictation Job record found for given UUID. UUID" + jobUUID);
            }
        }).start();
    }

    /**
     * Passes the file path, UUID and job id to the intent service, which reports back through
     * UploadManager events.
     */
    private void uploadFile(String filePath, String jobId, String uuid) {
        Log.d(TAG, "Initiating DictationFileUploadIntentService");
        Intent intentToStartService = new Intent(context, DictationFileUploadIntentService.class);

        intentToStartService.putExtra("DictationFilePath", filePath);
        intentToStartService.putExtra("DictationJobUUID", uuid);
        intentToStartService.putExtra("DictationJobId", jobId);

        context.startService(intentToStartService);
    }

    @Subscribe
    public void onFileUploadSuccessEvent(UploadManager.FileUploadSuccessEvent event) {
        Log.d(TAG, "onDictationFileUploadSuccessEvent");
        new Thread(() -> {

            isUploading = false;

            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());

            // Success sets the stage to CONVERT with success false, meaning uploaded but not yet
            // converted. It also resets the retry count before the conversion queue takes the
            // UUID.
            dictationJob.setJobStage((DictationEnum.JobStage.CONVERT.getValue()));
            dictationJob.setJobStageSuccess(false);
            dictationJob.setWaiting(false);
            dictationJob.setError(false);
            dictationJob.setErrorDetails(null);
            dictationJob.setRetryCount(0);

            if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                Log.d(TAG, "Failed to update db for onDictationFileUploadSuccessEvent" + event.getUUID());
            }

            HashMap<String, String> writeEventMap = new HashMap<String, String>();
            writeEventMap.put(TelemetryConstants.JOB_ID, dictationJob.getJobId());

            // Conversion runs in FileConversionManager's own queue, so the next upload can start
            // while this file converts.
            FileConversionManager.getInstance(context).convertFile(event.getUUID());

            uploadNext();
        }).start();
    }

    @Subscribe
    public void onFileUploadFailureEvent(UploadManager.FileUploadFailureEvent event) {
        new Thread(() -> {

            isUploading = false;

            Log.d(TAG, "onDictationFileUploadFailureEvent event.getUUID() " + event.getUUID());

            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());

            // A missing record is only logged, and the queue still advances.
            if (dictationJob != null) {
                dictationJob.setJobStage((DictationEnum.JobStage.UPLOAD.getValue()));
                dictationJob.setJobStageSuccess(false);
                dictationJob.setWaiting(false);
                // Each failure adds one retry, and upload skips jobs whose count has reached 3.
                // Example: a job at 2 fails and goes to 3, so its next turn drops it from the
                // queue.
                dictationJob.setRetryCount(dictationJob.getRetryCount() + 1);
                dictationJob.setError(true);
                dictationJob.setErrorDetails(event.getErrorMessage().getDetails());

                if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                    Log.d(TAG, "Failed to update db for onDictationFileUploadFailureEvent");
                }

                NotificationManager.getInstance(context).setDataForSimpleNotification(dictationJob.getDictationJobName() + " Uploading Failed!");
            } else {
                Log.d(TAG, "JOB IS NULL");
            }
            uploadNext();
        }).start();
    }

    @Subscribe
    public void onFileUploadWaitingEvent(UploadManager.FileUploadWaitingEvent event) {
        new Thread(() -> {

            // The waiting state is only recorded here and the queue is not advanced, because
            // upload has already made the manager idle.
            DictationJob dictationJob = DictationJobDataManager.getInstance(context).getJobFor(event.getUUID());

            if (dictationJob != null) {
                dictationJob.setJobStageSuccess(false);
                dictationJob.setWaiting(true);
                dictationJob.setError(false);
                dictationJob.setErrorDetails(null);

                if (DictationJobDataManager.getInstance(context).saveJob(dictationJob) <= 0) {
                    Log.d(TAG, "Failed to update db for onDictationFileUploadFailureEvent");
                }
            }
        }).start();
    }

    @Subscribe
    public void onFileUploadProgressEvent(UploadManager.FileUploadProgressEvent event) {

    }
}
