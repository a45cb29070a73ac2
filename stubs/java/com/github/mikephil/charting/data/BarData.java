/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bar groups: one group per x value, one bar per data set in each group. */
public class BarData extends ChartData<IBarDataSet> {
    private float groupSpace = 80f;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /** The space between groups, in percent of one bar's width. */
    public void setGroupSpace(float percent) {
        groupSpace = percent;
    }

    public float getGroupSpace() {
        return groupSpace;
    }
}
