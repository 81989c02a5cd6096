/*
 * Extends the list with a clip mode in which an item can be dragged by its "drag_view" handle and
 * released past a limit to be reported to an OnClipListener. The view starts in SORT_MODE, where
 * both touch methods defer to the superclass, and any other mode set through setListMode turns on
 * the drag handling. A down touch right of the visible handle's left edge renders the item into a
 * bitmap shown in a separate untouchable window. onTouchEvent then moves that window and, on
 * release, removes it and calls onClip when the finger is beyond mClipLimitY in portrait or
 * mClipLimitX in landscape. Window params and the window manager are created lazily on the first
 * drag.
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
import android.widget.ImageView;

public class OppoClipListView extends OppoListView {
	
	private static final String TAG = "OppoClipListView";
	private final boolean LOGD = true;
	/**
	 * Only SORT_MODE is tested, so NONE_MODE and CLIP_MODE both enable clip dragging.
	 */
	private static final int NONE_MODE = 0;
	public static final int SORT_MODE = 1;
	public static final int CLIP_MODE = 2;
	private int mMode = NONE_MODE;
	/**
	 * Clip limits in raw screen pixels; the release coordinate matching the orientation must be
	 * strictly greater than its limit.
	 */
	private int mClipLimitX = 0;
	private int mClipLimitY = 0;

	private ImageView mDragView = null;
	private WindowManager.LayoutParams mWindowParams = null;

	private int mDragPos;    
	private int mFirstDragPos;    
	/**
	 * Touch point relative to the item's top-left, so the floating image stays under the finger at
	 * the same offset.
	 */
	private int mDragPointX;    
	private int mDragPointY;    
	/**
	 * Raw minus local y at the down touch; adding it to a local y gives a screen y.
	 */
	private int mCoordOffset;    
	
	private OnClipListener mClipListener = null;

	private Rect mTempRect = new Rect();
	private Bitmap mDragBitmap;
	/**
	 * Initialised from getContext during construction, then set again from the constructor
	 * argument.
	 */
	Context mContext = getContext();

	int[] mCoordinatesLocateInWindow = new int[2];
	/**
	 * Handle child found on the last down touch; onTouchEvent unpresses it on release.
	 */
	View mDragger;
	
	// Scale
	Matrix mScale = new Matrix();
	float mScaleFactor = 1.3f;

	private AudioManager mAudioManager = null;
	private WindowManager mWindowManager = null;
	
	public boolean mPortrait;
	

	public OppoClipListView(Context context) {
		this(context, null);
	}

	public OppoClipListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OppoClipListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// Sort mode is the default, so clip dragging stays off until setListMode chooses another
		// mode.
		setListMode(SORT_MODE); 
	}

	public void setListMode(int mode) {
		mMode = mode;
	}

	public void setClipMarginX(int marginX) {
		mClipLimitX = marginX;
	}

	public void setClipMarginY(int marginY) {
		mClipLimitY = marginY;
	}

	public void setClipMargin(int marginX, int marginY) {
		mClipLimitX = marginX;
		mClipLimitY = marginY;
	}

	public void playSoundEffect() {
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In sort mode the superclass handles the gesture unchanged.
		if (mMode == SORT_MODE) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();    
			int y = (int) ev.getY(); 

			int itemnum = pointToPosition(x, y);    
			if (itemnum == AdapterView.INVALID_POSITION) {    
				break; 
			}    
			mFirstDragPos = itemnum;  

			// Converts the adapter position to a visible child index.
			View item = getChildAt(itemnum - getFirstVisiblePosition());    

			mDragPointX = x - item.getLeft();    
			mDragPointY = y - item.getTop();    
			mCoordOffset = ((int) ev.getRawY()) - y;    
			mDragger = item.findViewWithTag("drag_view");    
			if (null == mDragger) {    
				break;    
			}

			// Only a visible handle can start a drag.
			if (View.VISIBLE != mDragger.getVisibility()) {
				break;
			}

			mDragger.getLocationInWindow(mCoordinatesLocateInWindow);

			// Compares the raw x with the handle's left edge in window coordinates.
			if((int) ev.getRawX() > mCoordinatesLocateInWindow[0]) {  
				item.clearFocus();    
				item.setPressed(false);    
				mDragger.setPressed(true);    
				// Background and cache settings are saved, and the item is redrawn with a drag
				// background into a fresh cache that becomes the bitmap; every setting is then
				// restored.
				Drawable originalBg = item.getBackground();
				item.setBackgroundDrawable(null);
				boolean willNotCache = item.willNotCacheDrawing();    
				item.setWillNotCacheDrawing(false);        
				int color = item.getDrawingCacheBackgroundColor();    
				// The cache is always discarded first so the capture reflects the swapped
				// background.
				item.destroyDrawingCache();

				item.setBackgroundResource(201850908);
				item.buildDrawingCache();  

				Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());       
				startDragging(bitmap, (int) ev.getRawX(), y);    

				item.destroyDrawingCache();    
				item.setDrawingCacheBackgroundColor(color);    
				item.setWillNotCacheDrawing(willNotCache); 
				item.setBackgroundDrawable(originalBg);

				// Returning false without super means the list's intercept logic skips this down
				// touch; once mDragView is set, onTouchEvent drives the drag.
				return false;    
			} else {    
				// A touch left of the handle clears any leftover drag window and is handled
				// normally.
				stopDragging();    
			} 

			break;
		}  
		return super.onInterceptTouchEvent(ev);  
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == SORT_MODE) {
			return super.onTouchEvent(ev);
		}

		// No floating image means no drag began, so normal list handling applies.
		if (null == mDragView) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:

			mDragger.setPressed(false);
			stopDragging();

			// Every branch breaks, so a release never falls into the move case below; the image is
			// removed before the limit test, whatever its outcome.
			if (getScreenPortrait()) {

				// Example in portrait with mClipLimitY 300: a release at raw y 450 calls onClip
				// with the position taken on the down touch, while one at 200 just ends the drag.
				boolean inY = ev.getRawY() > mClipLimitY;
				if (null != mClipListener && inY) {
					playSoundEffect();
					mClipListener.onClip(this, mFirstDragPos, getAdapter().getItemId(mFirstDragPos));
					break;
				} else {
					break;
				}
			} else {
				boolean inX = ev.getRawX() > mClipLimitX;
				if (null != mClipListener && inX) {
					playSoundEffect();
					mClipListener.onClip(this, mFirstDragPos, getAdapter().getItemId(mFirstDragPos));
					break;
				} else {
					break;
				}
			}
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The x is raw and the y is view-local; dragView adds mCoordOffset to reach screen y.
			dragView((int) ev.getRawX(), (int) ev.getY());

			break;
		}

		// Consumes every event during a drag so the list does not scroll beneath the image.
		return true;
	}

	/**
	 * Removes any earlier image window first, so only one floating image exists at a time.
	 */
	private void startDragging(Bitmap bm, int x, int y) {    
		stopDragging();

		// Created once and reused; FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep the image window
		// from taking the touches that drive the drag.
		if (null == mWindowParams) {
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
			mWindowParams.windowAnimations = 201523210;
		}

		// Example: a touch at local (120, 40) in an item whose top is 20, with rawY 240, gives
		// mDragPointY 20 and mCoordOffset 200, so y is 40 - 20 + 200 = 220, the item's screen top;
		// no top clamp applies here, unlike in dragView.
		mWindowParams.x = x - mDragPointX;    
		mWindowParams.y = y - mDragPointY + mCoordOffset;    

		ImageView v = new ImageView(mContext);
		v.setImageBitmap(bm);       
		mDragBitmap = bm;     

		if (null == mWindowManager) {
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		}
		mWindowManager.addView(v, mWindowParams);    
		mDragView = v;     
	}    

	/**
	 * Removes the window before recycling the bitmap it showed; does nothing if no drag is active.
	 */
	private void stopDragging() {    
		if (mDragView != null) {    
			mWindowManager.removeView(mDragView);    
			mDragView.setImageDrawable(null);    
			mDragView = null;    
		}    

		if (mDragBitmap != null) {    
			mDragBitmap.recycle();     
			mDragBitmap = null;    
		}    
	} 

	public void cancelClip() {
		stopDragging();
	}

	/**
	 * Called from onTouchEvent only while mDragView is set, so startDragging has already created
	 * mWindowParams.
	 */
	private void dragView(int x, int y) {    
		// The image turns translucent from the first move on.
		mWindowParams.alpha = 0.8f;
		mWindowParams.x = x - mDragPointX;    
		mWindowParams.y = y - mDragPointY + mCoordOffset;    
		// Keeps the window's top at or below screen y 62.
		if (mWindowParams.y < 62) {    
			mWindowParams.y = 62;    
		}
		if (null != mDragView) {
			mWindowManager.updateViewLayout(mDragView, mWindowParams);    
		}
	}
	
	public void setOnClipListener(OnClipListener l) {
		mClipListener = l;
	}

	public OnClipListener getOnClipListener() {
		return mClipListener;
	}
	  
	public interface OnClipListener {    
		/**  
		 * Called when an item is clipped  
		 * @param parent The AdapterView object that the item was clipped from  
		 * @param position The position of the clipped item  
		 * @param id The ID of the clipped item  
		 */    
	    void onClip(AdapterView<?> parent, int position, long id);  
	 }
	
	/**
	 * Rotations 0 and 180 count as portrait; the answer is recomputed on each call and also stored
	 * in the public mPortrait.
	 */
	private boolean getScreenPortrait() {
		if (null == mWindowManager) {
			mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		int rotation = mWindowManager.getDefaultDisplay().getRotation();
	    if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
	    	mPortrait = true;
	    } else {
	    	mPortrait = false;
	    }
		
		return mPortrait;
	}

}
