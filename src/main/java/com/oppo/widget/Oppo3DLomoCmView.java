/*
 * Draws a textured 3D model on a translucent GL surface that sits above the window, and animates
 * it from a screen-corner offset to the origin while a scale factor rises from 1 to 2, or back
 * again. The view loads the model and builds its inner renderer at construction. Callers pick a
 * corner with StartAnimateStation, may hand in a bitmap with setTexture, then start a run with
 * StartOpenAnimate or StartCloseAnimate. The UI thread sets the condition and starting frame; the
 * GL thread's onDrawFrame then steps mFrame by one per draw, derives scale and translation from it
 * and requests the next draw. At the end frame it posts a completion event and returns to the idle
 * condition 0.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

import com.oppo.model.lib.Matrix4f;
import com.oppo.model.lib.TextureFactory;
import com.oppo.model.ms3d.MsGroup;
import com.oppo.model.ms3d.MsMaterial;
import com.oppo.model.ms3d.MsModel;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drawing happens only on request; each drawn frame of a running animation requests the next one
 * through requestRender.
 */
public class Oppo3DLomoCmView extends Oppo3DGLView {
	
	private static final String TAG = "Oppo3DLomoCmView";
	
    private static final boolean LOGD = true;
    
    /**
     * When true, drawModel turns on GL_LIGHT0 at mLightPos before every draw.
     */
    private static final boolean ENABLE_LIGHT = true;
    
    /**
     * Condition values: 1 runs the open animation forward and -1 runs the close animation
     * backward; 0, held between runs, leaves the frame untouched.
     */
    public static final int CONDITION_CM_OPEN = 1;
    
    public static final int CONDITION_CM_CLOSE = -1;
    
    /**
     * Current run direction, shared with the renderer; drawEnd sets it back to 0 after posting the
     * completion event.
     */
    private int mCondition = 0;
     
    /**
     * Lowest frame: the close run ends when mFrame reaches it, and every open run restarts from
     * it.
     */
    private static final float FRONT_FIRST_FRAME = 0.0f; 
    
    /**
     * Highest frame, at which the scale factor is 2. It is static, so setTotalframe changes it for
     * every instance. It must be a whole number for the open run, which counts up from 0 in steps
     * of one, to hit it exactly and finish.
     */
    private static float TOTAL_FRAME = 20.0f;
    
    /**
     * The view itself, set by the renderer's constructor so GL-thread code can call requestRender
     * and stopAnimate on it.
     */
    Oppo3DLomoCmView mOppoLomoCmView = null;
    
    private Context mContext;
    
    private static final int FRONT_TEXTURE_INDEX = 0;
    
    private Oppo3DLomoCmRenderer mRenderer;
    
    // model size in portrait (竖屏)
    private float MODEL_WIDTH_PORTRAIT = 80.0f;
    
    /**
     * Half the width and height (40 and 24) equal the x and y offsets StartAnimateStation uses, so
     * the corner shift cancels out exactly at scale 2.
     */
    private float MODEL_HEIGHT_PORTRAIT = 48.0f;
    
    /**
     * Turns elapsed close-run time into a frame step in updateFrame.
     */
    private static final int MD_ANIMATION_FPS = 48;
     
    /**
     * Time of the first close-run draw.
     */
    private long mLastTime;

    // MSModel
    private MsModel mModel;
    // Texture update flag
    private volatile boolean mNeedupdateTexture;
    
    // Front Texture
    private Bitmap mFrontTexture;
    /**
     * GL name of the texture built by updateTexture; 0 means none has been made yet, so nothing is
     * deleted.
     */
    private int mFrontTextureId;

    /**
     * Parallel to sTextureIndex: the asset name of the fallback front texture and the model
     * texture index it fills.
     */
    private static final String[] sTextureName = new String[] {"front.bmp"};
    
