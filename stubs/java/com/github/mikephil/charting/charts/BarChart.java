/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Grouped bars: the width is split into one slot per x value, and each slot into one bar per data
 * set, in data set order. Bars are scaled to the largest value.
 */
public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawHighlightArrow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private static final float LABEL_SPACE = 30f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        drawHighlightArrow = enabled;
    }

    /**
     * Stored only: this stub draws no value labels at all, while MPAndroidChart draws each bar's
     * value above or inside the bar according to this flag.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Stored only: drawData never reads it, so no grid background is drawn either way, unlike
     * MPAndroidChart, which fills the grid area when it is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    private float slotWidth() {
        return mData.getXValCount() == 0 ? 0 : (float) getWidth() / mData.getXValCount();
    }

    private float barWidth() {
        return slotWidth() / Math.max(1, mData.getDataSetCount());
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0 || mData.getDataSetCount() == 0 || getWidth() == 0) {
            return null;
        }
        int xIndex = (int) (x / slotWidth());
        int setIndex = (int) ((x - xIndex * slotWidth()) / barWidth());
        if (xIndex < 0 || xIndex >= mData.getXValCount() || setIndex < 0 || setIndex >= mData.getDataSetCount()) {
            return null;
        }
        Highlight h = new Highlight(xIndex, setIndex);
        return mData.getEntryForHighlight(h) == null ? null : h;
    }

    private float barTop(Entry e) {
        float max = mData.getYMax() * (1f + axisLeft.getSpaceTop() / 100f);
        float height = getHeight() - LABEL_SPACE;
        return max <= 0 ? height : height - height * Math.max(0f, e.getVal()) / max;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        Entry e = mData.getEntryForHighlight(h);
        float x = h.getXIndex() * slotWidth() + (h.getDataSetIndex() + 0.5f) * barWidth();
        return new float[]{x, e == null ? 0 : barTop(e)};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float bottom = getHeight() - LABEL_SPACE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            paint.setColor(set.getColor(0));
            for (int i = 0; i < mData.getXValCount(); i++) {
                Entry e = set.getEntryForXIndex(i);
                if (e != null) {
                    float left = i * slotWidth() + s * barWidth();
                    canvas.drawRect(left + 1, barTop(e), left + barWidth() - 1, bottom, paint);
                }
            }
        }
        for (int i = 0; i < mData.getXValCount(); i++) {
            drawLabel(canvas, mData.getXVals().get(i), (i + 0.5f) * slotWidth(), getHeight() - 6f);
        }
    }
}
