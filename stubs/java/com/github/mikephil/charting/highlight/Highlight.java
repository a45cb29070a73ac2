/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.highlight;

/** A selected value: the x index of the entry and the index of its data set. */
public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public boolean equalTo(Highlight h) {
        return h != null && h.xIndex == xIndex && h.dataSetIndex == dataSetIndex;
    }
}
