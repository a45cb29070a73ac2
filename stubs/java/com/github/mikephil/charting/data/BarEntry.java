/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

/** One bar. */
public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
