/*
 * Takes a job UUID from the start intent and reads that stored job, its profile and the current
 * user. It builds a JSON body from them and POSTs it to the web API's save-job endpoint, using a
 * WebAPIRequest that queues a Volley request. The outcome is posted on the default EventBus. A
 * success event carries the server's job id and a failure event carries an error message; both are
 * keyed by the local job UUID. After posting either event, the service calls stopSelf.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.models.DictationProfile;
import uk.co.zenvevio.dpsmobile.dictation.DictationUser;
import uk.co.zenvevio.dpsmobile.dictation.DictationUserInfoManager;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DictationProfileService extends Service {
	private static final String TAG = DictationProfileService.class.getSimpleName();

	/**
	 * Intent extra key that onStartCommand reads and passes to profile as the job UUID.
	 */
	public static final String JOB_UUID = "DictationJobUUID";
	public static final String JOB_ID = "DictationJobId";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no job, so this start is stopped at once and the service is not
		// rescheduled.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// profile returns as soon as the request is queued; the result arrives later as an event.
		profile(intent.getStringExtra(JOB_UUID));
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Lookups run before the try block. The profile is found by the job's own UUID, and the user
	 * id is merged into the profile's JSON before Length is added.
	 */
	private void profile(String jobUUID) {
		final DictationJob job = DictationJobDataManager.getInstance(getApplicationContext()).getJobFor(jobUUID);
		final DictationUser userInfo = DictationUserInfoManager.getInstance(getApplicationContext()).getUser();
		DictationProfile jobProfile = DictationJobDataManager.getInstance(getApplicationContext()).getProfileByDictationJobId(job.getUuid());
		final JSONObject jsonRequest = DictationJobDataManager.getInstance(getApplicationContext()).getJSONObjectByProfile(jobProfile, userInfo.getUserId());
		final Context context = getApplicationContext();
		final String url;
		// Captured by the response callbacks and also handed to SpitfireWAResponse and the error
		// popup.
		url = UserInfoManager.getInstance(context).getUser().getWebAPIBaseURL() + WebAPIConstants.SAVE_JOB_URL;
		// Shared text for the popup and for failure events built from the server response.
		final String actionFailed = getString(R.string.save_dictation_job_failed);
		try {
			// The cast truncates toward zero, so 12.95 gives 12 and then the check below makes it
			// 13, while 12.5 stays 12.
			int duration = (int) job.getDuration();
			// Round up when the fractional part is close to a whole second
			if((job.getDuration() % 1.0) >= 0.89) {
				duration++;
			}
			jsonRequest.put("Length", duration);
			Log.d(TAG, "jsonRequest " + jsonRequest.toString());
			new WebAPIRequest(context, new WebAPIRunnable() {
				@Override
				public int compareTo(Object o) {
					return 0;
				}

				@Override
				public void run() {

					// The request and its listeners are created inside run, so they are built only
					// when the WebAPIRequest starts the runnable.
					WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.POST, url, jsonRequest, context, TAG, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, "Dictation job profile successful");
							Log.d(TAG, "response: " + response);
							try {
								Log.d(TAG, "response: " + response.toString());
								// isSuccess on this wrapper decides between the success and
								// failure paths below.
								SpitfireWAResponse<JSONObject> webResponse = new SpitfireWAResponse<>(url, response, context, actionFailed);
								// Success is reported only when the response is a success and
								// carries SAVE_JOB_JOB_ID. A success without it shows an error
								// popup; both cases then post a failure event.
								if(webResponse.isSuccess()) {
									JSONObject json = webResponse.getJson();
									if(json != null && json.has(WebAPIConstants.SAVE_JOB_JOB_ID)) {
										String jobid = json.getString(WebAPIConstants.SAVE_JOB_JOB_ID);
										dictationProfileSuccessful(job.getUuid(), jobid);
										return;
									} else {
										ErrorHandler.showErrorPopupFromService(context, url, actionFailed, ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue() + response.toString());
									}
								}
								// Reached when isSuccess is false or the job id is missing; the
								// raw response text goes into the error details.
								dictationProfileFailed(job.getUuid(), new ErrorParser.ErrorMessage("Failed", actionFailed, response.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
								ErrorParser.ErrorMessage msg = ErrorParser.parse(context, e);
								dictationProfileFailed(job.getUuid(), msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Volley network or HTTP errors are parsed and posted as a failure; no
							// popup is shown on this path.
							ErrorParser.ErrorMessage msg = ErrorParser.parse(context, error);
							Log.d(TAG, msg.getSummary());
							dictationProfileFailed(job.getUuid(), msg);

						}
					});

					request.setRetryPolicy(new WebApiRetryPolicy());
					// TAG is the queue tag for this request.
					RequestQueueManager.getInstance(context).addToRequestQueue(request, TAG);
				}
			}).start();
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			Log.d(TAG, String.valueOf(e.getMessage()));
			ErrorParser.ErrorMessage errorMsg = new ErrorParser.ErrorMessage("Failed", "Dictation file conversion failed for uuid: " + job.getUuid(), e.getMessage());
			dictationProfileFailed(job.getUuid(), errorMsg);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service is only started.
		return null;
	}

	/**
	 * Subscribers receive the local UUID and the server job id, and then the service stops itself.
	 */
	private void dictationProfileSuccessful(String uuid, String jobid) {
		EventBus.getDefault().post(new DictationProfileSuccessEvent(uuid, jobid));
		this.stopSelf();
	}

	private void dictationProfileFailed(String uuid, ErrorParser.ErrorMessage errorMessage) {
		EventBus.getDefault().post(new DictationProfileFailureEvent(uuid, errorMessage));
		this.stopSelf();
	}

	/**
	 * uuid names the local job and jobid is the server's id; failure events always leave jobid
	 * null.
	 */
	public static class DictationProfileEvent {
		protected final String uuid;
		protected final String jobid;

		DictationProfileEvent(String uuid, String jobid) {
			this.uuid = uuid;
			this.jobid = jobid;
		}

		public String getUUID() {
			return this.uuid;
		}

		public String getJobid() {
			return jobid;
		}
	}

	public static class DictationProfileSuccessEvent extends DictationProfileEvent {

		DictationProfileSuccessEvent(String uuid, String jobid) {
			super(uuid,jobid);
		}
	}

	/**
	 * Adds the parsed error to the UUID so subscribers can show it against the right job.
	 */
	public static class DictationProfileFailureEvent extends DictationProfileEvent {
		private final ErrorParser.ErrorMessage errorMessage;

		DictationProfileFailureEvent(String uuid, ErrorParser.ErrorMessage errorMessage) {
			super(uuid,null);
			this.errorMessage = errorMessage;
		}

		public ErrorParser.ErrorMessage getErrorMessage() {
			return this.errorMessage;
		}
	}
}
