package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

/**
 * Shows the activity_dictation_group layout; this class adds no behaviour of its own.
 */
public class DictationGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_group);
    }
}
