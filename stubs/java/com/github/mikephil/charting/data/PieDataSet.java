/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie. */
public class PieDataSet extends DataSet<Entry> {
    private float sliceSpace;
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
