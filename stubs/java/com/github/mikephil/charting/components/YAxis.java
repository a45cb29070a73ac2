/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.components;

/** A value axis. */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;
    private float axisMinValue = Float.NaN;

    public void setPosition(YAxisLabelPosition pos) {
        position = pos;
    }

    /** Room left above the largest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
