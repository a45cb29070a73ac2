package uk.co.zenvevio.dpsmobile.dictation;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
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
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Hosts the dictation list. The add button creates a NEW job for the selected matter and opens
 * the recorder on it. The dictation user is fetched here when none is stored, because the job
 * details form, its pickers and the profile service all read it.
 */
public class DictateActivity extends BaseActivity {
    private static final String TAG = "DictateActivity";
    public DictateActivityFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictate);

        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());
        ((ImageButton) findViewById(R.id.dictation_add)).setOnClickListener(v -> startNewDictation());

        DictationUser dictationUser = DictationUserInfoManager.getInstance(getApplicationContext()).getUser();
        if (dictationUser == null || dictationUser.getUserId() == null) {
            syncDictationUser();
        }
    }

    /**
     * Inserts the job row the list and the recorder work on, then opens the recorder with request
     * code 9, whose result the list ignores (send now opens the job details form itself).
     */
    private void startNewDictation() {
        SelectedMatter selectedMatter = SelectedMatter.getInstance(getApplicationContext());
        User user = UserInfoManager.getInstance(getApplicationContext()).getUser();
        String uuid = UUID.randomUUID().toString();
        String name = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.UK).format(new Date());
        String namePrefix = "";

        ContentValues values = new ContentValues();
        values.put(DictationJobContract.Column.UUID, uuid);
        values.put(DictationJobContract.Column.DICTATION_JOB_NAME, name);
        values.put(DictationJobContract.Column.DICTATION_JOB_NAME_PREFIX, namePrefix);
        values.put(DictationJobContract.Column.CREATED_TIME, System.currentTimeMillis() / 1000);
        values.put(DictationJobContract.Column.COMPLETED_TIME, 0);
        values.put(DictationJobContract.Column.JOB_STAGE, DictationEnum.JobStage.NEW.getValue());
        values.put(DictationJobContract.Column.JOB_STAGE_SUCCESS, DictationEnum.JobStageSuccess.FALSE.getValue());
        values.put(DictationJobContract.Column.IS_ERROR, 0);
        values.put(DictationJobContract.Column.RETRY_COUNT, 0);
        values.put(DictationJobContract.Column.IS_WAITING, 0);
        values.put(DictationJobContract.Column.FILE_SIZE, 0);
        values.put(DictationJobContract.Column.DURATION, 0);
        values.put(DictationJobContract.Column.MATTER_REF, selectedMatter.getMatterRef());
        values.put(DictationJobContract.Column.CLIENT_NAME, selectedMatter.getClientName());
        values.put(DictationJobContract.Column.MATTER_FEE_EARNER, selectedMatter.getFeeEarner());
        values.put(DictationJobContract.Column.USER_ID, user.getAzureUserId());
        values.put(DictationJobContract.Column.USER_ENVIRONMENT, user.getEnvironmentInfo().getName());
        getContentResolver().insert(DictationJobContract.getInstance().CONTENT_URI, values);

        Intent intent = new Intent(this, RecordingActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("Name", name);
        intent.putExtra("NamePrefix", namePrefix);
        intent.putExtra("MatterRef", selectedMatter.getMatterRef());
        intent.putExtra("ClientName", selectedMatter.getClientName());
        intent.putExtra("MatterFeeEarner", selectedMatter.getFeeEarner());
        currentFragment.startActivityForResult(intent, 9);
    }

    /**
     * Reads the dictation user of the signed-in DPS login and stores it. Failures are only
     * logged; the list's send button fetches the user again before the form opens.
     */
    private void syncDictationUser() {
        User user = UserInfoManager.getInstance(getApplicationContext()).getUser();
        final String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_DPS_USER_URL + "?"
                + WebAPIConstants.GET_DPS_USER_LOGIN + "=" + user.getDpsUsername();
        final String failedMessage = getString(R.string.getting_dictation_user_failed);
        try {
            new WebAPIRequest(getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.GET, url, null,
                            getApplicationContext(), TAG, response -> {
                        try {
                            SpitfireWAResponse webAPIResponse = new SpitfireWAResponse<JSONObject>(url, response, getApplicationContext(), failedMessage);
                            JSONObject result = webAPIResponse.isSuccess() ? (JSONObject) webAPIResponse.getJson() : null;
                            if (result != null) {
                                int level = result.has(WebAPIConstants.GET_DPS_USER_LEVEL) ? result.getInt(WebAPIConstants.GET_DPS_USER_LEVEL) : 0;
                                DictationUserInfoManager.getInstance(getApplicationContext()).save(new DictationUser(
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
                                        level));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, e.toString());
                        }
                    }, error -> Log.d(TAG, ErrorParser.parse(getApplicationContext(), error).getSummary()));
                    request.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            }).start();
        } catch (IOException e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }
}
