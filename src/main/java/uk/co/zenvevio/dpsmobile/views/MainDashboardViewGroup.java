/*
 * A view group that adds nothing to AbsoluteCircularViewGroup. Its constructors forward the
 * context, the attributes and the style, so it can be built in code or from XML layouts.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.content.Context;
import android.util.AttributeSet;

public class MainDashboardViewGroup extends AbsoluteCircularViewGroup {

    public MainDashboardViewGroup(Context context) {
        super(context);
    }

    public MainDashboardViewGroup(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public MainDashboardViewGroup(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