    private static final int[] sTextureIndex = new int[] {FRONT_TEXTURE_INDEX};

    
    // Animation variables
    private float mFrame;
    // variables for displacement of the image
    private float mTransferX = 0f;
    private float mTransferY = 0f;
    private float mTransferZ = 0f;
    /**
     * Corner modes for StartAnimateStation: 1 starts at (-40, 24), 2 at (40, 24), 3 at (-40, -24)
     * and 4 at (40, -24).
     */
    private static final int ONE_MODE = 1;
    private static final int TWO_MODE = 2;
    private static final int THREE_MODE = 3;
    private static final int FOUR_MODE = 4;
    /**
     * Static, so the chosen corner mode is shared by all instances.
     */
    private static int mAnimateMode;
    
    /**
     * Current base position; m3DZ is never changed, so mTransferZ stays 0.
     */
    private float m3DX = 0f;
    private float m3DY = 0f;
    private float m3DZ = 0f;
    /**
     * Start offsets set by StartAnimateStation and copied into m3DX and m3DY by the renderer's
     * initPosition.
     */
    private float mInit3DX = 0f;
    private float mInit3DY = 0f;
    private float mInit3DZ = 0f;

    // Light position
    private float[] mLightPos;

     // OpenGL Params
    private int[] mViewport = new int[4];
    /**
     * Projection matrix built in onSurfaceChanged and also copied into mMatrixProjectArray.
     */
    private Matrix4f mMatProject = new Matrix4f();
    private float[] mMatrixProjectArray = new float[16];
    private Matrix4f mMatView = new Matrix4f();
    /**
     * On each draw this holds a pure translation copied from matTrans.
     */
    private Matrix4f mMatModel = new Matrix4f();
    
    /**
     * Scratch translation matrix, rebuilt on each draw.
     */
    private Matrix4f matTrans;
    /**
     * Scale factors passed to fillRenderBuffer: 1 at frame 0 and 2 at TOTAL_FRAME.
     */
    private float mScaleX; 
    private float mScaleY;

    public Oppo3DLomoCmView(Context context) {
        super(context);
        init(context);
    }

