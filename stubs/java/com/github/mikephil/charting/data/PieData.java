/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A pie: one data set whose entries are the slices, labelled by the x values. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, new ArrayList<>(Collections.singletonList(dataSet)));
    }
}
