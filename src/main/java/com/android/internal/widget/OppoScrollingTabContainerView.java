/*
 * Draws an indicator bar along the bottom edge, under the tabs held by the strip's first child,
 * interpolated between the tab at mIndicatorPosition and the next one by mIndicatorOffset.
 * updateAnimateTab stores the pager's position and fraction and redraws. updateScrollState, on
 * idle, rounds them to one tab and selects it.
 */
package com.android.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab strip of the maker's action bar whose indicator follows a swiping pager: the action bar
 * forwards the pager's onPageScrolled and onPageScrollStateChanged here.
 */
public class OppoScrollingTabContainerView extends ScrollingTabContainerView {

    // ViewPager.SCROLL_STATE_IDLE
    private static final int SCROLL_STATE_IDLE = 0;

    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorPosition;
    private float mIndicatorOffset;

    public OppoScrollingTabContainerView(Context context) {
        super(context);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xff33b5e5);
    }

    /** The indicator sits between tab position and the next one, positionOffset of the way. */
    public void updateAnimateTab(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffsetPixels is not used; the fraction alone places the indicator.
        mIndicatorPosition = position;
        mIndicatorOffset = positionOffset;
        invalidate();
    }

    /** When the pager settles, the tab under the indicator becomes the selected one. */
    public void updateScrollState(int state) {
        if (state == SCROLL_STATE_IDLE) {
            // Rounds to the nearer tab: position 2 with offset 0.6 gives 3, and with 0.4 gives 2.
            mIndicatorPosition = Math.round(mIndicatorPosition + mIndicatorOffset);
            mIndicatorOffset = 0;
            // Selection changes only on idle; other states leave the stored position and offset
            // for the next draw.
            setTabSelected(mIndicatorPosition);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The tabs must be the children of the first child; with no child, or a first child that
        // is not a ViewGroup, no indicator is drawn.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        View tab = tabs.getChildAt(mIndicatorPosition);
        // A position past the last tab draws nothing.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(mIndicatorPosition + 1);
        // The last tab has no next one, so the bar stays under it whatever the offset.
        if (next != null) {
            // Tab 1 at 100 to 200 and tab 2 at 200 to 320 with offset 0.25 give a bar from 125 to
            // 230.
            left += (next.getLeft() - left) * mIndicatorOffset;
            right += (next.getRight() - right) * mIndicatorOffset;
        }
        int height = getHeight();
        // The bar is 4dp high, 8 px at density 2, and is drawn after the children so it lies over
        // them.
        canvas.drawRect(left, height - 4 * getResources().getDisplayMetrics().density, right, height,
                mIndicatorPaint);
    }
}
