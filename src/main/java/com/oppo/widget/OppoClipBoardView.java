/*
 * Lets the user drag a grid item out by its handle and drop it onto a paste area. A down touch
 * that lands right of the left edge of the item's child tagged "drag_view" renders the item into a
 * bitmap and shows it in a separate untouchable window. While that window exists, onTouchEvent
 * moves it with the finger. On release it removes the window and reports the item to the
 * DropListener if the finger ended beyond the paste bound. The bound is read as a y in portrait
 * and an x in landscape. mDragView and mDragBitmap are the shared drag state, and endDragging runs
 * before any new drag window is added.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class OppoClipBoardView extends GridView {
	
	private static final String TAG = "OppoClipBoardView";

	/**
	 * Floating image of the dragged item; it is set in startDragging and cleared in endDragging,
	 * and onTouchEvent takes over the gesture only while it is non-null.
	 */
	private ImageView mDragView;
	private Bitmap mDragBitmap = null;
	/**
	 * Adapter position captured on the down touch; the drop reports this position and its item id.
	 */
	private int mFirstDragPos;
	Matrix mScale = new Matrix();
	float mScaleFactor = 1.1f;

	protected int mScrollX;
	protected int mScrollY;
	boolean mIsDragging = false;

	/**
	 * Touch point relative to the item's top-left, so the floating image keeps the same offset
	 * under the finger.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	/**
	 * Raw minus local y at the down touch; adding it to a local y gives a screen y for the window.
	 */
	private int mCoordOffsetY;

	private WindowManager.LayoutParams mWindowParams;
	private final Rect mTempRect = new Rect();

	private DropListener mDropListener;

	int[] mCoordinatesLocateInWindow = new int[2];
	View mDragger = null;

	/**
	 * Paste-area bounds in raw screen pixels; with the default 0, the strict less-than tests mean
	 * a release at a non-negative raw coordinate never drops.
	 */
	private int mPasteAreaBoundX = 0;
	private int mPasteAreaBoundY = 0;

	private AudioManager mAudioManager = null;
	private WindowManager mWindowManager = null;
	private boolean mPortrait;

	public OppoClipBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One set of window params is reused for every drag; FLAG_NOT_TOUCHABLE and
		// FLAG_NOT_FOCUSABLE keep the floating image from taking touches or focus, so the gesture
		// keeps reaching this view.
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 201523211;

		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		
	}

	/**
	 * Example: local touch (120, 40) in an item whose top-left is (0, 20), with rawY 240, gives
	 * offsets 120 and 20 and mCoordOffsetY 200, so the window y is 40 + 200 - 20 = 220, the item's
	 * screen top, and x is rawX - 120.
	 */
	private void startDragging(Bitmap bm, int x, int y) {
		// Removes any previous image window first so only one exists at a time.
		endDragging();

		mWindowParams.x = x - mDragOffsetX;
		mWindowParams.y = y + mCoordOffsetY - mDragOffsetY;
		// Keeps the window's top at or below screen y 50.
		if (mWindowParams.y < 50) {
			mWindowParams.y = 50;
		}

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bm);
		mDragBitmap = bm;

		mWindowManager.addView(v, mWindowParams);
		mDragView = v;
	}

	/**
	 * Does nothing when no drag is active; each part is null-checked and then cleared.
	 */
	private void endDragging() {
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
			mDragView.setImageBitmap(null);
			mDragView = null;
		}
	}

	public void cancelClip() {
		endDragging();
	}

	 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// A touch between items or past the last one gives INVALID_POSITION and falls through
			// to normal grid handling.
			int itemnum = pointToPosition(x, y);
			if (itemnum == AdapterView.INVALID_POSITION) {
				break;
			}
			mFirstDragPos = itemnum;
			// getChildAt takes an index among visible children, hence the subtraction of the first
			// visible position.
			View item = getChildAt(itemnum - getFirstVisiblePosition());
			if (null == item) {
				break;
			}
			mDragOffsetX = x - item.getLeft();
			mDragOffsetY = y - item.getTop();
			mCoordOffsetY = ((int) ev.getRawY()) - y;
			mDragger = item.findViewWithTag("drag_view");
			if (null == mDragger) {
				break;
			}

			mDragger.getLocationInWindow(mCoordinatesLocateInWindow);
			item.getHitRect(mTempRect);

			int rawX = (int) ev.getRawX();
			// Only a touch right of the handle's left edge starts a drag; a touch further left
			// ends any leftover drag and is handled as a normal grid touch.
			if (rawX > mCoordinatesLocateInWindow[0]) {
				item.clearFocus();
				item.setPressed(false);
				mDragger.setPressed(true);

				// The background is swapped for a drag background and the drawing cache is forced
				// on to render the bitmap; each changed setting is saved here and restored after
				// the capture.
				Drawable originalBg = item.getBackground();
				item.setBackgroundDrawable(null);
				boolean willNotCache = item.willNotCacheDrawing();
				item.setWillNotCacheDrawing(false);

				int color = item.getDrawingCacheBackgroundColor();
				// When the cache background colour is non-zero the existing cache is discarded
				// before rebuilding.
				if (0 != color) {
					item.destroyDrawingCache();
				}
				item.setBackgroundResource(201850908);
				item.buildDrawingCache();
				Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
				startDragging(bitmap, rawX, y);

				item.destroyDrawingCache();
				item.setDrawingCacheBackgroundColor(color);
				item.setWillNotCacheDrawing(willNotCache);
				item.setBackgroundDrawable(originalBg);

				// Returns false without calling super, so the grid's own intercept logic skips
				// this down touch; from here onTouchEvent drives the drag while mDragView is set.
				return false;
			} else {
				endDragging();
			}

			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void dragView(int x, int y) {
		if (null == mDragView) {
			return;
		}
		// The image turns translucent from the first move on; it is added at the params' default
		// opacity.
		mWindowParams.alpha = 0.8f;
		mWindowParams.x = x - mDragOffsetX;
		mWindowParams.y = y + mCoordOffsetY - mDragOffsetY;
		// Moves clamp the top at 62, lower than the 50 used when the drag starts.
		if (mWindowParams.y < 62) {
			mWindowParams.y = 62;
		}

		if (null != mDragView) {
			mWindowManager.updateViewLayout(mDragView, mWindowParams);
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mDragger.setPressed(false);
				endDragging();
				// Portrait drops when the release is above mPasteAreaBoundY, landscape when it is
				// left of mPasteAreaBoundX; the image is already removed either way.
				if (getScreenPortrait()) {
					if (mDropListener != null && ev.getRawY() < mPasteAreaBoundY) {
						playSoundEffect();
						mDropListener.drop(this, mFirstDragPos, getAdapter().getItemId(mFirstDragPos));
						break;
					}
				} else {
					if (mDropListener != null && ev.getRawX() < mPasteAreaBoundX) {
						playSoundEffect();
						mDropListener.drop(this, mFirstDragPos, getAdapter().getItemId(mFirstDragPos));
						break;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// x is raw while y is local; dragView adds mCoordOffsetY to bring y into screen
				// space.
				dragView((int) ev.getRawX(), (int) ev.getY());
				break;
			}
			// Consumes all events during a drag, so the grid does not scroll or select beneath the
			// image.
			return true;
		}

		return super.onTouchEvent(ev);
	}

	public void setClipMarginX(int marginX) {
		mPasteAreaBoundX = marginX;
	}

	public void setClipMarginY(int marginY) {
		mPasteAreaBoundY = marginY;
	}

	public void setClipMargin(int marginX, int marginY) {
		mPasteAreaBoundX = marginX;
		mPasteAreaBoundY = marginY;
	}

	/**
	 * Empty hook run just before a drop is reported; a subclass can override it.
	 */
	public void playSoundEffect() {
	}
	
	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public DropListener getDropListener() {
		return mDropListener;
	}

	public interface DropListener {
		/**
		 * Called when an item is dropped
		 * 
		 * @param parent
		 *            The AdapterView object that the item was dragged from
		 * @param position
		 *            The position of the dragged item
		 * @param id
		 *            The ID of the dragged item
		 */
		void drop(AdapterView<?> parent, int position, long id);
	}

	/**
	 * Rotations 0 and 180 count as portrait, 90 and 270 as landscape; the result is recomputed on
	 * every call rather than read from mPortrait.
	 */
	private boolean getScreenPortrait() {
		if (null == mWindowManager) {
			mWindowManager = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
		}
		int rotation = mWindowManager.getDefaultDisplay().getRotation();
		if ((rotation == Surface.ROTATION_0)
				|| (rotation == Surface.ROTATION_180)) {
			mPortrait = true;
		} else {
			mPortrait = false;
		}

		return mPortrait;
	}
}
