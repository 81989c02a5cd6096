/*
 * Shows a horizontal carousel of textured items by drawing frames of one md2 model on a
 * GLSurfaceView, and turns touch, tap, fling, zoom and scroll-bar progress into a scroll position.
 * Touch handlers on the UI thread turn each gesture into a scroll type and status bits, then queue
 * small runnables onto the GL thread with queueEvent. Each onDrawFrame then runs updateOffset to
 * advance mCurItem and the fractional mOffset by one animation step, draws up to nine item slots
 * by blending between key frames, and requests the next frame while the motion continues. Listener
 * callbacks are posted back to the UI thread and read mCurItem when they run. Textures are fetched
 * per item index from a TextureListener and kept in a 30-slot cache that evicts the entry farthest
 * from the requested index. The layout tables measured in initModelData must exist before
 * onSurfaceChanged derives the camera, projection and model-space width from them.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.oppo.model.lib.Matrix4f;
import com.oppo.model.lib.ModelUtils;
import com.oppo.model.lib.TextureFactory;
import com.oppo.model.lib.Vector3f;
import com.oppo.model.md2.MdModel;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oppo.R;

/**
 * 
 * A roll OpenGLES Surface Display
 * 
 * 
 * <ul>
 * <li>required md2 file.</li>
 * <li>the w/h ratio of md2 file is 1. (with texture)</li>
 *<li>texture buffer with 30 textures </li>
 * <li>
 * can not override onSurfaceCreated(), onSurfaceChanged(), onDrawFrame (in mRenderer) </li>
 * <li>texture resource: by manual or by listener</li>
 * <li>scroller with a listener</li>
 * <li>dynamic belt</li>
 * <li>custom item display</li>
 * <li>can zoom</li>
 * <li>special listener for item long click</li>
 * </ul>
 * 
 * <p>
 * Display with 3/5/7 frames when zoom out.
 * </p>
 */

public class Oppo3DScenePreView extends GLSurfaceView implements OppoSceneScroller.OnProgressListener {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = "Oppo3DScenePreView";

    private static final boolean LOGD = false;

    protected static final boolean MODEL_DATA_LOG = false;

    protected static final boolean EVENT_LOG = false;

    protected static final boolean SCROLL_LOG = false;

    protected static final boolean LISTENER_LOG = false;

    protected static final boolean UPDATE_LOG = false;

    protected static final boolean DRAW_LOG = false;

    protected static final boolean PROGRESS_LOG = false;

    // Render only on request.
    protected static final boolean RENDERMODE_DIRTY = true;

    protected static final boolean ENABLE_LIGHT = false;

    /**
     * When true, updateShadow pushes mShadowHeight to the model and clears mUpdateShadow; when
     * false the flag stays set and the height never reaches the model.
     */
    protected static final boolean SMOOTH_SHADOW = true;

    // frame mode: 3 or 5 or 7 frames
    public static final int FRAME_MODE_3 = 0;

    /**
     * Values match the scrollFrameMode attribute. The visible width spans 3, 5 or 7 slots (x
     * borders 3..6, 2..7 or 1..8), and one extra slot is drawn on each side (slots 2..6, 1..7 or
     * 0..8) so items can slide in.
     */
    public static final int FRAME_MODE_5 = 1;

    public static final int FRAME_MODE_7 = 2;

    // scroll type
    protected static final int SCROLL_TYPE_RESET = 0;

    /**
     * mScrollType holds one of these at a time and updateOffset switches on it each frame; TAP,
     * FLING, SPRING and both zoom types set it back to SCROLL_TYPE_RESET when they finish.
     */
    protected static final int SCROLL_TYPE_TAP = 1;

    protected static final int SCROLL_TYPE_TRACK = 2;

    protected static final int SCROLL_TYPE_FLING = 3;

    protected static final int SCROLL_TYPE_SPRING = 4;

    protected static final int SCROLL_TYPE_ZOOM_IN = 5;

    protected static final int SCROLL_TYPE_ZOOM_OUT = 6;

    // scroll status
    protected static final int SCROLL_STATUS_RESET = 0x00000000;

    /**
     * Bit flags OR-ed into mScrollStatus, so several can hold at once, e.g. TRACKING with SPRING
     * while dragging past an end; inside the track case updateOffset tests PROGRESS first, then
     * FAST_ON, then TRACK_FLING, then a plain drag.
     */
    protected static final int SCROLL_STATUS_TRACKING = 0x00000001;

    protected static final int SCROLL_STATUS_TRACK_FLING = 0x00000002;

    protected static final int SCROLL_STATUS_SPRING = 0x00000004;

    protected static final int SCROLL_STATUS_FAST_ON = 0x00000008;

    /**
     * Stays set for the whole zoomed state, from the start of zoom-in until zoom-out brings
     * mOffset back to 0, while mScrollType is ZOOM_IN only during the animation itself.
     */
    protected static final int SCROLL_STATUS_ZOOM_IN = 0x00000010;

    /**
     * Set while the scroll bar drives the position through the progress callbacks;
     * scrollBarChanged stays silent while it is set.
     */
    protected static final int SCROLL_STATUS_PROGRESS = 0x00000020;

    protected static final int SCROLL_STATUS_IGNORE_TOUNCH = 0x00000040;

    // common
    protected static final int INVALID_MOTION_ITEM = -1;

    /**
     * Nine slot positions in the model; slot 4 is the front item, with four neighbour slots on
     * each side.
     */
    protected static final int LIST_ITEM_NUM = 9;

    protected static final int FRONT_ITEM_INDEX = (LIST_ITEM_NUM - 1) / 2;

    protected static final int ITEM_IN_SIDE = (LIST_ITEM_NUM - 1) / 2;

    /**
     * Slots from the front to the outermost drawn slot on one side, e.g. 4 in mode 7 reaches slots
     * 0 and 8; drawModel uses these to clip at the list ends, and updateTexture uses the mode-7
     * value as its visibility window.
     */
    protected static final int FRAME_MODE_7_ITEM_IN_SIDE = 4;

    protected static final int FRAME_MODE_5_ITEM_IN_SIDE = 3;

    protected static final int FRAME_MODE_3_ITEM_IN_SIDE = 2;

    // frame mode member
    protected static final int FRAME_MODE_7_START_ARRAY_INDEX = 1;

    /**
     * Works out to 8, so mode 7 measures its visible width from border 1 to border 8; mode 5 gives
     * borders 2..7 and mode 3 gives 3..6.
     */
    protected static final int FRAME_MODE_7_END_ARRAY_INDEX = FRAME_MODE_7_START_ARRAY_INDEX
            + FRAME_MODE_7_ITEM_IN_SIDE * 2 - 1;

    protected static final int FRAME_MODE_5_START_ARRAY_INDEX = 2;

    protected static final int FRAME_MODE_5_END_ARRAY_INDEX = FRAME_MODE_5_START_ARRAY_INDEX
            + FRAME_MODE_5_ITEM_IN_SIDE * 2 - 1;

    protected static final int FRAME_MODE_3_START_ARRAY_INDEX = 3;

    protected static final int FRAME_MODE_3_END_ARRAY_INDEX = FRAME_MODE_3_START_ARRAY_INDEX
            + FRAME_MODE_3_ITEM_IN_SIDE * 2 - 1;

    protected static final int FRAME_MODE_7_START_DRAW_INDEX = 0;

    /**
     * Exclusive bound 9, so mode 7 draws slots 0..8; the same arithmetic gives 1..7 for mode 5 and
     * 2..6 for mode 3.
     */
    protected static final int FRAME_MODE_7_END_DRAW_INDEX = FRAME_MODE_7_START_DRAW_INDEX
            + FRAME_MODE_7_ITEM_IN_SIDE * 2 + 1;

    protected static final int FRAME_MODE_5_START_DRAW_INDEX = 1;

    protected static final int FRAME_MODE_5_END_DRAW_INDEX = FRAME_MODE_5_START_DRAW_INDEX
            + FRAME_MODE_5_ITEM_IN_SIDE * 2 + 1;

    protected static final int FRAME_MODE_3_START_DRAW_INDEX = 2;

    protected static final int FRAME_MODE_3_END_DRAW_INDEX = FRAME_MODE_3_START_DRAW_INDEX
            + FRAME_MODE_3_ITEM_IN_SIDE * 2 + 1;

    // tap
    protected static final float SCROLL_NORMAL_STEP = 0.2f;

    protected static final float SCROLL_TAP_STEP = 0.2f;

    protected static final float SCROLL_TAP_NORMAL_STEP = 0.1f;

    protected static final float SCROLL_TAP_FAST_STEP = 0.5f;

    // zoom
    protected static final float SCROLL_ZOOM_STEP = 0.2f;

    // fast move
    protected static final float SCROLL_FAST_STEP_NUM = LIST_ITEM_NUM / 2;

    // fast move status bar
    protected static final float SCROLL_FAST_1_STEP = 1.00f / SCROLL_FAST_STEP_NUM;

    /**
     * LIST_ITEM_NUM / 2 is integer division (9 / 2 = 4), so the fast steps are 0.25, 0.5 and 0.75
     * of an item, the quarters that calculateFastOffset snaps mOffset to.
     */
    protected static final float SCROLL_FAST_2_STEP = 2.00f / SCROLL_FAST_STEP_NUM;

    protected static final float SCROLL_FAST_3_STEP = 3.00f / SCROLL_FAST_STEP_NUM;

    /**
     * Drag distance in item units beyond which a drag commits to moving a whole item
     * (TRACK_FLING), and within which a slow release snaps back without changing item.
     */
    protected static final float SCROLL_START_OFFSET = 0.2f;

    // track fling
    protected static final float TRACK_SPRING_RATE = 0.3f;

    /**
     * Pixels the finger must move from the down point, with nothing scrolling, before a drag
     * starts tracking.
     */
    protected static final int TOUCH_SLOP = 16;

    /**
     * Smallest step in pixels the spring-back takes per frame, so it ends after a bounded number
     * of frames even when the Scroller's own step is tiny.
     */
    protected static final int MIN_SPRING_DIS = 16;

    /**
     * Cap in pixels per second on VelocityTracker readings, in both directions.
     */
    protected static final int SCROLL_MAX_VELOCITY = 5000;

    /**
     * Velocity per whole item of fling: FlingInfo.start divides |velocity| by it, so 2000 px/s
     * gives 3 items.
     */
    protected static final int SCROLL_PER_ITEM_VELOCITY = 600;

    /**
     * Velocity floors in px/s: below the first a drag never becomes a fast move, below the second
     * a release near rest does not fling.
     */
    protected static final int SCROLL_FAST_VELOCITY = 50;

    protected static final int SCROLL_FLING_VELOCITY = 50;

    // spring
    protected static final int SPRING_DURATION = 1000;

    /**
     * A fling that starts while overscrolled needs at least two items' worth of velocity (1200
     * px/s) to keep flinging; slower ones spring back instead.
     */
    protected static final int SPRING_FLING_MIN_COUNT = 2;

    /**
     * drawModel moves offsets in (0.4, 0.5] down to 0.4 and in (0.5, 0.6) up to 0.6, and switches
     * the front slot once the fraction passes 0.5.
     */
    protected static final float FRONT_CHANGE_MIN_OFFSET = 0.4f;

    protected static final float FRONT_CHANGE_OFFSET = 0.5f;

    protected static final float FRONT_CHANGE_MAX_OFFSET = 0.6f;

    /**
     * Overscroll at either end is capped at a quarter of mModelWidth, turned into item units by
     * dividing by ITEM_WIDTH.
     */
    protected static final float SPRING_MAX_RATE = 0.25f;

    // modle frame
    protected static final int MODEL_KEY_FRAME_STEP = 7;

    protected static final int MODEL_REGION_FRAME = 28;

    protected static final float MODEL_MODIFY_TRANS_Z = -0.05f;

    /**
     * Tolerance for blended frames that land just outside 0..totalFrames-1; drawInPosition clamps
     * only errors smaller than this.
     */
    protected static final float MODEL_FRAME_ABSOLUTE_ERROR = 0.05f;

    // texture buffer
    protected static final int TEXTURE_BUFFER_LEN = 15 * 2;

    // default
    protected static final float DEFAULT_FRAME_RADIO = 0.0f;

    protected static final float DEFAULT_CENTER_OFFSET = 0.0f;

    protected static final float DEFAULT_SHADOW_HEIGHT = 0.5f;

    protected static final int DEFAULT_MODEL_TYPE = 0;

    // shadow
    protected static final float SHADOW_COLOR = 0.5f;

    protected static final float SHADOW_ALPHA = 1.0f;

    /**
     * Block size in pixels for modifyTexture: padding is given per 128-pixel block and multiplied
     * by the block count, rounded up.
     */
    protected static final int TEX_SCALE_SIZE = 128;

    // music model
    protected static final float MUSIC_DEFAULT_OFFSET = 0.14f;

    // model type
    public enum ModelType {
        MODEL_DEFAULT(0x0000), MODEL_MUSIC(0x0001);

        final int type;

        private static ModelType[] sModelTypes = {
                MODEL_DEFAULT, MODEL_MUSIC,
        };

        private ModelType(int type) {
            this.type = type;
        }

        /**
         * Looks the code up by array position, so only 0 (default) and 1 (music) are valid; any
         * other value throws ArrayIndexOutOfBoundsException.
         */
        public static ModelType nativeToType(int ni) {
            return sModelTypes[ni];
        }
    }

    // ===========================================================
    // Fields
    // ===========================================================

    // File name
    protected String mModelName = "rollscene.md2";

    // Frame
    protected ModelType mModelType;

    // Shared variable, not thread safe.
    protected Context mContext;

    /**
     * Created only when the constructor gets no model name; otherwise this class sets no renderer.
     */
    private RollSceneRenderer mRenderer;

