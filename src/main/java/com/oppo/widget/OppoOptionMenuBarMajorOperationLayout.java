package com.oppo.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * This class is used to display major operations in a included layout file.
 * */
public class OppoOptionMenuBarMajorOperationLayout extends LinearLayout {

	private static final String TAG = "OppoOptionMenuBarMajorOperationLayout";

	/**
	 * The context of this layout
	 */
	private Context mContext = null;

	/**
	 * Reference to the menubar
	 */
	private OppoOptionMenuBar mMenuBar = null;

	/**
	 * Max scroll distance
	 */
	private int mMaxScrollDistance = 0;

	/**
	 * The y position of the down event
	 */
	private float mStartY = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public OppoOptionMenuBarMajorOperationLayout(Context context,
			OppoOptionMenuBar menuBar) {
		super(context);

		/**
		 * Setup the member variables
		 */
		mContext = context;
		mMenuBar = menuBar;

		/**
		 * Request focus feature
		 */
		setFocusable(true);
		setFocusableInTouchMode(true);

		/**
		 * Inflate the layout
		 */
		inflate(context, 201917501,
				this);

		/**
		 * Get max scroll distance
		 */
		mMaxScrollDistance = getResources().getDimensionPixelSize(
				201655325) / 2;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int what = ev.getAction();
		// The action is not masked, so only a primary DOWN resets mStartY.
		switch (what) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		}

		float y = ev.getY();

		// Vertical drags beyond half the dimension are taken from the children, e.g. a 60px
		// dimension means over 30px.
		if (Math.abs((y - mStartY)) > mMaxScrollDistance) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		/**
		 * Check if this touch should be consumed
		 */
		if ((!mMenuBar.isMoreOperaionsEnabled()) || (!mMenuBar.isEnabled())) {
			// Touches are not consumed while more operations or the bar itself are disabled.
			return false;
		}

		/**
		 * Return we're scroling even for up event.
		 */
		if (mMenuBar.isMoreOperationGroupScrolling()) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			/**
			 * Start the scroll for validate scroll and do callback
			 */
			float y = event.getY();
			// Releasing below the start collapses an expanded group. Releasing at or above it
			// expands a collapsed one, so a plain tap also expands.
			if (y > mStartY && mMenuBar.isMoreOperationsGroupExpanded()) {
				mMenuBar.startScrollDown();
			} else if (y <= mStartY && !mMenuBar.isMoreOperationsGroupExpanded()) {
				mMenuBar.startScrollUp();
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
