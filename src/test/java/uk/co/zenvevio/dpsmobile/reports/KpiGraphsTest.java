/*
 * Drives the KPI graph screens under Robolectric and checks each chart against the server's own
 * rows for the query the screen should be sending. Each test first calls open(), which walks the
 * drawer, builds GraphParentActivity and stores it in the screen field that every selector tap and
 * text() read uses, so open() must run before any of them. After each popup pick, assertBars or
 * assertSlices fetches the expected rows with serverData and renders them as "label: x=value"
 * strings. It then waits until shown() reads the same strings out of the chart's data. Taps are
 * aimed by working out where a bar or slice lands in a laid-out chart, and marker() then reads the
 * marker's text.
 */
package uk.co.zenvevio.dpsmobile.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.fromDrawer;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.layout;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.pickInPopup;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.serverData;
import static uk.co.zenvevio.dpsmobile.reports.ReportsTesting.tap;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.kpigraphs.AgedDebtorsGraphFragment;
import uk.co.zenvevio.dpsmobile.kpigraphs.BaseBarGraphFragment;
import uk.co.zenvevio.dpsmobile.kpigraphs.GraphParentActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;

/**
 * The KPI graphs, opened from the matter list's drawer: each opens on the signed-in user's year to date, follows the department, user,
 * period and option picked in its popups, and shows a tapped bar's or slice's value. The figures
 * are read back from the chart and compared with what the replacement server computes.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiGraphsTest {

    /**
     * The activity built by the latest open(); a second open() replaces it, so later view lookups
     * and text() reads go to the newer screen.
     */
    private GraphParentActivity screen;

    /**
     * Runs before each test so the drawer and the graphs have a signed-in user to query for.
     */
    @Before
    public void signIn() throws Exception {
        SignedInUser.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cashReceivedFollowsDepartmentUserAndPeriodAndShowsATappedBar() throws Exception {
        BarChart chart = open(R.id.nav_cash_received_LL);
        String path = "TeamEfficiency/GetCashRecivedValues?";
        // The opening query carries a user and no department; later picks swap between department=
        // and user= rather than sending both.
        assertBars(chart, path + "month=-2&user=JSMITH");

        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Crime");
        assertEquals("Crime", text(R.id.department_text_view));
        // Choosing a department drops the user from the query and sends the department's id, 1 for
        // Crime.
        assertBars(chart, path + "month=-2&department=1");

        screen.findViewById(R.id.user_selector).performClick();
        pickInPopup("ACLARK");
        // Picking a user replaces the department again, keeping the period at month=-2.
        assertBars(chart, path + "month=-2&user=ACLARK");

        screen.findViewById(R.id.ytd_selector).performClick();
        // The month at index 1 of the server's month list is the one picked, so its monthId must
        // replace month=-2 in the next query.
        JSONObject firstMonth = serverData("General/GetMonths").getJSONObject(1);
        pickInPopup(firstMonth.getString("monthName"));
        assertEquals(firstMonth.getString("monthName"), text(R.id.time_text_view));
        // The period pick keeps the user chosen before it, so the query combines the new monthId
        // with that user.
        assertBars(chart, path + "month=" + firstMonth.getInt("monthId") + "&user=ACLARK");

        screen.findViewById(R.id.user_selector).performClick();
        pickInPopup("JSMITH");
        screen.findViewById(R.id.ytd_selector).performClick();
        pickInPopup("YTD");
        // Going back to the first user and YTD gives the opening month=-2 query again, so the rows
        // returned are the ones the tap below is checked against.
        JSONArray months = assertBars(chart, path + "month=-2&user=JSMITH");
        // Index of the largest current-year value; the comparison is strict, so on a tie the
        // earlier month wins, and the tap below aims at that tallest bar.
        int biggest = 0;
        for (int i = 0; i < months.length(); i++) {
            if (months.getJSONObject(i).getDouble("currentYear") > months.getJSONObject(biggest).getDouble("currentYear")) {
                biggest = i;
            }
        }
        // Without a real layout the chart would be 0 wide and the tap coordinates would all
        // collapse to 0; this gives it 800 by 1200 if unsized.
        layout(chart);
        // Bars share the width equally, so bar i's centre is at (i + 0.5) × width / count; with 12
        // months on an 800-px chart, index 3 is tapped at x = 3.5 × 800 / 12 ≈ 233, and y sits 40
        // px above the bottom edge.
        tap(chart, (biggest + 0.5f) * chart.getWidth() / months.length(), chart.getHeight() - 40);
        // The expected text uses the same grouping and two-decimal pattern the marker test checks,
        // so 1234.5 must read "1,234.50".
        assertEquals(new DecimalFormat("#,##0.00").format(months.getJSONObject(biggest).getDouble("currentYear")), marker(chart));
    }

    @Test
    public void billedTimeAndTimeRecordedByValueOrHour() throws Exception {
        BarChart chart = open(R.id.nav_billed_time_LL);
        assertEquals(screen.getString(R.string.nav_billed_time), text(R.id.page_title));
        // The title is checked against the string resource so a wrong drawer item opening this
        // screen would fail before the query check.
        assertBars(chart, "TeamEfficiency/GetBilledTimeValues?month=-2&user=JSMITH");

        // A second open() replaces screen; from here only the time-recorded chart is checked.
        chart = open(R.id.nav_time_recorded_LL);
        // The query ends in byHourOrValue= so each option check only appends the value the screen
        // should send.
        String path = "TeamEfficiency/GetTimeRecordedValues?month=-2&user=JSMITH&byHourOrValue=";
        // The screen starts on the by-value option, so its first query must end in "value".
        assertEquals(screen.getString(R.string.label_by_value), text(R.id.optional_text_view));
        assertBars(chart, path + "value");
        screen.findViewById(R.id.optional_selector).performClick();
        pickInPopup(screen.getString(R.string.label_by_hour));
        assertBars(chart, path + "hour");
    }

    @Test
    public void mattersOpenedClosedAndGrowth() throws Exception {
        BarChart chart = open(R.id.nav_matters_opened_LL);
        // Every expected query carries department=1, so the department is picked before the first
        // figures are checked and the opening figures are never compared.
        String path = "TeamEfficiency/GetMattersValues?month=-2&department=1&matterStatus=";
        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Crime");
        assertBars(chart, path + "opened");
        // The page title follows the status option, starting as "Matters " plus the opened label.
        assertEquals("Matters " + screen.getString(R.string.label_opened), text(R.id.page_title));
        // Each remaining status is picked in turn; the ternary maps the label's resource id to the
        // matterStatus word the next query must carry.
        for (int label : new int[]{R.string.label_closed, R.string.label_growth}) {
            screen.findViewById(R.id.optional_selector).performClick();
            pickInPopup(screen.getString(label));
            assertBars(chart, path + (label == R.string.label_closed ? "closed" : "growth"));
        }
    }

    @Test
    public void agedDebtorsPieFollowsDepartmentShowsATappedSliceAndEmptiesOnNoDebts() throws Exception {
        PieChart chart = open(R.id.nav_aged_debtors_LL);
        assertSlices(chart, "TeamEfficiency/GetAgedDebtorsValues?month=-2&user=JSMITH");
        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Property");
        // The slices returned here are kept to aim the tap and to build the expected marker text.
        JSONArray slices = assertSlices(chart, "TeamEfficiency/GetAgedDebtorsValues?month=-2&department=2");

        // A point halfway out along the middle of the first slice (drawn clockwise from 3 o'clock).
        layout(chart);
        // The total of all amounts gives each slice's share of the full circle.
        double total = 0;
        for (int i = 0; i < slices.length(); i++) {
            total += slices.getJSONObject(i).getDouble("amount");
        }
        // The first slice spans 360 × amount / total degrees, so its middle is at half that; with
        // amounts 300 and 900, 180 × 300 / 1200 puts it at 45 degrees.
        double angle = Math.toRadians(180 * slices.getJSONObject(0).getDouble("amount") / total);
        // A quarter of the smaller side of the area inside 20-px side insets, which is halfway out
        // when the pie's diameter spans that side; at 800 by 1200 this is min(760, 1200) / 4 =
        // 190.
        float r = Math.min(chart.getWidth() - 40, chart.getHeight()) / 4f;
        // The centre is 20 px in plus half the inset width, so 400, 600 at 800 by 1200; screen y
        // grows downward, so a positive sine moves the point below centre, as clockwise drawing
        // needs.
        tap(chart, 20 + (chart.getWidth() - 40) / 2f + (float) Math.cos(angle) * r, chart.getHeight() / 2f + (float) Math.sin(angle) * r);
        assertEquals(new DecimalFormat("#,##0.00").format(slices.getJSONObject(0).getDouble("amount")), marker(chart));

        // Family has no debts: the empty answer ends the loading overlay and empties the pie, so
        // Property's slices are not shown as Family's.
        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Family");
        // The server really has no rows for this department, so an empty chart is the correct
        // result and not a missed reply.
        assertEquals(0, serverData("TeamEfficiency/GetAgedDebtorsValues?month=-2&department=3").length());
        // The empty answer must still hide the progress bar; otherwise the overlay would stay up
        // over the chart.
        waitFor("the overlay hidden", () -> screen.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        // Zero x values means the earlier department's slices were cleared rather than left in
        // place.
        assertEquals(0, chart.getData().getXValCount());
    }

    /**
     * In landscape the last-year and target sets follow a change of scope whose figures have other
     * sets: Family's users have no cash target, Jane Smith and Crime have one.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeSetsFollowTheSelection() throws Exception {
        BarChart chart = open(R.id.nav_cash_received_LL);
        String path = "TeamEfficiency/GetCashRecivedValues?month=-2&";
        // In landscape assertBars also expects the last-year and target sets wherever the rows
        // hold non-null values, so each pick checks that sets come and go with the data.
        assertBars(chart, path + "user=JSMITH");
        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Family");
        assertBars(chart, path + "department=3");
        screen.findViewById(R.id.department_selector).performClick();
        pickInPopup("Crime");
        // Returning to a department that has targets checks that the set comes back after being
        // dropped.
        assertBars(chart, path + "department=1");
    }

    @Test
    public void markersShowTwoDecimalsAndAWholeDigit() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Both marker classes are built directly, without a chart, and fed entries whose values
        // are then read back from their text view.
        for (MarkerView marker : new MarkerView[]{new BaseBarGraphFragment.BarMarkerView(context, R.layout.kpigraph_marker_view),
                new AgedDebtorsGraphFragment.PieMarkerView(context, R.layout.kpigraph_marker_view)}) {
            // 0.5 must keep its leading zero and two decimals.
            marker.refreshContent(new Entry(0.5f, 0), new Highlight(0, 0));
            assertEquals("0.50", ((TextView) marker.findViewById(R.id.chart_amount_text)).getText().toString());
            // 1234567 must gain thousands separators and a ".00" ending.
            marker.refreshContent(new Entry(1234567f, 0), new Highlight(0, 0));
            assertEquals("1,234,567.00", ((TextView) marker.findViewById(R.id.chart_amount_text)).getText().toString());
        }
    }

    /**
     * The cast to the caller's chart type is unchecked here; a wrong type shows up as a
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <C extends Chart<?>> C open(int drawerItem) throws Exception {
        // The team-efficiency heading is tapped first, then the item, matching the order the
        // drawer needs to start the graph screen.
        Intent intent = fromDrawer(GraphParentActivity.class, R.id.nav_team_efficiency_title_LL, drawerItem);
        screen = Robolectric.buildActivity(GraphParentActivity.class, intent).setup().get();
        C chart = (C) screen.findViewById(R.id.chart);
        // This only waits for some data; assertBars or assertSlices then waits for the specific
        // figures, since later replies can replace it.
        waitFor("the first chart data", () -> chart.getData() != null);
        return chart;
    }

    /**
     * Waits until the bar chart shows the server's months: the current year always, and in
     * landscape the last year and target where the server has them; returns the server's rows.
     */
    private JSONArray assertBars(BarChart chart, String query) throws Exception {
        // The expected rows are fetched first, so the wait below compares against a fixed target.
        JSONArray months = serverData(query);
        boolean landscape = screen.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        List<String> expected = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Each pair is a JSON key and the chart label for that set; the order must match the
        // chart's set order, because the two lists are compared in order.
        for (String[] set : new String[][]{{"currentYear", screen.getString(R.string.label_chart_current_year)},
                {"lastYear", screen.getString(R.string.label_chart_last_year)}, {"target", screen.getString(R.string.label_chart_target)}}) {
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < months.length(); i++) {
                JSONObject month = months.getJSONObject(i);
                // Null values are skipped, as shown() skips x positions with no entry; in portrait
                // only the current year is expected at all.
                if (!month.isNull(set[0]) && (landscape || set[0].equals("currentYear"))) {
                    // The value is cast to float before printing so its digits match
                    // Entry.getVal(), which is a float.
                    values.append(month.getString("month")).append('=').append((float) month.getDouble(set[0])).append(' ');
                }
            }
            // A set with no values is left out entirely, matching a chart that has no such set.
            if (values.length() > 0) {
                expected.add(set[1] + ": " + values);
            }
        }
        // The wait polls until the chart's sets equal the expected strings, and its message
        // carries both the query and the expected text.
        waitFor("the bars of " + query + " " + expected, () -> expected.equals(shown(chart.getData())));
        return months;
    }

    private JSONArray assertSlices(PieChart chart, String query) throws Exception {
        JSONArray slices = serverData(query);
        // At least one slice is required, since the tap and the marker check read slice 0.
        assertTrue(slices.length() > 0);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < slices.length(); i++) {
            values.append(slices.getJSONObject(i).getString("debtPeriod")).append('=')
                    .append((float) slices.getJSONObject(i).getDouble("amount")).append(' ');
        }
        List<String> expected = new ArrayList<>();
        // The pie's single set is expected to have an empty label, hence " : " before its values.
        expected.add(" : " + values);
        // Besides the values, the set must carry exactly five colours before the wait ends.
        waitFor("the slices of " + query + " " + expected, () -> expected.equals(shown(chart.getData()))
                && chart.getData().getDataSetByIndex(0).getColors().size() == 5);
        return slices;
    }

    /** Each data set as "label: x=value ...", read back from the chart. */
    private static List<String> shown(ChartData<?> data) {
        // Null data gives an empty list, which never equals a non-empty expectation, so the
        // callers keep waiting.
        List<String> out = new ArrayList<>();
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(s);
            StringBuilder values = new StringBuilder();
            // Walks every x label rather than the set's entries, so each value is paired with its
            // label and gaps are skipped.
            for (int i = 0; i < data.getXValCount(); i++) {
                Entry e = set.getEntryForXIndex(i);
                if (e != null) {
                    values.append(data.getXVals().get(i)).append('=').append(e.getVal()).append(' ');
                }
            }
            out.add(set.getLabel() + ": " + values);
        }
        return out;
    }

    private String marker(Chart<?> chart) {
        // The marker view's text is whatever the last tap refreshed it with.
        return ((TextView) chart.getMarkerView().findViewById(R.id.chart_amount_text)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
