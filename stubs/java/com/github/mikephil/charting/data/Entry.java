/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.data;

/** One value of a data set, placed at an x index (the position of its label in the x values). */
public class Entry {
    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
