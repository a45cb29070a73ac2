package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;

/**
 * The activity to user report list
 *
 */
public class ReportUserActivity extends BaseActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the user list layout. Selection is handled outside this activity.
        setContentView(R.layout.activity_report_user);
    }
}
