/*
 * Wraps a GLSurfaceView around an Oppo3DGLRenderer, which must be installed through setRenderer
 * before the texture, buffer-size or detach calls are used, since those go straight to the stored
 * renderer. Texture updates and clears are queued onto the GL thread and redraw only in on-demand
 * render mode. 3D events go to a single listener, either directly, posted to the UI thread, or
 * after a delay.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class Oppo3DGLView extends GLSurfaceView {
	

	private static final String TAG = "Oppo3DGLView";
	private static final boolean LOGD = false;
	
    protected Context mContext;
    protected Oppo3DGLRenderer mOppo3DGLRenderer;
    protected On3DEventListener mOn3DEventListener;
    protected float mOffset;

	/**
	 * Each constant carries an int code equal to its position, from 0 to 8.
	 */
	public enum EventCode {
		EVENT_SCROLL_START(0),
		EVENT_SCROLL_ITEM_CHANGED(1),
		EVENT_SCROLL_COMPLETE(2),
		EVENT_ITEM_CLICK(3),
		EVENT_GET_TEXTURE(4),
		EVENT_PREPARE_ZOOM_IN(5),
		EVENT_ITEM_ZOOM_IN(6),
		EVENT_ITEM_ZOOM_OUT(7),
		EVENT_ENABLE_GET_TEXTURE(8);
		EventCode(int code){
			this.code=code;
		}
		final int code;
	}

	public interface On3DEventListener {
		/**
		 * The return value reaches the caller only through invokeOn3DEvent, and the posted and
		 * delayed variants discard it.
		 */
		public Object on3DEvent(EventCode eventcode, final int arg1,final int arg2,final int arg3);
	}

	public Oppo3DGLView(final Context context) {
		this(context,null);
	}

	public Oppo3DGLView(final Context context, final AttributeSet attributes) {
		super(context,attributes);
		
		mContext=context;
		
		requestFocus();
		setFocusableInTouchMode(true);
	}

    @Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		// Any other renderer still runs but is not stored, so the field keeps its previous value.
		if (renderer instanceof Oppo3DGLRenderer) {
	    	mOppo3DGLRenderer=(Oppo3DGLRenderer)renderer;
	    }else {
			Log.e(TAG,"renderer not instanceof Oppo3DGLRenderer.");
		}
	}

    @Override
	public void onPause() {
    	super.onPause();
    }

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mOppo3DGLRenderer.onDetachedFromWindow();
	}

	

	public void set3DEventListener(On3DEventListener on3deventListener) {
		// A null argument is ignored, so once set, the listener cannot be cleared through this
		// method.
		if (on3deventListener==null) return;
		mOn3DEventListener=on3deventListener;
	}

	/**
	 * Runs on the calling thread and returns null when no listener is set.
	 */
	protected Object invokeOn3DEvent(EventCode eventcode,final int arg1,final int arg2,final int arg3) {
		if (mOn3DEventListener!=null) {
			return mOn3DEventListener.on3DEvent(eventcode, arg1, arg2, arg3);
		}
		return null;
	}

	protected void postInvokeOn3DEvent(final EventCode eventCode,final int arg1,final int arg2,final int arg3) {
		post(new Runnable(){
			public void run() {
				invokeOn3DEvent(eventCode, arg1, arg2, arg3);
			}
		});
	}

	protected void invokeOn3DEventDelay(final EventCode eventCode,final int arg1,final int arg2,final int arg3,int delay) {
		// The delay is in milliseconds, as postDelayed takes it.
		postDelayed(new Runnable(){
			public void run() {
				invokeOn3DEvent(eventCode, arg1, arg2, arg3);
			}
		},delay);
	}

	public void setTexture(final int index, final Bitmap bitmap) {
		// The bitmap is handed to the renderer on the GL thread, and requestRender is needed only
		// in dirty mode, since continuous mode redraws on its own.
		queueEvent(new Runnable(){
			public void run() {
				mOppo3DGLRenderer.updateTexture(index, bitmap);
				if (isDirtyRenderMode()) requestRender();
			}
		});
	}
	
	public void clearTexture() {
		clearTexture(false);
	}

	public void clearTexture(final boolean render) {
		// Runs on the GL thread, where the textures can be deleted, and redraws after the clear.
		queueEvent(new Runnable(){
			public void run() {
				mOppo3DGLRenderer.clearTextureInfoBuffer();
				// With render false, as the no-argument overload passes, the cleared state shows
				// only on the next draw.
				if (isDirtyRenderMode()&&render) 
					requestRender();
			}
		});
	}
	
	public boolean isDirtyRenderMode() {
		return getRenderMode()==GLSurfaceView.RENDERMODE_WHEN_DIRTY;
	}
	
	public void requestRenderDelay(int delay) {
		// A delay of 0 or -5 renders at once, while 200 posts the request to run 200 ms later.
		if (delay <= 0) {
			requestRender();
		}else {
			postDelayed(new Runnable(){
				public void run() {
					requestRender();
				}
			},delay);
		}
	}

	
    /**
     * 设置纹理最大存储数量
     * @param size 纹理的最大值存储数值
     */
    public void setTextureBufferSize(int size) {
    	mOppo3DGLRenderer.setTextureBufferSize(size);
    }
    
}
