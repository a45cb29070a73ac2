/*
 * Shows aged-debtor amounts as a pie chart, with one slice per DebtorsChartEntry that is labelled
 * from its label and sized from its amount. onCreateView sets up the chart and marker and restores
 * any list saved in the Bundle. It then either draws that list or calls refreshChartData. The JSON
 * overload of onChartDataReady parses entries into mChartData, and the no-argument overload turns
 * that list into slices, reusing the chart's existing data set when one exists.
 * onSaveInstanceState keeps the list across recreation unless isBusy is set.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DebtorsChartEntry;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;

/**
 * A fragment containing an aged debtors chart.
 */
public class AgedDebtorsGraphFragment extends BaseGraphFragment {

    /**
     * Assigned only in onCreateView, so onChartDataReady() must not run before the view exists.
     */
    protected PieChart mChart;
    /**
     * Stays null until it is restored from the saved Bundle or parsed from JSON. While it is null,
     * initChartData asks for fresh data instead of drawing.
     */
    private ArrayList<DebtorsChartEntry> mChartData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.kpigraph_common_pie_graph_fragment, container, false);

        mChart = (PieChart) rootView.findViewById(R.id.chart);
        mChart.setUsePercentValues(false);
        mChart.setDescription(null); // description text object
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

        PieMarkerView mv = new PieMarkerView(getContext(), R.layout.kpigraph_marker_view);
        mChart.setMarkerView(mv);

        mChart.setDrawHoleEnabled(false);
        mChart.setDrawCenterText(false);
        mChart.setDrawSliceText(false);
        mChart.setRotationAngle(0);

        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // The legend position is set again a few lines below on the same Legend object, and that
        // later RIGHT_OF_CHART value is the one that takes effect.
        mChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // Must come before initChartData, because it is what refills mChartData from
        // savedInstanceState. Without it every recreation, such as a rotation, would call
        // refreshChartData again.
        handleCommonControls(rootView, savedInstanceState);
        syncUIData();

        initChartData();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With a restored list of, say, five entries the chart is drawn at once. With no list,
     * refreshChartData is called and drawing waits for the JSON overload of onChartDataReady.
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
        // When isBusy is set the list is dropped and not written out, so the next onCreateView
        // finds mChartData null and calls refreshChartData.
        if (isBusy) {
            mChartData = null;
        }
        if (mChartData != null) {
            outState.putParcelableArrayList("mChartData", mChartData);
        }
    }

    @Override
    protected void onChartDataReady(JSONArray chartData) {
        mChartData = DebtorsChartEntry.fromJsonArray(chartData);
        // Without an activity only the parsed list is kept. It is drawn later by initChartData
        // when onCreateView runs on this instance.
        if (getActivity() != null) {
            onChartDataReady();
        }
    }

    private void onChartDataReady() {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // Five colours. A PieDataSet repeats its colours by index, so a sixth slice takes the
        // first colour again. These colours are applied only when a new data set is built.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(151, 188, 44));
        colors.add(Color.rgb(79, 154, 77));
        colors.add(Color.rgb(74, 157, 215));
        colors.add(Color.rgb(239, 144, 30));
        colors.add(Color.rgb(214, 54, 43));

        for (int i = 0; i < mChartData.size(); i++) {
            DebtorsChartEntry entry = mChartData.get(i);
            xVals.add(mChartData.get(i).label);
            // A null amount becomes a zero-sized slice, so entries stay one-to-one with labels.
            // The index i ties the value to the label at the same position in xVals.
            yVals.add(new Entry(entry.amount != null ? entry.amount.floatValue() : 0, i));
        }

        PieDataSet dataSet;
        // When the chart already has a data set, its values and labels are replaced in place, so
        // its colours and settings survive. Both notify calls are needed for the chart to
        // recompute from the new values.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            dataSet = (PieDataSet) mChart.getData().getDataSetByIndex(0);
            dataSet.setYVals(yVals);

            ((PieData) mChart.getData()).setXVals(xVals);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            dataSet = new PieDataSet(yVals, " ");

            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            dataSet.setDrawValues(false);
            mChart.setData(data);
        }
        // Runs after either branch, so reused and new data sets both get these settings.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(0f);
        // Clears any highlighted slice so the marker is not left showing an amount from the
        // previous data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Needs a layout with a TextView whose id is chart_amount_text. It shows the value of the
     * tapped slice.
     */
    public static class PieMarkerView extends MarkerView {
        private TextView amountText;

        public PieMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            amountText = (TextView) findViewById(R.id.chart_amount_text);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // This pattern always keeps at least one integer digit: 0.5 shows as "0.50" and
            // 1234.5 as "1,234.50".
            DecimalFormat sFormat = new DecimalFormat("#,##0.00");
            String amount = sFormat.format(e.getVal());
            amountText.setText(amount);
        }

        /**
         * A marker 200 pixels wide returns -100, putting its middle on the touch point.
         */
        @Override
        public int getXOffset(float xpos) {
            // this will center the marker-view horizontally
            return -(getWidth() / 2);
        }

        /**
         * A marker 80 pixels high returns -80, so its bottom edge sits at the touched point.
         */
        @Override
        public int getYOffset(float ypos) {
            // this will cause the marker-view to be above the selected value
            return -getHeight();
        }
    }

    /**
     * Supplies the aged-debtors URL constant for this hook.
     */
    @Override
    protected String getUrlSuffix() {
        return WebAPIConstants.GET_AGED_DEBTORS_URL;
    }
}
