/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.components;

/** The legend: one label per data set (or per slice on a pie). */
public class Legend extends ComponentBase {
    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT
    }

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public void setPosition(LegendPosition pos) {
        position = pos;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
