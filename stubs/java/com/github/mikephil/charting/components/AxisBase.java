/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.components;

/** Settings shared by both axes. */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
