/*
 * Hosts the dictation task user screen: it inflates activity_dictation_task_user on creation, and
 * the rest of its behaviour comes from BaseActivity.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class DictationTaskUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_task_user);
    }
}
