/*
 * Downloads the signed-in user's matter codes from the web API and replaces the local MatterCode
 * table with them. Clients bind through LocalBinder and call syncMatterCode with a Listener. The
 * syncActive flag lets only one sync run at a time, and the listeners are notified and cleared
 * when that sync ends. A WebAPIRequest runnable queues the GET on Volley. The success response is
 * parsed and stored on a new thread, which inserts rows through the MatterCodeProvider content
 * URI.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.providers.MatterCodeProvider;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class SyncMatterCodeService extends Service {
	private static final String TAG = SyncMatterCodeService.class.getSimpleName();
	/**
	 * Hands bound clients this same service instance.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Set by an accepted syncMatterCode call and cleared only by notifySyncCompleted or
	 * notifySyncError.
	 */
	private Boolean syncActive = false;
	/**
	 * Set just before notifySyncCompleted is called, because that method does nothing while it is
	 * false.
	 */
	private Boolean matterCodeSynced = false;
	/**
	 * Holds only the listener of the accepted call; a call rejected while a sync runs does not
	 * register its listener, so that caller gets no callback.
	 */
	private final ArrayList<Listener> listeners = new ArrayList<>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns true if a new sync was started and false if one is already running; a null listener
	 * starts a sync with no one to notify.
	 */
	public Boolean syncMatterCode(Listener listener){
		if (!syncActive) {
			syncActive = true;
			if(listener != null) {
				listeners.add(listener);
			}
			fetchMatterCode();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calls onSuccess on every listener, then clears both flags so the next syncMatterCode call
	 * can start.
	 */
	private void notifySyncCompleted(){
		if(matterCodeSynced) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onSuccess();
			}
			listeners.clear();
			matterCodeSynced = false;
			syncActive = false;
		}
	}

	/**
	 * Unlike the success path, this resets state unconditionally.
	 */
	private void notifySyncError(ErrorParser.ErrorMessage errorMessage){
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onError(errorMessage);
		}
		listeners.clear();
		matterCodeSynced = false;
		syncActive = false;
	}

	private void fetchMatterCode(){
		DbHelper mDbHelper = DbHelper.getInstance(this);
		// Opened here but used by the response thread to clear the table.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Stored codes are deleted only once a successful response arrives, just before the
		// response rows are inserted.

		try {
			new WebAPIRequest(getApplicationContext(), new WebAPIRunnable(){
				@Override
				public int compareTo(Object o) {
					return 0;
				}

				@Override
				public void run() {
					final User userInfo = UserInfoManager.getInstance(getApplicationContext()).getUser();
					// The user name is escaped by Uri.encode before it is appended, so "a b"
					// becomes "a%20b" in the query string.
					final String url = userInfo.getWebAPIBaseURL() + WebAPIConstants.GET_USER_MATTER_CODES_URL + "?" + WebAPIConstants.GET_USER_MATTER_CODES_USER_NAME + "=" + Uri.encode(userInfo.getDpsUsername());
					final String actionFailed = getString(R.string.sync_matter_code_failed);
					Log.d(TAG, "syncMatterCodes ----------------- " + url);
					WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.GET, url, null, getApplicationContext(), TAG, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							// Parsing and database writes run on a fresh thread rather than the
							// thread that delivers the response.
							Thread thread = new Thread(() -> {
								Log.d(TAG, response.toString());
								try {
									SpitfireWAResponse<JSONArray> jsonResponse = new SpitfireWAResponse<>(url, response, getApplicationContext(), actionFailed);
									if (jsonResponse.isSuccess()) {
										// With null for both the where clause and its arguments,
										// every row is deleted.
										db.delete("MatterCode", null, null);
										JSONArray json = jsonResponse.getJson();
										// A null or empty array still counts as a successful sync
										// and leaves the table empty.
										if (json != null && json.length() > 0) {
											for (int i = 0; i < json.length(); i++) {
												// Each array element is read as a string and
												// inserted as its own row through the provider.
												String matterCode = json.getString(i);
												Log.d(TAG, matterCode);
												ContentValues values = new ContentValues();
												values.put("code", matterCode);
												getContentResolver().insert(MatterCodeProvider.CONTENT_URI, values);

											}
											matterCodeSynced = true;
											notifySyncCompleted();
										} else {
											Log.d(TAG, "Data is null: " + response);
											matterCodeSynced = true;
											notifySyncCompleted();
										}
									} else {
										// On an unsuccessful response the table is left untouched.
										notifySyncError(ErrorParser.parse(getString(R.string.error), actionFailed));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									notifySyncError(ErrorParser.parse(getApplicationContext() ,e));
								}
							});
							thread.start();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// This parsed message is only logged; listeners get a second parse of
							// the same error.
							ErrorParser.ErrorMessage msg = ErrorParser.parse(SyncMatterCodeService.this, error);
							Log.d(TAG, msg.getSummary());
							notifySyncError(ErrorParser.parse(getApplicationContext() ,error));
						}

					});

					request.setRetryPolicy(new WebApiRetryPolicy());
					RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
				}
			}).start();

		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			notifySyncError(ErrorParser.parse(getString(R.string.error), getString(R.string.sync_matter_code_failed)));
		}
	}

	/**
	 * Lets a client in the same process reach the service instance and call syncMatterCode.
	 */
	public class LocalBinder extends Binder {
		public SyncMatterCodeService getService() {
			return SyncMatterCodeService.this;
		}
	}

	/**
	 * Each accepted sync ends with onSuccess on the response-processing thread or onError, after
	 * which the listener is dropped.
	 */
	public interface Listener{
		void onSuccess();
		void onError(ErrorParser.ErrorMessage errorMessage);
	}
}