    public Oppo3DLomoCmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * The renderer is built here, and its constructor loads the model from assets on the calling
     * thread.
     */
    private void init(Context context) {
        mContext = context;
        // initialize the variables
        mFrame = FRONT_FIRST_FRAME;
        mNeedupdateTexture = false;
        // the framebuffer got to be translucent for the wrap picture is translucent!!
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        
        mRenderer = new Oppo3DLomoCmRenderer(mContext, this);
        setRenderer(mRenderer);
        // A translucent surface kept above the window lets pixels cleared to alpha 0 show the
        // content beneath.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        // setup the render mode to be just rendered when we tell it to render
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    

    /**
     * Frees the model data when the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        if (LOGD) Log.d(TAG, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
        releaseData();
    }
    
    /**
     * @hide
     */
    public void StartOpenAnimate() {
        // setCondition resets mFrame to 0, then this asks for the first draw; the renderer
        // requests every later frame itself.
        if (LOGD) Log.d(TAG, "StartOpenAnimate()");
        mRenderer.setCondition(CONDITION_CM_OPEN);
        requestRender();
    }
    
    /**
     * @hide
     */
    public void setTotalframe(float frame) {
       // Call before starting a run: the close run starts at TOTAL_FRAME + 1, and both end checks
       // compare against this value.
       TOTAL_FRAME = frame;
    }
    
    /**
     * @hide
     */
    public void StartCloseAnimate() {
        // setCondition puts mFrame at TOTAL_FRAME + 1 so the first close draw can tell that it is
        // the first.
        if (LOGD) Log.d(TAG, "StartCloseAnimate()");
        mRenderer.setCondition(CONDITION_CM_CLOSE);
        requestRender();
    }

    /**
     * @hide
     */
    public void stopAnimate() {
        if (LOGD) Log.d(TAG, "******> stopAnimation");
        // Called from drawEnd before mCondition is cleared, so the event's second argument tells
        // which run ended: 1 for open, -1 for close.
        postInvokeOn3DEvent(EventCode.EVENT_SCROLL_COMPLETE, mCondition, 0, 0);
    }
    
    /**
       * Sets the start position of the animation for the given corner mode
       * 
       */
    public void StartAnimateStation(int mode) {
        // An unknown mode is still stored but keeps the previous start offsets, and
        // calculatePostion then changes nothing for it.
        mAnimateMode = mode;
        switch (mAnimateMode) {
            case ONE_MODE: {
                mInit3DX = -40.0f;
                mInit3DY = 24.0f;
                break;
            }

            case TWO_MODE: {
                mInit3DX = 40.0f;
                mInit3DY = 24.0f;
                break;
            }

            case THREE_MODE: {
                mInit3DX = -40.0f;
                mInit3DY = -24.0f;
                break;
            }

            case FOUR_MODE: {
                mInit3DX = 40.0f;
                mInit3DY = -24.0f;
                break;
            }
        }
        // Copies the offsets into m3DX and m3DY at once; onSurfaceChanged does the same again, so
        // a mode chosen before the surface exists still applies.
        mRenderer.initPosition();
    }
    
    /**
     * @hide
     */
    public void setTexture(Bitmap front) {
        // The new bitmap is only picked up on the GL thread at the next draw. This call does not
        // request a render itself. The bitmap is stored before the flag, so the GL thread sees it.
        mFrontTexture = front;
        // Only the GL thread clears this flag, inside drawModel.
        mNeedupdateTexture = true;
    }
    
    /**
     * @hide
     */
    public void releaseData() {
        if (LOGD) Log.d(TAG, "releaseData()");
        mModel.releaseModel();
    }
    
    
    /**
     * Loads at most once: a non-null mModel is kept, even one whose Load returned false.
     */
    private void load() {
        if (mModel == null) {
            if (LOGD) Log.d(TAG, "load model start ...");
            loadModel("cameraface.ms3d");
            if (LOGD) Log.d(TAG, "load model end ...");
        }
    }

    /**
     * Exceptions are caught and printed. If opening the asset throws, mModel stays null; later
     * failures leave a model object in place.
     */
    private void loadModel(String modelName) {
        try {
            
            AssetManager am = mContext.getAssets();
            InputStream is = am.open("model/" + modelName);
            
            mModel = new MsModel();
            // Only a successful load gets its joints set up, its pose set to the current mFrame (0
            // after init) and its render buffers filled.
            if (mModel.Load(is)) {
                mModel.setupJoints();
                mModel.setFrame(mFrame);
                mModel.fillRenderBuffer(1, 0f, 0f);
            } else {
                Log.e(TAG, "Load Model Failed. modelName:" + modelName);
            }
            is.close();      
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the GL thread but reads and writes the outer view's fields directly.
     */
    private class Oppo3DLomoCmRenderer extends Oppo3DGLRenderer {
        
        /**
         * Texture info is prepared from the loaded model, so load must have set mModel before that
         * call.
         */
        public Oppo3DLomoCmRenderer(Context context, Oppo3DLomoCmView cmview) {
            super(context, cmview);
            mContext = context;
            matTrans = new Matrix4f();
            mScaleX = 1f;
            mScaleY = 1f;
            load();
            mOppoLomoCmView = cmview;
            // create OpenGL ES textures
            initTextureInfo(mModel, sTextureName, sTextureIndex);
        }

        /**
         * The clear colour has alpha 0 so undrawn pixels stay transparent; back faces are culled
         * and depth testing is on. Lighting and blending start off and are switched per draw by
         * drawModel and bindMaterial.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (LOGD) Log.d(TAG, "onSurfaceCreated()");

            gl.glDisable(GL10.GL_DITHER);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            gl.glClearColor(0, 0, 0, 0);
            
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(GL10.GL_BACK);
           
            
            gl.glEnable(GL10.GL_DEPTH_TEST);
           
            gl.glDisable(GL10.GL_LIGHTING);
            gl.glDisable(GL10.GL_BLEND);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (LOGD) Log.d(TAG, "onSurfaceChanged()");
            
            gl.glViewport(0, 0, width, height);
            mViewport[0] = 0;
            mViewport[1] = 0;
            mViewport[2] = width;
            mViewport[3] = height;
            
            // Width over height; for example, 1080×1920 gives 0.5625.
            float ratio = (float)width / height;
            
            if (LOGD) Log.d(TAG, "width=" + width + ", height=" + height + ", ratio=" + ratio);
            
            // The light takes the eye position before the next step moves the eye in z, and is
            // refreshed only when the surface changes.
            mLightPos = new float[] {
                    mvEye.x, mvEye.y, mvEye.z
            };

            // The eye distance grows as the surface gets narrower: with ratio 0.5625, z = 2 × 80 /
            // 0.5625 × 1.2071067 ≈ 343.4.
            mvEye.z = 2.0F * MODEL_WIDTH_PORTRAIT / ratio * 1.2071067F;
            
            if (LOGD) Log.d(TAG, "mvEye.z=" + mvEye.z);

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();

            // 45-degree field of view, near plane 1 and far plane 5000.
            Matrix4f.gluPersective(45.0f, ratio, 1.0f, 5000.0f, mMatProject);

            gl.glLoadMatrixf(mMatProject.asFloatBuffer());
            mMatProject.fillFloatArray(mMatrixProjectArray);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            
            // Re-applies the corner offsets after each surface change.
            initPosition();
        }
        
        /**
         * Called from the UI thread by StartAnimateStation and from the GL thread in
         * onSurfaceChanged; only x and y are reset.
         */
        private void initPosition() {
            m3DX = mInit3DX;
            m3DY = mInit3DY;
        }
        
        /**
         * Needs the GL thread with a current context. The old texture is deleted before a new one
         * is made, and a null bitmap falls back to the front.bmp asset. Groups with texture index
         * 0 get the new texture and all others get 0, which render draws untextured.
         */
        private void updateTexture(GL10 gl) {
            if (mFrontTextureId != 0) {
                TextureFactory.deleteTexture(gl, mFrontTextureId);
            }
            if (mFrontTexture != null) {
                mFrontTextureId = TextureFactory.getTexture(mContext, gl, mFrontTexture);
            } else {
                mFrontTextureId = TextureFactory.getTexture(mContext, gl, sTextureName[0]);
            }
            int textureIndex = 0; 
            int numGroups = mModel.getNumGroups();
            for (int i = 0; i < numGroups; i++) {
                textureIndex = mModel.getGroup(i).getTextureIndex();
                if (textureIndex == 0) {
                    mModel.getGroup(i).setTextureId(mFrontTextureId);  
                } else {
                    mModel.getGroup(i).setTextureId(0);
                }
            }
        }

        /**
         * The camera is set before the matrix is pushed, so drawModel's translation stays local to
         * this draw and is popped off afterwards.
         */
        @Override
        public void onDrawFrame(GL10 gl) {

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            setUpCamera(gl);
            // OPENGL DRAWING
            gl.glPushMatrix();
            drawModel(gl);
            gl.glPopMatrix();

            // Sets the model's dirty flag to 1 after every frame, whether or not an animation is
            // running.
            updateDirtFlag(); 
        }
        
        /**
         * Per-draw steps: pending texture swap, frame step, position and scale, translation,
         * buffer refill, group drawing, then the end-of-run check. The frame step comes before
         * calculatePostion so the drawn pose matches the new mFrame.
         */
        private void drawModel(GL10 gl) {
            if (ENABLE_LIGHT) {
                gl.glEnable(GL10.GL_LIGHTING);
                gl.glEnable(GL10.GL_LIGHT0);
                gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, mLightPos, 0);
            }

            // check if we need to update texture id
            if (mNeedupdateTexture) {
                // The flag is cleared before the upload, so a setTexture arriving during
                // updateTexture raises it again and is picked up on a later draw.
                mNeedupdateTexture = false;
                updateTexture(gl);
            }
            
            updateFrame();

            calculatePostion();
            // build translation matrix
            matTrans.setIdentity();
            matTrans.setTranslation(mTransferX, mTransferY, mTransferZ);
            mMatModel.set(matTrans);

            // Translate the model
            gl.glMultMatrixf(mMatModel.asFloatBuffer());

            // The render buffers are rebuilt on each draw with the current scale factors.
            mModel.fillRenderBuffer(1, mScaleX, mScaleY);
            
            render(gl);
           
            // Runs after rendering, so the last frame of a run is drawn before the condition is
            // cleared.
            drawEnd();
        }

        /*
          * update frame for draw
          */
        private void updateFrame() {
            long time = SystemClock.uptimeMillis();
            float frameStep = 0.0f;
            // In the open run the first draw moves 0 to 1, so frame 0 itself is never drawn. The
            // frames then rise by one per draw until drawEnd bumps TOTAL_FRAME to TOTAL_FRAME + 1,
            // where this branch stops requesting draws.
            switch (mCondition) {
                case CONDITION_CM_OPEN :
                    // Each draw that advances the frame requests the next one, chaining the
                    // animation without a timer.
                    if (mFrame <= TOTAL_FRAME) {
                        mFrame ++;
                        mOppoLomoCmView.requestRender();                     
                    }
                    break;
                case CONDITION_CM_CLOSE :
                    if (mFrame >= FRONT_FIRST_FRAME)  {
                        // TOTAL_FRAME + 1 is the marker set by setCondition: the first close draw
                        // only steps down to TOTAL_FRAME and records its time.
                        if (mFrame == TOTAL_FRAME + 1) {
                          // the first draw
                            mFrame--;
                            mLastTime = time;
                        } else {
                            // Whatever the elapsed time, the step ends up 1 in both branches
                            // below, so mFrame falls by exactly one per draw (20, 19, …, 0).
                            frameStep = ((time - mLastTime) / 1000f) * MD_ANIMATION_FPS;
                            if (frameStep < 1) {
                                frameStep = 1;
                            } else {
                                frameStep = 1;
                            }
                            
                            mFrame -= frameStep;
                            if (LOGD) Log.d(TAG, "updateFrame() frameStep= " + frameStep + "mFrame= " + mFrame);
                            
                            // The clamp stops a fractional TOTAL_FRAME from stepping below 0 (20.5
                            // reaches 0.5, then -0.5), so drawEnd still sees exactly
                            // FRONT_FIRST_FRAME.
                            if (mFrame < FRONT_FIRST_FRAME) {
                                mFrame = FRONT_FIRST_FRAME;
                            }
                        }
                        mOppoLomoCmView.requestRender();
                    }
                    break;
                default:
                    break;               
            }           
        }
        
        /**
         * Outside 0..TOTAL_FRAME, as with the values left after a run ends, the previous scale and
         * translation are kept. Inside, the scale is 1 + mFrame / TOTAL_FRAME, and the model
         * shifts from its corner offset toward the origin by half the model size times (scale −
         * 1). In ONE_MODE at frame 10 of 20, scale 1.5 gives x = -40 + 40 × 0.5 = -20 and y = 24 −
         * 24 × 0.5 = 12; at frame 20 both reach 0.
         */
        private void calculatePostion() {
            // 根据切换的每帧画面参数绘制界面
            if (mFrame <= TOTAL_FRAME && mFrame >= FRONT_FIRST_FRAME) {
                if (LOGD) Log.d(TAG, "m3DX--" + m3DX + "m3DY--" + m3DY);
                // The four modes differ only in signs, each pointing its corner's shift toward the
                // origin.
                if (mAnimateMode == ONE_MODE) {
                    mScaleX = 1f + (mFrame) / TOTAL_FRAME;
                    mScaleY = 1f + (mFrame) / TOTAL_FRAME;
                    mTransferX = m3DX + MODEL_WIDTH_PORTRAIT / 2f * (mScaleX - 1f);
                    mTransferY = m3DY - MODEL_HEIGHT_PORTRAIT / 2f * (mScaleY - 1f);
                    mTransferZ = m3DZ;                   
                } else if (mAnimateMode == TWO_MODE) {
                    mScaleX = 1f + (mFrame) / TOTAL_FRAME;
                    mScaleY = 1f + (mFrame) / TOTAL_FRAME;
                    mTransferX = m3DX - MODEL_WIDTH_PORTRAIT / 2f * (mScaleX - 1f);
                    mTransferY = m3DY - MODEL_HEIGHT_PORTRAIT / 2f * (mScaleY - 1f);
                    mTransferZ = m3DZ;                   
                } else if (mAnimateMode == THREE_MODE) {
                    mScaleX = 1f + (mFrame) / TOTAL_FRAME;
                    mScaleY = 1f + (mFrame) / TOTAL_FRAME;
                    mTransferX = m3DX + MODEL_WIDTH_PORTRAIT / 2f * (mScaleX - 1f);
                    mTransferY = m3DY + MODEL_HEIGHT_PORTRAIT / 2f * (mScaleY - 1f);
                    mTransferZ = m3DZ;                   
                } else if (mAnimateMode == FOUR_MODE) {
                    mScaleX = 1f + (mFrame) / TOTAL_FRAME;
                    mScaleY = 1f + (mFrame) / TOTAL_FRAME;
                    mTransferX = m3DX - MODEL_WIDTH_PORTRAIT / 2f * (mScaleX - 1f);
                    mTransferY = m3DY + MODEL_HEIGHT_PORTRAIT / 2f * (mScaleY - 1f);
                    mTransferZ = m3DZ;                   
                }

            }
        }

        /**
         * The open run ends when mFrame equals TOTAL_FRAME and the close run when it equals
         * FRONT_FIRST_FRAME. The completion event is posted first; mFrame is then pushed one step
         * outside the range so calculatePostion holds the final pose, and mCondition goes to 0 so
         * updateFrame stops.
         */
        private void drawEnd() {
            if ((mFrame == TOTAL_FRAME) & (mCondition == CONDITION_CM_OPEN)) {
                mOppoLomoCmView.stopAnimate();
                mFrame++;
                mCondition = 0;
            } else if((mFrame == FRONT_FIRST_FRAME) & (mCondition == CONDITION_CM_CLOSE)) {
                mOppoLomoCmView.stopAnimate();
                mFrame--;
                mCondition = 0;
            }
        }
        
        private void updateDirtFlag() {
            mModel.setDirtFlag(1);
        }

        
        /**
         * Called from the UI thread. The starting frame is chosen here: 0 for open and TOTAL_FRAME
         * + 1 (21 by default) for close. Any other value only sets the condition.
         */
        public void setCondition(int condition) {
            if (LOGD) Log.d(TAG, " setCondition. condition = " + condition);
            mCondition = condition;
            if (mCondition == CONDITION_CM_OPEN) {
                mFrame = FRONT_FIRST_FRAME;
            } else if (mCondition == CONDITION_CM_CLOSE) {
                mFrame = TOTAL_FRAME + 1;
            }
        }
        
        public int getCondition() {
            if (LOGD) Log.d(TAG, "getCondition. mCondition = " + mCondition);
            return mCondition;
        }
        
        /**
         * Draws each group with its material and either its texture or none. Client arrays and
         * texturing are switched off at the end so later GL code starts from a known state.
         */
        private void render(GL10 gl) {
            // bindMaterial overwrites this colour for every group that is drawn.
            gl.glColor4f(1, 0.5f, 0.5f, 1);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);     
            
            MsGroup group = null;
            
            int numGroups = mModel.getNumGroups();
            for (int i = 0; i < numGroups; i++) {
                int numTriangles = mModel.getNumTriangles(i);
                
                group = mModel.getGroup(i);
                
                if (numTriangles == 0) {
                    // there may be some.ms3d that doesnt have any triangles
                    continue;
                }

                bindMaterial(gl, group.getMaterialIndex());

                if (group.getTextureId() != 0) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, group.getTextureId());
                    gl.glEnable(GL10.GL_TEXTURE_2D);

                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mModel.getTextureCoordsBuf(i));
                } else {
                    gl.glDisable(GL10.GL_TEXTURE_2D);

                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                }

                gl.glNormalPointer(GL10.GL_FLOAT, 0, mModel.getNormalBuf(i));
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mModel.getVertexBuf(i));
                // Three vertices per triangle; for example, 12 triangles draw 36 vertices.
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, numTriangles * 3);
            }
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        
        /**
         * An index outside 0..getNumMaterials()-1, such as -1, gets the default branch: a fixed
         * grey material, depth writes on, alpha test, blending and texturing off, and texture 0
         * bound.
         */
        private void bindMaterial(GL10 gl, int index) {
            float[] ambient = {0.2f, 0.2f, 0.2f, 1.0f};
            float[] diffuse = {0.8f, 0.8f, 0.8f, 1.0f};
            float[] specular = {0f, 0f, 0f, 1.0f};
            float[] emission = {0f, 0f, 0f, 1.0f};
            float shininess = 0.0f;
            
            if (index >= 0 && index < mModel.getNumMaterials()) {
                MsMaterial material = mModel.getMaterial(index);
                // blend when the material is transparent or has mode flag 0x40 set
                if ((material.getTransparency() < 1.f) || ((material.getMode() & 0x40) != 0)) {
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    // The material's transparency becomes the vertex alpha used for blending.
                    gl.glColor4f(1, 1, 1, material.getTransparency());
                    gl.glLightModelx(GL10.GL_LIGHT_MODEL_TWO_SIDE, GL10.GL_TRUE);

                    // Mode 0 turns depth writes off and drops only fully transparent fragments.
                    // Mode 2 keeps depth writes on and drops fragments at or below the model's
                    // alpha reference. Other modes leave depth and alpha test as they were.
                    switch (mModel.getTransparencyMode()) {
                        case 0:
                            gl.glDepthMask(false);
                            gl.glEnable(GL10.GL_ALPHA_TEST);
                            gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
                            break;
                        case 2:
                            gl.glDepthMask(true);
                            gl.glEnable(GL10.GL_ALPHA_TEST);
                            gl.glAlphaFunc(GL10.GL_GREATER, mModel.getAlphaRef());
                            break;
                        default:
                            break;
                    }
                } else {                   
                    gl.glDisable(GL10.GL_BLEND);
                    gl.glColor4f(1, 1, 1, 1);
                    gl.glLightModelx(GL10.GL_LIGHT_MODEL_TWO_SIDE, GL10.GL_FALSE);
                }

                // AMBIENT, DIFFUSE, SPECULAR, EMISSIVE and SHININESS
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, material.getAmbient(), 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, material.getDiffuse(), 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, material.getSpecular(), 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, material.getEmissive(), 0);
                gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, material.getShininess());
            } else {
                gl.glDepthMask(true);
                gl.glDisable(GL10.GL_ALPHA_TEST);
                gl.glDisable(GL10.GL_TEXTURE_WRAP_S);
                gl.glDisable(GL10.GL_TEXTURE_WRAP_T);
                gl.glColor4f(1, 1, 1, 1);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisable(GL10.GL_BLEND);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, ambient, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, diffuse, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, specular, 0);
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, emission, 0);
                gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, shininess);
            }     
        }
    }
    
    /**
     * Forwards only when the base reports dirty render mode, so in other modes the renderer's
     * per-frame requests do nothing.
     */
    @Override
    public void requestRender() {
        if (isDirtyRenderMode()) {
            super.requestRender();
        }
    }

}
