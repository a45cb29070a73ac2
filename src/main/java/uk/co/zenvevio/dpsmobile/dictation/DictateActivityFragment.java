/*
 * Shows the signed-in user's dictation jobs in a list split into a pending section and an uploaded
 * section, and keeps that list in step with background encoding, profile, upload and conversion
 * work. On each resume it reads the job rows from the content provider and drops uploaded jobs
 * older than the retain period. It then builds the list with two header rows, restarts unfinished
 * encoding and starts pending uploads. Stage changes arrive as EventBus events, and each handler
 * finds its job by uuid on the UI thread, edits it in place and notifies the adapter. A finished
 * conversion moves its job under the uploaded header. Opening the job add screen first needs
 * cached dictation user details, which are fetched from the web API when they are missing.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileUploadManager;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingManager;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.manager.UploadManager;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.services.DictationFileConversionService;
import uk.co.zenvevio.dpsmobile.services.DictationFileEncodingService;
import uk.co.zenvevio.dpsmobile.services.DictationProfileService;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class DictateActivityFragment extends Fragment {
    private static final String TAG = "DictateActivityFragment";
    /**
     * Rebuilt from scratch on every load: a pending header (stage -1), the pending jobs, an
     * uploaded header (stage -2), then the uploaded jobs. Every event handler below searches and
     * edits this same list by index, and the adapter is built over it.
     */
    public ArrayList<DictationJob> dictationJobList;
    /**
     * Jobs not yet converted successfully, kept separately so continuePendingTasks can scan them
     * without skipping header rows or uploaded jobs.
     */
    ArrayList<DictationJob> dictationPendingJobList;
    LinearLayoutManager recyclerLayoutManager;
    /**
     * Replaced on each load, so any adapter reference taken earlier stops matching the
     * RecyclerView.
     */
    public DictationJobAdapter recyclerAdapter;
    /**
     * Set in onCreateView. The event handlers use it to post their work to the UI thread.
     */
    private DictateActivity curActivity;
    private RecyclerView dictation_job_recycler_view;
    private Context curContext;
    /**
     * Created lazily in getDictationUser and reused after that. Every path that ends the user
     * request dismisses it, and so does onPause.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true when cached user details were enough to open the job add screen at once. The
     * user request is still sent in that case, and this flag stops its response from opening the
     * screen a second time. The response then resets the flag.
     */
    boolean jobAddStarted = false;

    public DictateActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Extra view caching (20 offscreen item views plus the drawing cache) lets rows that the
        // event handlers update often be rebound without being inflated again.
        View view = inflater.inflate(R.layout.fragment_dictate_activity, container, false);
        dictation_job_recycler_view = view.findViewById(R.id.dictation_jobs_recycler_view);
        dictation_job_recycler_view.setItemViewCacheSize(20);
        dictation_job_recycler_view.setDrawingCacheEnabled(true);
        dictation_job_recycler_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        // The host must be a DictateActivity, or this cast throws. requireNonNull throws if the
        // fragment has no activity yet. The activity is given this fragment as its current
        // fragment.
        curActivity = (DictateActivity) getActivity();
        curContext = getContext();
        Objects.requireNonNull(curActivity).currentFragment = this;

        return view;
    }

    @Override
    public void onResume() {
        // The order below matters. The list must exist before the EventBus registration, because
        // every handler loops over dictationJobList. Uploads are started only after registration
        // so that their progress and result events reach this fragment.
        Log.d("DEBUG", "onResume of DictateActivityFragment");
        super.onResume();
        AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.DICTATION, TelemetryConstants.DICTATION_LIST + " - " + TelemetryConstants.VIEW_LOADED, null);
        // Reloads from the database every time, so stage changes that happened while paused, when
        // no events were received, still show.
        loadDictationJobRecyclerView();

        EventBus.getDefault().register(this);

        // Starts uploading any files that are waiting, and its events update the rows that were
        // just loaded.
        FileUploadManager.getInstance(getContext()).uploadPendingFiles();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissed so that a user lookup in flight does not leave the dialog showing after the
        // fragment is paused. Events posted while paused are missed, and the reload in onResume
        // covers them.
        if (progressDialog != null)
            progressDialog.dismiss();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 9 is ignored. Any other code with RESULT_OK (-1) and a non-empty job uuid
        // opens the job add screen with the returned job and matter details.
        switch (requestCode) {
            case 9:
                break;
            default:
                if (resultCode == -1) {
                    String newDicJobId = data.getStringExtra("jobUUID");
                    String newDicJobName = data.getStringExtra("jobName");
                    String newDicJobNamePrefix = data.getStringExtra("jobNamePrefix");
                    String matterRef = data.getStringExtra("MatterRef");
                    String clientName = data.getStringExtra("ClientName");
                    String matterFeeEarner = data.getStringExtra("MatterFeeEarner");

                    // An absent or empty uuid means there is no job to add, so the result is
                    // dropped.
                    if (newDicJobId != null && !newDicJobId.equals("")) {
                        startJobAddActivity(newDicJobId, newDicJobName, newDicJobNamePrefix, matterRef, clientName, matterFeeEarner);
                    }
                }
        }
    }

    /**
     * Reads the jobs in three steps: query the rows, sort each one into a pending list or an
     * uploaded list, then put the two lists behind header rows and bind a fresh adapter. Deleting
     * old uploaded jobs is a side effect of the same pass.
     */
    public void loadDictationJobRecyclerView() {
        dictationJobList = new ArrayList<>();
        dictationPendingJobList = new ArrayList<>();
        ArrayList<DictationJob> dictationUploadedJobList = new ArrayList<>();
        // Selection arguments for the query below. Only rows with no user, or rows owned by the
        // current user in the current environment, are shown.
        String[] args = {UserInfoManager.getInstance(getContext()).getUser().getAzureUserId(), UserInfoManager.getInstance(getContext()).getUser().getEnvironmentInfo().getName()};
        // The selection keeps rows where userId is null or where both userId and userEnvironment
        // match the arguments. The cursor is used only when it is not null and is closed once all
        // rows have been read.
        Cursor cursor = curActivity.getContentResolver().query(DictationJobContract.getInstance().SORTED_LIST_CONTENT_URI, new String[]{"_id", "name", "namePrefix", "createdTime", "completedTime", "relativePath", "fileSize", "duration", "jobStage", "jobStageSuccessful", "isError", "retryCount", "jobId", "errorDetails", "isWaiting", "matterRef", "clientName", "feeEarner", "userId", "userEnvironment"}, "userId IS NULL OR (userId=? AND userEnvironment=?)"
                , args, null);
        // Retain period in days for uploaded jobs. A value of zero or less keeps every uploaded
        // job.
        int itemCount = getRemoveDictationDays();
        if (cursor != null) {
            // Column indices are looked up once, before the loop, rather than once for every row.
            if (cursor.getCount() > 0) {
                int columnIndexId = cursor.getColumnIndex("_id");
                int columnIndexName = cursor.getColumnIndex("name");
                int columnIndexNamePrefix = cursor.getColumnIndex("namePrefix");
                int columnIndexCreatedTime = cursor.getColumnIndex("createdTime");
                int columnIndexCompletedTime = cursor.getColumnIndex("completedTime");
                int columnIndexRelativePath = cursor.getColumnIndex("relativePath");
                int columnIndexFileSize = cursor.getColumnIndex("fileSize");
                int columnIndexDuration = cursor.getColumnIndex("duration");
                int columnIndexJobStage = cursor.getColumnIndex("jobStage");
                int columnIndexJobStageSuccess = cursor.getColumnIndex("jobStageSuccessful");
                int columnIndexJobId = cursor.getColumnIndex("jobId");
                int columnIndexIsError = cursor.getColumnIndex("isError");
                int columnIndexRetryCount = cursor.getColumnIndex("retryCount");
                int columnIndexJobIdError = cursor.getColumnIndex("errorDetails");
                int columnIndexIsWaiting = cursor.getColumnIndex("isWaiting");
                int columnIndexMatterRef = cursor.getColumnIndex("matterRef");
                int columnIndexClientName = cursor.getColumnIndex("clientName");
                int columnIndexFeeEarner = cursor.getColumnIndex("feeEarner");

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String jobUUID = cursor.getString(columnIndexId);
                    String djName = cursor.getString(columnIndexName);
                    String djNamePrefix = cursor.getString(columnIndexNamePrefix);
                    // Times are stored as seconds, and they are turned into milliseconds with
                    // 1000L when compared with a Date below.
                    int djCreatedTime = cursor.getInt(columnIndexCreatedTime);
                    int djCompletedTime = cursor.getInt(columnIndexCompletedTime);
                    String djRelativePath = cursor.getString(columnIndexRelativePath);
                    int djFileSize = cursor.getInt(columnIndexFileSize);
                    double djDuration = cursor.getDouble(columnIndexDuration);
                    int djJobStage = cursor.getInt(columnIndexJobStage);
                    int djIsJobStageSuccess = cursor.getInt(columnIndexJobStageSuccess);
                    String djJobId = cursor.getString(columnIndexJobId);
                    int djIsError = cursor.getInt(columnIndexIsError);
                    int djReturnCount = cursor.getInt(columnIndexRetryCount);
                    String djJobError = cursor.getString(columnIndexJobIdError);
                    int djIsWaiting = cursor.getInt(columnIndexIsWaiting);
                    String djMatterRef = cursor.getString(columnIndexMatterRef);
                    String djClientName = cursor.getString(columnIndexClientName);
                    String djFeeEarner = cursor.getString(columnIndexFeeEarner);

                    DictationJob djRow = new DictationJob();
                    djRow.setUuid(jobUUID);
                    djRow.setDictationJobName(djName);
                    djRow.setDictationJobNamePrefix(djNamePrefix);
                    djRow.setCreatedTime(djCreatedTime);
                    djRow.setCompletedTime(djCompletedTime);
                    djRow.setRelativePath(djRelativePath);
                    djRow.setFileSize(djFileSize);
                    djRow.setDuration(djDuration);
                    djRow.setJobStage(djJobStage);
                    djRow.setRetryCount(djReturnCount);
                    // Flags are stored as integers, and only the value 1 counts as true.
                    djRow.setJobStageSuccess(djIsJobStageSuccess == 1);
                    djRow.setError(djIsError == 1);
                    djRow.setWaiting(djIsWaiting == 1);
                    djRow.setMatterRef(djMatterRef);
                    djRow.setClientName(djClientName);
                    djRow.setFeeEarner(djFeeEarner);
                    djRow.setJobId(djJobId);
                    djRow.setErrorDetails(djJobError);

                    // A job counts as uploaded only when its stage is CONVERT and that stage
                    // succeeded. Every other combination, errored or waiting rows included, goes
                    // to the pending list.
                    if (djJobStage == DictationEnum.JobStage.CONVERT.getValue() && djIsJobStageSuccess == DictationEnum.JobStageSuccess.TRUE.getValue()) {
                        if (itemCount > 0) {
                            Date itemCountDaysBeforeToday = getSomeDaysBeforeToday(itemCount);
                            // For example, with a 7-day period the cutoff is now minus 7 days. A
                            // job completed 10 days ago falls before the cutoff, so its row and
                            // file are deleted. A job completed 3 days ago is kept.
                            Date jobDate = new Date(djCompletedTime * 1000L);

                            //Remove completed job for certain days
                            //If dictation date is older than itemCount no. of days then remove
                            if (itemCountDaysBeforeToday.after(jobDate)) {
                                // The row and its file are deleted during the pass and never join
                                // either list.
                                removeJob(jobUUID);
                            } else {
                                dictationUploadedJobList.add(djRow);
                            }
                        } else {
                            //Keep a list of all completed job for certain days
                            dictationUploadedJobList.add(djRow);
                        }
                    } else {
                        dictationPendingJobList.add(djRow);
                    }
                }
            } else {
                Log.d(TAG, "Nothing in the SQLite DB");
            }
            cursor.close();
        }

        // Header rows have negative stages and no uuid set. The event handlers skip any row with a
        // stage below zero before they compare uuids.
        DictationJob djSeparator = new DictationJob();
        djSeparator.setDictationJobName(getString(R.string.pending_title));
        djSeparator.setJobStage(-1);
        dictationJobList.add(djSeparator);
        dictationJobList.addAll(dictationPendingJobList);

        djSeparator = new DictationJob();
        djSeparator.setDictationJobName(getString(R.string.uploaded_title));
        djSeparator.setJobStage(-2);
        dictationJobList.add(djSeparator);
        dictationJobList.addAll(dictationUploadedJobList);

        // A new adapter and layout manager on each load, so the conversion handler's scroll
        // handling always uses the current layout manager.
        recyclerAdapter = new DictationJobAdapter(dictationJobList, curContext, this);
        recyclerLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        dictation_job_recycler_view.setLayoutManager(recyclerLayoutManager);
        dictation_job_recycler_view.setAdapter(recyclerAdapter);

        // Runs after the pending list is complete, because it scans that list.
        continuePendingTasks();
    }

    /**
     * Makes sure dictation user details are cached before the job add screen opens. When the
     * cached user has an id and a category, the screen opens at once. Otherwise a progress dialog
     * is shown and the screen opens from the response handler. The user request is sent in both
     * cases, which refreshes the cached details.
     */
    public void getDictationUser(String dicJobId, String jobName, String jobNamePrefix, String matterRef, String clientName, String matterFeeEarner) {
        final DictationUser dictationUser = DictationUserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();
        if (dictationUser != null && dictationUser.getUserId() != null && dictationUser.getUserCategory() != null) {
            // Start job add without inquiring for user details
            jobAddStarted = true;
            startJobAddActivity(dicJobId, jobName, jobNamePrefix, matterRef, clientName, matterFeeEarner);
        } else {
            // Start job add after obtaining user details
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.setMessage(curContext.getString(R.string.reading_user_id));
            progressDialog.show();
        }

        // The request URL is the user's web API base URL, the user path, and a single login query
        // parameter holding the DPS username.
        User user = UserInfoManager.getInstance(getContext()).getUser();
        final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_DPS_USER_URL + "?"
                + WebAPIConstants.GET_DPS_USER_LOGIN + "=" + user
                .getDpsUsername();
        final String actionFailureMessage = getString(R.string.getting_dictation_user_failed);

        try {
            // The runnable builds a GET request and adds it to the shared request queue tagged
            // with TAG. Its compareTo returns 0, so it compares equal to any other runnable.
            WebAPIRequest webAPIRequest = new WebAPIRequest(curContext, new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest getAllFoldersRequest = new WebApiJsonObjectRequest(Request.Method.GET,
                            url, null, curContext, TAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null context means the fragment is no longer attached. In that
                            // case the response is ignored and no dialogs are shown.
                            if (getContext() != null) {
                                Log.d(TAG, response.toString());

                                if (progressDialog != null)
                                    progressDialog.dismiss();

                                try {
                                    SpitfireWAResponse webAPIResponse = new SpitfireWAResponse<JSONObject>(url, response, getContext(), actionFailureMessage);
                                    if (webAPIResponse.isSuccess()) {
                                        JSONObject result = (JSONObject) webAPIResponse.getJson();
                                        if (result != null) {
                                            // The user level is optional in the response and
                                            // defaults to 0. Every other field is read with
                                            // getString, which throws JSONException if the field
                                            // is missing. That exception is only logged, and the
                                            // progress dialog has already been dismissed by then.
                                            int dictUserLevel = 0;
                                            if (result.has(WebAPIConstants.GET_DPS_USER_LEVEL))
                                                dictUserLevel = result.getInt(WebAPIConstants.GET_DPS_USER_LEVEL);
                                            DictationUser dictationUser = new DictationUser(
                                                    result.getString(WebAPIConstants.GET_DPS_USER_NAME),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_ID),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_DEFAULT_GROUP),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_DEP_ID),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_DEFAULT_SEC),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_CODE),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_CATEGORY),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_EMAIL),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_PASSWORD),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_BRANCH_ID),
                                                    result.getString(WebAPIConstants.GET_DPS_USER_TEAM_TALK_DB),
                                                    dictUserLevel);
                                            // The user is saved before the level check, so even a
                                            // user who may not open the job add screen is stored.
                                            DictationUserInfoManager.getInstance(getContext()).save(dictationUser);

                                            // A level of 0 (not set) or the author level is
                                            // allowed to open the job add screen. Any other level
                                            // gets an error alert and no screen.
                                            if (
                                                    DictationUserInfoManager.getInstance(getContext()).getUser().getUserLevel() == 0 //not set
                                                            || DictationUserInfoManager.getInstance(getContext()).getUser().getUserLevel() == (DictationEnum.UserLevel.AUTHOR.getValue()) //include authors
                                            ) {

                                                if (!jobAddStarted)
                                                    startJobAddActivity(dicJobId, jobName, jobNamePrefix, matterRef, clientName, matterFeeEarner);
                                                // Reset here so that the next call starts with the
                                                // flag cleared.
                                                jobAddStarted = false;
                                            } else {
                                                Log.d(TAG, "Dictation user data is not an author");

                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setTitle(getContext().getString(R.string.error));
                                                builder.setMessage(getContext().getString(R.string.sync_dictation_user_permission_failed));
                                                builder.setCancelable(false);

                                                builder.setPositiveButton(
                                                        getContext().getString(R.string.ok),
                                                        (dialog, id) -> {
                                                            // Do nothing
                                                        });

                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        } else {
                                            Log.d(TAG, "Dictation user data is null");

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setTitle(getContext().getString(R.string.dictation_user_null_alert_title));
                                            builder.setMessage(getContext().getString(R.string.dictation_user_null_alert_message));
                                            builder.setCancelable(false);

                                            builder.setPositiveButton(
                                                    getContext().getString(R.string.ok),
                                                    (dialog, id) -> {
                                                        // Do nothing
                                                    });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getContext() != null) {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getContext(), error);
                                Log.d(TAG, errorMessage.getSummary());

                                if (progressDialog != null)
                                    progressDialog.dismiss();

                                // Timeouts and lost connections are only logged. Other errors show
                                // a popup with the URL and the parsed message.
                                if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                                    ErrorHandler.showErrorPopupFromActivity(getActivity(), url, actionFailureMessage, errorMessage);
                                }
                            }
                        }
                    });
                    getAllFoldersRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(getContext()).addToRequestQueue(getAllFoldersRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            if (progressDialog != null)
                progressDialog.dismiss();
            ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Opens the job add screen with the job uuid, name, name prefix and matter details as extras.
     * It is started from the stored context rather than for a result.
     */
    private void startJobAddActivity(String dicJobId, String jobName, String jobNamePrefix, String matterRef, String clientName, String matterFeeEarner) {
        Intent jobAddIntent = new Intent(getContext(), DictationJobAddActivity.class);
        jobAddIntent.putExtra("uuid", dicJobId);
        jobAddIntent.putExtra("Name", jobName);
        jobAddIntent.putExtra("NamePrefix", jobNamePrefix);
        jobAddIntent.putExtra("MatterRef", matterRef);
        jobAddIntent.putExtra("ClientName", clientName);
        jobAddIntent.putExtra("MatterFeeEarner", matterFeeEarner);
        curContext.startActivity(jobAddIntent);
    }

    /**
     * Restarts encoding for each pending job that is still at the ENCODE stage, has not succeeded
     * and is not marked as an error. Errored jobs are not retried here. Because this runs on every
     * load, a job whose encoding has not finished may be started again.
     */
    private void continuePendingTasks() {
        for (int pendingJobIndex = 0; pendingJobIndex < dictationPendingJobList.size(); pendingJobIndex++) {
            DictationJob pendingDJ = dictationPendingJobList.get(pendingJobIndex);
            if (pendingDJ.getJobStage() == DictationEnum.JobStage.ENCODE.getValue() && !pendingDJ.isJobStageSuccess() && !pendingDJ.getError()) {
                encodeThisDictationJob(pendingDJ.getUuid());
            }
        }
    }

    public void encodeThisDictationJob(String uuid) {
        // Each job is encoded on its own new thread. The encoding manager is fetched with the
        // fragment's context at the moment the thread runs.
        Thread thread = new Thread(() -> DictationFileEncodingManager.getInstance(getContext()).encodeContainerForJob(uuid));
        thread.start();
    }

    /**
     * Retain period for uploaded jobs, read from app settings each time the list loads.
     */
    private int getRemoveDictationDays() {
        return AppSettingsManager.getInstance(getContext()).getAppSettings().getUploadedDictationFileRetainPeriod();
    }

    private Date getSomeDaysBeforeToday(int daysBefore) {
        // Subtracts whole calendar days from the current time, so the cutoff keeps the current
        // time of day. For example, 2 days before 14:30 is 14:30 two days earlier.
        Date yourDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(yourDate);
        cal.add(Calendar.DATE, (-1) * daysBefore);
        yourDate = cal.getTime();
        return yourDate;
    }

    /**
     * Deletes the database row by _id, then the job's encoded file. A missing file is skipped.
     * dictationJobList is not changed here.
     */
    public void removeJob(String uuid) {
        // The path is read before the row is deleted.
        String outFilePath = DictationJobDataManager.getInstance(curContext).getJobFor(uuid).getRelativePath();
        curContext.getContentResolver().delete(DictationJobContract.getInstance().CONTENT_URI, "_id=?", new String[]{uuid});
        // String.valueOf turns a null path into the text "null", so the null check on the next
        // line is what skips jobs that have no file.
        File dFile = new File(String.valueOf(outFilePath));
        if (outFilePath != null && dFile.exists()) {
            if (dFile.delete())
                Log.d(TAG, outFilePath + " deleted successfully");
        }
    }

    @Subscribe
    public void onDictationFileEncodingSuccessEvent(DictationFileEncodingService.DictationFileEncodingSuccessEvent event) {
        Log.d(TAG, "onDictationFileEncodingSuccessEvent");
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUuid())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.PROFILE.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(false);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onDictationFileEncodingFailureEvent(DictationFileEncodingService.DictationFileEncodingFailureEvent event) {
        Log.d(TAG, "onDictationFileEncodingFailureEvent");
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUuid())) {
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(true);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onDictationProfileSuccessEvent(DictationProfileService.DictationProfileSuccessEvent event) {
        Log.d(TAG, "onDictationProfileSuccessEvent");
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.UPLOAD.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(false);
                    dictationJobList.get(i).setRetryCount(0);
                    dictationJobList.get(i).setWaiting(false);
                    dictationJobList.get(i).setJobId(event.getJobid());
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onDictationProfileFailureEvent(final DictationProfileService.DictationProfileFailureEvent event) {
        Log.d(TAG, "onDictationProfileFailureEvent");
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.PROFILE.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(true);
                    dictationJobList.get(i).setRetryCount(dictationJobList.get(i).getRetryCount() + 1);
                    dictationJobList.get(i).setWaiting(false);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onFileUploadSuccessEvent(UploadManager.FileUploadSuccessEvent event) {
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.CONVERT.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(false);
                    dictationJobList.get(i).setWaiting(false);
                    dictationJobList.get(i).setRetryCount(0);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onFileUploadFailureEvent(UploadManager.FileUploadFailureEvent event) {
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.UPLOAD.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(true);
                    dictationJobList.get(i).setWaiting(false);
                    dictationJobList.get(i).setRetryCount(dictationJobList.get(i).getRetryCount() + 1);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onFileUploadWaitingEvent(UploadManager.FileUploadWaitingEvent event) {
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(false);
                    dictationJobList.get(i).setErrorDetails(null);
                    dictationJobList.get(i).setWaiting(true);
                    try {
                        recyclerAdapter.notifyItemChanged(i);
                    } catch (Exception ex) {
                        Log.d(TAG, ex.toString());
                    }
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onFileUploadProgressEvent(UploadManager.FileUploadProgressEvent event) {
        curActivity.runOnUiThread(() -> {
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setUploadedPercentage(event.getProgress() * 100.0);
                    dictationJobList.get(i).setUploadingSpeed(event.getUploadSpeed());
                    dictationJobList.get(i).setError(false);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onDictationFileConversionSuccessEvent(DictationFileConversionService.DictationFileConversionSuccessEvent event) {
        curActivity.runOnUiThread(() -> {
            // A placeholder with no uuid set. If it is still the placeholder when the header is
            // reached, no matching job was found.
            DictationJob djRow = new DictationJob();
            //this is the offset that is left of top
            int offset = 0;
            int previousItemIndex = 0;
            for (int i = 0; i < dictationJobList.size(); i++) {
                // The stage is read before any removal, so the row just removed can never be taken
                // for the uploaded header.
                int jobStage = dictationJobList.get(i).getJobStage();
                if (jobStage >= 0 && dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.CONVERT.getValue());
                    dictationJobList.get(i).setJobStageSuccess(true);
                    dictationJobList.get(i).setRetryCount(0);
                    dictationJobList.get(i).setError(false);
                    // Stored in seconds, the same unit the load code multiplies by 1000L, so the
                    // retain period counts from this moment.
                    dictationJobList.get(i).setCompletedTime(new Date().getTime() / 1000);

                    djRow = dictationJobList.remove(i);
                    previousItemIndex = i;
                    // Stepping back makes the next pass read the element that moved into the
                    // removed row's index.
                    i--;
                }

                // keep going until the uploaded header is reached
                if (jobStage != -2) {
                    continue;
                }
                // A job not found above the header is not moved.
                if (djRow.getUuid() == null) {
                    // A job found only below the header, or not found at all, is not moved and is
                    // not marked as converted. The loop ends here.
                    break;
                }

                // Right after the uploaded header, so the newest converted job is listed first
                // among uploaded jobs.
                int newItemIndex = i + 1;

                dictationJobList.add(newItemIndex, djRow);

                //get the first visible view
                int scrollPosition = recyclerLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (scrollPosition >= 0) {
                    View firstItemView = recyclerLayoutManager.findViewByPosition(scrollPosition);
                    // The decorated top minus the top decoration height gives how far the first
                    // fully visible item sits from the top, which is used to restore the view
                    // after the move.
                    offset = recyclerLayoutManager.getDecoratedTop(firstItemView) - recyclerLayoutManager.getTopDecorationHeight(firstItemView);
                }

                // Reported as a move rather than as a removal and an insert, so the row animates
                // to its new place. The scroll position is then restored so the visible content
                // does not jump.
                recyclerAdapter.notifyItemMoved(previousItemIndex, newItemIndex);

                if (scrollPosition >= 0) {
                    //set the scroll position based to firstVisiblePosition in its last state (fixed, before item move/add)
                    recyclerLayoutManager.scrollToPositionWithOffset(scrollPosition, offset);
                }
                break;
            }
        });
    }

    @Subscribe
    public void onDictationFileConversionFailureEvent(final DictationFileConversionService.DictationFileConversionFailureEvent event) {
        curActivity.runOnUiThread(() -> {
            DictationJobDataManager _dictationJobDataManager = DictationJobDataManager.getInstance(getContext());
            // The job is looked up by the event's uuid and its fields are changed directly.
            DictationJob dj = _dictationJobDataManager.getJobFor(event.getUUID());
            dj.setJobStageSuccess(false);
            dj.setError(true);
            dj.setJobStage(DictationEnum.JobStage.CONVERT.getValue());
            final int updateRes = _dictationJobDataManager.saveJob(dj);
            if (updateRes <= 0) {
                Log.d(TAG, "Failed to update db for onSendButtonClick");
            }
            // The in-memory row is a separate object from the one just saved, so it is updated
            // separately to match.
            for (int i = 0; i < dictationJobList.size(); i++) {
                if (dictationJobList.get(i).getJobStage() < 0)
                    continue;//skip headers
                if (dictationJobList.get(i).getUuid().equals(event.getUUID())) {
                    dictationJobList.get(i).setJobStage(DictationEnum.JobStage.CONVERT.getValue());
                    dictationJobList.get(i).setJobStageSuccess(false);
                    dictationJobList.get(i).setError(true);
                    recyclerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });
    }
}
