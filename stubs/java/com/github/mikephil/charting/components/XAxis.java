/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.components;

/** The x axis; it shows the x values as labels. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }
}
