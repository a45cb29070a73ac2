package uk.co.zenvevio.dpsmobile.dictation;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;



import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Hosts the dictation list. The add button creates a NEW job for the selected matter and opens
 * the recorder on it. The dictation user, which the job
 * details form, its pickers and the profile service read, is fetched by the matter list's sync
 * (DataSyncManager.syncAll) before this screen is reached.
 */
public class DictateActivity extends BaseActivity {
    public DictateActivityFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictate);

        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());
        ((ImageButton) findViewById(R.id.dictation_add)).setOnClickListener(v -> startNewDictation());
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
}
