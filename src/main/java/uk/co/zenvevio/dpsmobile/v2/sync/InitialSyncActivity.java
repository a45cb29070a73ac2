package uk.co.zenvevio.dpsmobile.v2.sync;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.zenvevio.dpsmobile.R;

/**
 * On first time ever authentication, we need to sync all user's data from the office network.
 */
public class InitialSyncActivity extends AppCompatActivity {

    /**
     * Only the layout is set here; nothing in this class starts the sync, and back presses are
     * ignored below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_sync);
    }

    // back navigation is disabled until the initial sync has completed
    @Override
    public void onBackPressed() {
    }
}
