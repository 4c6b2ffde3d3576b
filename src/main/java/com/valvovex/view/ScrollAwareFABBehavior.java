/*
 * A CoordinatorLayout behavior that hides a floating action button as content scrolls down and
 * shows it as content scrolls up. Layout XML can name it as the button's behavior through the
 * two-argument constructor.
 */
package com.valvovex.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        // Only an exactly vertical axis returns true, which makes the layout send the later
        // onNestedScroll calls; horizontal or mixed-axis scrolls are not followed.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Hide the button while scrolling down, show it again while scrolling up.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // For example, a dyConsumed of 12 on a visible button hides it, and a later dyConsumed
            // of -5 while it is hidden shows it again.
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
