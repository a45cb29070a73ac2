/*
 * Screen that only sets its job-description layout over BaseActivity's setup; the adapter opens it
 * with request code 3.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class DictationJobDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dictation_job_description);
    }
}
