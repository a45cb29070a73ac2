/*
 * Places each child around the centre of this view group at the polar position (radius, angle in
 * degrees) held in its PolarCoordinateParams. onMeasure converts each visible child's polar
 * position to an x/y offset, keeps the largest offset-plus-size in each direction, and doubles it
 * for the two sides of the centre. onLayout recomputes the same offset, centres the child on that
 * point and shifts it by half the group's width and height. GONE children are skipped in both
 * passes. The params take radius and angle from XML attributes and default to 40 and 30.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import uk.co.zenvevio.dpsmobile.R;

public class AbsoluteCircularViewGroup extends ViewGroup {

    public AbsoluteCircularViewGroup(Context context) {
        super(context);
    }

    public AbsoluteCircularViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsoluteCircularViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A single rect reused for every child in onLayout. Each child overwrites all four sides
     * before it is used.
     */
    private final Rect mChildRect = new Rect();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        // Measure each child and size this ViewGroup from the children's
        // polar positions and measured dimensions
        int effectiveMeasuredWidth = 0;
        int effectiveMeasuredHeight = 0;

        // Measure each child.
        for (int i = 0; i < count; ++i) {

            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // get polar coordinates of the child and determine the
            // position relative to the center.
            measureChildWithMargins(child, widthMeasureSpec, 0,
                    heightMeasureSpec, 0);

            // The cast holds because checkLayoutParams makes addView convert any other params
            // through generateLayoutParams.
            PolarCoordinateParams lp = (PolarCoordinateParams) child
                    .getLayoutParams();
            final float radius = lp.radius;
            final double angle = lp.angle;

            // convert the polar coordinate (radius, angle) to a cartesian
            // offset from the center
            float x = (float) Math.cos(Math.toRadians(angle)) * radius;
            float y = (float) Math.sin(Math.toRadians(angle)) * radius;

            // For radius 100 at angle 30, x ≈ 86.6 and y = 50, so a child 40 wide asks for (int)
            // 86.6 + 40 = 126. Offsets are signed, so at angle 180 x = -100 and that child adds
            // less than one on the right.
            effectiveMeasuredWidth = Math.max(effectiveMeasuredWidth,
                    (int) x + child.getMeasuredWidth());

            effectiveMeasuredHeight = Math.max(effectiveMeasuredHeight,
                    (int) y + child.getMeasuredHeight());

        }
        // The children sit around the centre, so the largest extent is doubled once. Two children
        // each needing 50 give 100.
        effectiveMeasuredWidth *= 2;
        effectiveMeasuredHeight *= 2;

        // Set the dimension of the child based on the width or the given
        // minimum, and then based on the height or the given minimum
        effectiveMeasuredWidth = Math.max(effectiveMeasuredWidth,
                getSuggestedMinimumWidth());
        effectiveMeasuredHeight = Math.max(effectiveMeasuredHeight,
                getSuggestedMinimumHeight());
        // Resolve the sizes against the widthMeasureSpec and heightMeasureSpec.

        int finalWidth = resolveSize(effectiveMeasuredWidth,
                widthMeasureSpec);
        // resolveSize gives the spec size under EXACTLY, the smaller of the wanted and spec sizes
        // under AT_MOST, and the wanted size under UNSPECIFIED.
        int finalHeight = resolveSize(effectiveMeasuredHeight,
                heightMeasureSpec);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        int count = getChildCount();

        // These bounds are in the parent's coordinates, while child.layout takes coordinates
        // relative to this view, so only the width and height derived from them are used.
        int parentLeft = left;
        int parentRight = right;
        int parentTop = top;
        int parentBottom = bottom;

        int width = parentRight - parentLeft;
        int height = parentBottom - parentTop;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            PolarCoordinateParams lp = (PolarCoordinateParams) child
                    .getLayoutParams();
            final float radius = lp.radius;
            final double angle = lp.angle;
            float x = (float) Math.cos(Math.toRadians(angle)) * radius;
            float y = (float) Math.sin(Math.toRadians(angle)) * radius;

            // Centres the child on its polar point. A 40×20 child at (86, 50) gets left 66 and top
            // 40.
            mChildRect.left = (int) x - childWidth / 2;
            mChildRect.top = (int) y - childHeight / 2;

            mChildRect.right = mChildRect.left + childWidth;
            mChildRect.bottom = mChildRect.top + childHeight;

            // Moves the origin from the top-left corner to the centre. In a 300×200 group, the
            // child above ends at left 216 and top 140.
            mChildRect.offset(width / 2, height / 2);

            // Place the child based on the rect
            child.layout(mChildRect.left, mChildRect.top, mChildRect.right,
                    mChildRect.bottom);
        }
    }

    @Override
    public PolarCoordinateParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get radius and angle read from their attributes.
        return new PolarCoordinateParams(getContext(), attrs);
    }

    @Override
    protected PolarCoordinateParams generateDefaultLayoutParams() {
        return new PolarCoordinateParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Only the width and height are carried over from foreign params, so radius and angle fall
        // back to the defaults.
        return new PolarCoordinateParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // When this returns false, addView replaces the child's params through
        // generateLayoutParams(LayoutParams).
        return p instanceof PolarCoordinateParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // This group does not scroll, so children show their pressed state at once instead of
        // after a delay.
        return false;
    }

    public static class PolarCoordinateParams extends MarginLayoutParams {

        public PolarCoordinateParams(int width, int height) {
            super(width, height);
        }

        public PolarCoordinateParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Field initializers have already run at this point, so an absent attribute keeps 40
            // or 30. Radius is read as a dimension converted to pixels.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.MainDashboardViewGroupLP);

            this.radius = a.getDimension(
                    R.styleable.MainDashboardViewGroupLP_radius, radius);

            this.angle = a.getFloat(
                    R.styleable.MainDashboardViewGroupLP_angle, angle);

            // The TypedArray must be recycled after use so the system can reuse it.
            a.recycle();
        }

        public PolarCoordinateParams(LayoutParams p) {
            super(p);
        }

        // default values of the radius and the angle in degrees
        public float radius = 40f;
        /**
         * Angles are in degrees, with 0 pointing right. Screen y grows downward, so 90 puts a
         * child straight below the centre.
         */
        public float angle = 30f;
    }
}