    protected MdModel mModel;

    /**
     * Surface x, y, width and height, set in onSurfaceChanged; all zero before the first surface,
     * so pixel conversions that divide by mViewport[2] or [3] need a surface first.
     */
    protected int[] mViewport = new int[4];

    protected float[] mMatrixProjectArray = new float[16];

    protected Matrix4f mMatProject = new Matrix4f();

    protected Matrix4f mMatView = new Matrix4f();

    /**
     * Per-slot model matrix, loaded from matTrans in drawInPosition.
     */
    protected Matrix4f mMatModel = new Matrix4f();

    protected Matrix4f matTrans = new Matrix4f(); // avoid frequently memory
                                                  // alloc

    protected Vector3f mvEye = new Vector3f(0.0f, 0.0f, 5.0f);

    protected Vector3f mvCenter = new Vector3f(0.0f, 0.0f, 0.0f);

    /**
     * Largest z of frame 0, the key frame of slot 0; the camera eye sits mNormalDistance in front
     * of it.
     */
    protected float mModelZ;

    /**
     * Largest z of the centre frame, the front item; the zoom depth subtracts mFrontZ - mModelZ.
     */
    protected float mFrontZ;

    /**
     * Model-space width of the visible slots for the frame mode, set in onSurfaceChanged;
     * pixel-to-item conversions scale by mModelWidth / mViewport[2] / ITEM_WIDTH.
     */
    protected float mModelWidth;

    /**
     * mModelWidth divided by the surface aspect ratio.
     */
    protected float mModelHeight;

    /**
     * Camera distance at which the 45-degree vertical field of view just covers mModelHeight.
     */
    protected float mNormalDistance;

    /**
     * Distance at which the front item's height would fill the view; zoom moves the front item by
     * the difference from mNormalDistance.
     */
    protected float mLargeDistance;

    /**
     * Full zoom translation of the front item, scaled by the zoom fraction mOffset (0..1) in
     * drawInPosition.
     */
    protected float mZoomTransY;

    protected float mZoomTransZ;

    /**
     * x of the previous touch event, updated after every event; while tracking, MOVE uses it for
     * per-event steps.
     */
    protected int mLastX;

    /**
     * Pixels of overscroll still to return during a spring, counted down by at least
     * MIN_SPRING_DIS per frame.
     */
    protected int mSpringX;

    /**
     * Scroller x from the previous spring frame; its sign also picks which way mSpringX is counted
     * down.
     */
    protected int mLastSpringX;

    protected int mScrollFrameMode;

    /**
     * Above 0, items are drawn with height ITEM_HEIGHT / mFrameRadio and touch y is scaled by it;
     * at 0, the default, zero sizes go to fillRenderBuffer and the height divisor is not applied.
     */
    protected float mFrameRadio;

    /**
     * Vertical shift of the projection window as a fraction of its half-height; it also scales the
     * zoom y translation.
     */
    protected float mCenterOffset;

    protected float mShadowHeight;

    protected boolean mZoomEnable;

    // User scroll
    protected int mCurItem;

    /**
     * Item count; at zero or below, onTouchEvent and the progress callbacks ignore input.
     */
    protected int mTotalItem;

    /**
     * Target index of a tap scroll, reached one item per frame.
     */
    protected int mTapItem;

    /**
     * Item under the down point, or INVALID_MOTION_ITEM when the touch missed or slid onto another
     * item; only a valid one can become a tap or a long press.
     */
    protected int mMotionItem;

    protected int mMotionX, mMotionY;

    protected VelocityTracker mVelocityTracker;

    protected Scroller mScroller;

    protected int mScrollType;

    protected int mScrollStatus;

    protected int mScrollStep;

    /**
     * Release velocity handed from the UI thread to the fling runnable.
     */
    protected int mFingVelocity;

    /**
     * Fractional scroll position in item units, normally within -1..1: positive moves toward lower
     * indexes (reaching 1 means mCurItem--), negative toward higher ones; during zoom it holds the
     * zoom fraction 0..1 instead.
     */
    protected float mOffset;

    /**
     * Drag distance in item units summed on the UI thread by scrollTrack; the next frame adds it
     * to mOffset and zeroes it, so several moves between frames are merged.
     */
    protected float mTrackOffset;

    protected FastMoveInfo mFastMoveInfo;

    protected FlingInfo mFlingInfo;

    protected float mProgress;

    /**
     * Set when a surface is created so the next frame preloads textures into the new GL context.
     */
    protected boolean mGlChanged;

    protected boolean mUpdateShadow;

    protected boolean mUseThisClass;

    // Texture
    protected TextureInfo[] mTextureInfoBuffer;

    protected OnScrollListener mOnScrollListener;

    protected OnItemClickListener mOnItemClickListener;

    protected TextureListener mTextureListener;

    /**
     * GL name of the texture made from mDefaultTexture, shared by every cache slot whose item had
     * no bitmap; 0 means not uploaded yet.
     */
    protected int mDefaultTexId;

    protected Bitmap mDefaultTexture;

    /**
     * When true, bitmaps from the TextureListener are recycled right after upload.
     */
    protected boolean mRecycleTexture;

    /**
     * Bitmap being uploaded at this moment, or null; isTextureRecyclable refuses it.
     */
    protected Bitmap mBindingTexture;

    // Runnable
    protected Runnable mSetItemRunnable;

    /**
     * Most of these runnables are created once and queued again; those that capture arguments (set
     * item, fast move, progress start and change) are recreated on each call.
     */
    protected Runnable mTouchRunnable;

    protected Runnable mTapRunnable;

    protected Runnable mTrackRunnable;

    protected Runnable mFastMoveRunnable;

    protected Runnable mFlingRunnable;

    protected Runnable mZoomInRunnable;

    protected Runnable mZoomOutRunnable;

    protected Runnable mCancelRunnable;

    protected Runnable mScrollStartRunnable;

    protected Runnable mItemChangedRunnable;

    protected Runnable mScrollCompleteRunnable;

    protected Runnable mItemClickRunnable;

    protected Runnable mProgressStartRunnable;

    protected Runnable mProgressChangeRunnable;

    protected Runnable mProgressEndRunnable;

    /**
     * Read from configuration; picks the coarser step table in computeFlingOffset.
     */
    protected boolean mTapScrollFastMode;

    protected float mTrackScrollFastStep;

    /**
     * Per-event x step in pixels that, with enough velocity, turns a drag into a fast move.
     */
    protected int mTrackScrollFastSlop;

    /**
     * Delay in ms between animation frames through requestRenderDelay; 0 or below requests the
     * next frame at once.
     */
    protected int mmRenderDelay;

    /**
     * Set once a touch has been used up by a tap, a long press or a cancel, so ACTION_UP and MOVE
     * do not act on it again; ACTION_DOWN clears it.
     */
    protected boolean mPressHandled;

    protected PerformLongPress mPerformLongPress;

    protected OnLongClickListener mOnLongClickListener;

    /**
     * md2模型的关键帧
     */
    protected static float[] KEY_FRAME_ARRAY;

    /**
     * md2模型的绘制坐标
     */
    protected static float[] ITEM_X_ARRAY;

    /**
     * Width and height of the front item at the centre frame, in model units; static, so the last
     * initModelData of any instance sets them.
     */
    public static float ITEM_WIDTH;

    public static float ITEM_HEIGHT;

    /**
     * Depth gap between the front item and slot 1's key frame; getCenterRect uses it for
     * perspective scaling.
     */
    public static float FRONT_BACK_ITEM_SPACE_Z;

    protected static float BACK_ITEM_SPACE_X;

    protected static float FRONT_LEFT_X;

    protected static float FRONT_RIGHT_X;

    /**
     * Vertical extent of the front item; pointToItem accepts touches from half an item height
     * below MIN_Y up to MAX_Y.
     */
    protected static float MIN_Y;

    protected static float MAX_Y;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Oppo3DScenePreView(Context context) {
        this(context, null);
    }

