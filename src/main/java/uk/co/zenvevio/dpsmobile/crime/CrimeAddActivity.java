/*
 * Hosts the crime job entry flow and owns the CrimeModel that its fragments edit. On a fresh start
 * it either loads an existing job by the "CrimeJobId" extra (edit mode) or creates a new one with
 * a random id and the current date (add mode). In both cases it attaches a Matter built from the
 * intent extras and resets the stage. After recreation only the model comes back, from the saved
 * bundle. The static stage is shared with the fragments: they move it forward, and back presses
 * here move it back one step at a time.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.Matter;

public class CrimeAddActivity extends BaseActivity {
    /**
     * Public so the fragments can fetch it in their onResume; it is the one model instance they
     * all write to.
     */
    public CrimeModel crimeModel;

    /**
     * Static, so mode and stage outlive any one activity instance and are not written to the saved
     * bundle.
     */
    public static int mode;
    public static int stage;

    /**
     * Bundle key for saving and restoring crimeModel across recreation.
     */
    String MODEL_ID = "DATA_MODEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("CrimeAddActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_add);

        String jobId = null;
        // The restore path skips every intent extra, so mode and stage keep whatever static values
        // they already held.
        if (savedInstanceState != null && savedInstanceState.containsKey(MODEL_ID)) {
            crimeModel = savedInstanceState.getParcelable(MODEL_ID);
        } else {
            jobId = getIntent().getStringExtra("CrimeJobId");

            // An empty job id is treated the same as a missing one and starts a new job.
            if(jobId!=null && !jobId.equals("")) {
                CrimeTimeDataManager manager = CrimeTimeDataManager.getInstance(this);
                crimeModel = manager.getCrimeJobByJobId(jobId);
                mode = CrimeTimeEnum.JobMode.EDIT.getValue();
            } else {
                crimeModel = new CrimeModel();
                crimeModel.setCrimeJobId(UUID.randomUUID().toString());
                crimeModel.setCreatedDate(new Date());
                mode = CrimeTimeEnum.JobMode.ADD.getValue();
            }

            String matterReferenceNo = getIntent().getStringExtra("MatterRef");
            String clientName = getIntent().getStringExtra("ClientName");
            // Missing integer extras fall back to 0.
            int appId = getIntent().getIntExtra("AppID", 0);
            int fileId = getIntent().getIntExtra("FileID", 0);
            int branchId = getIntent().getIntExtra("BranchID", 0);
            String ufnValue = getIntent().getStringExtra("UFNValue");

            Matter matter = new Matter();
            matter.setMatterReferenceNo(matterReferenceNo);
            matter.setClientName(clientName);
            matter.setAppId(appId);
            matter.setFileId(fileId);
            matter.setBranchId(branchId);
            matter.setUfnValue(ufnValue);
            // Runs in edit mode as well, so the loaded job's matter is replaced with the values
            // carried by this intent.
            crimeModel.setMatter(matter, getApplicationContext());
            stage = CrimeTimeEnum.JobStage.TYPE_SELECTION.getValue();
        }

        // The type selection fragment is added only on first creation, because after recreation
        // the fragment manager restores the fragments that were already showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new CrimeAddTypeSelectionFragment())
                    .commit();
        }
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable(MODEL_ID, crimeModel);
    }

    @Override
    public void onBackPressed() {
        Log.d("CrimeAddActivity", "stage " + stage);
        // Going back from the first stage leaves the activity and drops the unsaved job, so the
        // user is asked to confirm first; setCancelable(false) forces an answer.
        if(stage == CrimeTimeEnum.JobStage.TYPE_SELECTION.getValue()) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.crime_discard));
            alertDialogBuilder.setMessage(getString(R.string.crime_discard_warning));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                stage--;
                super.onBackPressed();
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, id) -> {});
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // The dialog buttons exist only after show(), so the colour is set afterwards.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        } else {
            // Any later stage steps back one fragment and lowers the stage to match.
            stage--;
            super.onBackPressed();
        }
    }
}
