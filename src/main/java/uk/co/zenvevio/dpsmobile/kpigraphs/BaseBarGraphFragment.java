/*
 * Draws monthly figures as a grouped bar chart, with month names on the x axis and up to three
 * data sets. The current year is always shown. Last year and target are added only when the device
 * is not in portrait and the entry has a value. onCreateView sets up the axes, legend and marker,
 * restores any saved BarChartEntry list and then draws it or calls refreshChartData. The JSON
 * overload of onChartDataReady parses entries into mChartData. The no-argument overload either
 * updates the chart's existing sets in place or builds new ones, then redraws. onSaveInstanceState
 * keeps the list unless isBusy is set.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.BarChartEntry;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

/**
 * A fragment containing a common bar chart.
 */
public abstract class BaseBarGraphFragment extends BaseGraphFragment {

    /**
     * Created in onCreateView; onChartDataReady() relies on it, so it must not be drawn to before
     * the view exists.
     */
    protected BarChart mChart;
    /**
     * Null until it is restored or parsed. While it is null, initChartData calls refreshChartData
     * instead of drawing.
     */
    private ArrayList<BarChartEntry> mChartData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.kpigraph_common_bar_graph_fragment, container, false);

        mChart = (BarChart) rootView.findViewById(R.id.chart);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.setDrawHighlightArrow(false);

        mChart.setDrawValueAboveBar(false);
        mChart.setDrawGridBackground(false);
        mChart.setDescription(null); // description text object

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(10);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Fixes the bottom of the value axis at zero. setSpaceTop adds 15 percent of the range
        // above the tallest bar.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis shows values.
        rightAxis.setEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);

        BarMarkerView mv = new BarMarkerView(getContext(), R.layout.kpigraph_marker_view);
        mChart.setMarkerView(mv);

        // Must run before initChartData, since it refills mChartData from the saved state. Without
        // it a rotation would always call refreshChartData.
        handleCommonControls(rootView, savedInstanceState);
        syncUIData();

        initChartData();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With a restored list the bars are drawn straight away; with none, drawing waits for the JSON
     * overload of onChartDataReady.
     */
    private void initChartData() {
        if (mChartData != null) {
            onChartDataReady();
        } else {
            refreshChartData();
        }
    }

    /**
     * Method to retrieve any common control values and set references to them.
     *
     * @param rootView           parent view.
     * @param savedInstanceState state data.
     */
    @Override
    protected void handleCommonControls(View rootView, Bundle savedInstanceState) {
        super.handleCommonControls(rootView, savedInstanceState);
        if (savedInstanceState != null) {
            mChartData = savedInstanceState.getParcelableArrayList("mChartData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When isBusy is set the list is discarded and not saved, so the next creation calls
        // refreshChartData.
        if (isBusy) {
            mChartData = null;
        }
        if (mChartData != null) {
            outState.putParcelableArrayList("mChartData", mChartData);
        }
    }

    @Override
    protected void onChartDataReady(JSONArray chartData) {
        mChartData = BarChartEntry.fromJsonArray(chartData);
        HashMap<String, String> telemetry = new HashMap<>();
        telemetry.put(TelemetryConstants.COUNT, "" + mChartData.size());
        // With no activity the parsed list is only stored. It is drawn later by initChartData when
        // onCreateView runs on this instance.
        if (getActivity() != null) {
            onChartDataReady();
        }
    }

    /**
     * Builds one x label per entry and one current-year bar per month. It then fills the optional
     * sets and either reuses or rebuilds the chart data.
     */
    private void onChartDataReady() {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yValsCurrentYear = new ArrayList<>();

        ArrayList<BarEntry> yValsLastYear = new ArrayList<>();
        ArrayList<BarEntry> yValsTarget = new ArrayList<>();

        for (int i = 0; i < mChartData.size(); i++) {
            BarChartEntry entry = mChartData.get(i);

            xVals.add(mChartData.get(i).month);
            // A null currentYear becomes a zero bar, so this set always has exactly one entry per
            // month.
            float dVal = entry.currentYear != null ? entry.currentYear.floatValue() : 0;
            yValsCurrentYear.add(new BarEntry(dVal, i));
            // Any orientation other than portrait, including landscape, adds the optional sets. In
            // portrait both lists stay empty, so only the current year is drawn.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // Show the other optional entries if in landscape
                if (entry.lastYear != null) {
                    dVal = entry.lastYear.floatValue();
                    yValsLastYear.add(new BarEntry(dVal, i));
                }
                if (entry.target != null) {
                    dVal = entry.target.floatValue();
                    yValsTarget.add(new BarEntry(dVal, i));
                }
            }
        }

        // Reuse the existing data only when it holds the same sets this pass makes, in the order the
        // else branch adds them (current year, last year if any, target if any): the same count and
        // the same last label. Otherwise the data is built afresh.
        int setCount = 1 + (yValsLastYear.size() > 0 ? 1 : 0) + (yValsTarget.size() > 0 ? 1 : 0);
        String lastLabel = getResources().getString(yValsTarget.size() > 0 ? R.string.label_chart_target
                : yValsLastYear.size() > 0 ? R.string.label_chart_last_year : R.string.label_chart_current_year);
        if (mChart.getData() != null &&
                ((BarData) mChart.getData()).getDataSetCount() == setCount &&
                lastLabel.equals(((BarData) mChart.getData()).getDataSetByIndex(setCount - 1).getLabel())) {
            BarDataSet setCurrent = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
            // Index 1 holds last year only when last-year values exist. Target is always the final
            // set, at index 1 or 2.
            BarDataSet setLastYear = yValsLastYear.size() > 0 ? (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(1) : null;
            BarDataSet setTarget = yValsTarget.size() > 0 ? (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(setCount - 1) : null;

            setCurrent.setYVals(yValsCurrentYear);
            if (setLastYear != null) {
                setLastYear.setYVals(yValsLastYear);
            }
            if (setTarget != null) {
                setTarget.setYVals(yValsTarget);
            }

            ((BarData) mChart.getData()).setXVals(xVals);
            ((BarData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // Colours and labels are set only here, so the reuse path above keeps the ones already
            // on the sets.
            BarDataSet setCurrent = new BarDataSet(yValsCurrentYear, getResources().getString(R.string.label_chart_current_year));
            setCurrent.setDrawValues(false);
            setCurrent.setColor(Color.rgb(142, 188, 0));
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(setCurrent);
            if (yValsLastYear.size() > 0) {
                BarDataSet setLastYear = new BarDataSet(yValsLastYear, getResources().getString(R.string.label_chart_last_year));
                setLastYear.setDrawValues(false);
                setLastYear.setColor(Color.rgb(48, 155, 70));
                dataSets.add(setLastYear);
            }
            if (yValsTarget.size() > 0) {
                BarDataSet setTarget = new BarDataSet(yValsTarget, getResources().getString(R.string.label_chart_target));
                setTarget.setDrawValues(false);
                setTarget.setColor(Color.rgb(37, 160, 218));
                dataSets.add(setTarget);
            }

            // Each month's bars from all sets are drawn side by side as one group, with the gap
            // between groups set below.
            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(80f);
            mChart.setData(data);
        }

        // Clears any highlighted bar so the marker does not keep an amount from the earlier data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Needs a layout with a TextView whose id is chart_amount_text. It shows the value of the
     * selected bar.
     */
    public static class BarMarkerView extends MarkerView {
        private TextView amountText;

        public BarMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            amountText = (TextView) findViewById(R.id.chart_amount_text);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // DecimalFormat built from a pattern uses the default locale's symbols, so grouping
            // and decimal characters follow the device. For example, 1000000 becomes
            // "1,000,000.00" and 0 becomes "0.00" in an English locale.
            DecimalFormat sFormat = new DecimalFormat("#,##0.00");
            String amount = sFormat.format(e.getVal());
            amountText.setText(amount);
        }

        /**
         * A marker 200 pixels wide returns -100, centring it on the bar.
         */
        @Override
        public int getXOffset(float xpos) {
            // this will center the marker-view horizontally
            return -(getWidth() / 2);
        }

        /**
         * A marker 80 pixels high returns -80, so it sits directly above the selected point.
         */
        @Override
        public int getYOffset(float ypos) {
            // this will cause the marker-view to be above the selected value
            return -getHeight();
        }
    }

}
