/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A chart holds one data object. A tap selects the value under it (see getHighlightByTouchPoint)
 * and the marker view is refreshed with that entry and drawn over the chart.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String description;
    protected MarkerView markerView;
    protected final Legend legend = new Legend();
    protected Highlight[] highlighted;
    protected boolean highlightPerTap = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float markerX;
    private float markerY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    /** Null until setData is first called. */
    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in shows the final state at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Selects the given values; null or an empty array clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        if (highlighted != null && markerView != null && mData != null) {
            Entry e = mData.getEntryForHighlight(highlighted[0]);
            if (e == null) {
                highlighted = null;
            } else {
                markerView.refreshContent(e, highlighted[0]);
            }
        }
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValues(high == null ? null : new Highlight[]{high});
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /** The value at a point of the view, or null where there is none. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker points for a highlight, in view coordinates. */
    protected abstract float[] getMarkerPosition(Highlight h);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !highlightPerTap) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h == null || (highlighted != null && h.equalTo(highlighted[0]))) {
                highlightValues(null);
            } else {
                highlightValue(h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        drawData(canvas);
        if (highlighted != null && markerView != null) {
            float[] pos = getMarkerPosition(highlighted[0]);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerX = pos[0] + markerView.getXOffset(pos[0]);
            markerY = pos[1] + markerView.getYOffset(pos[1]);
            canvas.save();
            canvas.translate(markerX, markerY);
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected void drawLabel(Canvas canvas, String text, float x, float y) {
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text == null ? "" : text, x, y, paint);
    }
}
