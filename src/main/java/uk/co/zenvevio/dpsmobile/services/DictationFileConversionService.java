/*
 * Asks the web API to convert a recorded dictation for one job on the server and reports the
 * outcome over EventBus. onStartCommand reads the job uuid and job id from the intent and calls
 * convertFile. convertFile wraps the HTTP call in a WebAPIRequest runnable; when run, it builds a
 * GET URL from the user's base URL, the encoded job id and the encoder's output extension, then
 * queues it with Volley. The response and error callbacks decide between success and failure.
 * Every outcome path posts one event keyed by the job uuid and then stops the service, and
 * subscribers tell the outcome apart by the event subclass they receive.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingManager;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DictationFileConversionService extends Service {
    private static final String TAG = DictationFileConversionService.class.getSimpleName();

    /**
     * Intent extra keys: JOB_UUID names the local job in the posted events, and JOB_ID is the
     * value sent to the server.
     */
    public static final String JOB_UUID = "DictationJobUUID";
    public static final String JOB_ID = "DictationJobId";

    public DictationFileConversionService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When a sticky service is restarted after its process is killed, the intent can be null;
        // with no job to convert, that start is ended at once and not kept sticky.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String uuid = intent.getStringExtra(JOB_UUID);
        String jobId = intent.getStringExtra(JOB_ID);
        convertFile(uuid, jobId);
        // Returns the base Service result, which is START_STICKY on current targets.
        return super.onStartCommand(intent, flags, startId);
    }

    private void convertFile(String uuid, String jobId) {
        Context context = this.getApplicationContext();

        try {
            // Constructing or starting the request can throw IOException before anything is
            // queued; the catch below reports that as a failure naming the job id.
            WebAPIRequest req = new WebAPIRequest(this.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    // Every such runnable compares equal to any other.
                    return 0;
                }

                @Override
                public void run() {
                    // The job id is encoded before it goes into the query string, and the
                    // requested format is the same extension the local encoder writes.
                    String url = UserInfoManager.getInstance(context).getUser().getWebAPIBaseURL() + WebAPIConstants.CONVERT_AUDIO_URL
                            + "?" + WebAPIConstants.CONVERT_AUDIO_JOB_ID + "=" + StringUtil.encode(jobId)
                            + "&" + WebAPIConstants.CONVERT_AUDIO_FILE_FORMAT + "=" + DictationFileEncodingManager.outputFileExtension;

                    final String failedMessage = context.getString(R.string.dictation_conversion_failed);

                    WebApiJsonObjectRequest convertRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null, context, TAG,
                            response -> {
                                try {
                                    Log.d(TAG, "Dictation file conversion onResponse");
                                    Log.d(TAG, "response: " + response.toString());
                                    // Wraps the raw reply; its JSON payload is read only when the
                                    // wrapper reports success.
                                    SpitfireWAResponse war = new SpitfireWAResponse(url, response, DictationFileConversionService.this, failedMessage);

                                    if (war.isSuccess()) {
                                        JSONObject r = (JSONObject) war.getJson();
                                        // A missing payload, or a payload without the converted
                                        // flag, counts as an invalid response: a popup is shown
                                        // and a failure event is posted.
                                        if (r == null || !r.has(WebAPIConstants.CONVERT_AUDIO_CONVERTED)) {
                                            ErrorHandler.showErrorPopupFromService(context, url, context.getString(R.string.response_not_valid) + " - " + context.getString(R.string.dictation_conversion_failed),
                                                    ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue() + response.toString());
                                            dictationFileConversionFailed(uuid, ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + context.getString(R.string.dictation_conversion_failed)));
                                        } else if (r.getBoolean(WebAPIConstants.CONVERT_AUDIO_CONVERTED)) {
                                            dictationFileConversionSuccessful(uuid);
                                        } else {
                                            // The server answered but reported the file as not
                                            // converted.
                                            ErrorHandler.showErrorPopupFromService(context, url, context.getString(R.string.dictation_conversion_failed),
                                                    "Server Response\n" + response.toString());
                                            dictationFileConversionFailed(uuid, ErrorParser.parse(getString(R.string.error), getString(R.string.dictation_conversion_failed)));
                                        }
                                    } else {
                                        // When the wrapped response is not a success, no popup is
                                        // raised here; only the failure event is posted.
                                        dictationFileConversionFailed(uuid, ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + context.getString(R.string.dictation_conversion_failed)));
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());
                                    ErrorHandler.showErrorPopupFromService(context, url, context.getString(R.string.response_not_valid) + " - " + context.getString(R.string.dictation_conversion_failed),
                                            ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                    dictationFileConversionFailed(uuid, ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + context.getString(R.string.dictation_conversion_failed)));
                                }
                            },
                            error -> {
                                ErrorParser.ErrorMessage error_msg = ErrorParser.parse(context, error);
                                // Timeouts and lost connections skip the popup, but every Volley
                                // error still posts a failure event.
                                if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                                    ErrorHandler.showErrorPopupFromService(context, url, error_msg.getSummary(),
                                            ErrorHandler.ErrorDetailType.VOLLEY_ERROR.getValue() + error_msg.getDetails());
                                    Log.d(TAG, error_msg.getSummary());
                                }
                                dictationFileConversionFailed(uuid, error_msg);
                            });

                    // Retries for this call follow WebApiRetryPolicy, and the request is queued
                    // under this service's TAG.
                    convertRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context).addToRequestQueue(convertRequest, TAG);
                }
            });
            req.start();
        } catch (IOException e) {
            // Reached when the request cannot be set up; the failure message carries the job id
            // and the exception text.
            Log.d(TAG, e.getMessage());
            dictationFileConversionFailed(uuid, new ErrorParser.ErrorMessage(getString(R.string.error),
                    getString(R.string.dictation_conversion_failed) + " for jobId: " + jobId, e.getMessage()));
        }
    }

    /**
     * Both reporting methods post their event first and then stop the service.
     */
    private void dictationFileConversionSuccessful(String uuid) {
        EventBus.getDefault().post(new DictationFileConversionSuccessEvent(uuid));
        stopSelf();
    }

    private void dictationFileConversionFailed(String uuid, ErrorParser.ErrorMessage message) {
        EventBus.getDefault().post(new DictationFileConversionFailureEvent(uuid, message));
        stopSelf();
    }

    /**
     * Base of both outcome events; uuid is the job uuid from the starting intent, so a subscriber
     * can match each event to its job.
     */
    public static class DictationFileConversionEvent {
        protected final String uuid;

        DictationFileConversionEvent(String uuid) {
            this.uuid = uuid;
        }

        public String getUUID() {
            return this.uuid;
        }
    }

    /**
     * Carries the ErrorMessage built on the path that failed.
     */
    public static class DictationFileConversionFailureEvent extends DictationFileConversionEvent {

        private final ErrorParser.ErrorMessage errorMessage;

        DictationFileConversionFailureEvent(String uuid, ErrorParser.ErrorMessage err) {
            super(uuid);
            this.errorMessage = err;
        }

        public ErrorParser.ErrorMessage getErrorMessage() {
            return this.errorMessage;
        }
    }

    /**
     * Carries only the uuid; no location for a converted file is reported.
     */
    public static class DictationFileConversionSuccessEvent extends DictationFileConversionEvent {
        DictationFileConversionSuccessEvent(String uuid) {
            super(uuid);
        }
    }
}
