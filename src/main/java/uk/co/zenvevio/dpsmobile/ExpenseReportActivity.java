package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;

/**
 * Report screen that fetches the expenses of the chosen period (Accounts/GetExpenses, with the same
 * fee-earner, date and department parameters as the time report) and hands the returned JSON array
 * to the report fragment.
 */
public class ExpenseReportActivity extends TimeReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV.setText(getString(R.string.expense_report));
    }

    @Override
    protected String reportPath() {
        return WebAPIConstants.GET_EXPENSES_URL;
    }

    @Override
    protected int failedActionId() {
        return R.string.get_expenses_failed;
    }
}