    public Oppo3DScenePreView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * Reads the style attributes, applies them through the setters, allocates the 30 texture cache
     * slots and, only when modelName is null, builds the renderer, which loads the model at once,
     * and sets render-when-dirty mode.
     */
    public Oppo3DScenePreView(Context context, AttributeSet attrs, String modelName) {
        super(context, attrs);

        // model filename
        if (modelName != null) {
            mModelName = modelName;
            mUseThisClass = false;
        } else {
            mUseThisClass = true;
        }

        // attributes
        int frameMode = FRAME_MODE_7;
        boolean zoomEnable = false;
        float frameRadio = DEFAULT_FRAME_RADIO;
        float centerOffset = DEFAULT_CENTER_OFFSET;
        float shadowHeight = DEFAULT_SHADOW_HEIGHT;
        int modelType = DEFAULT_MODEL_TYPE;

        // Only attributes present in the set are visited through getIndexCount and getIndex, so
        // absent ones keep the defaults above.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Oppo3DScenePreView, 0, 0);
        if (a != null) {
            int N = a.getIndexCount();
            int attr = 0;
            for (int i = 0; i < N; i++) {
                attr = a.getIndex(i);

                switch (attr) {
                    case R.styleable.Oppo3DScenePreView_scrollFrameMode:
                        frameMode = a.getInt(attr, FRAME_MODE_7);
                        break;

                    case R.styleable.Oppo3DScenePreView_zoomEnable:
                        zoomEnable = a.getBoolean(attr, false);
                        break;

                    case R.styleable.Oppo3DScenePreView_frameRadio:
                        frameRadio = a.getFloat(attr, DEFAULT_FRAME_RADIO);
                        break;

                    case R.styleable.Oppo3DScenePreView_pivotOffset:
                        centerOffset = a.getFloat(attr, DEFAULT_CENTER_OFFSET);
                        break;

                    case R.styleable.Oppo3DScenePreView_shadowHeight:
                        shadowHeight = a.getFloat(attr, DEFAULT_SHADOW_HEIGHT);
                        break;

                    case R.styleable.Oppo3DScenePreView_modelType:
                        modelType = a.getInt(attr, DEFAULT_MODEL_TYPE);
                        break;

                    default:
                        break;
                }
            }
            a.recycle();
        }

        mContext = context;
        // setModeType runs before setCenterOffset on purpose: the music type sets the offset to
        // 0.14, and setCenterOffset then ignores any attribute value smaller than that in
        // magnitude, including the default 0.
        setModeType(ModelType.nativeToType(modelType));
        setFrameMode(frameMode);
        setZoomEnable(zoomEnable);
        setFrameRadio(frameRadio);
        setCenterOffset(centerOffset);
        setShadowHeight(shadowHeight);

        mScrollType = SCROLL_TYPE_RESET;
        mScrollStatus = SCROLL_STATUS_RESET;

        mViewport[0] = 0;
        mViewport[1] = 0;
        mViewport[2] = 0;
        mViewport[3] = 0;

        // Every slot starts with textureId 0, which getTextureId treats as free.
        mTextureInfoBuffer = new TextureInfo[TEXTURE_BUFFER_LEN];
        for (int i = 0; i < TEXTURE_BUFFER_LEN; i++) {
            mTextureInfoBuffer[i] = new TextureInfo();
        }

        // resource
        mTapScrollFastMode = Oppo3DConfiguration
                .getScenePreViewTapScrollFastMode(context);
        mTrackScrollFastStep = Oppo3DConfiguration
                .getScenePreViewTrackScrollFastStep(context);
        mTrackScrollFastSlop = Oppo3DConfiguration
                .getScenePreViewTrackScrollFastSlop(context);
        mmRenderDelay = Oppo3DConfiguration.getScenePreViewRenderDelay(context);

        mFastMoveInfo = new FastMoveInfo();
        mFlingInfo = new FlingInfo();

        // Scroller
        mScroller = new Scroller(context);

        // Default Texture
        setRecycleTexture(true);

        if (mUseThisClass) {
            // Render
            mRenderer = new RollSceneRenderer();
            // setRenderer starts the GL thread, and GLSurfaceView needs a renderer before
            // setRenderMode; in when-dirty mode a frame is drawn only after requestRender, so each
            // animation step must ask for the next.
            setRenderer(mRenderer);
            // then we could call queueEvent() in UI thread
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }

        requestFocus();
        setFocusableInTouchMode(true);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onPause() {
        // One more frame is requested before GLSurfaceView.onPause pauses the render thread.
        requestRender();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always returns true and so consumes the whole gesture; with no items every event is dropped
     * before a VelocityTracker is obtained.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mTotalItem <= 0) {
            return true;
        }

        int x = (int) e.getX();
        int y = (int) e.getY();
        int action = e.getAction();
        int dx = 0, initialVelocity = 0;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        // Every event, DOWN included, feeds the tracker so velocities at MOVE and UP cover the
        // whole gesture.
        mVelocityTracker.addMovement(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMotionX = x;
                mMotionY = y;
                // Resolved against the current item and viewport; a miss stores
                // INVALID_MOTION_ITEM.
                mMotionItem = pointToItem(x, y);
                mPressHandled = false;

                // we need to make sure
                // the OpenGL thread starts to track
                scrollTouch();
                break;

            case MotionEvent.ACTION_UP:
                dx = x - mMotionX;

                // Branches run in priority order: a zoom animation swallows the release, a zoomed
                // view zooms out on any release, a drag flings, and only a still touch on a valid,
                // unhandled item counts as a tap.
                if (mScrollType == SCROLL_TYPE_ZOOM_IN
                        || mScrollType == SCROLL_TYPE_ZOOM_OUT) {
                    // do nothing
                } else if ((mScrollStatus & SCROLL_STATUS_ZOOM_IN) != 0) {
                    scrollZoomOut();
                } else if ((mScrollStatus & SCROLL_STATUS_TRACKING) != 0) {
                    // Pixels per second, capped at SCROLL_MAX_VELOCITY both ways; positive means
                    // the finger moved right.
                    mVelocityTracker.computeCurrentVelocity(1000,
                            SCROLL_MAX_VELOCITY);
                    initialVelocity = (int) mVelocityTracker.getXVelocity();
                    scrollFling(initialVelocity);
                } else if (mScrollType == SCROLL_TYPE_RESET
                        && mMotionItem != INVALID_MOTION_ITEM
                        && !mPressHandled) {

                    // With zoom on, tapping the front item zooms in instead of clicking; taps on
                    // other items scroll to them.
                    if (mZoomEnable && mMotionItem == mCurItem) {
                        if ((mScrollStatus & SCROLL_STATUS_ZOOM_IN) == 0) {
                            scrollZoomIn();
                        } else {
                            scrollZoomOut();
                        }
                    } else {
                        // Tapping the current item is a click: no scroll starts.
                        if (mMotionItem != mCurItem) {
                            invokeOnScrollStart();
                        }
                        scrollTap(mMotionItem);
                    }
                }
                // Released on every UP; the next DOWN obtains a new tracker.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                // Queued after any fling or tap above, so those run first on the GL thread; it
                // also marks the press handled and removes a pending long press.
                scrollCancel();
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a long press has fired, moves are ignored until the finger lifts.
                if (!mPressHandled) {
                    dx = x - mMotionX;

                    // Sliding off the pressed item drops the tap candidate, and it is not restored
                    // if the finger comes back.
                    if (mScrollType == SCROLL_TYPE_RESET
                            && mMotionItem != INVALID_MOTION_ITEM
                            && mMotionItem != pointToItem(x, y)) {
                        mMotionItem = INVALID_MOTION_ITEM;
                    }

                    mVelocityTracker.computeCurrentVelocity(1000,
                            SCROLL_MAX_VELOCITY);
                    initialVelocity = (int) mVelocityTracker.getXVelocity();

                    if ((mScrollStatus & SCROLL_STATUS_TRACKING) != 0) {
                        // While tracking, dx is the step since the previous event, not the
                        // distance from the down point.
                        dx = x - mLastX;

                        // Fast move needs at least SCROLL_FAST_VELOCITY px/s plus either a step of
                        // mTrackScrollFastSlop pixels or fast move already on, and is never
                        // entered while overscrolling.
                        if (Math.abs(initialVelocity) >= SCROLL_FAST_VELOCITY
                                && (Math.abs(dx) >= mTrackScrollFastSlop || (mScrollStatus & SCROLL_STATUS_FAST_ON) != 0)
                                && (mScrollStatus & SCROLL_STATUS_SPRING) == 0) {

                            // The anchor slot and item are captured once, at the previous x, when
                            // fast move first turns on.
                            if ((mScrollStatus & SCROLL_STATUS_FAST_ON) == 0) {
                                mFastMoveInfo.start(mLastX);
                            }
                            scrollFastMove(x, dx);
                        } else {
                            scrollTrack(dx);
                        }
                    } else if (mScrollType == SCROLL_TYPE_RESET
                            && (mScrollStatus & SCROLL_STATUS_ZOOM_IN) == 0
                            && Math.abs(dx) >= TOUCH_SLOP) {
                        // The first move past TOUCH_SLOP starts a drag with dx measured from the
                        // down point, so the slop distance is not lost.
                        invokeOnScrollStart();
                        scrollTrack(dx);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // A cancel skips tap, zoom and fling handling and only ends tracking.
                scrollCancel();
                break;

            default:
                break;
        }

        // Recorded after the switch so MOVE above still sees the previous x.
        mLastX = x;

        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases model data and recycles the default bitmap.
        super.onDetachedFromWindow();
        releaseModel();

        if (mDefaultTexture != null) {
            mDefaultTexture.recycle();
            mDefaultTexture = null;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================
    /*
     * Animation INTERFACE
     */
    public void setScrollItem(int select, int total) {
        // A selection outside 0..total-1 is rejected, which also rules out an empty list; both
        // values are set together on the GL thread, where drawing reads them.
        if (select < 0 || total < 0 || select >= total) {
            Log.e(TAG, "setScrollItem() error. select = " + select
                    + ", total = " + total);
            return;
        }

        mSetItemRunnable = new Runnable() {
            @Override
            public void run() {
                mCurItem = select;
                mTotalItem = total;

                // resume when renderer pause
                if (getVisibility() == VISIBLE) {
                    requestRender();
                }
            }
        };
        queueEvent(mSetItemRunnable);
    }

    /*
     * callback INTERFACE
     */
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setTextureListener(TextureListener l) {
        mTextureListener = l;
    }

    public void setOnLongClickListener(OnLongClickListener l) {
        // The long-press runnable is made once and kept even if the listener is later cleared;
        // scrollTouch only posts it while a listener is set.
        mOnLongClickListener = l;
        if ((mOnLongClickListener != null) && (mPerformLongPress == null)) {
            mPerformLongPress = new PerformLongPress();
        }
    }

    /*
     * Property INTERFACE
     */
    public void setModeType(ModelType modelType) {
        // Acts only on a change of type: music switches to the music model file and raises the
        // centre offset to 0.14, default switches back to the default file; a model already loaded
        // is released and loaded again from the new file on the calling thread.
        if (mModelType != modelType) {
            mModelType = modelType;
            // adjust offset and model file name for music
            switch (mModelType) {
                case MODEL_MUSIC:
                    mModelName = "rollscene_music.md2";
                    setCenterOffset(MUSIC_DEFAULT_OFFSET);
                    break;

                case MODEL_DEFAULT:
                default:
                    mModelName = "rollscene.md2";
                    break;
            }

            // load from new file
            if (mModel != null) {
                releaseModel();
                initModelData();
            }
        }
    }

    public void setFrameMode(int mode) {
        // Drawing uses the new mode on the next frame, but mModelWidth for the mode is computed
        // only in onSurfaceChanged.
        mScrollFrameMode = mode;
    }

    public void setZoomEnable(boolean enable) {
        mZoomEnable = enable;
    }

    public boolean getZoomEnable() {
        return mZoomEnable;
    }

    public void setFrameRadio(float radio) {
        // Read by drawing, touch mapping and getCenterRect; the zoom distances that depend on it
        // are computed only in onSurfaceChanged.
        mFrameRadio = radio;
    }

    public void setCenterOffset(float offset) {
        // For the music model, offsets closer to zero than 0.14 are ignored, so the music default
        // acts as a minimum magnitude; the projection picks up a new value only in
        // onSurfaceChanged.
        if (mModelType == ModelType.MODEL_MUSIC
                && Math.abs(offset) < MUSIC_DEFAULT_OFFSET) {
            return;
        }

        mCenterOffset = offset;
    }

    public void setShadowHeight(float height) {
        // The new height reaches the model on the next drawn frame through updateShadow.
        mShadowHeight = height;
        mUpdateShadow = true;
    }

    public void setTranslucent(boolean translucent) {
        // Translucent mode also puts the surface above the window, so the transparent clear colour
        // shows what lies behind it.
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderOnTop(true);
        } else {
            getHolder().setFormat(PixelFormat.OPAQUE);
            setZOrderOnTop(false);
        }
        requestRender();
    }

    /*
     * Texture INTERFACE
     */
    public void clearTexture() {
        // Runs on the GL thread, whose context owns the texture names; items are fetched from the
        // listener again when next drawn.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                clearTextureInfoBuffer();
                requestRender();
            }
        });
    }

    public void setDefaultTexture(Bitmap texture) {
        // Recycles the bitmap set before; the new one is uploaded the next time a default texture
        // is created.
        if (mDefaultTexture != null) {
            mDefaultTexture.recycle();
            mDefaultTexture = null;
        }

        mDefaultTexture = texture;
    }

    public void setRecycleTexture(boolean recycle) {
        mRecycleTexture = recycle;
    }

