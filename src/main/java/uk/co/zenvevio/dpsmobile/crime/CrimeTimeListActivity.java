/*
 * Opens the crime time list screen and goes straight on to CrimeAddActivity when a matter is
 * already selected. The launch intent carries the selected matter's reference, client name, app,
 * file and branch ids and UFN value. The add button is hidden on creation, so its listener runs
 * only if something makes the button visible again.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class CrimeTimeListActivity extends BaseActivity {
    private static final String TAG = CrimeTimeListActivity.class.getSimpleName();

    //************************************************************************//
    //** onCreate
    //************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_time_list);

        ImageButton crimeAddButton = findViewById(R.id.crime_add);
        crimeAddButton.setOnClickListener((View v) -> {
            openCrimeAddActivity();
        });
        crimeAddButton.setVisibility(View.GONE);

        // The activity is not finished after this launch, so going back from the add screen
        // returns here.
        if (SelectedMatter.getInstance(this).isMatterSelected()) {
            openCrimeAddActivity();
        }

        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());
    }

    //************************************************************************//
    //** openCrimeAddActivity
    //************************************************************************/
    private void openCrimeAddActivity() {
        Log.d(TAG, "openCrimeAddActivity");
        Intent intent = new Intent(CrimeTimeListActivity.this, CrimeAddActivity.class);
        // Each extra is read from SelectedMatter at the moment of launch, and these key names must
        // match the ones CrimeAddActivity reads.
        intent.putExtra("MatterRef", SelectedMatter.getInstance(this).getMatterRef());
        intent.putExtra("ClientName", SelectedMatter.getInstance(this).getClientName());
        intent.putExtra("AppID", SelectedMatter.getInstance(this).getAppID());
        intent.putExtra("FileID", SelectedMatter.getInstance(this).getFileID());
        intent.putExtra("BranchID", SelectedMatter.getInstance(this).getBranchID());
        intent.putExtra("UFNValue", SelectedMatter.getInstance(this).getUFNValue());
        startActivity(intent);
    }
}
