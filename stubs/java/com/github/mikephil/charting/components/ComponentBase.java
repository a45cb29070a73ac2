/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.components;

/** Settings every chart component has; the stand-in stores them. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float yOffset = 5f;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
