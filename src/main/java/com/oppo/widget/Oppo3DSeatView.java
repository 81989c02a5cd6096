/*
 * Draws an animated flip effect on a transparent SurfaceView kept above the window, with all
 * motion and drawing delegated to an OppoSeatEffect. Callers feed gesture calls (onDown, onDrag,
 * onTouchUp and the onTurn methods), and these only queue messages on mHandler. The handler steps
 * the effect and redraws, and HANDLE_ANIMA re-posts itself once per frame until the effect stops
 * animating, then reports through OppoBookViewCallBack.endFilp. The effect is built in
 * surfaceChanged or lazily in onDown, and is rebuilt on every surface size change, reusing the
 * bitmaps last stored by setBitmap. The window-attach and surface flags gate every draw, and
 * mLockObject serialises the three drawing paths.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.oppo.model.ms4d.OppoSeatEffect;

public class Oppo3DSeatView  extends SurfaceView implements
        SurfaceHolder.Callback {

	
    private static final boolean DEBUG = false;
    private static final String TAG = "Oppo3DSeatView";
    
    public static final int MODE_ALL = 0;
    public static final int MODE_BOOK = 1;
    /**
     * Chooses the touch rules. In MODE_BOOK, onDown sets up drag zones and the drag-gated methods
     * refuse gestures that started outside them; any other value skips those checks.
     */
    private int mMode = MODE_BOOK;
    
    public OppoSeatEffect mBookEffect;
    private Context mContext;
    private SurfaceHolder mHolder;
    
    private static final float EXTRA_SIZE = 5;
    private static final float PRE_SIZE = 3;
    private static final float TAP_SIZE = 2;
    /**
     * Set by each book-mode onDown: mPageZone is one fifth of the height, mPageX one third of the
     * width and mTapSize half the width. onDrag uses the first two to shift and clamp points in a
     * middle drag.
     */
    private float mPageZone = 0;
    private float mPageX = 0;

    /**
     * True when the book-mode down point is outside the right half's top or bottom band of height
     * mPageZone (isTop picks the band); onDrag then moves such drags toward that edge.
     */
    private boolean mIsMiddleFlag = false;
    /**
     * Gates onDrag, onTurnBackPage, onTurnRealNextPage and onTouchUp in book mode; set by onDown
     * from the down x.
     */
    private boolean mDragFlag = false;
    private int mFolderColor = 0xffffffff;
    private  boolean mIsAttachedToWindow;
    private  boolean mIsSurfaceDestroyed;
    private float mTapSize = 0f;
    /**
     * Passed to endFilp as isTurnPage. It is set from the effect's start methods, or to true by
     * onTurnLastPage and onTurnNextPage, and cleared after each report.
     */
    private boolean mIsTurnPage = false ; //判断是不是 翻页
    /**
     * Makes onDrag call playSoundEffect only on the first drag after a book-mode down in a drag
     * area.
     */
    private boolean mIsFirstDown = false;
    /**
     * True only inside onDown, between an abort and its endFilp report, so that report carries
     * flagMove true; HANDLE_ANIMA skips its report while it is set.
     */
    private boolean abortFlag = false; 
    /**
     * Held around every surface lock and post, so two draws never hold the canvas at once.
     */
    private Object mLockObject = new Object();
    private int mFrontShadowColorStart = 0xffffffff;
    private int mFrontShadowColorEnd = 0xffffffff;
    /**
     * Last bitmaps passed to setBitmap; initBookEffect hands them to each new effect, so they
     * survive a surface size change.
     */
    private Bitmap mFrontBitmap;
    private Bitmap mBackBitmap;

    /**
     * Receives the end of a flip. isTurnPage is mIsTurnPage, and flagMove is true only when onDown
     * aborted a running animation.
     */
    public interface OppoBookViewCallBack {
        void endFilp( boolean isTurnPage, boolean flagMove);
    
    }

    /**
     * Message kinds for mHandler. surfaceDestroyed removes every one of them by these codes, so a
     * new kind needs adding there too.
     */
    private static final int HANDLE_DRAG = 101;
    private static final int HANDLE_TURNBACK = 102;
    private static final int HANDLE_TURNREALNEXT = 103;
    private static final int HANDLE_ANIMA = 104;
    private static final int HANDLE_TURNLAST = 105;
    private static final int HANDLE_TURNNEXT = 106;
    private static final int HANDLE_TOUCHUP = 107;
    private OppoBookViewCallBack mOppoBookViewCallBack;

    private AudioManager mAudioManager;

    /**
     * Tracked so that drawing stops once the view leaves the window.
     */
    protected void onAttachedToWindow () {
        mIsAttachedToWindow = true;
        super.onAttachedToWindow();
    }
    
    protected void onDetachedFromWindow () {
        mIsAttachedToWindow = false;
        super.onDetachedFromWindow();
    }
    
    /**
     * Redraws one frame by clearing the whole surface to transparent and then letting the effect
     * draw. It is skipped while detached or after surfaceDestroyed, since the holder then has no
     * surface to lock.
     */
    private void invalidateView() {
        synchronized(mLockObject) {
            Canvas canvas = null;
            if(mIsAttachedToWindow && !mIsSurfaceDestroyed) {
                try {
                    canvas = mHolder.lockCanvas(null);
                    if(null != canvas) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        mBookEffect.draw(canvas);
                    }
                } catch(Exception e) {
                    // drawing errors are ignored; the canvas is still released
                } finally {
                    try {
                        mHolder.unlockCanvasAndPost(canvas);
                    } catch(IllegalArgumentException e) {
                                       
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same locking as invalidateView, but leaves the surface fully transparent without
     * asking the effect to draw.
     */
    public void clearView() {
        synchronized(mLockObject) {
            Canvas canvas = null;
            if(mIsAttachedToWindow && !mIsSurfaceDestroyed) {
                try {
                    canvas = mHolder.lockCanvas(null);
                    if(null != canvas) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                } catch(Exception e) {
                    // drawing errors are ignored; the canvas is still released
                } finally {
                    try {
                        mHolder.unlockCanvasAndPost(canvas);
                    } catch(IllegalArgumentException e) {
                        
                    }
                }
            }
        }
    }
    
    public Oppo3DSeatView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public Oppo3DSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public Oppo3DSeatView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Shared by all constructors. The transparent format plus setZOrderOnTop put the surface above
     * the window, so cleared pixels show what lies beneath. Registering the callback lets the
     * surface methods below drive mIsSurfaceDestroyed and the effect's size.
     */
    private void init() {
        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT); 
        this.setZOrderOnTop(true);
        mHolder.addCallback(this);
        mIsAttachedToWindow = false;
        mIsSurfaceDestroyed = false;
    }

    /**
     * Builds a new effect, given the view's mode and the bitmaps given to the previous one.
     */
    private void initBookEffect(int w, int h) {
        // The old effect, with whatever state it held, is replaced; only the mode and the stored
        // bitmaps carry over.
        mBookEffect = new OppoSeatEffect(new Scroller(mContext), w, h);
        mBookEffect.setMode(mMode);
        mBookEffect.setBitmap(mFrontBitmap, mBackBitmap);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
        // The holder calls this at least once after creation with the real size, so this is where
        // the effect is normally first built, and one frame is then drawn.
        initBookEffect(width, height);
        invalidateView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceDestroyed = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set first so later draws skip the holder. The animation is then stopped and every queued
        // step removed, so no frame or endFilp runs against a dead surface.
        mIsSurfaceDestroyed = true;
		 if (mBookEffect   != null  && mBookEffect.isAnimation()) {
	          mBookEffect.abortAnimation();
	        }
        if(null != mHandler) {
            mHandler.removeMessages(HANDLE_DRAG);
            mHandler.removeMessages(HANDLE_TURNBACK);
            mHandler.removeMessages(HANDLE_TURNREALNEXT);
            mHandler.removeMessages(HANDLE_ANIMA);
            mHandler.removeMessages(HANDLE_TURNLAST);
            mHandler.removeMessages(HANDLE_TURNNEXT);
            mHandler.removeMessages(HANDLE_TOUCHUP);
        }
    }

    /**
     * Ignored until the effect exists, so bitmaps given before surfaceChanged or onDown are not
     * kept.
     */
    public void setBitmap(Bitmap frontBitmap, Bitmap backBitmap) {
        if (null == mBookEffect) {
            return;
        }
        mFrontBitmap = frontBitmap;
        mBackBitmap = backBitmap;
        mBookEffect.setBitmap(frontBitmap, backBitmap);
    }
    
    /**
     * Works like the two-argument form, then paints one bitmap at once (the front one when isFirst
     * is true, else the back one) without clearing the surface first.
     */
    public void setBitmap(Bitmap frontBitmap, Bitmap backBitmap, boolean isFirst) {
        if (null == mBookEffect) {
            return;
        }
        mFrontBitmap = frontBitmap;
        mBackBitmap = backBitmap;
        mBookEffect.setBitmap(frontBitmap, backBitmap);
        synchronized(mLockObject) {
            Canvas canvas = null;
            if(mIsAttachedToWindow && !mIsSurfaceDestroyed) {
                try {
                    canvas = mHolder.lockCanvas(null);
                    if(null != canvas) {
                        if(isFirst) {
                            mBookEffect.drawBitmap(canvas, frontBitmap);
                        } else {
                            mBookEffect.drawBitmap(canvas, backBitmap);
                        }
                    }
                } catch(Exception e) {
                    // drawing errors are ignored; the canvas is still released
                } finally {
                    try {
                        mHolder.unlockCanvasAndPost(canvas);
                    } catch(IllegalArgumentException e) {
                        
                    }
                }
            }
        }
    }

    /**
     * 按下
     */
    public boolean onDown(float x, float y) {
        // A down before surfaceChanged builds the effect from the current view size.
        if(null == mBookEffect) {
            initBookEffect(getWidth(), getHeight());
        }
        
        // A down during an animation aborts it and reports it at once with flagMove true. Removing
        // the queued HANDLE_TOUCHUP and HANDLE_ANIMA means the stopped animation sends no second
        // report.
        if (mBookEffect.isAnimation()) { //动画正在运行，停止运动
			mBookEffect.abortAnimation();
			abortFlag = true;
			if (null != mOppoBookViewCallBack) {
				mOppoBookViewCallBack.endFilp(mIsTurnPage, abortFlag);
			}
			mIsTurnPage = false;
            mHandler.removeMessages(HANDLE_TOUCHUP);
            mHandler.removeMessages(HANDLE_ANIMA);
        }
	   abortFlag = false;
	
        // Colours are reapplied on every down, so setFolderColor and setFrontShadowColor take
        // effect from the next gesture.
        mBookEffect.setFolderBgColor(0x111111, mFolderColor);
        mBookEffect.setFrontShadowColor(mFrontShadowColorStart, mFrontShadowColorEnd);
        mBookEffect.startFlip(x, y);
	    if(MODE_BOOK == mMode) {
	        mIsMiddleFlag = false;
	        //determine region

	        mPageZone = getHeight() / 5f;
	        mPageX = getWidth() / 3f;
	        mTapSize = getWidth() / 2f;
	        if(x < mTapSize) {
	            mIsMiddleFlag = true;
	        } else {
	            if(mBookEffect.isTop()) {
	                if(y >= mPageZone) {
	                    mIsMiddleFlag = true;
	                }
	            } else {
	                if(y <= getHeight() - mPageZone) {
	                    mIsMiddleFlag = true;
	                }
	            }
	        }
	        
	        // With mTapSize at half the width, only a down exactly on the midline clears
	        // mDragFlag. For example, 800 > 540 sets it and arms the first-drag sound.
	        if((x > getWidth() - mTapSize) || (x < mTapSize)) {
	            //can drag the page
	            mDragFlag = true;
	            mIsFirstDown = true;
	        } else {
	            mDragFlag = false;
	        }
	
	    }
        return true;
    }
    
    public boolean onDrag(float x, float y) {
	    if(MODE_BOOK == mMode) {
	        if(!mDragFlag) {
	            return false;
	        }
	        
	        // A middle drag is shifted left by mPageX and its y is pulled into the edge band. With
	        // the numbers above, a drag to (900, 1000) with isTop true is sent as (540, 192), half
	        // the zone; a y already inside the band is kept.
	        if(mIsMiddleFlag) {
	            x -= mPageX;
	            if(mBookEffect.isTop()) {
	                if(y < mPageZone) {
	                    
	                } else {
	                    y = mPageZone / 2;
	                }
	            } else {
	                if(y > getHeight() - mPageZone) {
	                    
	                } else {
	                    y = getHeight() - mPageZone / 2;
	                }
	            }
	        }
	    }
	    // Coordinates are truncated to int to fit the message arguments; the effect update and
	    // drawing happen later, on the handler's thread.
	    Message msg = mHandler.obtainMessage(HANDLE_DRAG, (int)x, (int)y);
        mHandler.sendMessage(msg);
        
        if(mIsFirstDown) {
            mIsFirstDown = false;
            playSoundEffect();
        }
        
        return true;
    }
    
    public void setFolderColor(int color) {
        mFolderColor = color;
    }

    public void setFrontShadowColor(int startColor, int endColor) {
        mFrontShadowColorStart = startColor;
        mFrontShadowColorEnd = endColor;
    }
    /**
     * Right to Left
     */
    public boolean onTurnBackPage(int during) {
	    // In book mode nothing is queued, and false is returned, unless the gesture began in a
	    // drag area. during reaches the effect as arg1.
	    if(MODE_BOOK == mMode) {
	        if(!mDragFlag) {
	            return false;
	        }
	    }
	    Message msg = mHandler.obtainMessage(HANDLE_TURNBACK, during, 0);
        mHandler.sendMessage(msg);
        return true;
    }
    /**
     * Left to Right
     */
    public boolean onTurnRealNextPage(int during) {
	    if(MODE_BOOK == mMode) {
	        if(!mDragFlag) {
	            return false;
	        }
	    }
	    Message msg = mHandler.obtainMessage(HANDLE_TURNREALNEXT, during, 0);
        mHandler.sendMessage(msg);
        return true;
    }
    
    public boolean onTouchUp(float x, float y) {
	    if(MODE_BOOK == mMode) {
	        if(!mDragFlag) {
	            return false;
	        }
	    }
	    Message msg = mHandler.obtainMessage(HANDLE_TOUCHUP);
        mHandler.sendMessage(msg);
        return true;
    }
    
	/**
	 * Unlike the drag-driven methods, these run in any mode and mark the turn before it starts.
	 * HANDLE_TURNLAST and HANDLE_TURNNEXT leave mIsTurnPage alone, so endFilp reports true.
	 */
	public boolean onTurnLastPage(int during) {

	    Message msg = mHandler.obtainMessage(HANDLE_TURNLAST, during, 0);
        mHandler.sendMessage(msg);
        mIsTurnPage = true;
        playSoundEffect();
        return true;
    }
    public boolean onTurnNextPage(int during) {

	    Message msg = mHandler.obtainMessage(HANDLE_TURNNEXT, during, 0);
        mHandler.sendMessage(msg);
        mIsTurnPage = true;
        playSoundEffect();
        return true;
    }
    
    
	/**
	 * Reads the effect directly, so it expects the effect to be built already by surfaceChanged or
	 * onDown.
	 */
	public final boolean isPageTurnning() {
		return mBookEffect.isAnimation();
	}
    
    /**
     * Created with the no-argument constructor, so it runs on the thread that built the view and
     * serialises all effect updates with onDown's abort.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message tempMsg = null;
            switch(msg.what) {
                case HANDLE_DRAG:
                	for (;;) {
                		mBookEffect.fliping(msg.arg1, msg.arg2);// 更新手指位移
						invalidateView();// 刷新界面
						break;
					}                    
                    break;
                case HANDLE_TURNBACK:
                    // The effect's start methods return whether the page will turn. Each start is
                    // followed by one HANDLE_ANIMA, which drives the frames.
                    mIsTurnPage = mBookEffect.startBackAnimation(getContext(),msg.arg1);//从右至左翻页
                    tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                    mHandler.sendMessage(tempMsg);
                    break;
                    
                case HANDLE_TURNREALNEXT:
                    mIsTurnPage = mBookEffect.startAnimation(getContext(),msg.arg1);
                    tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                    mHandler.sendMessage(tempMsg);
                    break;

                // Handles one frame per message: step, draw, then re-post with no delay, so the
                // frame rate follows the message queue and the surface post. When the effect
                // stops, the end is reported once, and only while a callback is set, the view is
                // attached and the surface is alive; otherwise mIsTurnPage is left set.
                case HANDLE_ANIMA:
                    if (mBookEffect.isAnimation()) {
                    	for (;;) {
                			mBookEffect.doAnimation();
                    		invalidateView();
                    		tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                            mHandler.sendMessage(tempMsg);
                            break;
    					}                    	
                    } else {
                        if (null != mOppoBookViewCallBack && 
                            !abortFlag && 
                            mIsAttachedToWindow && 
                            !mIsSurfaceDestroyed) {
                        	
                            mOppoBookViewCallBack.endFilp(mIsTurnPage, abortFlag);
                            mIsTurnPage = false ;
                        }
                        
                    }
                    break;

                case HANDLE_TURNLAST:
                    mBookEffect.startLastAnimation(getContext(),msg.arg1);
                    // 页面翻转动画
                    tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                    mHandler.sendMessage(tempMsg);
                    break;

                case HANDLE_TURNNEXT:

                    mBookEffect.startNextAnimation(getContext(),msg.arg1);
                    tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                    mHandler.sendMessage(tempMsg);
                    break;

                    
                case HANDLE_TOUCHUP:
                    // On release, the effect decides from its own state whether the turn
                    // completes, and that answer becomes mIsTurnPage.
                    mIsTurnPage = mBookEffect.startUpAnimation(getContext());
                    tempMsg = mHandler.obtainMessage(HANDLE_ANIMA);
                    mHandler.sendMessage(tempMsg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    
    private void playSoundEffect() {

    }

    public void setMode(int mode) {
    	
        // The touch methods test mMode, the effect picks its corner by its own mode.
        mMode = mode;
        mBookEffect.setMode(mode);
    
    }
    
    public int getMode() {
        // Returns the effect's mode, which matches mMode once setMode or initBookEffect has run.
        return mBookEffect.getMode();
    }

	public void setOppoBookViewCallBack(OppoBookViewCallBack oppoBookViewCallBack) {
	        this.mOppoBookViewCallBack = oppoBookViewCallBack;
	}
}
