/* Stand-in, not the real library: a small replacement for the chart library, written from the app's callers. */
package com.github.mikephil.charting.animation;

/** Easing curves named by the app; the stand-in draws without animating. */
public class Easing {
    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
