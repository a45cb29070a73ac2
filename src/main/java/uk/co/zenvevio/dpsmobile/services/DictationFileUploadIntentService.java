/*
 * Fetches an upload token for a dictation job from the web API and passes it, with the encoded
 * file path and the job uuid, to UploadManager to upload the file. onHandleIntent reads the three
 * intent extras on the IntentService worker thread and calls getUploadToken, which wraps a Volley
 * GET in a WebAPIRequest runnable. Every failure goes to fileUploadFailed, which posts
 * UploadManager's failure event keyed by the job uuid: a missing token, a parse error, a Volley
 * error or an IOException during setup. This service posts no success event itself.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.manager.UploadManager;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DictationFileUploadIntentService extends IntentService {
    public static final String TAG = DictationFileUploadIntentService.class.getSimpleName();

    /**
     * Extra keys the starting intent must carry: the encoded file path, the local job uuid and the
     * server job id.
     */
    public static final String UPLOAD_FILE_PATH = "DictationFilePath";
    public static final String JOB_UUID = "DictationJobUUID";
    public static final String JOB_ID = "DictationJobId";

    public DictationFileUploadIntentService() {
        super("DictationFileUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String dictationFilePath = intent.getStringExtra(UPLOAD_FILE_PATH);
        String jobId = intent.getStringExtra(JOB_ID);
        String dictationJobUUID = intent.getStringExtra(JOB_UUID);
        // The request is only queued here, and this method returns without waiting for the reply;
        // the result arrives later in the callbacks.
        getUploadToken(dictationFilePath, dictationJobUUID, jobId);
    }

    private void getUploadToken(String dictationFilePath, String jobUUID, String jobId) {
        Context context = this.getApplicationContext();
        try {
            WebAPIRequest req = new WebAPIRequest(this.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {
                    // The server job id is encoded and put into the token URL's placeholder, and
                    // m4a is always requested as the file format.
                    String url = UserInfoManager.getInstance(context).getUser().getV3WebAPIBaseURL() + WebAPIConstants.UPLOAD_GET_TOKEN_URL.replace(WebAPIConstants.UPLOAD_GET_TOKEN_URL_REPLACE_JOBID, StringUtil.encode(jobId)) +
                            "?" + WebAPIConstants.UPLOAD_GET_TOKEN_FILE_FORMAT + "=m4a";

                    WebApiJsonObjectRequest convertRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null, context, TAG,
                            response -> {
                                try {
                                    Log.d(TAG, "Dictation file upload token onResponse");
                                    Log.d(TAG, "response: " + response.toString());
                                    // The token must sit inside the body object; a reply without a
                                    // body, or a body without the token key, fails with the raw
                                    // response as its detail.
                                    if (response.has(WebAPIConstants.BODY)) {
                                        JSONObject body = (JSONObject) response.getJSONObject(WebAPIConstants.BODY);
                                        if (body != null && body.has(WebAPIConstants.UPLOAD_GET_TOKEN_RESPONSE)) {
                                            String token = body.getString(WebAPIConstants.UPLOAD_GET_TOKEN_RESPONSE);
                                            UploadManager um = new UploadManager(context);
                                            // The upload of the file at dictationFilePath starts
                                            // with this token, and UploadManager takes over
                                            // reporting from here.
                                            um.uploadFile(token, dictationFilePath, jobUUID);
                                        } else {
                                            fileUploadFailed(jobUUID, null, response.toString());
                                        }
                                    } else {
                                        fileUploadFailed(jobUUID, null, response.toString());
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the reply, JSON errors included,
                                    // becomes a failure carrying the exception message.
                                    Log.d(TAG, e.getMessage());
                                    fileUploadFailed(jobUUID, null, e.getMessage());
                                }
                            },
                            error -> {
                                // Volley errors pass on only their message; no status code is
                                // taken from them.
                                fileUploadFailed(jobUUID, null, error.getMessage());
                            });
                    convertRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context).addToRequestQueue(convertRequest, TAG);
                }
            });
            req.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            fileUploadFailed(jobUUID, null, e.getMessage());
        }
    }

    /**
     * A non-null code selects the four-argument ErrorMessage that keeps the status code; every
     * caller here passes null, so the three-argument form is the one used.
     */
    private void fileUploadFailed(String uuid, Integer code, String message) {
        ErrorParser.ErrorMessage errorMessage;
        if (code != null) {
            errorMessage = new ErrorParser.ErrorMessage("Failed", "Dictation file upload failed for uuid: " + uuid, message, code);
        } else {
            errorMessage = new ErrorParser.ErrorMessage("Failed", "Dictation file upload failed for jobId: " + uuid, message);
        }
        EventBus.getDefault().post(new UploadManager.FileUploadFailureEvent(uuid, errorMessage));
    }
}
