package uk.co.zenvevio.dpsmobile.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, e.g. for a list row whose second page must not
 * be revealed. Pages can still be changed with setCurrentItem.
 */
public class SwipeControllableViewPager extends ViewPager {

    private boolean allowSwiping = true;

    public SwipeControllableViewPager(Context context) {
        super(context);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowSwiping(boolean allowSwiping) {
        this.allowSwiping = allowSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return allowSwiping && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowSwiping && super.onTouchEvent(event);
    }
}
