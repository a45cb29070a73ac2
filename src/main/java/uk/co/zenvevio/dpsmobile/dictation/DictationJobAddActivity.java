package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

/**
 * Hosts the job details form. The fragment registers itself as currentFragment and decides on
 * back whether the screen closes.
 */
public class DictationJobAddActivity extends BaseActivity {
    public DictationJobAddActivityFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_job_add);
    }

    @Override
    public void onBackPressed() {
        currentFragment.onBackPressed();
    }
}
