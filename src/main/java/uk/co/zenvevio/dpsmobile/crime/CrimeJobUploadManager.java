/*
 * Uploads locally saved crime time jobs to the web API one at a time. A single shared instance
 * keeps an in-memory queue of pending jobs and the id of the job in flight. uploadThisJob adds a
 * job to the queue and starts it only when no upload is active. upload loads the job, builds one
 * of two JSON bodies depending on whether the job has a matter, and posts it through Volley inside
 * a WebAPIRequest. Each outcome posts an EventBus event and then calls uploadNext on a background
 * thread, which drops the finished job and starts the head of the queue; on success the local row
 * is first marked uploaded.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeTimeJobProvider;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class CrimeJobUploadManager {
    /**
     * Used both as the log tag and as the Volley request tag when requests are queued.
     */
    private final static String TAG = CrimeJobUploadManager.class.getSimpleName();
    /**
     * Always the application context, because getInstance unwraps whatever context it is given
     * before construction.
     */
    private Context context;
    private static CrimeJobUploadManager instance;
    /**
     * Jobs waiting to upload, including the one in flight. Entries are removed only in uploadNext,
     * after their upload has finished either way.
     */
    private ArrayList<CrimeModel> pendingJobs;
    /**
     * Id of the job currently uploading, or null when idle. It is read and written only inside the
     * synchronized uploadThisJob and uploadNext, and it decides whether a new job starts at once
     * or waits.
     */
    private String activeJobUUID;
    /**
     * Body of the upload in progress. The request runnable reads this field when it runs, so it
     * sends whatever the most recent upload call built.
     */
    private JSONObject jsonRequest;
    private CrimeJobUploadManager(Context context) {
        this.context = context;
                pendingJobs=new ArrayList<>();
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context
     * argument.
     */
    public static CrimeJobUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new CrimeJobUploadManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Reads the pending jobs off the calling thread, then feeds each one to uploadThisJob. Only
     * the first can start an upload when idle; the rest queue behind it and are started one by one
     * by uploadNext.
     */
    public void uploadPendingJobs() {
        new Thread(() -> {
            Log.d(TAG, "upload pending jobs");
            ArrayList<CrimeModel> pendingCrimeJobs = CrimeTimeDataManager.getInstance(context).getPendingCrimeJobsToUpload();
            Log.d(TAG, "uploading pending jobs. found : " + pendingCrimeJobs.size());
            for (CrimeModel crimeModel : pendingCrimeJobs) {
                uploadThisJob(crimeModel);
            }
        }).start();
    }

    /**
     * Synchronized on the instance, like uploadNext, so the queue and activeJobUUID change
     * together. A job whose crime job id is already queued is not added twice. For example, with
     * queue [A] and A in flight, a second call for A changes nothing.
     */
    synchronized void uploadThisJob(CrimeModel model) {

        //first check if we have this job already added.
        //if it is. dont add it again
        int i = 0;
        // Linear scan by crime job id: a match stops the search without adding, and reaching the
        // end of the list appends the model.
        while (true) {
            if (i >= pendingJobs.size()) {
                pendingJobs.add(model);
                break;
            }
            if (pendingJobs.get(i).getCrimeJobId().equals(model.getCrimeJobId())) {
                break;
            }
            i++;
        }

        //if there is an ongoing upload, the model stays in pending uploads and is picked up when that one has finished
        if (activeJobUUID == null) {
            // Marking the job active before calling upload makes any later calls queue rather than
            // start a second request in parallel.
            activeJobUUID = model.getCrimeJobId();
            upload(model.getCrimeJobId());
        }
    }

    /**
     * Sets the status column of the stored row whose crimeTimeJobId matches uuid, through the
     * content provider. It is called only from the background thread started in
     * crimeJobUploadSuccessful.
     */
    private void updateLocalCrimeInfo(String uuid, int localJobStatus) {
        //time to update state of this crimeTime job
        ContentValues values = new ContentValues();
        values.put("status", localJobStatus);

        // Update
        context.getContentResolver().update(
                CrimeTimeJobProvider.CONTENT_URI,
                values,
                "crimeTimeJobId=?",
                new String[]{uuid});
    }

    /**
     * Runs after each upload ends. It removes the finished job (the one matching activeJobUUID)
     * from the queue and clears the active id, then starts the new head of the queue. Example:
     * queue [A, B, C] with A active becomes [B, C], and B is set active and uploaded.
     */
    private synchronized void uploadNext() {
        for (int i = 0; i < pendingJobs.size(); i++) {
            if (pendingJobs.get(i).getCrimeJobId().equals(activeJobUUID)) {
                activeJobUUID = null;
                pendingJobs.remove(i);
                break;
            }
        }

        // When the queue is empty, nothing starts and the manager stays idle until the next
        // uploadThisJob call.
        if (pendingJobs.size() > 0) {
            activeJobUUID = pendingJobs.get(0).getCrimeJobId();
            upload(pendingJobs.get(0).getCrimeJobId());
        }
    }

    /**
     * Builds the body for the matter endpoint. Solicitor type becomes a boolean that is true only
     * for a duty solicitor. Time spans are formatted by CrimeTimeUtil, and most money and mileage
     * values are sent as strings via String.valueOf.
     */
    private JSONObject genCrimeSaveJsonWithMatter(CrimeModel crime) {
        JSONObject jsonObject = new JSONObject();
        boolean isDutySol = false;
        boolean nextApp = false;

        try {
            isDutySol = crime.getSolicitorType() == CrimeTimeEnum.SolicitorType.DUTY_SOLICITOR.getValue();
            nextApp = crime.getNextAppearanceDate() != null;
            // Branch and file ids are added only when a matter is present. upload calls this
            // builder only in that case.
            if (crime.getMatter() != null) {
                jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_BRANCH_ID, crime.getMatter().getBranchId());
                jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_FILE_ID, crime.getMatter().getFileId());
            }
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_CLASS_ID, crime.getClassNameId());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_DIARY_NOTE, crime.getNoteTitle());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_ATT_TYPE, crime.getAttendanceTypeId());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_POLICE_STATION, crime.getPoliceStationId());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_DUTY_SOL, isDutySol);
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_WEEKEND_WORK, crime.isWeekendWork());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_LONDON_RATE, crime.isClaimLondonRates());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_INIT_DUTY, crime.isDutyPeriod());
            // Boolean flag sent alongside the optional next appearance date, which is added only
            // when the flag is true.
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_NEXT_APP_DATE_CHECK, nextApp);
            if (nextApp) {
                jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_NEXT_APP_DATE, DateUtil.getRemoteFormattedLongDateString(crime.getNextAppearanceDate()));
            }
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_DATE, DateUtil.getRemoteFormattedLongDateString(crime.getCreatedDate()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_TO, CrimeTimeUtil.getTimeFormatString(crime.getTravelTo()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_TO_RATE, crime.getTravelToRate());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_TO_VAL, String.valueOf(crime.getTravelToVal()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_FROM, CrimeTimeUtil.getTimeFormatString(crime.getTravelFrom()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_FROM_RATE, crime.getTravelFromRate());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TRAVEL_FROM_VAL, String.valueOf(crime.getTravelFromVal()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_ARR_TIME, CrimeTimeUtil.getTimeFormatString(crime.getArrivalTime()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_DEP_TIME, CrimeTimeUtil.getTimeFormatString(crime.getDepartureTime()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_FEE_EARNER, crime.getFeeEarnerName());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_WAIT, CrimeTimeUtil.getTimeFormatString(crime.getWaiting()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_WAIT_RATE, crime.getWaitingRate());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_WAIT_VAL, String.valueOf(crime.getWaitingVal()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_ADV_ASSI, CrimeTimeUtil.getTimeFormatString(crime.getAdvAssi()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_ADV_ASSI_RATE, crime.getAdvAssiRate());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_ADV_ASSI_VAL, String.valueOf(crime.getAdvAssiVal()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_MILEAGE, String.valueOf(crime.getMileage()));
            // The vatable fare, non-vatable fare and parking values are each written under two
            // keys, the base key and its _VAL key, with the same value.
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_VAT_FARE, String.valueOf(crime.getVatableFare()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_VAT_FARE_VAL, String.valueOf(crime.getVatableFare()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_NON_VAT_FARE, String.valueOf(crime.getNonVatableFare()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_NON_VAT_FARE_VAL, String.valueOf(crime.getNonVatableFare()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_PARKING, String.valueOf(crime.getParking()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_PARKING_VAL, String.valueOf(crime.getParking()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_USER_TEXT, crime.getNoteDescription());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_GUID, crime.getCrimeJobId());
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_TOTAL, String.valueOf(crime.getTotal()));
            jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_MILEAGE_RATE, String.valueOf(crime.getMileageRate()));
            // The nested social/unsocial rates object is added only when the job has a rates
            // model; otherwise the key is absent from the body.
            if (crime.getCrimeSocialUnSocialRatesModel() != null) {
                JSONObject socialUnsocial = new JSONObject();
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_ADV_ASSI_SOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getAdvAssiSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_ADV_ASSI_UNSOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getAdvAssiUnSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_FROM_SOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getTravelFromSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_FROM_UNSOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getTravelFromUnSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_TO_SOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getTravelToSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_TO_UNSOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getTravelToUnSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_WAIT_SOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getWaitSocialRate()));
                socialUnsocial.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_WAIT_UNSOCIAL, String.valueOf(crime.getCrimeSocialUnSocialRatesModel().getWaitUnSocialRate()));
                jsonObject.put(WebAPIConstants.SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES, socialUnsocial);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    /**
     * Builds the body for the non-matter endpoint. Several client and case fields are always sent
     * as empty strings, and the location is sent as the police station code rather than its id.
     */
    private JSONObject genCrimeSaveJsonWithoutMatter(CrimeModel crime) {
        JSONObject jsonObject = new JSONObject();

        // Maps own solicitor to 1 and every other solicitor type to 2.
        int solType = crime.getSolicitorType() == CrimeTimeEnum.SolicitorType.OWN_SOLICITOR.getValue() ? 1 : 2;

        try {

            // The attendance type id is shifted down by one for this endpoint; for example, a
            // stored id of 3 is sent as 2.
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_ATTENDANCE_TYPE, crime.getAttendanceTypeId() - 1);
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_FEE_EARNER, crime.getFeeEarnerName());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_LOCATION_CODE, crime.getPoliceStationCode());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_DATE, DateUtil.getRemoteFormattedLongDateString(crime.getCreatedDate()));
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_MATTER_TYPE, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_OUTCOME_CODE, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_STAGE_REACHED, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_SOLICITOR, solType);
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_CLIENT_REF, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_GENDER, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_FIRST_NAME, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_LAST_NAME, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_DOB, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_NI_NO, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_ADDRESS_1, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_ADDRESS_2, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_POST_CODE, "");
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_TRAVEL_TO, CrimeTimeUtil.getTimeFormatString(crime.getTravelTo()));
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_TRAVEL_FROM, CrimeTimeUtil.getTimeFormatString(crime.getTravelFrom()));
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_ARR_TIME, CrimeTimeUtil.getTimeFormatString(crime.getArrivalTime()));
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_DEP_TIME, CrimeTimeUtil.getTimeFormatString(crime.getDepartureTime()));
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_WAIT, CrimeTimeUtil.getTimeFormatString(crime.getWaiting()));
            // Unlike the matter body, mileage, fares, parking and mileage rate are put here as
            // their own values, not converted with String.valueOf.
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_MILEAGE, crime.getMileage());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_VAT_FARE, crime.getVatableFare());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_NON_VAT_FARE, crime.getNonVatableFare());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_PARKING, crime.getParking());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_EDITOR_NOTE, crime.getNoteTitle());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_GUID, crime.getCrimeJobId());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_MILEAGE_RATE, crime.getMileageRate());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_WEEKEND_WORK, crime.isWeekendWork());
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_LONDON_RATE, crime.isClaimLondonRates());
            if (crime.getNextAppearanceDate() != null) {
                jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_NEXT_APP_DATE, DateUtil.getRemoteFormattedLongDateString(crime.getNextAppearanceDate()));
            }
            jsonObject.put(WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_INIT_DUTY, crime.isDutyPeriod());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Loads the job by id and chooses the body and endpoint from whether it has a matter. It then
     * hands a runnable to WebAPIRequest, which builds and queues the Volley POST. Every path ends
     * in crimeJobUploadSuccessful or crimeJobUploadFailed, and uploadNext needs one of these to
     * move the queue on.
     */
    private void upload(String uuid) {

        Log.d(TAG, "CRIME UPLOAD uuid: " + uuid);
        CrimeModel crime = CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(uuid);
        User user = UserInfoManager.getInstance(context).getUser();
        String url;

        if (crime.getMatter() != null) {
            jsonRequest = genCrimeSaveJsonWithMatter(crime);
            url = user.getWebAPIBaseURL() + WebAPIConstants.SAVE_CRIME_TIME_URL;
        } else {
            jsonRequest = genCrimeSaveJsonWithoutMatter(crime);
            url = user.getWebAPIBaseURL() + WebAPIConstants.SAVE_NON_MATTER_CRIME_TIME_URL;
        }
        // Resolved once here so both the response and error callbacks can show the same failure
        // text.
        final String actionFailureMessage = context.getString(R.string.crime_job_upload_failed);

        Log.d(TAG, "jsonRequest " + jsonRequest.toString());

        try {
            // Copied into a final local so the anonymous runnable and lambdas can capture it.
            final String finalUrl = url;

            WebAPIRunnable r = new WebAPIRunnable() {

                @Override
                public void run() {

                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, finalUrl, jsonRequest, context, TAG,
                            response -> {
                                Log.d(TAG, "response: " + response.toString());

                                // SpitfireWAResponse decides success from the response body, so an
                                // HTTP success can still be treated as a failed upload.
                                SpitfireWAResponse spitfireWAResponse = new SpitfireWAResponse(finalUrl, response, context, actionFailureMessage);

                                if (spitfireWAResponse.isSuccess()) {
                                    Log.d(TAG, "crime job upload successful");
                                    crimeJobUploadSuccessful(crime.getCrimeJobId());
                                } else {
                                    // A response that reaches the listener but is not a success
                                    // shows a toast and is reported as a failure with the raw
                                    // response as details.
                                    Toast.makeText(context, actionFailureMessage, Toast.LENGTH_LONG).show();
                                    ErrorParser.ErrorMessage errorMessage = new ErrorParser.ErrorMessage("Failed", context.getString(R.string.response_not_valid), response.toString());

                                    crimeJobUploadFailed(crime.getCrimeJobId(), errorMessage);
                                }
                            }, error -> {
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                        Log.d(TAG, errorMessage.getSummary());

                        // Timeouts and missing connections skip the error popup, but they still
                        // reach crimeJobUploadFailed below, so listeners get the event and the
                        // queue advances.
                        if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                            ErrorHandler.showErrorPopupFromService(context, finalUrl, actionFailureMessage, ErrorHandler.ErrorDetailType.VOLLEY_ERROR.getValue() + errorMessage.getDetails());
                        }

                        crimeJobUploadFailed(crime.getCrimeJobId(), errorMessage);
                    });

                    // Retry behaviour comes from WebApiRetryPolicy rather than Volley's default
                    // policy.
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                // Returns 0 for any other object, so this runnable has no ordering relative to
                // others.
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            };
            new WebAPIRequest(context, r).start();


        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            ErrorParser.ErrorMessage errorMessage = new ErrorParser.ErrorMessage("Failed", "crime job upload failed for uuid: " + crime.getCrimeJobId(), e.getMessage());
            crimeJobUploadFailed(crime.getCrimeJobId(), errorMessage);
        }
    }

    /**
     * Posts the success event, then on a new thread marks the stored job uploaded before calling
     * uploadNext. This order means the row's status changes before the next job starts.
     */
    private void crimeJobUploadSuccessful(String crimeJobId) {
        EventBus.getDefault().post(new CrimeJobUploadSuccessEvent(crimeJobId));
        new Thread(() -> {
            updateLocalCrimeInfo(crimeJobId, CrimeTimeEnum.JobStatus.UPLOADED.getValue());
            uploadNext();
        }).start();
    }

    /**
     * Posts the failure event and advances the queue on a new thread. The stored status is left
     * unchanged here; only the in-memory queue entry is dropped by uploadNext.
     */
    private void crimeJobUploadFailed(String crimeJobId, ErrorParser.ErrorMessage errorMessage) {
        EventBus.getDefault().post(new CrimeJobUploadFailureEvent(crimeJobId, errorMessage));
        new Thread(this::uploadNext).start();
    }


    /**
     * Base EventBus payload that carries the crime job id of the upload it reports.
     */
    static class CrimeJobUploadEvent {
        protected final String uuid;

        CrimeJobUploadEvent(String uuid) {
            this.uuid = uuid;
        }

        public String getUUID() {
            return uuid;
        }
    }

    /**
     * Posted after the server accepts a job, before its local status is updated.
     */
    static class CrimeJobUploadSuccessEvent extends CrimeJobUploadEvent {

        CrimeJobUploadSuccessEvent(String uuid) {
            super(uuid);
        }
    }

    /**
     * Posted for any failed upload: an invalid response, a Volley error, or an exception during
     * setup. It carries the parsed or constructed error message.
     */
    static class CrimeJobUploadFailureEvent extends CrimeJobUploadEvent {
        private final ErrorParser.ErrorMessage errorMessage;

        CrimeJobUploadFailureEvent(String uuid, ErrorParser.ErrorMessage errorMessage) {
            super(uuid);
            this.errorMessage = errorMessage;
        }

        public ErrorParser.ErrorMessage getErrorMessage() {
            return errorMessage;
        }
    }

}
