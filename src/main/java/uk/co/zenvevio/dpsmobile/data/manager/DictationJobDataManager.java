/*
 * Reads and writes dictation jobs and their profiles through content providers, and turns a
 * profile into the JSON sent with it. getJobFor maps one job row, addressed by its UUID, into a
 * DictationJob. The three pending-list methods query job rows by stage and either load each job
 * through getJobFor or return just the UUIDs. saveJob writes a job's fields back onto its existing
 * row, getProfileByDictationJobId loads the profile linked to a job, and getJSONObjectByProfile
 * formats that profile together with the user id. One instance, bound to the application context,
 * is shared by all callers.
 */
package uk.co.zenvevio.dpsmobile.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationProfileContract;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.models.DictationProfile;
import uk.co.zenvevio.dpsmobile.data.providers.DictationProfileProvider;
import uk.co.zenvevio.dpsmobile.dictation.DictationEnum;

public class DictationJobDataManager {

    private Context context;
    private static DictationJobDataManager instance;

    /**
     * Holds the application context, so the static instance keeps no activity alive.
     */
    private DictationJobDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; every later call returns the instance created then.
     */
    public static DictationJobDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DictationJobDataManager(context);
        }
        return instance;
    }

    /**
     * Loads the job whose row is addressed by the UUID-based content URI, and returns null when
     * the cursor has no first row. The job's uuid comes from the UUID passed in, not from the
     * projected _id column.
     */
    public DictationJob getJobFor(String UUID) {
        DictationJob dictationJob = null;
        // Column names are literal strings that must match the job table and the keys saveJob
        // writes.
        String[] DJ_PROJECTION = {
                "_id",
                "name",
                "namePrefix",
                "jobId",
                "createdTime",
                "completedTime",
                "relativePath",
                "jobStage",
                "jobStageSuccessful",
                "retryCount",
                "isError",
                "errorDetails",
                "fileSize",
                "duration",
                "isWaiting",
                "userId"
        };
        Cursor cursor = context.getContentResolver().query(DictationJobContract.getInstance().getContentUriWith(UUID), DJ_PROJECTION, null, null, null);
        if (cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndex("name");
            int namePrefixColumn = cursor.getColumnIndex("namePrefix");
            int jobIdColumn = cursor.getColumnIndex("jobId");
            int createdTimeColumn = cursor.getColumnIndex("createdTime");
            int completedTimeColumn = cursor.getColumnIndex("completedTime");
            int relativePathColumn = cursor.getColumnIndex("relativePath");
            int jobStageColumn = cursor.getColumnIndex("jobStage");
            int jobStageSuccessfulColumn = cursor.getColumnIndex("jobStageSuccessful");
            int retryCountColumn = cursor.getColumnIndex("retryCount");
            int isErrorColumn = cursor.getColumnIndex("isError");
            int errorDetailsColumn = cursor.getColumnIndex("errorDetails");
            int fileSizeColumn = cursor.getColumnIndex("fileSize");
            int durationColumn = cursor.getColumnIndex("duration");
            int isWaitingColumn = cursor.getColumnIndex("isWaiting");
            int userIdColumn = cursor.getColumnIndex("userId");

            // These defaults stand when a column is NULL: null for text, 0 for numbers and false
            // for flags, so a NULL createdTime reads as 0.
            String name = null;
            String namePrefix = null;
            String jobId = null;
            long createdTime = 0;
            long completedTime = 0;
            String relativePath = null;
            int jobStage = 0;
            boolean jobStageSuccessful = false;
            int retryCount = 0;
            boolean isError = false;
            String errorDetails = null;
            int fileSize = 0;
            double duration = 0;
            boolean isWaiting = false;
            String userId = null;

            if (!cursor.isNull(nameColumn)) name = cursor.getString(nameColumn);
            if (!cursor.isNull(namePrefixColumn)) namePrefix = cursor.getString(namePrefixColumn);
            if (!cursor.isNull(jobIdColumn)) jobId = cursor.getString(jobIdColumn);
            if (!cursor.isNull(createdTimeColumn)) createdTime = cursor.getLong(createdTimeColumn);
            if (!cursor.isNull(completedTimeColumn)) completedTime = cursor.getLong(completedTimeColumn);
            if (!cursor.isNull(relativePathColumn)) relativePath = cursor.getString(relativePathColumn);
            if (!cursor.isNull(jobStageColumn)) jobStage = cursor.getInt(jobStageColumn);
            // Flags are stored as integers, and only exactly 1 reads as true, so 0, 2 and -1 all
            // read as false.
            if (!cursor.isNull(jobStageSuccessfulColumn)) jobStageSuccessful = cursor.getInt(jobStageSuccessfulColumn) == 1;
            if (!cursor.isNull(retryCountColumn)) retryCount = cursor.getInt(retryCountColumn);
            if (!cursor.isNull(isErrorColumn)) isError = cursor.getInt(isErrorColumn) == 1;
            if (!cursor.isNull(errorDetailsColumn)) errorDetails = cursor.getString(errorDetailsColumn);
            if (!cursor.isNull(fileSizeColumn)) fileSize = cursor.getInt(fileSizeColumn);
            if (!cursor.isNull(durationColumn)) duration = cursor.getDouble(durationColumn);
            if (!cursor.isNull(isWaitingColumn)) isWaiting = cursor.getInt(isWaitingColumn) == 1;
            if (!cursor.isNull(userIdColumn)) userId = cursor.getString(userIdColumn);

            dictationJob = new DictationJob(UUID, name, namePrefix, jobId, createdTime, completedTime, relativePath, jobStage, jobStageSuccessful, retryCount, isError, errorDetails, fileSize, duration, isWaiting, userId);


        }

        // Closed after mapping; the returned job holds plain values, not the cursor.
        cursor.close();
        return dictationJob;
    }

    /**
     * Updates the existing row whose _id equals the job's UUID and returns the number of rows
     * changed. It never inserts, so a job that has no row yet gets 0 back and is not stored.
     */
    public int saveJob(DictationJob dictationJob) {
        Log.d("DictationJobDataManager","Save Job");
        ContentValues values = new ContentValues();
        values.put("name",dictationJob.getDictationJobName());
        values.put("namePrefix",dictationJob.getDictationJobNamePrefix());
        values.put("jobId",dictationJob.getJobId());
        values.put("createdTime",dictationJob.getCreatedTime());
        values.put("completedTime", dictationJob.getCompletedTime());
        values.put("relativePath",dictationJob.getRelativePath());
        values.put("jobStage", dictationJob.getJobStage());
        // Booleans go into ContentValues as Boolean, and SQLite stores them as 1 or 0, which
        // getJobFor reads back with its == 1 checks.
        values.put("jobStageSuccessful", dictationJob.isJobStageSuccess());
        values.put("retryCount", dictationJob.getRetryCount());
        values.put("isError", dictationJob.getError());
        values.put("isWaiting", dictationJob.isWaiting());
        values.put("errorDetails", dictationJob.getErrorDetails());
        values.put("fileSize", dictationJob.getFileSize());
        values.put("duration", dictationJob.getDuration());
        // _id is not among the values, so the update never changes a row's key.
        values.put("userId", dictationJob.getUserId());


        return context.getContentResolver().update(
                DictationJobContract.getInstance().CONTENT_URI,
                values,
                "_id=?",
                new String[] { dictationJob.getUuid() });
    }

    /**
     * Finds jobs waiting to send profile data and loads each in full through getJobFor, which
     * costs one extra query per row; an empty result gives an empty list, not null.
     */
    public ArrayList<DictationJob> getPendingJobsToSendProfileData() {
        String[] DJ_PROJECTION = {
                "_id"
        };
        // The selection is a bare label, not a condition with ? placeholders. The provider
        // receives it with two arguments in this order: the PROFILE stage value and "0". How they
        // become a filter is decided by the provider.
        String selection = "PROFILE";
        String jobStageProfileStage = Integer.toString(DictationEnum.JobStage.PROFILE.getValue());
        String jobStageProfileStageError = "0";
        Cursor cursor = context.getContentResolver().query(DictationJobContract.getInstance().CONTENT_URI, DJ_PROJECTION, selection, new String[]{jobStageProfileStage,jobStageProfileStageError}, null);
        int dictationJobId = cursor.getColumnIndex("_id");
        ArrayList<DictationJob> dictationJobsArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // If a row disappears between the two queries, getJobFor returns null, and the list
            // then holds that null.
            DictationJob dictationJob = getJobFor(cursor.getString(dictationJobId));
            dictationJobsArrayList.add(dictationJob);
        }
        cursor.close();
        return dictationJobsArrayList;
    }
    /**
     * Returns only the UUIDs of jobs ready for upload, oldest createdTime first, so callers
     * process them in creation order.
     */
    public ArrayList<String> getUUIDsOfDictationFilesPendingToUpload() {
        String[] DJ_PROJECTION = {
                "_id",
                "jobId"
        };
        // The provider receives the UPLOAD label with five arguments in this order: the PROFILE
        // stage value, "1", the UPLOAD stage value, "0", and the retry limit "3".
        String selection = "UPLOAD";
        String jobStagePStage = Integer.toString(DictationEnum.JobStage.PROFILE.getValue());
        String jobStagePStageSuccess = "1";
        String jobStageUpStage = Integer.toString(DictationEnum.JobStage.UPLOAD.getValue());
        String jobStageUpStageFailure = "0";
        String jobStageRetryCount = Integer.toString(3);
        Cursor cursor = context.getContentResolver().query(DictationJobContract.getInstance().CONTENT_URI, DJ_PROJECTION, selection, new String[]{jobStagePStage, jobStagePStageSuccess, jobStageUpStage, jobStageUpStageFailure, jobStageRetryCount}, "createdTime ASC");
        int dictationJobId = cursor.getColumnIndex("_id");
        ArrayList<String> stringArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            stringArrayList.add(cursor.getString(dictationJobId));
            // Logs each row's jobId beside its UUID; jobId is projected only for this log line.
            Log.d("TAG", "+++++++++++++++++++++++++JOB_ID++++++++++++++++++++++" + cursor.getString(cursor.getColumnIndex("jobId"))+"++++"+cursor.getString(dictationJobId));
        }
        cursor.close();
        return stringArrayList;
    }
    /**
     * Follows the upload query one stage later: the CONVERT label with the UPLOAD stage value,
     * "1", the CONVERT stage value, "0" and "3". No sort order is passed, so rows come in the
     * provider's default order.
     */
    public ArrayList<String> getUUIDsOfDictationFilesPendingToConvert() {
        String[] DJ_PROJECTION = {
                "_id"
        };
        String selection = "CONVERT";
        String jobStageUpStage = Integer.toString(DictationEnum.JobStage.UPLOAD.getValue());
        String jobStageUpStageSuccess = "1";
        String jobStageConvStage = Integer.toString(DictationEnum.JobStage.CONVERT.getValue());
        String jobStageConvStageFailure = "0";
        String jobStageRetryCount = Integer.toString(3);
        Cursor cursor = context.getContentResolver().query(DictationJobContract.getInstance().CONTENT_URI, DJ_PROJECTION, selection, new String[]{jobStageUpStage, jobStageUpStageSuccess, jobStageConvStage, jobStageConvStageFailure, jobStageRetryCount}, null);
        int dictationJobId = cursor.getColumnIndex("_id");
        ArrayList<String> stringArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            stringArrayList.add(cursor.getString(dictationJobId));
        }
        cursor.close();
        return stringArrayList;
    }


    /**
     * Looks up the profile row whose dictationJobId equals the argument and maps it onto a new
     * DictationProfile; returns null when nothing matches or the cursor is null.
     */
    public DictationProfile getProfileByDictationJobId(String dictationJobId) {
        DictationProfile dictationProfile = new DictationProfile();
        String selection = DictationProfileContract.Column.DICTATION_JOB_ID+"=?";
        String[] selectionArgs = {dictationJobId};
        Cursor cursor = context.getContentResolver().query(DictationProfileProvider.CONTENT_URI, new String[]{
                DictationProfileContract.Column.DICTATION_PROFILE_ID,
                DictationProfileContract.Column.DICTATION_JOB_ID,
                DictationProfileContract.Column.MATTER_REF,
                DictationProfileContract.Column.URGENT_LEVEL,
                DictationProfileContract.Column.TYPIST,
                DictationProfileContract.Column.SEND_DATE,
                DictationProfileContract.Column.IS_DPS_TASK,
                DictationProfileContract.Column.NOTE_FOR_DPS_TASK,
                DictationProfileContract.Column.DPS_TASK_FOR_USER,
                DictationProfileContract.Column.DPS_TASK_DUE_DATE,
                DictationProfileContract.Column.JOB_NAME,
                DictationProfileContract.Column.IS_PRIVATE_JOB,
                DictationProfileContract.Column.JOB_PASSWORD,
                DictationProfileContract.Column.JOB_DESCRIPTION,
                DictationProfileContract.Column.GROUP,
                DictationProfileContract.Column.DATE_DUE
        }, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first matching row is read; a job with several profile rows gets whichever
            // the provider returns first, since no sort order is passed.
            cursor.moveToPosition(0);
            String dictationProfileId = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.DICTATION_PROFILE_ID));
            String _dictationJobId = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.DICTATION_JOB_ID));
            String matterRef = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.MATTER_REF));
            int urgentLevel = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.URGENT_LEVEL));
            int typist = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.TYPIST));
            // Date columns are read with getInt and passed to the setters as ints;
            // getJSONObjectByProfile later treats them as seconds and multiplies by 1000.
            int sendDate = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.SEND_DATE));
            int isDpsTask = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.IS_DPS_TASK));
            String noteForDpsTask = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.NOTE_FOR_DPS_TASK));
            String dpsTaskForUser = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.DPS_TASK_FOR_USER));
            int dpsTaskDueDate = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.DPS_TASK_DUE_DATE));
            String jobName = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.JOB_NAME));
            int isPrivateJob = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.IS_PRIVATE_JOB));
            String jobPassword = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.JOB_PASSWORD));
            String jobDescription = cursor.getString(cursor.getColumnIndex(DictationProfileContract.Column.JOB_DESCRIPTION));
            int group = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.GROUP));
            int dateDue = cursor.getInt(cursor.getColumnIndex(DictationProfileContract.Column.DATE_DUE));
            dictationProfile.setDictationProfileId(dictationProfileId);
            dictationProfile.setDictationJobId(_dictationJobId);
            dictationProfile.setMatterRef(matterRef);
            dictationProfile.setUrgentLevel(urgentLevel);
            dictationProfile.setTypist(typist);
            dictationProfile.setSendDate(sendDate);
            // As with the job flags, only a stored 1 gives true.
            if(isDpsTask == 1) dictationProfile.setDpsTask(true); else dictationProfile.setDpsTask(false);
            dictationProfile.setNoteForDpsTask(noteForDpsTask);
            dictationProfile.setDpsTaskForUser(dpsTaskForUser);
            dictationProfile.setDpsTaskDueDate(dpsTaskDueDate);
            dictationProfile.setJobName(jobName);
            if(isPrivateJob == 1) dictationProfile.setPrivateJob(true); else dictationProfile.setPrivateJob(false);
            dictationProfile.setJobPassword(jobPassword);
            dictationProfile.setJobDescription(jobDescription);
            dictationProfile.setGroup(group);
            dictationProfile.setDateDue(dateDue);

            cursor.close();
            return dictationProfile;
        }

        if (cursor != null) cursor.close();
        return null;
    }
    /**
     * Builds the JSON body for a profile. It holds the user id as a number, the profile's fields
     * under the keys used here, three dates formatted as day/month/year with a 24-hour time, and a
     * fixed JobSource of 2.
     */
    public JSONObject getJSONObjectByProfile(DictationProfile dictationProfile, String userIdString) {
        JSONObject jsonObject = new JSONObject();
        try {
            // SentTime is the moment this method runs, not the profile's stored sendDate.
            // SimpleDateFormat uses the device's default time zone, so the same instant prints
            // differently in different zones.
            String sendTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            // Stored due dates are seconds. The 1000L makes the product a long, because an int
            // product overflows for any value above 2,147,483; for example, 1,700,000,000 * 1000
            // needs a long.
            String dueDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(1000L*dictationProfile.getDateDue()));
            String dpsTaskDueDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(1000L*dictationProfile.getDpsTaskDueDate()));
            // Integer.valueOf throws NumberFormatException for null or non-numeric text such as
            // "12a". That exception is not a JSONException, so it leaves this method instead of
            // being caught below.
            jsonObject.put("UserId", Integer.valueOf(userIdString));
            // org.json's put removes the key when the value is null. A profile with no matter
            // reference, description, password, user or note therefore sends those keys absent
            // rather than null.
            jsonObject.put("MatterRef", dictationProfile.getMatterRef());
            jsonObject.put("SentTime", sendTime);
            jsonObject.put("DueDate", dueDate);
            jsonObject.put("UrgentValue", dictationProfile.getUrgentLevel());
            jsonObject.put("JobDescription", dictationProfile.getJobDescription());
            jsonObject.put("SecFor", dictationProfile.getTypist());
            // The group goes out as a string, so 3 becomes "3", unlike the numeric urgent level
            // and typist.
            jsonObject.put("GroupForString", String.valueOf(dictationProfile.getGroup()));
            jsonObject.put("PrivateJob", dictationProfile.getPrivateJob());
            jsonObject.put("PrivatePassword", dictationProfile.getJobPassword());
            jsonObject.put("IsDPSTask", dictationProfile.getDpsTask());
            jsonObject.put("FeeEarner", dictationProfile.getDpsTaskForUser());
            jsonObject.put("NoteForTask", dictationProfile.getNoteForDpsTask());
            jsonObject.put("DPSDueDate", dpsTaskDueDate);
            jsonObject.put("JobName", dictationProfile.getJobName());
            jsonObject.put("JobSource", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
