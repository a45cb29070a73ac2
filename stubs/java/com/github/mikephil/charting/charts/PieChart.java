/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A pie of the first data set's entries, each slice sized by its share of the total, drawn
 * clockwise from the rotation angle (0 = three o'clock).
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private float dragDecelerationFrictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored only: the stub shows no values, while MPAndroidChart turns slice values into
     * percentages when this is on.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * Stored only: the stub has no spinning, whereas MPAndroidChart uses this to slow a flung
     * rotation.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * Stored only: slices are always drawn to the centre, while MPAndroidChart leaves a hole in
     * the middle by default.
     */
    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Stored only: the pie cannot be turned by dragging here, while MPAndroidChart allows it when
     * this is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    private PieDataSet set() {
        return mData == null ? null : mData.getDataSetByIndex(0);
    }

    private float total() {
        float total = 0;
        for (Entry e : set().getYVals()) {
            total += Math.abs(e.getVal());
        }
        return total;
    }

    private RectF circle() {
        float w = getWidth() - extraOffsets[0] - extraOffsets[2];
        float h = getHeight() - extraOffsets[1] - extraOffsets[3];
        float r = Math.min(w, h) / 2f;
        float cx = extraOffsets[0] + w / 2f;
        float cy = extraOffsets[1] + h / 2f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    /** The slice under the point: its angle from the centre, clockwise from the rotation angle. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (set() == null || total() <= 0 || getWidth() == 0) {
            return null;
        }
        RectF c = circle();
        float dx = x - c.centerX();
        float dy = y - c.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > c.width() / 2f) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360) + 360) % 360;
        float start = 0;
        for (Entry e : set().getYVals()) {
            float sweep = 360f * Math.abs(e.getVal()) / total();
            if (angle >= start && angle < start + sweep) {
                return new Highlight(e.getXIndex(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        RectF c = circle();
        float start = 0;
        for (Entry e : set().getYVals()) {
            float sweep = 360f * Math.abs(e.getVal()) / total();
            if (e.getXIndex() == h.getXIndex()) {
                double mid = Math.toRadians(rotationAngle + start + sweep / 2f);
                return new float[]{(float) (c.centerX() + Math.cos(mid) * c.width() / 4f),
                        (float) (c.centerY() + Math.sin(mid) * c.width() / 4f)};
            }
            start += sweep;
        }
        return new float[]{c.centerX(), c.centerY()};
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (set() == null || total() <= 0) {
            return;
        }
        RectF c = circle();
        float start = rotationAngle;
        int i = 0;
        for (Entry e : set().getYVals()) {
            float sweep = 360f * Math.abs(e.getVal()) / total();
            paint.setColor(set().getColor(i++));
            canvas.drawArc(c, start, Math.max(0f, sweep - set().getSliceSpace()), true, paint);
            start += sweep;
        }
    }
}
