package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;

/**
 * The activity for the department report list
 *
 */
public class ReportDepartmentActivity extends BaseActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the department list layout. Choosing and returning a department happen
        // elsewhere.
        setContentView(R.layout.activity_report_department);
    }
}
