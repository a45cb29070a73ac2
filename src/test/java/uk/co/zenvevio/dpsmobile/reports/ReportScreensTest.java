/*
 * Checks the time and expense report screens under Robolectric by driving their filters and
 * comparing the list with the server's rows. runReport steps one report through period, department
 * and fee-earner choices, calling assertRows after each. assertRows rebuilds the query the screen
 * should send and waits for a matching total and row count. pick acts for the user on the
 * department and fee-earner screens and passes their result back to the report held in the report
 * field. The offline test instead relies on the shared alert queue, draining the main looper after
 * each step so the next alert gets shown.
 */
package uk.co.zenvevio.dpsmobile.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.fromDrawer;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.layout;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.pickInPopup;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.serverData;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zenvevio.dpsmobile.ExpenseReportActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.ReportDepartmentActivity;
import uk.co.zenvevio.dpsmobile.ReportUserActivity;
import uk.co.zenvevio.dpsmobile.TimeReportActivity;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.views.AlertView;

/**
 * The time and expense reports, opened from the matter list's drawer: they open on the signed-in fee earner's entries of today, then
 * follow a period picked in the popup, a department and a fee earner picked on their screens. The
 * rows and the total are compared with what the replacement server computes for the same query.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    /**
     * The report activity built by the current test; pick, assertRows and text() all read from it,
     * so it must be set before runReport.
     */
    private Activity report;

    @Before
    public void signIn() throws Exception {
        // Each test needs a signed-in user before the report is built, since the report opens on
        // that user's entries.
        SignedInUser.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void timeReportFollowsPeriodDepartmentAndFeeEarner() throws Exception {
        report = Robolectric.buildActivity(TimeReportActivity.class,
                fromDrawer(TimeReportActivity.class, R.id.nav_reports_title_LL, R.id.nav_time_report_LL)).setup().get();
        // Period 3 selects month in runReport; the department and its id must agree with the
        // server's data for the queries to match.
        runReport("TimeRecord/GetRecordedTime", 3, "Crime", 1, "ACLARK");
    }

    @Test
    public void expenseReportFollowsPeriodDepartmentAndFeeEarner() throws Exception {
        report = Robolectric.buildActivity(ExpenseReportActivity.class,
                fromDrawer(ExpenseReportActivity.class, R.id.nav_reports_title_LL, R.id.nav_expense_report_LL)).setup().get();
        // The title is checked so a wrong drawer item opening this screen fails here.
        assertEquals("Expense Report", ((TextView) report.findViewById(R.id.page_title)).getText().toString());
        // Period 2 selects week in runReport.
        runReport("Accounts/GetExpenses", 2, "Property", 2, "TBROWN");
    }

    @Test
    public void offlineReportAlertIsDismissedOrClosedAndTheNextOneShows() throws Exception {
        Intent open = fromDrawer(TimeReportActivity.class, R.id.nav_reports_title_LL, R.id.nav_time_report_LL);
        // Alerts wait for the one showing; start from none, as the app does.
        if (AlertView.AlertManager.instance != null) EventBus.getDefault().unregister(AlertView.AlertManager.instance);
        AlertView.AlertManager.instance = null;
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the report raises the offline alert instead of fetching
        // rows.
        shadowOf(network).setActiveNetworkInfo(null);
        report = Robolectric.buildActivity(TimeReportActivity.class, open).setup().get();
        // Idling the main looper lets the queued alert be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No network connection.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the alert; the idle after it lets the next queued alert
        // take its place.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A week pick while offline must raise a fresh alert once the first is gone; that one is
        // kept for the back-key case below.
        alert = nextAlertOnPicking(R.string.week, alert);

        // Closed with the back key instead, an alert lets the next one show as well.
        alert.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        nextAlertOnPicking(R.string.month, alert);
    }

    /** Picks that period, which offline raises another alert: it shows once the last one is gone. */
    private AlertDialog nextAlertOnPicking(int period, AlertDialog last) throws Exception {
        report.findViewById(R.id.filter_period_view).performClick();
        pickInPopup(report.getString(period));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void runReport(String path, int period, String department, int departmentId, String feeEarner) throws Exception {
        // Opens on the signed-in fee earner, today.
        assertRows(path, SignedInUser.DPS_USERNAME, 1, "");

        report.findViewById(R.id.filter_period_view).performClick();
        // Only 2 maps to week and any other value to month, matching assertRows where 2 is a
        // seven-day week and 3 the whole month; period 1 leaves both dates at today.
        String periodName = report.getString(period == 2 ? R.string.week : R.string.month);
        pickInPopup(periodName);
        assertEquals(periodName, text(R.id.edit_text_period));
        assertRows(path, SignedInUser.DPS_USERNAME, period, "");

        // A department clears the fee earner: the whole department's entries.
        report.findViewById(R.id.filter_department_view).performClick();
        // pick hands the department screen's result back to the report before the text checks
        // below.
        Activity picker = pick(ReportDepartmentActivity.class, R.id.report_department_recycler_view, R.id.descView, department);
        assertEquals(department, text(R.id.edit_text_department));
        assertEquals(report.getString(R.string.all_users), text(R.id.edit_text_user));
        // A department query sends an empty feeEarner and the department id.
        assertRows(path, "", period, String.valueOf(departmentId));

        // The fee earner list is the department's users.
        report.findViewById(R.id.filter_user_view).performClick();
        // peek leaves the started intent queued, so pick() can still take it with getNext.
        Intent asked = shadowOf(report).peekNextStartedActivityForResult().intent;
        // The department chosen above must reach the fee-earner screen, or it would list the wrong
        // users.
        assertEquals(departmentId, asked.getIntExtra(Constants.REPORT_DEPARTMENT_ID, 0));
        picker = pick(ReportUserActivity.class, R.id.report_user_recycler_view, R.id.username, feeEarner);
        RecyclerView users = picker.findViewById(R.id.report_user_recycler_view);
        // The fee-earner list is compared in size with the server's user list for that department.
        assertEquals(serverData("General/GetUserList?user=JSMITH&department=" + departmentId).length(), users.getAdapter().getItemCount());
        assertEquals(feeEarner, text(R.id.edit_text_user));
        // Picking a fee earner clears the department, so the query carries the fee earner and an
        // empty departmentID.
        assertRows(path, feeEarner, period, "");
    }

    /** Opens the picker the report started, taps the row showing the label and hands back its result. */
    private Activity pick(Class<? extends Activity> screen, int listId, int labelId, String label) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(report).getNextStartedActivityForResult();
        // The picker started must be the expected screen, checked by class name.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        RecyclerView list = picker.findViewById(listId);
        // The list is filled after the server replies, so rows are awaited before searching.
        waitFor("the list of " + screen.getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Layout makes the RecyclerView bind its children; only rows bound as children are
        // searched.
        layout(list);
        boolean tapped = false;
        for (int i = 0; i < list.getChildCount() && !tapped; i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.recycle_cell).performClick();
                tapped = true;
            }
        }
        // A tap on the right row must also finish the picker, which is how it returns its choice.
        assertTrue("no row " + label, tapped && picker.isFinishing());
        // The picker's result is delivered back to the report as the system would on return.
        shadowOf(report).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** The list and total match the server's rows for this fee earner or department and period. */
    private void assertRows(String path, String feeEarner, int period, String departmentId) throws Exception {
        // Dates are sent in UK day/month/year form.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        if (period == 2) {
            // The week runs from the locale's first day of the current week to six days later;
            // with Monday first, a Thursday gives the Monday before and the Sunday after.
            from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
            to.setTime(from.getTime());
            to.add(Calendar.DAY_OF_MONTH, 6);
        } else if (period == 3) {
            // The month runs from the 1st to the month's actual last day, 28 to 31.
            from.set(Calendar.DAY_OF_MONTH, 1);
            to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // The slashes in the dates are URL-encoded in the query, as %2F.
        JSONArray rows = serverData(path + "?feeEarner=" + feeEarner + "&fromDate=" + URLEncoder.encode(format.format(from.getTime()), "UTF-8")
                + "&toDate=" + URLEncoder.encode(format.format(to.getTime()), "UTF-8") + "&departmentID=" + departmentId);
        // An empty answer would leave nothing to compare and would break the row-0 lookup below.
        assertTrue("the stored data should have entries for " + path + " " + feeEarner + departmentId, rows.length() > 0);
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            // Each row counts net plus VAT, with a missing field as 0; rows of 12.50 net and 2.50
            // VAT give 15.00.
            total += rows.getJSONObject(i).optDouble("netAmount", 0) + rows.getJSONObject(i).optDouble("vatAmount", 0);
        }
        // The pound sign, two spaces and two decimals in the default locale, so 15.0 reads "£
        // 15.00".
        String expectedTotal = "\u00a3  " + String.format(Locale.getDefault(), "%.2f", total);
        RecyclerView list = report.findViewById(R.id.recycler_view);
        // Total and row count are awaited together, so a stale list from the previous query cannot
        // pass.
        waitFor("the report total " + expectedTotal, () -> expectedTotal.equals(text(R.id.text_view_total))
                && list.getAdapter() != null && list.getAdapter().getItemCount() == rows.length());
        layout(list);
        // Only the first row's matter reference is compared, and rows must appear in the server's
        // order.
        assertEquals(rows.getJSONObject(0).getString("matterReferenceNo"),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_view_matter_ref)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}
