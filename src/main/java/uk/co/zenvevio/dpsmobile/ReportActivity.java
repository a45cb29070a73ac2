package uk.co.zenvevio.dpsmobile;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.Calendar;

import uk.co.zenvevio.dpsmobile.helper.DateUtil;

/**
 * Base of the report screens. It shows activity_report, whose ReportActivityFragment asks the
 * subclass for data through fetchReportData, and turns a period (1 today, 2 this week, 3 this
 * month) into the first and last day sent to the server as dd/MM/yyyy.
 */
public abstract class ReportActivity extends BaseActivity {

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }

    /**
     * Fetches the report for the period. feeEarner and departmentId may be null.
     */
    public abstract void fetchReportData(int dateRangeEnum, String feeEarner, String departmentId);

    protected String getStartDateForPeriod(int period) {
        Calendar cal = Calendar.getInstance();
        if (period == 2) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        } else if (period == 3) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        return DateUtil.getRemoteFormattedShortDateString(cal.getTime());
    }

    protected String getEndDateForPeriod(int period) {
        Calendar cal = Calendar.getInstance();
        if (period == 2) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            cal.add(Calendar.DAY_OF_MONTH, 6);
        } else if (period == 3) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return DateUtil.getRemoteFormattedShortDateString(cal.getTime());
    }
}
