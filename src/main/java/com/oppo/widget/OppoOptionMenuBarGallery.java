/*
 * Pages a gallery one screen at a time and keeps two arrow views in its parent in step with the
 * selected page. A horizontal move of more than half the touch slop is taken from child views by
 * onInterceptTouchEvent, and the first onScroll after that is turned into a down event for the
 * base class. Flings become one left or right D-pad step of the base class. The view ignores key
 * events itself and takes no touches when not clickable. Arrow views are found lazily, because the
 * parent is unknown at construction.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Scroller;

/**
 * A Gallery that pages through the option menu bar items and shows the left
 * and right arrows according to the selected page.
 */
public class OppoOptionMenuBarGallery extends Gallery implements
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "OppoOptionMenuBarGallery";

    private static final boolean DEBUG = false;

    /**
     * Invalid pointer ID
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Touch state
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Scroller
     */
    private Scroller mScroller;

    /**
     * Touch state.
     */
    private int mTouchState = TOUCH_STATE_REST;

    /**
     * Touch slop
     */
    private int mTouchSlop;

    /**
     * Last motion X position. Used for scrolling.
     */
    private float mLastMotionX;

    /**
     * The constant specifying the active pointer ID
     */
    private int mActivePointerId = INVALID_POINTER;

    /**
     * The left arrow button
     */
    private View mLeftArrow = null;

    /**
     * The right arrow button
     */
    private View mRightArrow = null;

    /**
     * Constructor.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public OppoOptionMenuBarGallery(Context context) {
        this(context, null);
    }

    public OppoOptionMenuBarGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoOptionMenuBarGallery(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // During construction the view has no parent yet, so this finds nothing; the lookup is
        // retried from onItemSelected and setVisibility.
        findLeftAndRightArrow();
        setOnItemSelectedListener(this);

        // get the touch slop value for this context
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Drags start at half this distance, e.g. a 16 px slop starts one after more than 8 px.
        mTouchSlop = configuration.getScaledTouchSlop();

        mScroller = new Scroller(context);
    }

    /**
     * True from the move that starts an intercepted drag until the next up or cancel.
     */
    public boolean isGalleryScrolling() {
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A positive velocity is a swipe to the right, which shows the previous page; each fling
        // moves exactly one page. The base class handler is called because this class's onKeyDown
        // returns false.
        if (velocityX > 0) {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }

    /**
     * Set when onInterceptTouchEvent starts a drag; the next onScroll clears it.
     */
    private boolean bFristScroll = false;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // On the first scroll after interception the move event goes to the base class's down
        // handling, so the gallery's gesture is reset at the current finger position before any
        // scroll is applied.
        if (bFristScroll) {
            bFristScroll = false;
            return super.onDown(e2);
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Keep intercepting moves once a scroll is in progress.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            // A gallery with one page or none never takes touches from its children.
            if (getCount() > 1) {
                return true;
            }
        }

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE: {
            /*
             * Locally do absolute value. mLastMotionX is set to the x value of
             * the down event.
             */
            final int activePointerId = mActivePointerId;
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            // The pointer index is -1 when no down was seen for this pointer or it has left, so
            // the move is ignored.
            if (pointerIndex == -1) {
                // Error processing event
                break;
            }

            final float x = ev.getX(pointerIndex);
            // Distance is measured from the down position until a drag starts, not from the
            // previous move.
            final int xDiff = (int) Math.abs(x - mLastMotionX);

            boolean xMoved = xDiff > (mTouchSlop / 2);

            if (xMoved) {
                // Scroll if the user moved far enough along the X axis
                bFristScroll = true;
                mTouchState = TOUCH_STATE_SCROLLING;
                mLastMotionX = x;
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();

            mLastMotionX = x;
            mActivePointerId = ev.getPointerId(0);
            // A down while the scroller is still running counts as a drag, so the gesture is
            // intercepted at once.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                    : TOUCH_STATE_SCROLLING;
            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release the drag
            mTouchState = TOUCH_STATE_REST;
            mActivePointerId = INVALID_POINTER;
            break;
        }
        if (mTouchState != TOUCH_STATE_REST) {
            if (getCount() > 1) {
                return true;
            }
        }
        return false;
    }

    public void SrcollToChild(int curpos, int newpos) {
        // Only newpos is used: that page is selected with animation.
        this.setSelection(newpos, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are not handled here, so they pass to other views; onFling uses the base class's
        // handler directly.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private void findLeftAndRightArrow() {
        // Arrows are looked up by fixed ids among the parent's views; they stay null while the
        // parent is not set.
        View parentView = (View) getParent();
        if (null != parentView) {
            mLeftArrow = parentView
                    .findViewById(201458839);
            mRightArrow = parentView
                    .findViewById(201458840);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (null == mLeftArrow || null == mRightArrow) {
            findLeftAndRightArrow();
        }
        int count = getCount();
        // With 3 pages, page 0 hides the left arrow, page 2 hides the right, page 1 shows both; a
        // hidden gallery or a single page hides both.
        if (VISIBLE == getVisibility() && count > 1 && null != mLeftArrow
                && null != mRightArrow) {
            if (0 == position) {
                mLeftArrow.setVisibility(View.INVISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
            } else if ((count - 1) == position) {
                mLeftArrow.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.INVISIBLE);
            } else {
                mLeftArrow.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
            }
        } else if (null != mLeftArrow && null != mRightArrow) {
            mLeftArrow.setVisibility(View.INVISIBLE);
            mRightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the gallery hides the arrows too; showing it leaves them hidden until the next
        // selection sets them.
        if (VISIBLE != visibility) {
            if (null == mLeftArrow || null == mRightArrow) {
                findLeftAndRightArrow();
            }
            if (null != mLeftArrow && null != mRightArrow) {
                mLeftArrow.setVisibility(View.INVISIBLE);
                mRightArrow.setVisibility(View.INVISIBLE);
            }
        }
        super.setVisibility(visibility);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A non-clickable gallery returns false, so it receives no further events of the gesture.
        if (isClickable()) {
            // Once a drag is intercepted, its up and cancel go to onTouchEvent, so they end it here.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_STATE_REST;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }
}