    public void updateTexture(final int index) {
        // Drops the cached texture for that item on the GL thread; a redraw is requested only if
        // the item is within four of the current one, the widest drawn window, otherwise it is
        // fetched again when it comes into view.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                updateTextureInfoBuffer(index);
                if (Math.abs(index - mCurItem) <= FRAME_MODE_7_ITEM_IN_SIDE) {
                    requestRender();
                }
            }
        });
    }

    public boolean isTextureRecyclable(Bitmap texture) {
        // Only the bitmap being uploaded inside getTextureId at this moment counts as in use; the
        // field is written on the GL thread.
        if (texture == mBindingTexture) {
            Log.w(TAG, "isTextureRecyclable false. is using!!! ");
            return false;
        }
        return true;
    }

    // ===========================================================
    // Rendering Logic
    // ===========================================================
    /**
     * md2 model load
     * 
     * @param modelName
     *            the file for model
     */
    protected void loadModel(String modelName) {
        // Loads assets/model/<name> into a new mModel; a false result is only logged, and
        // exceptions are caught and printed rather than rethrown.
        boolean bRet = false;

        try {
            // Get an asset manager.
            AssetManager am = mContext.getAssets();
            // Open the object file in the asset manager.
            InputStream is = am.open("model/" + modelName);

            mModel = new MdModel();
            bRet = mModel.Load(is, false, false, false, false, true,
                    MODEL_REGION_FRAME);
            if (!bRet) {
                Log.e(TAG, "Load Model Failed. modelName:" + modelName);
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * md2 model release
     */
    protected void releaseModel() {
        // Frees the model's data but keeps the reference, so mModel is not null afterwards.
        if (mModel != null) {
            mModel.releaseModel();
        }
    }

    /*
     * invoke listener by Runnable.
     */
    protected void invokeOnScrollStart() {
        // Posted to the UI thread's queue, so the listener runs there even when called from the GL
        // thread, and it reports mCurItem as it is when the runnable runs, not when posted.
        if (mOnScrollListener != null) {
            if (mScrollStartRunnable == null) {
                mScrollStartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mOnScrollListener.onScrollStart(mCurItem);
                    }
                };
            }
            post(mScrollStartRunnable);
        }
    }

    /**
     * Called by updateOffset on each item change; the same runnable may be posted more than once,
     * each run reporting the latest mCurItem.
     */
    protected void invokeOnScrollChanged() {
        if (mOnScrollListener != null) {
            if (mItemChangedRunnable == null) {
                mItemChangedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mOnScrollListener.onScrollItemChanged(mCurItem);
                    }
                };
            }
            post(mItemChangedRunnable);
        }
    }

    /**
     * After the listener, the scroll bar is refreshed again from the UI thread.
     */
    protected void invokeOnScrollComplete() {
        if (mOnScrollListener != null) {
            if (mScrollCompleteRunnable == null) {
                mScrollCompleteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mOnScrollListener.onScrollComplete(mCurItem);

                        // it is only for animation to listener
                        // it is because of not synchronized
                        scrollBarChanged();
                    }
                };
            }
            post(mScrollCompleteRunnable);
        }
    }

    /**
     * Called from scrollTap on the UI thread, but still posted, so the click is delivered after
     * the current touch event returns.
     */
    protected void invokeOnItemClick() {
        if (mOnItemClickListener != null) {
            if (mItemClickRunnable == null) {
                mItemClickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mOnItemClickListener.onItemClick(mCurItem);
                    }
                };
            }
            post(mItemClickRunnable);
        }
    }

    /**
     * Called on the GL thread for each cache miss, so a TextureListener must be set before items
     * are drawn; a null bitmap selects the default texture.
     */
    protected Bitmap invokeTextureListener(int index) {
        return mTextureListener.onGetTexture(index);
    }

    /*
     * Scroller Logic
     */
    protected void scrollTouch() {
        // A touch during a zoom animation is ignored.
        if (mScrollType == SCROLL_TYPE_ZOOM_IN
                || mScrollType == SCROLL_TYPE_ZOOM_OUT) {
            return;
        }
        if (mTouchRunnable == null) {
            mTouchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Touching while anything moves catches it: the animation turns into tracking
                    // from the current offset. At rest, a press on the front item schedules a long
                    // press if a listener is set and the view is not zoomed.
                    if (mScrollType != SCROLL_TYPE_RESET) {
                        mScrollType = SCROLL_TYPE_TRACK;
                        mScrollStatus |= SCROLL_STATUS_TRACKING;
                    } else if (mMotionItem == mCurItem
                            && ((mScrollStatus & SCROLL_STATUS_ZOOM_IN) == 0)
                            && mOnLongClickListener != null) {
                        // The attach count is saved so the long press is dropped if the view was
                        // detached and attached again meanwhile.
                        mPerformLongPress.rememberWindowAttachCount();
                        postDelayed(mPerformLongPress,
                                ViewConfiguration.getLongPressTimeout());
                    }

                    mScrollStatus &= ~SCROLL_STATUS_FAST_ON;

                    requestRender();
                }
            };
        }
        queueEvent(mTouchRunnable);
    }

    protected void scrollTap(int tapItem) {
        // Cancels any pending long press; does nothing more when the press was already handled,
        // e.g. by a long press.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mPerformLongPress);
        }
        if (mPressHandled) {
            return;
        }

        mPressHandled = true;

        // Tapping the front item is a click; taps elsewhere scroll to the tapped item.
        if (tapItem == mCurItem) { // click current
            invokeOnItemClick();
            return;
        }

        mTapItem = tapItem;

        if (mTapRunnable == null) {
            mTapRunnable = new Runnable() {
                @Override
                public void run() {
                    mScrollType = SCROLL_TYPE_TAP;
                    requestRender();
                }
            };
        }
        queueEvent(mTapRunnable);
    }

    protected void scrollTrack(int deltaX) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mPerformLongPress);
        }
        // Marked on the UI thread at once so the next MOVE takes the tracking path even before the
        // GL thread runs.
        mScrollStatus |= SCROLL_STATUS_TRACKING;

        // While a committed track fling finishes the current item, drag steps are dropped, not
        // stored.
        if ((mScrollStatus & SCROLL_STATUS_TRACK_FLING) != 0) {
            return;
        }

        if (deltaX == 0) { // may be up
            return;
        }

        // Pixels become items: pixels × mModelWidth / viewport width gives model units, divided by
        // ITEM_WIDTH gives items. With mModelWidth 6, width 720 px and ITEM_WIDTH 2, a 120 px drag
        // is 0.5 item, or 0.15 while overscrolling.
        if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
            mTrackOffset += mModelWidth / mViewport[2] * deltaX / ITEM_WIDTH
                    * TRACK_SPRING_RATE;
        } else {
            mTrackOffset += mModelWidth / mViewport[2] * deltaX / ITEM_WIDTH;
        }

        if (mTrackRunnable == null) {
            mTrackRunnable = new Runnable() {
                @Override
                public void run() {
                    mScrollType = SCROLL_TYPE_TRACK;

                    if ((mScrollStatus & SCROLL_STATUS_FAST_ON) != 0) {
                        mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                    }

                    requestRender();
                }
            };
        }
        queueEvent(mTrackRunnable);
    }

    protected void scrollFastMove(int fastX, int deltaX) {
        // reset
        mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;

        // Each call queues its own runnable with its own x and step, so no step is lost;
        // overscroll blocks fast move on the GL side.
        mFastMoveRunnable = new Runnable() {
            @Override
            public void run() {
                if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
                    return;
                }

                mScrollStatus |= SCROLL_STATUS_FAST_ON;

                // Maps the finger to a slot; updateOffset then walks mCurItem toward the item that
                // slot implies.
                pointFastItem(fastX, deltaX);
                requestRender();
            }
        };
        queueEvent(mFastMoveRunnable);
    }

    protected void scrollFling(int velocity) {
        // Tracking ends on the UI thread at once; the GL runnable chooses between snap back,
        // spring and fling from the velocity and the current offset.
        mFingVelocity = velocity;

        // reset
        mScrollStatus &= ~SCROLL_STATUS_TRACKING;
        mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;

        if (mFlingRunnable == null) {
            mFlingRunnable = new Runnable() {
                @Override
                public void run() {
                    mTrackOffset = 0.0f;
                    mScrollStatus &= ~SCROLL_STATUS_FAST_ON;

                    // A slow release within 0.2 item of rest does not change item: at an end it
                    // springs back over SPRING_DURATION ms, otherwise it snaps to offset 0 and
                    // reports completion.
                    if (Math.abs(mFingVelocity) < SCROLL_FLING_VELOCITY
                            && Math.abs(mOffset) <= SCROLL_START_OFFSET) {
                        if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
                            // Back to pixels: offset × viewport width × ITEM_WIDTH / mModelWidth,
                            // the inverse of the scrollTrack conversion; the Scroller then runs
                            // from that x to 0.
                            int deltaX = (int) (mOffset * mViewport[2]
                                    * ITEM_WIDTH / mModelWidth);
                            mScroller.startScroll(deltaX, 0, -deltaX, 0,
                                    SPRING_DURATION);
                            mSpringX = deltaX;
                            mLastSpringX = deltaX;
                            mScrollType = SCROLL_TYPE_SPRING;
                            mScroller.computeScrollOffset();
                        } else {
                            mOffset = 0.0f;
                            mScrollType = SCROLL_TYPE_RESET;
                            invokeOnScrollComplete();
                        }
                    } else {
                        // Otherwise FlingInfo counts whole items from the velocity; out of an
                        // overscroll, fewer than two items' worth springs back instead of
                        // flinging.
                        mFlingInfo.start(mFingVelocity);
                        if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0
                                && mFlingInfo.mCount < SPRING_FLING_MIN_COUNT) {
                            mFlingInfo.finish();
                            int deltaX = (int) (mOffset * mViewport[2]
                                    * ITEM_WIDTH / mModelWidth);
                            mScroller.startScroll(deltaX, 0, -deltaX, 0,
                                    SPRING_DURATION);
                            mSpringX = deltaX;
                            mLastSpringX = deltaX;
                            mScrollType = SCROLL_TYPE_SPRING;
                            mScroller.computeScrollOffset();
                        } else {
                            mScrollType = SCROLL_TYPE_FLING;
                        }
                    }
                    requestRender();
                }
            };
        }
        queueEvent(mFlingRunnable);
    }

    /**
     * ZOOM_IN status is set at the start and kept until zoom-out completes; the animation steps
     * mOffset by 0.2 per frame up to 1.
     */
    protected void scrollZoomIn() {
        if (mZoomInRunnable == null) {
            mZoomInRunnable = new Runnable() {
                @Override
                public void run() {
                    mScrollType = SCROLL_TYPE_ZOOM_IN;
                    mScrollStatus |= SCROLL_STATUS_ZOOM_IN;

                    requestRender();
                }
            };
        }
        queueEvent(mZoomInRunnable);
    }

    /**
     * Only the type changes here; updateOffset clears the zoomed status when mOffset returns to 0.
     */
    protected void scrollZoomOut() {
        if (mZoomOutRunnable == null) {
            mZoomOutRunnable = new Runnable() {
                @Override
                public void run() {
                    mScrollType = SCROLL_TYPE_ZOOM_OUT;

                    requestRender();
                }
            };
        }
        queueEvent(mZoomOutRunnable);
    }

    /*
     * Track
     */
    protected void scrollCancel() {
        // Runs on every UP and CANCEL; on the GL thread it discards drag distance not yet applied
        // and any unfinished track fling.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mPerformLongPress);
        }
        mPressHandled = true;
        mScrollStatus &= ~SCROLL_STATUS_TRACKING;
        if (mCancelRunnable == null) {
            mCancelRunnable = new Runnable() {
                @Override
                public void run() {
                    mTrackOffset = 0.0f;
                    mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;
                }
            };
        }
        queueEvent(mCancelRunnable);
    }

    /*
     * pointToItem
     */
    protected int pointToItem(float x, float y) {
        // Converts pixels to model coordinates centred on the view with y up: in a 720 × 1280
        // view, x 360 and y 640 map to (0, 0). y is checked against the front item's range, x
        // against slot borders 1..8.
        int pointItem = INVALID_MOTION_ITEM;
        float modelX = x * mModelWidth / mViewport[2] - mModelWidth / 2.0f;
        float modelY = mModelHeight / 2.0f - y * mModelHeight / mViewport[3];

        // first check y
        if (mFrameRadio > DEFAULT_FRAME_RADIO) {
            // Touch y is scaled to compare against the unscaled model bounds when items are drawn
            // with height divided by mFrameRadio.
            modelY *= mFrameRadio;
        }

        // The band reaches half an item height below the front item's bottom and stops at its top.
        if (modelY <= MIN_Y - (MAX_Y - MIN_Y) / 2.0f || modelY >= MAX_Y) {
            return pointItem;
        }

        // check x later
        for (int i = FRAME_MODE_7_START_ARRAY_INDEX; i < FRAME_MODE_7_END_ARRAY_INDEX; i++) {
            // Slots 1..7 are tested whatever the frame mode; slot i is item mCurItem + i - 4, e.g.
            // slot 6 with current item 10 is item 12.
            if (modelX >= ITEM_X_ARRAY[i] && modelX < ITEM_X_ARRAY[i + 1]) {
                pointItem = mCurItem + i - FRONT_ITEM_INDEX;
                break;
            }
        }

        // Slots beyond either end of the list give no item.
        if (pointItem < 0 || pointItem >= mTotalItem) {
            pointItem = INVALID_MOTION_ITEM;
        }

        return pointItem;
    }

    /*
     * Scroll Updater
     */
    protected void updateOffset() {
        // Advances the animation by one frame on the GL thread, before drawing. Each case moves
        // mOffset and, when it passes a whole item, mCurItem, fires the listener callbacks and
        // requests another frame while the motion goes on; it ends by reporting progress to the
        // scroll bar.
        boolean more = false;
        int x = 0;
        int deltaX = 0;
        float offset = 0.0f;
        int offItem = 0;
        boolean resetOffset = true;

        switch (mScrollType) {
            case SCROLL_TYPE_TAP:
                // Tap toward a lower index: while two or more items away, mOffset is held at 0.5
                // and mCurItem steps once per frame; the last item eases to 1 through
                // computeFlingOffset. E.g. current 5, tap 2: offset 0.5, then items 4 and 3, then
                // easing from 0.5 to 1 lands on 2.
                if (mTapItem < mCurItem) { // to left
                    if (mCurItem > mTapItem + 1) {
                        if (mOffset < SCROLL_FAST_2_STEP) {
                            mOffset = SCROLL_FAST_2_STEP;
                        } else {
                            mCurItem--;
                            invokeOnScrollChanged();
                        }
                    } else { // one by one
                        mOffset = computeFlingOffset(mOffset, true);

                        if (mOffset >= 1.0f) {
                            mCurItem--;
                            invokeOnScrollChanged();
                        }

                        // Reaching the target zeroes the offset, ends the tap and reports
                        // completion.
                        if (mCurItem == mTapItem) {
                            mOffset = 0.0f;
                            mScrollType = SCROLL_TYPE_RESET;
                            invokeOnScrollComplete();
                        }
                    }
                } else if (mTapItem > mCurItem) { // to right
                    // Mirror image toward higher indexes, holding -0.5 and easing down to -1.
                    if (mCurItem < mTapItem - 1) {
                        if (mOffset > -SCROLL_FAST_2_STEP) {
                            mOffset = -SCROLL_FAST_2_STEP;
                        } else {
                            mCurItem++;
                            invokeOnScrollChanged();
                        }
                    } else { // one by one
                        mOffset = computeFlingOffset(mOffset, false);

                        if (mOffset <= -1.0f) {
                            mCurItem++;
                            invokeOnScrollChanged();
                        }

                        if (mCurItem == mTapItem) {
                            mOffset = 0.0f;
                            mScrollType = SCROLL_TYPE_RESET;
                            invokeOnScrollComplete();
                        }
                    }
                }

                requestRenderDelay(mmRenderDelay);
                break;

            case SCROLL_TYPE_TRACK:
                // Scroll-bar drive splits the progress into a whole item and a fraction: progress
                // 0.25 over 11 items is position 2.5, so mCurItem 2 and mOffset -0.5.
                if ((mScrollStatus & SCROLL_STATUS_PROGRESS) != 0) {
                    int curItem = (int) (mProgress * (mTotalItem - 1));
                    mOffset = -(mProgress * (mTotalItem - 1)) + curItem;
                    if (curItem != mCurItem) {
                        mCurItem = curItem;
                        invokeOnScrollChanged();
                    }
                } else if ((mScrollStatus & SCROLL_STATUS_FAST_ON) != 0
                        && (mScrollStatus & SCROLL_STATUS_SPRING) == 0) {

                    // Fast-move target: the front item at the start moves one per slot the finger
                    // has crossed, e.g. start item 10 with the finger starting over slot 4 and now
                    // over slot 6 gives item 8.
                    int curItem = mFastMoveInfo.mFastStartItem
                            - (mFastMoveInfo.mFastCurPos - mFastMoveInfo.mFastStartPos);
                    // Finger still over the front slot: the pixel step moves mOffset directly;
                    // each whole item passed moves mCurItem, clamped to the list, and becomes the
                    // new start item.
                    if (mFastMoveInfo.mFastTrackFront) {
                        mOffset += mFastMoveInfo.mDeltaOffset;
                        mFastMoveInfo.mDeltaOffset = 0.0f;

                        if (Math.abs(mOffset) >= 1.0f) {
                            offItem = (int) mOffset;
                            mCurItem -= offItem;
                            mOffset -= offItem;

                            if (mCurItem < 0) {
                                mCurItem = 0;
                            } else if (mCurItem > mTotalItem - 1) {
                                mCurItem = mTotalItem - 1;
                            }
                            mFastMoveInfo.mFastStartItem = mCurItem;

                            invokeOnScrollChanged();
                        }

                        // Past either end the drag switches to overscroll and leaves fast move.
                        if ((mCurItem <= 0 && mOffset > 0.0f)
                                || (mCurItem >= mTotalItem - 1 && mOffset < 0.0f)) {

                            mScrollStatus |= SCROLL_STATUS_SPRING;
                            mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                        }

                        if (mFastMoveInfo.mDeltaOffset > 0.0f) {
                            requestRenderDelay(mmRenderDelay);
                        }
                    } else if (curItem > mCurItem) {
                        // Target more than one item higher: mOffset jumps by quarters through
                        // calculateFastOffset; for the last item it eases through
                        // computeFlingOffset. Passing -1 moves mCurItem up one and zeroes the
                        // offset.
                        if (curItem > mCurItem + 1) { // take more than one item
                            calculateFastOffset(false);
                        } else { // fast to slow
                            mOffset = computeFlingOffset(mOffset, false);
                        }

                        // Reaching the last item with the offset still negative turns into
                        // overscroll.
                        if (mCurItem >= mTotalItem - 1 && mOffset < 0.0f) {
                            mScrollStatus |= SCROLL_STATUS_SPRING;
                            mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                        } else if (mOffset <= -1.0f) {
                            mOffset = 0.0f;
                            mCurItem++;
                            invokeOnScrollChanged();
                        }

                        // At the target the offset is zeroed so the item rests centred.
                        if (mCurItem == curItem) {
                            mOffset = 0.0f;
                        }

                        requestRenderDelay(mmRenderDelay);
                    } else if (curItem < mCurItem) {
                        // Mirror image toward lower indexes.
                        if (curItem < mCurItem - 1) { // take more than one item
                            calculateFastOffset(true);
                        } else {
                            mOffset = computeFlingOffset(mOffset, true);
                        }

                        if (mCurItem <= 0 && mOffset > 0.0f) {
                            mScrollStatus |= SCROLL_STATUS_SPRING;
                            mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                        } else if (mOffset >= 1.0f) {
                            mOffset = 0.0f;
                            mCurItem--;
                            invokeOnScrollChanged();
                        }

                        if (mCurItem == curItem) {
                            mOffset = 0.0f;
                        }

                        requestRenderDelay(mmRenderDelay);
                    }
                } else if ((mScrollStatus & SCROLL_STATUS_TRACK_FLING) != 0) {
                    // Committed track fling: the offset eases to a full item in its own direction,
                    // then mCurItem moves one and the bit clears; an offset already at 0 only
                    // clears the bit.
                    if (mOffset < 0.0f) {
                        mOffset = computeFlingOffset(mOffset, false);

                        if (mOffset <= -1.0f) {
                            mCurItem++;
                            mOffset = 0.0f;
                            mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;
                            invokeOnScrollChanged();
                        }
                    } else if (mOffset > 0.0f) {
                        mOffset = computeFlingOffset(mOffset, true);

                        if (mOffset >= 1.0f) {
                            mCurItem--;
                            mOffset = 0.0f;
                            mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;
                            invokeOnScrollChanged();
                        }
                    } else {
                        mScrollStatus &= ~SCROLL_STATUS_TRACK_FLING;
                    }

                    // Only when no other status bit is left, i.e. the finger is up, does the track
                    // end and report completion; while the finger is down the type stays TRACK.
                    if (mScrollStatus == SCROLL_STATUS_RESET) {
                        mScrollType = SCROLL_TYPE_RESET;
                        invokeOnScrollComplete();
                    }
                } else {
                    // Plain drag: pending drag distance is applied. Pulling past either end sets
                    // SPRING; otherwise SPRING clears, and passing 0.2 item commits the drag to a
                    // track fling toward the next item.
                    mOffset += mTrackOffset;

                    if ((mOffset > 0.0f && mCurItem <= 0)
                            || (mOffset < 0.0f && mCurItem >= mTotalItem - 1)) {

                        mScrollStatus |= SCROLL_STATUS_SPRING;
                        // Entering overscroll from fast move restarts the offset at 0 so the pull
                        // starts from rest.
                        if ((mScrollStatus & SCROLL_STATUS_FAST_ON) != 0) {
                            mOffset = 0.0f;
                            mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                        }
                        mTrackOffset = 0.0f;
                    } else {
                        mScrollStatus &= ~SCROLL_STATUS_SPRING;
                        mTrackOffset = 0.0f;

                        if (Math.abs(mOffset) > SCROLL_START_OFFSET) {
                            mScrollStatus |= SCROLL_STATUS_TRACK_FLING;
                        }
                    }

                    if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
                        // Overscroll is capped at mModelWidth × 0.25 / ITEM_WIDTH items, e.g. 6 ×
                        // 0.25 / 2 = 0.75.
                        if (mOffset >= mModelWidth * SPRING_MAX_RATE
                                / ITEM_WIDTH) {
                            mOffset = mModelWidth * SPRING_MAX_RATE / ITEM_WIDTH;
                        } else if (mOffset <= -mModelWidth * SPRING_MAX_RATE
                                / ITEM_WIDTH) {
                            mOffset = -mModelWidth * SPRING_MAX_RATE
                                    / ITEM_WIDTH;
                        }
                    }
                }

                // Only a committed track fling keeps frames coming by itself; a plain drag is
                // redrawn when each new touch step arrives.
                if ((mScrollStatus & SCROLL_STATUS_TRACK_FLING) != 0) {
                    requestRenderDelay(mmRenderDelay);
                }
                break;

            case SCROLL_TYPE_FLING:
                // With more than one item of velocity the first frame jumps mCurItem by all but
                // one item, then the last item eases in through FlingInfo. E.g. +2000 px/s from
                // item 10: count 3, the first frame goes to 8, and later frames ease the offset
                // from 0 to 1 and land on 7.
                more = mFlingInfo.computeOffset();
                offset = 0.0f;
                offItem = 0;

                if (more) {
                    if ((mScrollStatus & SCROLL_STATUS_SPRING) == 0) {
                        offset = mFlingInfo.getCurOffset();

                        if (mFlingInfo.mCount > 1) {
                            resetOffset = false;
                            if (mFlingInfo.positiveVelocity()) {
                                offItem = -(mFlingInfo.mCount - 1);
                            } else {
                                offItem = (mFlingInfo.mCount - 1);
                            }
                            mFlingInfo.mCount = 0;
                            mOffset = offset;
                        } else {
                            mOffset = offset;
                            if (mOffset >= 1.0f) {
                                offItem = -1;
                            } else if (mOffset <= -1.0f) {
                                offItem = 1;
                            }
                        }
                    } else {
                        // Overscrolling during a fling: each remaining item of velocity pushes the
                        // pull by 0.5 × 0.3 = 0.15 and the last one by 0.3 × 0.3 = 0.09, in the
                        // fling's direction.
                        if (mFlingInfo.mCount > 1) {
                            if (mFlingInfo.positiveVelocity()) {
                                offset = FRONT_CHANGE_OFFSET;
                            } else {
                                offset = -FRONT_CHANGE_OFFSET;
                            }
                            mFlingInfo.mCount--;
                        } else {
                            if (mFlingInfo.positiveVelocity()) {
                                offset = 0.3f;
                            } else {
                                offset = -0.3f;
                            }
                        }

                        // spring back
                        if (mOffset * offset < 0.0f
                                && Math.abs(offset * TRACK_SPRING_RATE) >= Math
                                        .abs(mOffset)) {

                            // A push opposite to the pull and at least as large as it ends
                            // overscroll.
                            mScrollStatus &= ~SCROLL_STATUS_SPRING;
                            mOffset += offset * TRACK_SPRING_RATE;

                        } else {
                            // Otherwise the pull grows and is capped as for a drag.
                            mOffset += offset * TRACK_SPRING_RATE;
                            if (mOffset >= mModelWidth * SPRING_MAX_RATE
                                    / ITEM_WIDTH) {
                                mOffset = mModelWidth * SPRING_MAX_RATE
                                        / ITEM_WIDTH;
                            } else if (mOffset <= -mModelWidth * SPRING_MAX_RATE
                                    / ITEM_WIDTH) {
                                mOffset = -mModelWidth * SPRING_MAX_RATE
                                        / ITEM_WIDTH;
                            }
                        }
                    }
                }

                // Ending at either end with the offset pointing outward, or a jump that would pass
                // the end, starts overscroll.
                if ((mOffset < 0.0f && mCurItem == mTotalItem - 1)
                        || (mOffset > 0.0f && mCurItem == 0)) {

                    mScrollStatus |= SCROLL_STATUS_SPRING;
                }

                if ((mCurItem == 0 && offItem <= -1)
                        || (mCurItem == mTotalItem - 1 && offItem >= 1)) {
                    mScrollStatus |= SCROLL_STATUS_SPRING;
                }

                // A jump or offset pointing back into the list from an end cancels it, as long as
                // the result stays inside the list.
                if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
                    if ((mCurItem == 0 && (offItem >= 1 || mOffset < 0.0f) && mCurItem
                            + offItem < mTotalItem - 1)
                            || (mCurItem == mTotalItem - 1
                                    && (offItem <= -1 || mOffset > 0.0f) && mCurItem
                                    + offItem > 0)) {
                        mScrollStatus &= ~SCROLL_STATUS_SPRING;
                    }
                }

                // Overscroll stops the fling at the cap or when FlingInfo runs out, and hands over
                // to a Scroller spring from the current pixel offset back to 0.
                if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
                    if (Math.abs(mOffset) >= mModelWidth * SPRING_MAX_RATE
                            / ITEM_WIDTH) {
                        more = false;
                        mFlingInfo.finish();
                    }
                    if (!more) {
                        deltaX = (int) (mOffset * mViewport[2] * ITEM_WIDTH / mModelWidth);
                        mScroller.startScroll(deltaX, 0, -deltaX, 0,
                                SPRING_DURATION);
                        mSpringX = deltaX;
                        mLastSpringX = deltaX;
                        mScrollType = SCROLL_TYPE_SPRING;
                        mScroller.computeScrollOffset();
                    }
                } else if (Math.abs(offItem) >= 1.0f) {
                    // Whole items are applied with clamping; after a multi-item jump the offset is
                    // kept so the final item can ease in.
                    mCurItem += offItem;
                    if (resetOffset) {
                        mOffset = 0.0f;
                    }

                    if (mCurItem >= mTotalItem - 1) {
                        mCurItem = mTotalItem - 1;
                    } else if (mCurItem <= 0) {
                        mCurItem = 0;
                    }

                    invokeOnScrollChanged();
                } else if (!more) {
                    // Fling over without overscroll: settle at rest.
                    mOffset = 0.0f;
                    mScrollType = SCROLL_TYPE_RESET;
                    invokeOnScrollComplete();
                }

                requestRenderDelay(mmRenderDelay);
                break;

            case SCROLL_TYPE_SPRING:
                // Spring: each frame moves by the Scroller's step or MIN_SPRING_DIS pixels,
                // whichever is larger, counting mSpringX down to 0 in the direction set by
                // mLastSpringX's sign. E.g. 120 px starts at 0.5 item with mModelWidth 6, width
                // 720 and ITEM_WIDTH 2, and ends within 8 frames.
                more = mScroller.computeScrollOffset();
                if (more) {
                    x = mScroller.getCurrX();
                    deltaX = mLastSpringX - x;
                } else {
                    deltaX = 0;
                }

                if (mLastSpringX > 0) {
                    deltaX = Math.max(deltaX, MIN_SPRING_DIS);
                    if (mSpringX > deltaX) {
                        mSpringX -= deltaX;
                    } else {
                        mSpringX = 0;
                    }
                } else {
                    deltaX = Math.min(deltaX, -MIN_SPRING_DIS);
                    if (mSpringX < deltaX) {
                        mSpringX -= deltaX;
                    } else {
                        mSpringX = 0;
                    }
                }
                mLastSpringX = x;

                // Remaining pixels become item units for drawing; at 0 the spring ends and
                // completion is reported.
                if (mSpringX != 0) {
                    mOffset = mModelWidth / mViewport[2] * mSpringX / ITEM_WIDTH;
                } else {
                    mOffset = 0.0f;
                    mScrollStatus &= ~SCROLL_STATUS_SPRING;
                    mScrollType = SCROLL_TYPE_RESET;
                    invokeOnScrollComplete();
                }

                requestRenderDelay(mmRenderDelay);
                break;

            case SCROLL_TYPE_ZOOM_IN:
                // Zoom in takes five frames of 0.2; the type then returns to RESET but the zoomed
                // status stays set, so the view rests zoomed with mOffset 1.
                mOffset += SCROLL_ZOOM_STEP;

                if (mOffset >= 1.0f) {
                    mOffset = 1.0f;
                    mScrollType = SCROLL_TYPE_RESET;
                }

                requestRenderDelay(mmRenderDelay);
                break;

            case SCROLL_TYPE_ZOOM_OUT:
                // Zoom out mirrors it and clears the zoomed status at 0.
                mOffset -= SCROLL_ZOOM_STEP;

                if (mOffset <= 0.0f) {
                    mOffset = 0.0f;
                    mScrollType = SCROLL_TYPE_RESET;
                    mScrollStatus &= ~SCROLL_STATUS_ZOOM_IN;
                }

                requestRenderDelay(mmRenderDelay);
                break;

            case SCROLL_TYPE_RESET:
            default:
                break;
        }

        // Runs every frame, moving or not, so the scroll bar follows each step.
        scrollBarChanged();
    }

    /*
     * Texture Manager
     */
    protected int getTextureId(GL10 gl, int index) {
        // Returns the GL texture for an item index from the 30-slot cache, uploading it on a miss;
        // a slot with textureId 0 is free.
        int textureId = 0;
        boolean bdefault = false;
        boolean insert = false;
        boolean found = false;
        int i = 0;

        for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
            if (index == mTextureInfoBuffer[i].index
                    && mTextureInfoBuffer[i].textureId != 0) {
                textureId = mTextureInfoBuffer[i].textureId;
                found = true;
                break;
            }
        }

        if (!found) {
            // Cache miss: the listener supplies the bitmap; null means the default bitmap,
            // uploaded once and shared by every such slot.
            Bitmap bitmap = invokeTextureListener(index);
            // Marked as in use for the length of the upload so isTextureRecyclable refuses it.
            mBindingTexture = bitmap;
            if (bitmap == null) {
                if (mDefaultTexId == 0) {
                    mDefaultTexId = TextureFactory.getTexture(mContext, gl,
                            mDefaultTexture, GL10.GL_MODULATE);
                }
                textureId = mDefaultTexId;
                bdefault = true;
            } else {
                textureId = TextureFactory.getTexture(mContext, gl, bitmap,
                        GL10.GL_MODULATE);
                bdefault = false;
                // The bitmap is recycled right after upload only when mRecycleTexture is set;
                // otherwise the caller keeps it.
                if (mRecycleTexture) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            mBindingTexture = null;
            bitmap = null;

            // The first free slot takes the new entry.
            for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
                if (mTextureInfoBuffer[i].textureId == 0) {
                    mTextureInfoBuffer[i].textureId = textureId;
                    mTextureInfoBuffer[i].index = index;
                    mTextureInfoBuffer[i].bdefault = bdefault;
                    insert = true;
                    break;
                }
            }

            // No free slot: evict the entry whose item is farthest from the requested one, the
            // first on ties; e.g. with items 20..49 cached, a request for item 40 evicts item 20.
            if (!insert) {
                int farthestDelta = 0;
                int farthestPos = 0;
                int delta = 0;
                for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
                    delta = Math.abs(index - mTextureInfoBuffer[i].index);
                    if (delta > farthestDelta) {
                        farthestDelta = delta;
                        farthestPos = i;
                    }
                }

                // check default textureId
                if (mTextureInfoBuffer[farthestPos].bdefault) {
                    // check if deleted
                    boolean used = false;
                    // The shared default texture is deleted only when no other slot still uses it,
                    // and mDefaultTexId is then cleared so it is uploaded again when needed.
                    for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
                        if (i != farthestPos && mTextureInfoBuffer[i].bdefault) {
                            used = true;
                            break;
                        }
                    }

                    if (!used) {
                        TextureFactory.deleteTexture(gl,
                                mTextureInfoBuffer[farthestPos].textureId);
                        mDefaultTexId = 0;
                    }
                } else {
                    TextureFactory.deleteTexture(gl,
                            mTextureInfoBuffer[farthestPos].textureId);
                }
                mTextureInfoBuffer[farthestPos].textureId = textureId;
                mTextureInfoBuffer[farthestPos].index = index;
                mTextureInfoBuffer[farthestPos].bdefault = bdefault;
            }

            return textureId;
        } else {
            return textureId;
        }
    }

    protected void clearTextureInfoBuffer() {
        // Frees every uploaded item texture and empties all slots; the shared default texture is
        // not deleted and mDefaultTexId keeps its value.
        for (int i = 0; i < TEXTURE_BUFFER_LEN; i++) {
            if (mTextureInfoBuffer[i].textureId > 0
                    && !mTextureInfoBuffer[i].bdefault) {
                TextureFactory.deleteTexture(mTextureInfoBuffer[i].textureId);
            }
            mTextureInfoBuffer[i].textureId = 0;
            mTextureInfoBuffer[i].index = 0;
            mTextureInfoBuffer[i].bdefault = false;
        }
    }

    protected void updateTextureInfoBuffer(int index) {
        // Drops the cache entry for one item and deletes its texture unless another slot shares
        // the same name, as the default texture can; deleting the default also clears
        // mDefaultTexId.
        int textureId = 0;
        int i;
        boolean used = false;

        // clear texture info
        for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
            if (mTextureInfoBuffer[i].index == index
                    && mTextureInfoBuffer[i].textureId > 0) {
                textureId = mTextureInfoBuffer[i].textureId;
                mTextureInfoBuffer[i].textureId = 0;
                mTextureInfoBuffer[i].index = 0;
                mTextureInfoBuffer[i].bdefault = false;
                break;
            }
        }

        // delete texture memory
        if (textureId > 0) {
            for (i = 0; i < TEXTURE_BUFFER_LEN; i++) {
                if (mTextureInfoBuffer[i].textureId == textureId) {
                    used = true;
                    break;
                }
            }
        }
        if (!used) {
            TextureFactory.deleteTexture(textureId);

            if (textureId == mDefaultTexId) {
                mDefaultTexId = 0;
            }
        }
    }

    /*
     * Rendering Synchronized
     */
    protected void drawInPosition(GL10 gl, int index, float offset) {
        // Draws one slot (0..8) with its item's texture and shadow, blended toward a neighbouring
        // slot by offset.
        int start = 0;
        int end = 0;
        float curFrame = 0.0f;
        int indexOffset = 0;
        float absOffset = 0.0f;
        float springTransX = 0.0f;
        float zoomTransY = 0.0f;
        float zoomTransZ = 0.0f;
        int textureId = 0;

        switch (mScrollFrameMode) {
            case FRAME_MODE_3:
                start = FRAME_MODE_3_START_DRAW_INDEX;
                end = FRAME_MODE_3_END_ARRAY_INDEX;
                break;

            case FRAME_MODE_5:
                start = FRAME_MODE_5_START_DRAW_INDEX;
                end = FRAME_MODE_5_END_ARRAY_INDEX;
                break;

            case FRAME_MODE_7:
                start = FRAME_MODE_7_START_DRAW_INDEX;
                end = FRAME_MODE_7_END_ARRAY_INDEX;
                break;
        }

        // Outermost slots are skipped when the offset would move them further outward, e.g. the
        // first slot with a negative offset.
        if ((index <= start && offset <= 0.0f)
                || (index >= end && offset >= 0.0f)) {
            return;
        }

        // During overscroll items do not morph: the whole row slides sideways by ITEM_WIDTH ×
        // offset. When zoomed, only the front slot moves, by the zoom translation times the zoom
        // fraction.
        if ((mScrollStatus & SCROLL_STATUS_SPRING) != 0) {
            springTransX = ITEM_WIDTH * offset;
            offset = 0.0f;
        } else if ((mScrollStatus & SCROLL_STATUS_ZOOM_IN) != 0) {
            if (index == FRONT_ITEM_INDEX) {
                zoomTransY = mZoomTransY * offset;
                zoomTransZ = mZoomTransZ * offset;
            }
            offset = 0.0f;
        }

        // A positive offset blends toward the next slot up, a negative one toward the next slot
        // down.
        if (offset >= 0.0f) {
            indexOffset = index + 1;
            absOffset = offset;
        } else {
            indexOffset = index - 1;
            absOffset = -offset;
        }

        if (index < 0 || index > LIST_ITEM_NUM - 1) {
            Log.e(TAG, "drawInPosition() offset=" + offset);
            Log.e(TAG, "drawInPosition() error index=" + index);
        }

        if (indexOffset < 0 || indexOffset > LIST_ITEM_NUM - 1) {
            Log.e(TAG, "drawInPosition() offset=" + offset);
            Log.e(TAG, "drawInPosition() error indexOffset=" + indexOffset);
        }

        // Linear blend between key frames: slot 4 with offset 0.3 is frame 28 + (35 - 28) × 0.3 =
        // 30.1; with offset -0.3 it blends toward slot 3, giving 25.9.
        curFrame = KEY_FRAME_ARRAY[index]
                + (KEY_FRAME_ARRAY[indexOffset] - KEY_FRAME_ARRAY[index]) * absOffset;

        if (curFrame < 0.0f
                || curFrame > mModel.getTotalFrames() - 1) {
            Log.e(TAG, "drawInPosition() error curFrame=" + curFrame
                    + ", index=" + index + ", offset=" + offset
                    + ", indexOffset=" + indexOffset + ", absOffset="
                    + absOffset);
            // Only errors under MODEL_FRAME_ABSOLUTE_ERROR are clamped; larger ones are only
            // logged.
            if (curFrame < 0.0f && curFrame > -MODEL_FRAME_ABSOLUTE_ERROR) {
                curFrame = 0.0f;
            } else if (curFrame > mModel.getTotalFrames() - 1
                    && curFrame < mModel.getTotalFrames() - 1
                            + MODEL_FRAME_ABSOLUTE_ERROR) {
                curFrame = mModel.getTotalFrames() - 1;
            }
        }

        gl.glPushMatrix();

        // Identity first, so no translation carries over from the previous slot.
        matTrans.setIdentity();
        matTrans.setTranslation(springTransX, zoomTransY, zoomTransZ);
        mMatModel.set(matTrans);
        gl.glMultMatrixf(mMatModel.asFloatBuffer());

        // The vertex buffers are refilled for the blended frame at the item size.
        mModel.setFrame(curFrame);
        mModel.setDirtFlag(true);
        if (mFrameRadio > DEFAULT_FRAME_RADIO) {
            mModel.fillRenderBuffer(false, false, ITEM_WIDTH, ITEM_HEIGHT
                    / mFrameRadio, 1.0f);
        } else {
            mModel.fillRenderBuffer(false, false, DEFAULT_FRAME_RADIO,
                    DEFAULT_FRAME_RADIO, DEFAULT_FRAME_RADIO);
        }

        if (mCurItem + index - FRONT_ITEM_INDEX < 0
                || mCurItem + index - FRONT_ITEM_INDEX >= mTotalItem) {
            Log.e(TAG, "drawInPosition() mCurItem=" + mCurItem + ", index="
                    + index);
            Log.e(TAG, "drawInPosition() mScrollStatus=" + mScrollStatus
                    + ", offset=" + offset);
        }

        // Slot i shows item mCurItem + i - 4.
        textureId = getTextureId(gl, mCurItem + index - FRONT_ITEM_INDEX);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
                mModel.getTextureCoordsBuf());

        // Items use clockwise front faces and REPLACE so the texture shows without vertex colour;
        // both go back to CCW and MODULATE before the shadow pass.
        gl.glFrontFace(GL10.GL_CW);
        // replace color with the texture
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mModel.getVertexBuf());
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3 * mModel.getNumTriangles());

        gl.glFrontFace(GL10.GL_CCW);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // shadow
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        // The shadow uses its own vertex and per-vertex colour buffers with alpha blending, and
        // the same triangle count as the item.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mModel.getShadowVertexBuf());
        // set the colour for the shadow (use alpha for shadow blend value)
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mModel.getShadowColorBuf());
        // enable the blending
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // draw shadow
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3 * mModel.getNumTriangles());
        // disable blending and color array
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        gl.glPopMatrix();
    }

    protected void drawModel(GL10 gl) {
        // Chooses the slots to draw, clipped at the list ends, and the slot to draw first.
        int start = 0;
        int end = 0;

        switch (mScrollFrameMode) {
            case FRAME_MODE_3:
                // Mode 7 with 20 items: at item 1 slots 3..8 are drawn, since slots 0..2 would be
                // items below 0; at item 18 the end is 0 + 4 + 2 = 6, so slots 0..5 are drawn and
                // slot 5 holds item 19, the last.
                start = (mCurItem < FRAME_MODE_3_ITEM_IN_SIDE) ? (FRAME_MODE_3_START_DRAW_INDEX + FRAME_MODE_3_ITEM_IN_SIDE - mCurItem)
                        : FRAME_MODE_3_START_DRAW_INDEX;
                end = (mTotalItem - mCurItem > FRAME_MODE_3_ITEM_IN_SIDE) ? FRAME_MODE_3_END_DRAW_INDEX
                        : (FRAME_MODE_3_START_DRAW_INDEX + FRAME_MODE_3_ITEM_IN_SIDE + (mTotalItem - mCurItem));
                break;

            case FRAME_MODE_5:
                start = (mCurItem < FRAME_MODE_5_ITEM_IN_SIDE) ? (FRAME_MODE_5_START_DRAW_INDEX + FRAME_MODE_5_ITEM_IN_SIDE - mCurItem)
                        : FRAME_MODE_5_START_DRAW_INDEX;
                end = (mTotalItem - mCurItem > FRAME_MODE_5_ITEM_IN_SIDE) ? FRAME_MODE_5_END_DRAW_INDEX
                        : (FRAME_MODE_5_START_DRAW_INDEX + FRAME_MODE_5_ITEM_IN_SIDE + (mTotalItem - mCurItem));
                break;

            case FRAME_MODE_7:
                start = (mCurItem < FRAME_MODE_7_ITEM_IN_SIDE) ? (FRAME_MODE_7_START_DRAW_INDEX + FRAME_MODE_7_ITEM_IN_SIDE - mCurItem)
                        : FRAME_MODE_7_START_DRAW_INDEX;
                end = (mTotalItem - mCurItem > FRAME_MODE_7_ITEM_IN_SIDE) ? FRAME_MODE_7_END_DRAW_INDEX
                        : (FRAME_MODE_7_START_DRAW_INDEX + FRAME_MODE_7_ITEM_IN_SIDE + (mTotalItem - mCurItem));
                break;
        }

        float offset = 0.0f;
        int front = FRONT_ITEM_INDEX;

        // Overscroll and zoom use mOffset as it is.
        if ((mScrollStatus & (SCROLL_STATUS_SPRING | SCROLL_STATUS_ZOOM_IN)) != 0) {
            offset = mOffset;
        } else {
            // Otherwise offsets near half an item are kept off 0.5: (0.4, 0.5] goes to 0.4 and
            // (0.5, 0.6) to 0.6, and likewise for negatives.
            if (mOffset > FRONT_CHANGE_MIN_OFFSET
                    && mOffset <= FRONT_CHANGE_OFFSET) {
                offset = FRONT_CHANGE_MIN_OFFSET;
            } else if (mOffset > FRONT_CHANGE_OFFSET
                    && mOffset < FRONT_CHANGE_MAX_OFFSET) {
                offset = FRONT_CHANGE_MAX_OFFSET;
            } else if (mOffset < -FRONT_CHANGE_MIN_OFFSET
                    && mOffset >= -FRONT_CHANGE_OFFSET) {
                offset = -FRONT_CHANGE_MIN_OFFSET;
            } else if (mOffset < -FRONT_CHANGE_OFFSET
                    && mOffset > -FRONT_CHANGE_MAX_OFFSET) {
                offset = -FRONT_CHANGE_MAX_OFFSET;
            } else {
                offset = mOffset;
            }

            // Only the fraction is kept, so an offset of exactly 1 or -1 is drawn as 0.
            offset -= (int) offset;

            // Past half an item the draw-order front moves one slot the other way: -0.6 gives slot
            // 5 and 0.6 gives slot 3.
            if (offset < -FRONT_CHANGE_OFFSET) {
                front = FRONT_ITEM_INDEX + 1;
            } else if (offset > FRONT_CHANGE_OFFSET) {
                front = FRONT_ITEM_INDEX - 1;
            }
        }

        // When the front is at or left of the first drawn slot, slots are drawn left to right;
        // otherwise from the front leftward, then rightward.
        if (start >= front) {
            for (int i = start; i < end; i++) { // to left
                drawInPosition(gl, i, offset);
            }
        } else {
            for (int i = front; i >= start; i--) { // to right
                drawInPosition(gl, i, offset);
            }
            for (int i = front + 1; i < end; i++) { // to left
                drawInPosition(gl, i, offset);
            }
        }
    }

    protected void updateShadow() {
        if (SMOOTH_SHADOW) {
            mModel.setShadowHeight(mShadowHeight);
            mUpdateShadow = false;
        }
    }

    protected void setUpCamera(GL10 gl) {
        // Builds the view matrix from the eye and centre vectors through the shared renderer
        // helper.
        Oppo3DGLRenderer.setUpCamera(gl, mvEye, mvCenter, mMatView);
    }

    /*
     * Load the model and measure key frames and item bounds.
     */
    private void initModelData() {
        // Loads the model and derives the layout tables from its geometry: key frame i is frame 7
        // × i (0, 7, …, 56), the centre frame gives the front item's size and y range, and each
        // slot's outer x border comes from its key frame.
        mModel = null;
        loadModel(mModelName);
        mModel.setShadowParameters(SHADOW_COLOR, SHADOW_ALPHA);
        mModel.getNumTriangles();
        int totalFrame = mModel.getTotalFrames();
        int i = 0;

        // key frames
        KEY_FRAME_ARRAY = new float[LIST_ITEM_NUM];
        for (i = 0; i < LIST_ITEM_NUM; i++) {
            KEY_FRAME_ARRAY[i] = i * MODEL_KEY_FRAME_STEP;
        }

        // bounds of the front item
        int centerFrame = (totalFrame - 1) / 2;
        int[] coordIndex = new int[1];
        float centerMinX = mModel.getMinCoordinate(centerFrame, 0, coordIndex);
        float centerMaxX = mModel.getMaxCoordinate(centerFrame, 0, coordIndex);
        float centerMinY = mModel.getMinCoordinate(centerFrame, 1, coordIndex);
        float centerMaxY = mModel.getMaxCoordinate(centerFrame, 1, coordIndex);
        ITEM_WIDTH = centerMaxX - centerMinX;
        ITEM_HEIGHT = centerMaxY - centerMinY;

        float centerMaxZ = mModel.getMaxCoordinate(centerFrame, 2, coordIndex);
        float leftMaxZ = mModel.getMaxCoordinate(KEY_FRAME_ARRAY[1], 2, coordIndex);
        // Depth gap between the front item and the key frame of slot 1.
        FRONT_BACK_ITEM_SPACE_Z = centerMaxZ - leftMaxZ;
        FRONT_LEFT_X = centerMinX;
        FRONT_RIGHT_X = centerMaxX;
        MIN_Y = centerMinY;
        MAX_Y = centerMaxY;
        // Frame 0 is slot 0's key frame; its largest z anchors the camera distance.
        mModelZ = mModel.getMaxCoordinate(0.0f, 2, coordIndex);
        mFrontZ = mModel.getMaxCoordinate(centerFrame, 2, coordIndex);

        // x borders of every item position
        ITEM_X_ARRAY = new float[LIST_ITEM_NUM + 1];
        float leftMinX = 0.0f;
        // Ten borders for nine slots: 0..3 are the left edges of slots 0..3, 4 and 5 the front
        // item's edges, 6..9 the right edges of slots 5..8; slot i spans borders i to i + 1.
        for (i = 0; i < FRONT_ITEM_INDEX; i++) {
            leftMinX = mModel.getMinCoordinate(KEY_FRAME_ARRAY[i], 0, coordIndex);
            ITEM_X_ARRAY[i] = leftMinX;
        }
        ITEM_X_ARRAY[FRONT_ITEM_INDEX] = FRONT_LEFT_X;
        ITEM_X_ARRAY[FRONT_ITEM_INDEX + 1] = FRONT_RIGHT_X;
        float rightMaxX = 0.0f;
        for (i = 0; i < FRONT_ITEM_INDEX; i++) {
            rightMaxX = mModel.getMaxCoordinate(KEY_FRAME_ARRAY[i + FRONT_ITEM_INDEX + 1], 0, coordIndex);
            ITEM_X_ARRAY[i + FRONT_ITEM_INDEX + 2] = rightMaxX;
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    protected class RollSceneRenderer implements Renderer {
        private long lastTime;

        private long delta1, delta2;

        private long t1, t2;

        public RollSceneRenderer() {
            // Loads the model when the renderer is built, in the view constructor on the UI
            // thread, so the layout tables exist before the surface callbacks.
            initModelData();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs for each new GL context: sets fixed GL state and drops every cached texture
            // name, since names from an earlier context no longer apply.
            gl.glEnable(GL10.GL_DITHER);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            gl.glClearColor(0, 0, 0, 0);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glFrontFace(GL10.GL_CW);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(GL10.GL_BACK);

            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_LIGHTING);
            gl.glDisable(GL10.GL_BLEND);

            // clear texture buffer
            clearTextureInfoBuffer();
            // reload texture
            mGlChanged = true;
            mDefaultTexId = 0;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Adjust the view frustum when rotate.
            float ratio = (float) width / height;
            // Item size buffers are refilled only when the surface size actually changes.
            boolean init = mViewport[2] != width || mViewport[3] != height;
            gl.glViewport(0, 0, width, height);
            mViewport[0] = 0;
            mViewport[1] = 0;
            mViewport[2] = width;
            mViewport[3] = height;

            if (init) {
                // update model size for float item
                mModel.setFrame(0.0f);
                if (mFrameRadio > DEFAULT_FRAME_RADIO) {
                    mModel.fillRenderBuffer(false, true, ITEM_WIDTH, ITEM_HEIGHT
                            / mFrameRadio, 1.0f);
                } else {
                    mModel.fillRenderBuffer(false, true,
                            DEFAULT_FRAME_RADIO, DEFAULT_FRAME_RADIO,
                            DEFAULT_FRAME_RADIO);
                }
            }

            // Visible width in model units: the span of the mode's outer slot borders, e.g.
            // borders 1 to 8 in mode 7.
            switch (mScrollFrameMode) {
                case FRAME_MODE_3:
                    mModelWidth = ITEM_X_ARRAY[FRAME_MODE_3_END_ARRAY_INDEX]
                            - ITEM_X_ARRAY[FRAME_MODE_3_START_ARRAY_INDEX];
                    break;

                case FRAME_MODE_5:
                    mModelWidth = ITEM_X_ARRAY[FRAME_MODE_5_END_ARRAY_INDEX]
                            - ITEM_X_ARRAY[FRAME_MODE_5_START_ARRAY_INDEX];
                    break;

                case FRAME_MODE_7:
                    mModelWidth = ITEM_X_ARRAY[FRAME_MODE_7_END_ARRAY_INDEX]
                            - ITEM_X_ARRAY[FRAME_MODE_7_START_ARRAY_INDEX];
                    break;
            }

            // Height follows the aspect ratio; the camera distance is half that height over
            // tan(22.5°), matching the 45-degree vertical field of the frustum below.
            mModelHeight = mModelWidth / ratio;
            mNormalDistance = mModelHeight * 0.5f
                    / (float) Math.tan(Math.PI / 8);

            // Zoom target: the distance at which the front item's height fills the view; the front
            // item then moves by mNormalDistance - mLargeDistance less its depth lead over frame
            // 0, and vertically by the centre offset.
            if (mFrameRadio > DEFAULT_FRAME_RADIO) {
                mLargeDistance = ITEM_HEIGHT / mFrameRadio * 0.5f
                        / (float) Math.tan(Math.PI / 8);
                mZoomTransY = -ITEM_HEIGHT / mFrameRadio * mCenterOffset;
                mZoomTransZ = mNormalDistance - mLargeDistance
                        - (mFrontZ - mModelZ);
            } else {
                mLargeDistance = ITEM_HEIGHT * 0.5f
                        / (float) Math.tan(Math.PI / 8);
                mZoomTransY = -ITEM_HEIGHT * mCenterOffset / 2.1f;
                mZoomTransZ = mNormalDistance - mLargeDistance
                        - (mFrontZ - mModelZ);
            }

            mvEye.z = mModelZ + mNormalDistance;

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // glFrustum() is a method of multiplying a transformation matrix
            // for one point perspective projection, not zero point
            float top = 1.0f * (float) Math.tan(Math.PI * 45.0f / 360.0f);
            // top is tan(22.5°), about 0.414, at near plane 1, a 45-degree vertical field; the
            // window is shifted vertically by top × mCenterOffset.
            float bottom = -top;
            float left = bottom * ratio;
            float right = top * ratio;
            // offset for center
            float offset = top * mCenterOffset;
            gl.glFrustumf(left, right, bottom - offset, top - offset, 1.0f,
                    5000);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            setUpCamera(gl);

            // Any scroll in progress is dropped after a size change, since pixel conversions
            // depend on the new viewport.
            mScrollType = SCROLL_TYPE_RESET;
            mScrollStatus = SCROLL_STATUS_RESET;
            mOffset = 0.0f;
        }

        public void onDrawFrame(GL10 gl) {
            // Per frame: advance the animation, then draw with texturing and vertex arrays enabled
            // only around drawModel.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // Type before the update, to catch the frame on which a scroll comes to rest.
            int lastType = mScrollType;
            updateOffset();

            if (mUpdateShadow) {
                updateShadow();
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            drawModel(gl);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // After a new context the preload is posted to the UI thread, which queues it back to
            // the GL thread; otherwise textures around the new current item are preloaded when a
            // scroll stops.
            if (mGlChanged) {
                // preload texutres when Context is lost
                mGlChanged = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        preLoadTexture(gl, mCurItem);
                    }
                });
            } else if (lastType != SCROLL_TYPE_RESET
                    && mScrollType == SCROLL_TYPE_RESET) {
                // preload textures when scroller stop
                preLoadTexture(gl, mCurItem);
            }
        }
    }

    /**
     * Fills the cache with items from 14 below to 14 above the current one, clipped to the list:
     * 29 items, one fewer than the 30 slots. E.g. current 3 with 100 items loads 0..17.
     */
    protected void preLoadTexture(final GL10 gl, final int current) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                int start = current - TEXTURE_BUFFER_LEN / 2 + 1;
                int end = current + TEXTURE_BUFFER_LEN / 2 - 1;

                if (start < 0) {
                    start = 0;
                }

                if (end > mTotalItem - 1) {
                    end = mTotalItem - 1;
                }

                for (int i = start; i <= end; i++) {
                    getTextureId(gl, i);
                }
            }
        });
    }

    /*
     * Inner class TextureInfo provides texture information.
     */
    protected class TextureInfo {
        public int index;

        public int textureId;

        public boolean bdefault; // texture binding to default through texture
                                 // listener
    }

    /**
     * Maps x to one of slots 1..7, or -1 outside them, and stores it as the current fast-move
     * slot. When the finger was and still is over the front slot, the pixel step becomes an item
     * offset for direct tracking; any other slot clears it.
     */
    public int pointFastItem(int x, int dx) {
        int curPos = -1;
        float modelX = x * mModelWidth / mViewport[2] - mModelWidth / 2.0f;

        for (int i = FRAME_MODE_7_START_ARRAY_INDEX; i < FRAME_MODE_7_END_ARRAY_INDEX; i++) {
            if (modelX >= ITEM_X_ARRAY[i] && modelX < ITEM_X_ARRAY[i + 1]) {
                curPos = i;
                break;
            }
        }

        if (curPos == FRONT_ITEM_INDEX
                && mFastMoveInfo.mFastCurPos == FRONT_ITEM_INDEX) { // front
            mFastMoveInfo.mFastTrackFront = true;
            mFastMoveInfo.mDeltaOffset = mModelWidth / mViewport[2] * dx
                    / ITEM_WIDTH;
        } else {
            mFastMoveInfo.mFastTrackFront = false;
            mFastMoveInfo.mDeltaOffset = 0.0f;
        }

        mFastMoveInfo.mFastCurPos = curPos;

        return curPos;
    }

    /**
     * State of one fast move; start runs on the UI thread at MOVE, the rest is used on the GL
     * thread.
     */
    protected class FastMoveInfo {
        public int mFastStartPos;

        public int mFastCurPos;

        public int mFastStartItem;

        public float mDeltaOffset;

        public boolean mFastTrackFront;

        public void start(int startX) {
            mFastStartItem = mCurItem;
            mDeltaOffset = 0.0f;
            mFastCurPos = INVALID_MOTION_ITEM;
            // mFastCurPos is reset first, so the start slot never counts as front tracking.
            mFastStartPos = pointFastItem(startX, 0);
        }
    }

    protected class FlingInfo {
        public int mVelocity;

        public int mCount;

        public float mCurOffset;

        public boolean mFinished;

        /**
         * Counts whole items of velocity as |v| / 600, e.g. 2000 px/s gives 3 and the 5000 cap
         * gives 8. With at most one item, easing starts from the current offset truncated toward
         * zero to tenths: 0.37 starts at 0.3, -0.37 at -0.3.
         */
        public void start(int velocity) {
            mFinished = false;
            mVelocity = velocity;
            mCount = Math.abs(velocity) / SCROLL_PER_ITEM_VELOCITY;

            if (mCount > 1) {
                mCurOffset = 0.0f;
            } else {
                // must keep correct offset to accurate
                mCurOffset = (int) (mOffset * 10) / 10.0f;
            }
        }

        /**
         * A velocity of zero counts as negative.
         */
        public boolean positiveVelocity() {
            if (mVelocity > 0)
                return true;
            else
                return false;
        }

        /**
         * While more than one item remains it only returns true and leaves the jump to
         * updateOffset. Otherwise each call eases mCurOffset one step toward +1 or -1 by velocity
         * sign; the first call that finds it already at ±1 marks it finished and returns false, as
         * do all later calls.
         */
        public boolean computeOffset() {
            boolean more = false;

            if (mFinished) {
                Log.d(TAG, "FlingInfo computeOffset() finished.");
                return false;
            }

            if (mCount > 1) {
                more = true;
            } else {
                if (mTapScrollFastMode) {
                    if (mVelocity > 0) {
                        if (mCurOffset >= 1.0f) {
                            more = false;
                            mFinished = true;
                        } else {
                            mCurOffset = computeFlingOffset(mCurOffset,
                                    mVelocity > 0);
                            more = true;
                        }
                    } else {
                        if (mCurOffset <= -1.0f) {
                            more = false;
                            mFinished = true;
                        } else {
                            mCurOffset = computeFlingOffset(mCurOffset,
                                    mVelocity > 0);
                            more = true;
                        }
                    }
                } else {
                    if (mVelocity > 0) {
                        if (mCurOffset >= 1.0f) {
                            more = false;
                            mFinished = true;
                        } else {
                            mCurOffset = computeFlingOffset(mCurOffset,
                                    mVelocity > 0);
                            more = true;
                        }
                    } else {
                        if (mCurOffset <= -1.0f) {
                            more = false;
                            mFinished = true;
                        } else {
                            mCurOffset = computeFlingOffset(mCurOffset,
                                    mVelocity > 0);
                            more = true;
                        }
                    }
                }
            }

            return more;
        }

        public float getCurOffset() {
            return mCurOffset;
        }

        /**
         * Used to stop a fling when overscroll or a spring takes over.
         */
        public void finish() {
            mCount = 0;
            mFinished = true;
        }

        public boolean isFinished() {
            return mFinished;
        }
    }

    /*
     * @offset from -1 to 1
     */
    private float computeFlingOffset(float offset, boolean increase) {
        // One easing step toward ±1 that shrinks near the end: the default table steps 0.2 up to
        // 0.4, 0.1 up to 0.7, 0.05 up to 0.9 and 0.03 beyond; fast mode steps 0.2 up to 0.5, 0.1
        // up to 0.7 and 0.05 beyond. The result is not clamped, so it can pass 1 slightly.
        float result = 0.0f;

        if (mTapScrollFastMode) {
            if (increase) {
                if (offset <= 0.5f) {
                    result = offset + 0.2f;
                } else if (offset <= 0.7f) {
                    result = offset + 0.1f;
                } else {
                    result = offset + 0.05f;
                }
            } else {
                if (offset >= -0.5f) {
                    result = offset - 0.2f;
                } else if (offset >= -0.7f) {
                    result = offset - 0.1f;
                } else {
                    result = offset - 0.05f;
                }
            }
        } else {
            if (increase) {
                if (offset <= 0.4f) {
                    result = offset + 0.2f;
                } else if (offset <= 0.7f) {
                    result = offset + 0.1f;
                } else if (offset <= 0.9f) {
                    result = offset + 0.05f;
                } else {
                    result = offset + 0.03f;
                }
            } else {
                if (offset >= -0.4f) {
                    result = offset - 0.2f;
                } else if (offset >= -0.7f) {
                    result = offset - 0.1f;
                } else if (offset >= -0.9f) {
                    result = offset - 0.05f;
                } else {
                    result = offset - 0.03f;
                }
            }
        }

        return result;
    }

    protected void requestRenderDelay(int delay) {
        // A positive delay posts the frame request on the UI thread's handler after that many ms,
        // spacing animation steps apart; otherwise the frame is requested at once.
        if (delay <= 0) {
            requestRender();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRender();
                }
            }, delay);
        }
    }

    // speed to quick when start
    private void calculateFastOffset(boolean increase) {
        // Moves mOffset a quarter item in the given direction and snaps it to the next quarter
        // boundary beyond; increasing from -0.1 gives -0.1 + 0.25 = 0.15, snapped to 0.25, then
        // 0.5, 0.75 and 1.0.
        if (increase) {
            mOffset += SCROLL_FAST_1_STEP;
            if (mOffset <= -SCROLL_FAST_3_STEP) {
                mOffset = -SCROLL_FAST_3_STEP;
            } else if (mOffset <= -SCROLL_FAST_2_STEP) {
                mOffset = -SCROLL_FAST_2_STEP;
            } else if (mOffset <= -SCROLL_FAST_1_STEP) {
                mOffset = -SCROLL_FAST_1_STEP;
            } else if (mOffset <= 0.0f) {
                mOffset = 0.0f;
            } else if (mOffset <= SCROLL_FAST_1_STEP) {
                mOffset = SCROLL_FAST_1_STEP;
            } else if (mOffset <= SCROLL_FAST_2_STEP) {
                mOffset = SCROLL_FAST_2_STEP;
            } else if (mOffset <= SCROLL_FAST_3_STEP) {
                mOffset = SCROLL_FAST_3_STEP;
            } else {
                mOffset = 1.0f;
            }
        } else {
            mOffset -= SCROLL_FAST_1_STEP;
            if (mOffset >= SCROLL_FAST_3_STEP) {
                mOffset = SCROLL_FAST_3_STEP;
            } else if (mOffset >= SCROLL_FAST_2_STEP) {
                mOffset = SCROLL_FAST_2_STEP;
            } else if (mOffset >= SCROLL_FAST_1_STEP) {
                mOffset = SCROLL_FAST_1_STEP;
            } else if (mOffset >= 0.0f) {
                mOffset = 0.0f;
            } else if (mOffset >= -SCROLL_FAST_1_STEP) {
                mOffset = -SCROLL_FAST_1_STEP;
            } else if (mOffset >= -SCROLL_FAST_2_STEP) {
                mOffset = -SCROLL_FAST_2_STEP;
            } else if (mOffset >= -SCROLL_FAST_3_STEP) {
                mOffset = -SCROLL_FAST_3_STEP;
            } else {
                mOffset = -1.0f;
            }
        }
    }

    /*
     * progress INTERFACE
     */
    private void scrollBarChanged() {
        // Skipped while zoomed or zooming and while the scroll bar itself drives the position.
        if ((mScrollStatus & SCROLL_STATUS_ZOOM_IN) != 0) {
            return;
        }

        if ((mScrollStatus & SCROLL_STATUS_PROGRESS) != 0) {
            return;
        }

        if (mScrollType == SCROLL_TYPE_ZOOM_IN
                || mScrollType == SCROLL_TYPE_ZOOM_OUT) {
            return;
        }

        if (mOnScrollBarListener != null) {
            float progress = 0.0f;
            // The first item reports progress 0. An overshoot past either end is clamped to 0 or 1,
            // and fewer than two items always report 0.
            if (mTotalItem <= 1) {
                progress = 0.0f;
            } else if (mCurItem <= 0 && mOffset >= 0.0f) {
                progress = 0.0f;
            } else if (mCurItem >= mTotalItem - 1
                    && mOffset <= 0.0f) {
                progress = 1.0f;
            } else {
                // E.g. 11 items, current 4, offset 0.5: (4 - 0.5) / 10 = 0.35.
                progress = (mCurItem - mOffset) / (mTotalItem - 1);
            }

            mOnScrollBarListener.onScrollBarChanged(progress);
        }
    }

    @Override
    public void onProgressStart(final float progress) {
        // Hands control to the scroll bar: the view enters tracking in progress mode, dropping
        // fast move, zoom and overscroll, and reports a scroll start only if it was at rest.
        if (mTotalItem <= 0) {
            return;
        }

        mProgressStartRunnable = new Runnable() {
            @Override
            public void run() {
                if (mScrollType == SCROLL_TYPE_RESET) {
                    invokeOnScrollStart();
                }

                mProgress = progress;
                mScrollType = SCROLL_TYPE_TRACK;
                mScrollStatus |= SCROLL_STATUS_TRACKING;
                mScrollStatus |= SCROLL_STATUS_PROGRESS;
                mScrollStatus &= ~SCROLL_STATUS_FAST_ON;
                mScrollStatus &= ~SCROLL_STATUS_ZOOM_IN;
                mScrollStatus &= ~SCROLL_STATUS_SPRING;

                requestRender();
            }
        };
        queueEvent(mProgressStartRunnable);
    }

    @Override
    public void onProgressChanged(final float progress) {
        if (mTotalItem <= 0) {
            return;
        }

        // Values outside 0..1 are logged and dropped.
        if (progress < 0.0f || progress > 1.0f) {
            Log.e(TAG, " onProgressChanged() error progress = " + progress);
            return;
        }

        mProgressChangeRunnable = new Runnable() {
            @Override
            public void run() {
                mProgress = progress;
                mScrollStatus |= SCROLL_STATUS_PROGRESS;

                requestRender();
            }
        };
        queueEvent(mProgressChangeRunnable);
    }

    @Override
    public void onProgressEnd(final float progress) {
        // With no items it only reports the scroll bar position again.
        if (mTotalItem <= 0) {
            scrollBarChanged();
            return;
        }

        // On release the bar gives up control, and TRACK_FLING lets updateOffset finish the
        // fractional item in the current offset's direction, then report completion once no other
        // status bit is set.
        if (mProgressEndRunnable == null) {
            mProgressEndRunnable = new Runnable() {
                @Override
                public void run() {
                    mTrackOffset = 0.0f;
                    mScrollStatus &= ~SCROLL_STATUS_PROGRESS;
                    mScrollStatus &= ~SCROLL_STATUS_TRACKING;
                    mScrollStatus |= SCROLL_STATUS_TRACK_FLING;

                    requestRender();
                }
            };
        }
        queueEvent(mProgressEndRunnable);
    }

    protected OppoSceneScroller.OnScrollBarListener mOnScrollBarListener;

    public void setOnScrollBarListener(OppoSceneScroller.OnScrollBarListener l) {
        mOnScrollBarListener = l;
    }

    /**
     * Posted with the long-press timeout from scrollTouch and removed by any tap, drag or cancel;
     * when it runs it marks the press handled, so the following ACTION_UP does nothing.
     */
    private class PerformLongPress implements Runnable {

        private int mOriginalAttachCount;

        public void rememberWindowAttachCount() {
            mOriginalAttachCount = getWindowAttachCount();
        }

        /**
         * Fires only with window focus and the same attach count as when it was posted.
         */
        public boolean sameWindow() {
            return hasWindowFocus()
                    && getWindowAttachCount() == mOriginalAttachCount;
        }

        public void run() {
            // mMotionItem is invalid if the finger slid off the pressed item.
            final int motionPosition = mMotionItem;
            if (motionPosition != INVALID_MOTION_ITEM) {
                if (sameWindow()) {
                    if (mOnLongClickListener != null) {
                        mPressHandled = true;
                        mOnLongClickListener.onLongClick(motionPosition);
                    }
                }
            }
        }
    }

    /**
     * get bmp center rect when the specific texture is show in middle
     * @return Rect
     */
    public Rect getCenterRect() {
    	// Projected size of the front item in pixels: ITEM_WIDTH / mModelWidth of the view width,
    	// enlarged by mNormalDistance / (mNormalDistance - FRONT_BACK_ITEM_SPACE_Z) because the
    	// front item is that much closer to the camera. E.g. width 720, ITEM_WIDTH 2, mModelWidth
    	// 6, distances 10 and 2: 720 × 2 × 10 / (6 × 8) = 300 px, centred; it needs
    	// onSurfaceChanged to have run.
    	int width = (int)(mViewport[2] * ITEM_WIDTH * mNormalDistance / 
    			(mModelWidth * (mNormalDistance - FRONT_BACK_ITEM_SPACE_Z)));
    	int height = 0;
    	if (mFrameRadio > DEFAULT_FRAME_RADIO) {
    		height = (int)(width / mFrameRadio);
    	} else {
    		height = width;
    	}
    	int left = (mViewport[2] - width) / 2;
    	int top = (mViewport[3] - height) / 2;
    	int right = left + width;
    	int bottom = top + height;
    	return new Rect(left, top, right, bottom);
    }
    
    /**
     * check if the input bmp match texture specification
     * @param context a valid Context for load system param
     * @param texture bmp which want to be used.
     * @param padding Rect for padding in 128 scale of bmp. 
     * it indicate how scale each bmp would be when do padding.
     * Note: DO NOT modify bmp or padding after needResize()
     * @return true if bmp need modify much more than normal size/ratio limit,
     * which means does NOT match texture size/ratio specfication.
     */
    public static boolean needResize(Context context, Bitmap texture, Rect padding) {
        return TextureFactory.needResize(context, texture, padding);
    }
    
    /**
     * create a paded bmp which match texture specification
     * @param texture bmp which want to be used
     * @param padding Rect for padding in 128 scale of bmp. 
     * it indicate how scale each bmp would be when do padding.
     * Note: DO NOT modify bmp or padding after needResize()
     * @return a bmp which has NOT been recycled yet, 
     * you are responsible to recycle it basing on your Need.
     */
    public static Bitmap modifyTexture(Bitmap texture, Rect padding) {
    	// Padding given per 128-pixel block is multiplied by the block count, rounded up: a 300 ×
    	// 200 bitmap has 3 × 2 blocks, so a left padding of 4 becomes 12 and a top padding of 4
    	// becomes 8; when hasTexturePadding reports none, the rectangle is passed on as given.
    	if (TextureFactory.hasTexturePadding(padding)) {
	    	int scaleW = (texture.getWidth() + TEX_SCALE_SIZE - 1) / TEX_SCALE_SIZE;
	    	int scaleH = (texture.getHeight() + TEX_SCALE_SIZE - 1) / TEX_SCALE_SIZE;
	    	padding = new Rect(padding.left * scaleW, padding.top * scaleH, 
	    			padding.right * scaleW, padding.bottom * scaleH);
    	}
        return TextureFactory.modifyTexture(texture, padding);
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public interface OnScrollListener {
        /**
         * Positions are item indexes; each callback arrives on the UI thread.
         */
        void onScrollStart(int position);

        void onScrollItemChanged(int position);

        void onScrollComplete(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }

    public interface TextureListener {
        /**
         * Called on the GL thread on a cache miss; returning null selects the default texture, and
         * while recycling is on the returned bitmap is recycled right after upload.
         */
        Bitmap onGetTexture(int index);
    }
}
