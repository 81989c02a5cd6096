/*
 * Keeps a horizontal gallery that shows one item per fling and can draw its children from a single
 * cached bitmap instead of redrawing each child. After a flip, endFlip schedules onBindBitmap
 * through mHandler. onBindBitmap renders every child side by side into one wide bitmap and records
 * the child count, selected position and first visible position. dispatchDraw copies a slice of
 * that bitmap while those three values still match, and otherwise draws the live children.
 * Configuration changes, detaching from the window and new flips drop the cache, so drawing falls
 * back to the live children.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class OppoGallery extends Gallery{

    private final static String TAG = "OppoGallery";
    
    private static final boolean DEBUG = false; 
    /**
     * Static, so drawing and cache rebuilding are serialized across every instance of this class,
     * not just within one.
     */
    private static final Object sLock = new Object();
    private static final int MESSAGE_SAVEBITMAP = 1;
    /**
     * saved bitmap
     */
    private Bitmap mCacheBitmap;
    
    /**
     * canvas used to draw the children into the cached bitmap.
     */
    private Canvas mCanvas;
    
    /**
     * the paint of the view.
     */
    private Paint mPaint;
    
    /**
     * the rectangle of the bitmap should be draw on the screen.
     */
    private Rect mSrcRect;
    
    /**
     * the destination of the bitmap should be draw on the screen.
     */
    private Rect mDstRect;
    
    /**
     * Set to true only after a bitmap has been fully drawn; the three snapshot fields below hold
     * -1 when no snapshot exists.
     */
    private boolean mUpdateFlag = false;

    private int mTempSelectedPosition = -1;
    private int mTempFirstPosition = -1;
    private int mTempChildCount = -1;

    public OppoGallery(Context context) {
        this(context, null);
    }

    public OppoGallery(Context context, AttributeSet attrs) {
        this(context, attrs, com.android.internal.R.attr.galleryStyle);
    }

    public OppoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    private void init() {
        mCanvas = new Canvas();
        mPaint = new Paint();
        mSrcRect = new Rect();
        mDstRect = new Rect();
    }
    
    private int getSelectedPosition() {
        return getSelectedItemPosition();
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any fling moves one step through the parent's key handling: positive velocityX (a
        // rightward swipe) goes to the previous item, anything else to the next.
        if(velocityX > 0) {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
        } else {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        synchronized (sLock) { 
            View v = getChildAt(0);
            if(null != v) {
                int firstLeft = v.getLeft();
                // The cache is used only while the layout matches the snapshot. The slice follows
                // the first child's left edge: with a width of 480 and firstLeft of -120, the
                // source is x 120..600 of the strip, drawn 1:1 into 0..480.
                if(mUpdateFlag
                    && (mTempChildCount == getChildCount())
                    && (mTempSelectedPosition == getSelectedPosition())
                    && (mTempFirstPosition == getFirstVisiblePosition()))
                {
                    // layout unchanged since the cache was built: draw from the cached bitmap
                    mSrcRect.set(-firstLeft, 0, (getWidth() - firstLeft), getHeight());
                    mDstRect.set(0, 0, getWidth(), getHeight());
                    canvas.drawBitmap(mCacheBitmap, mSrcRect, mDstRect, mPaint);
                } else {
                    super.dispatchDraw(canvas);
                }
            } else {
                super.dispatchDraw(canvas);
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Drops the snapshot and any pending rebuild, so drawing uses live children until endFlip
        // runs again.
        mUpdateFlag = false;
        mTempChildCount = -1;
        mTempSelectedPosition = -1;
        mTempFirstPosition = -1;
        mHandler.removeMessages(MESSAGE_SAVEBITMAP);
    }

    /**
     * Invalidates the cache at once and rebuilds it 50 ms later; a call within that window cancels
     * the earlier request, so only the last call rebuilds.
     */
    public void endFlip() {
        mUpdateFlag = false;
        mTempChildCount = -1;
        mTempSelectedPosition = -1;
        mTempFirstPosition = -1;
        mHandler.removeMessages(MESSAGE_SAVEBITMAP);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SAVEBITMAP,50);
    }

    public void onBindBitmap() {
        // Any previous bitmap is recycled first, so at most one cache bitmap exists at a time.
        if(null != mCacheBitmap) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
            System.gc();
        }
        // destroy() nulls mCanvas when it frees a bitmap; from then on this returns early with
        // mUpdateFlag still false.
        if (null == mCanvas) return;
        mTempChildCount = getChildCount();
        mTempSelectedPosition = getSelectedPosition(); 
        mTempFirstPosition = getFirstVisiblePosition();
        // Each child gets a slot one gallery-width wide, e.g. 3 children in a 480x800 gallery give
        // a 1440x800 bitmap. With zero children or zero size no bitmap is made and the cache stays
        // off.
        final int w = getWidth() * mTempChildCount;
        final int h = getHeight();
        if (null == mCacheBitmap && w > 0 && h > 0) {
            mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mCacheBitmap);
            for(int i = 0; i < mTempChildCount; i++) {
                View view = getChildAt(i);
                // save/restore keeps each slot's translation from adding onto the next one.
                mCanvas.save();
                mCanvas.translate(i * getWidth(), 0);
                if(view != null) {
                    view.draw(mCanvas);
                }
                mCanvas.restore();
            }
            // Set last, so dispatchDraw only takes the cached path once every slot has been drawn.
            mUpdateFlag = true;
        }
    }
    /**
     * Releases the cached bitmap and resets the cache state.
     */
    private void destroy() {
        if (null != mCacheBitmap) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
            // Clearing the canvas here stops later onBindBitmap calls from building a cache for
            // this instance.
            mCanvas = null;
            System.gc();
        }
        mUpdateFlag = false;
        mTempChildCount = -1;
        mTempSelectedPosition = -1;
        mTempFirstPosition = -1;
        mHandler.removeMessages(MESSAGE_SAVEBITMAP);
    }
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MESSAGE_SAVEBITMAP:{
                    // Takes the same lock as dispatchDraw, so no draw can run while the bitmap is
                    // being replaced.
                    synchronized (sLock) {
                        onBindBitmap();
                    }
                    break;
                }
            }
        }
        
    };
    
    private boolean mIsContainer = false;
    
    public void setIsContainer(boolean is) {
        mIsContainer = is;
    }
}
