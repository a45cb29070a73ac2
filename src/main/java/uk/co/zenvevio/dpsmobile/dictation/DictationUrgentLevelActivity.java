/*
 * Shows the urgent-level screen by inflating its layout on creation; other behaviour comes from
 * BaseActivity and that layout.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class DictationUrgentLevelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_urgent_level);
    }
}
