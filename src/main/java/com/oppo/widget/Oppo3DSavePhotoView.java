/*
 * Plays a short keyframe animation of a 3D model loaded from an asset, textured with one or two
 * caller-supplied bitmaps, on a translucent GL surface placed above the window. The show methods
 * only store bitmaps and raise a flag, and the GL thread turns them into textures at its next
 * draw. startAnimation resets the frame and requests a render. Each draw then advances the frame
 * and requests another, until the frame has stayed at the end for several draws. The end is posted
 * to the listener on the UI thread, and the model is loaded at construction or attach and released
 * on detach.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oppo.model.lib.Matrix4f;
import com.oppo.model.lib.ModelUtils;
import com.oppo.model.lib.TextureFactory;
import com.oppo.model.lib.Vector3f;
import com.oppo.model.md2.MdModel;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Oppo3DSavePhotoView extends GLSurfaceView {

    private static final boolean LOGD = false;
    private static final String TAG = "Oppo3DSavePhotoView-";

    /**
     * With render-when-dirty, frames are drawn only on requestRender, so updateTime must request
     * each next frame itself while animating.
     */
    private static final boolean RENDERMODE_DIRTY = true;

    private static final boolean ENABLE_LIGHT = false;

    private static final int CAMERA_WINDOW_OFFSET = 160;

    private static final float MODEL_INIT_FRAME = 0;
    private static final float LANDSCAPE_START_FRAME = 0;
    /**
     * Last animation frame, and the frame parked on by onPause; the texture and pose switch at
     * frame 8 lies inside this range.
     */
    private static final float LANDSCAPE_END_FRAME = 12;
    /**
     * Converts elapsed time to frames: 100 ms adds 2.4 frames, before updateTime caps the step at
     * one frame.
     */
    private static final int MD_ANIMATION_FPS = 24; // frames per second

    /**
     * These fields are static, so every instance of the view shares one viewport, camera and
     * projection.
     */
    private static int[] mViewport = new int[4];
    private static Matrix4f mMatProject = new Matrix4f();
    private static float[] mMatrixProjectArray = new float[16];
    private static Matrix4f mMatView = new Matrix4f();
    private static Matrix4f mMatModel = new Matrix4f();
    /**
     * Overwritten with the model's bounding-sphere center whenever the surface size changes.
     */
    private static Vector3f mvSphereCenter = new Vector3f(-75.075f, 0.0f, 0.0f);
    private static Vector3f mvEye = new Vector3f(0.0f, 0.0f, 0.0f);
    private static Vector3f mvCenter = new Vector3f(0.0f, 0.0f, 0.0f);
    /**
     * Takes copies of the eye coordinates when the class loads, so the later change to mvEye.z
     * does not reach it.
     */
    private static float mLightPos[] = { mvEye.x, mvEye.y, mvEye.z, 0.0f };

    /**
     * Scratch matrix rebuilt on every draw.
     */
    private static Matrix4f matTrans = new Matrix4f();

    private static final String mModelName = "savephoto_land.md2";

    private Context mContext = null;

    private MdModel mModel = null;

    private SavePhotoRenderer mRenderer = null;
    /**
     * Counts draws made at the end frame; the third one finishes the animation.
     */
    private int mUpdateCount = 0;

    private long mLastTime;
    private float mFrame;
    private boolean mAnimationFlag;

    /**
     * Raised by show on the caller's thread and cleared on the GL thread once updateTexture has
     * run.
     */
    private boolean mNeedupdateTexture = false;
    /**
     * Pending bitmaps are dropped after upload; a texture ID of 0 means no texture.
     */
    private Bitmap mSnapshotTexture = null;
    private int mSnapshotTextureID = 0;
    private Bitmap mCollectTexture = null;
    private int mCollectTextureID = 0;

    public interface OnAnimationListener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    private OnAnimationListener mOnAnimationListener;

    public Oppo3DSavePhotoView(Context context) {
        super(context);
        init(context);
    }

    public Oppo3DSavePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mFrame = MODEL_INIT_FRAME;

        mAnimationFlag = false;

        // Eight alpha bits let the transparent clear color show through the translucent surface
        // set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        mRenderer = new SavePhotoRenderer(mContext);

        // GLSurfaceView needs setRenderer before setRenderMode, because the render thread only
        // exists after setRenderer.
        setRenderer(mRenderer);

        setRenderMode(RENDERMODE_DIRTY ? RENDERMODE_WHEN_DIRTY
                : RENDERMODE_CONTINUOUSLY);

        // A translucent format on top of the window lets transparent pixels show what lies
        // underneath.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running animation at its end frame; the end callback is not sent for this
        // stop.
        mFrame = LANDSCAPE_END_FRAME;
        mAnimationFlag = false;
        super.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        // The model freed at a detach is loaded again before the GL thread restarts with the
        // same renderer; on the first attach it is already loaded.
        loadModel(mModelName);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releasing after the superclass has stopped the render thread keeps a draw from reaching
        // a null model.
        super.onDetachedFromWindow();
        releaseModel();
    }

    private void loadModel(String modelName) {
        // The model is loaded once until it is released. A failed Load still leaves mModel non-null.
        if (mModel != null) {
            return;
        }
        try {
            AssetManager am = mContext.getAssets();
            InputStream is = am.open("model/" + modelName);
            if (mModel == null) {
                mModel = new MdModel();
            }
            if (mModel.Load(is, true)) {
                // The loaded pose starts at the current frame.
                mModel.setFrame(mFrame);
            } else {
                Log.e(TAG, "Load Model Failed. modelName:" + modelName);
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void releaseModel() {
        if (mModel != null) {
            mModel.releaseModel();
            mModel = null;
        }
    }

    private void setUpCamera(GL10 gl) {
        Oppo3DGLRenderer.setUpCamera(gl, mvEye, mvCenter, mMatView);
    }

    private void render(GL10 gl) {
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        int useTextureID = 0;
        // From frame 8, the second bitmap's texture is used if one exists. For example, at frame
        // 9.5 with mCollectTextureID 0, the snapshot texture is used.
        if (mFrame >= 8.0f && mCollectTextureID != 0) {
            useTextureID = mCollectTextureID;
        } else {
            useTextureID = mSnapshotTextureID;
        }
        if (useTextureID != 0) {
            // MODULATE with the white color set above shows the texture colors unchanged.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, useTextureID);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mModel.getTextureCoordsBuf());
        } else {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mModel.getVertexBuf());
        // The vertex buffer holds three unindexed vertices per triangle.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mModel.getNumTriangles() * 3);
        // Client state is reset so each draw starts from the same state.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private void drawModel(GL10 gl) {
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_LIGHT0);

        // Textures are created here because GL calls are only valid on the render thread.
        if (mNeedupdateTexture) {
            updateTexture(gl);
            mNeedupdateTexture = false;
        }
        // Below frame 8 the model is shifted 3.75 along x and filled with one pair of values; from
        // frame 8 both the offset and the pair change, matching the texture switch in render.
        if (mFrame >= 8.0f) {
            matTrans.setIdentity();
            matTrans.setTranslation(0.5f, 0.3f, 0.0f);
            mMatModel.set(matTrans);
            mModel.setFrame(mFrame);
            mModel.setDirtFlag(true);
            // The model matrix is multiplied onto the camera matrix; the push and pop in
            // onDrawFrame keep the camera intact between frames.
            gl.glMultMatrixf(mMatModel.asFloatBuffer());
            mModel.fillRenderBuffer(false, 0.9859155f, 1.0144928f);
        } else {
            matTrans.setIdentity();
            matTrans.setTranslation(3.75f, 0.0f, 0.0f);
            mMatModel.set(matTrans);
            mModel.setFrame(mFrame);
            mModel.setDirtFlag(true);
            gl.glMultMatrixf(mMatModel.asFloatBuffer());
            mModel.fillRenderBuffer(false, 1.25f, 1.00f);
        }
        render(gl);
    }

    private void updateTime() {
        if (mAnimationFlag) {
            float lastframe = mFrame;
            long time = SystemClock.uptimeMillis();

            // The first draws step a fixed half frame (0, 0.5, 1.0, 1.5, 2.0), which also
            // refreshes mLastTime, so a stale time from before startAnimation never feeds the
            // time-based step.
            if (mFrame < 2) {
                mFrame += 0.5;
            } else {
                mFrame += (time - mLastTime) / 1000.0f * MD_ANIMATION_FPS;
            }
            // Caps a step at one frame: from frame 3 with 100 ms elapsed, 5.4 becomes 4.
            if (mFrame - lastframe > 1) {
                mFrame = lastframe + 1;
            }
            mLastTime = time;
            // The frame is clamped to 12. The draw that reaches 12 makes the count 1, the next
            // makes it 2, and the third stops the animation and notifies the listener.
            if (mFrame >= LANDSCAPE_END_FRAME) {
                mUpdateCount++;
                mFrame = LANDSCAPE_END_FRAME;
                if (mUpdateCount > 2) {
                    mAnimationFlag = false;
                    invokeOnAnimationListener();
                    mUpdateCount = 0;
                }
            }
            requestRender();
        }
    }

    /**
     * Both old textures are deleted first. If show got only one bitmap, the collect ID stays 0 and
     * only the snapshot texture is drawn.
     */
    private void updateTexture(GL10 gl) {
        if (mSnapshotTextureID > 0) {
            TextureFactory.deleteTexture(gl, mSnapshotTextureID);
            mSnapshotTextureID = 0;
        }
        if (mCollectTextureID > 0) {
            TextureFactory.deleteTexture(gl, mCollectTextureID);
            mCollectTextureID = 0;
        }
        if (mSnapshotTexture != null && !mSnapshotTexture.isRecycled()) {
            mSnapshotTextureID = TextureFactory.getTexture(mContext, gl, mSnapshotTexture);
            // Only the reference is dropped; the bitmap is not recycled here.
            mSnapshotTexture = null;
        } else {
            Log.e(TAG, "<-updateTexture-> The snapshot texture is null or recycled, "
                     + "CAN NOT get a texture ID!!");
        }
        if (mCollectTexture != null && !mCollectTexture.isRecycled()) {
            mCollectTextureID = TextureFactory.getTexture(mContext, gl, mCollectTexture);
            mCollectTexture = null;
        } else {
            Log.e(TAG,
                 "<-updateTexture-> The mCollectTexture is null or recycled, CAN NOT get a texture ID!!");
        }
    }

    private class SavePhotoRenderer implements GLSurfaceView.Renderer {

        public SavePhotoRenderer(Context context) {
            // Runs from init before the view is attached, so the later loadModel in
            // onAttachedToWindow returns early.
            mModel = null;
            loadModel(mModelName);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glDisable(GL10.GL_DITHER);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glFrontFace(GL10.GL_CW);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(GL10.GL_BACK);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_LIGHTING);
            gl.glDisable(GL10.GL_BLEND);

            // Texture names do not survive into a new context, so the snapshot ID is reset and
            // render draws untextured until new bitmaps arrive.
            mSnapshotTextureID = 0;

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            float ratio = (float) width / height;

            // Is true on the first call, while the viewport is still zero, and on any size change.
            boolean init = (mViewport[2] != width || mViewport[3] != height);
            mViewport[0] = 0;
            mViewport[1] = 0;
            mViewport[2] = width;
            mViewport[3] = height;

            if (init) {
                // The eye distance grows as the aspect ratio shrinks. For 1080x1920, the ratio is
                // 0.5625, and 80 / 0.5625 * 1.2071067 is about 171.68.
                mvEye.z = 80.0f / ratio * 1.2071067f;

                // The model is filled here only to read its sphere center.
                mModel.fillRenderBuffer(false, 0.0f, 0.0f);
                mvSphereCenter.x = mModel.getSphereCenter().x;
                mvSphereCenter.y = mModel.getSphereCenter().y;
                mvSphereCenter.z = mModel.getSphereCenter().z;
            }

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Uses a 45-degree vertical field of view, a near plane at 1 and a far plane at 5000;
            // a float array copy is also kept.
            Matrix4f.gluPersective(45.0f, ratio, 1, 5000.0f, mMatProject);
            gl.glLoadMatrixf(mMatProject.asFloatBuffer());
            mMatProject.fillFloatArray(mMatrixProjectArray);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            setUpCamera(gl);
            // Each surface change restarts from frame 0 with a fresh clock.
            mLastTime = SystemClock.uptimeMillis();
            mFrame = MODEL_INIT_FRAME;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            updateTime();

            gl.glPushMatrix();
            drawModel(gl);
            gl.glPopMatrix();
        }

    }

    /**
     * updateTime runs on the GL thread, so the end callback is posted to the UI thread;
     * onAnimationStart, by contrast, runs directly on the caller's thread.
     */
    private void invokeOnAnimationListener() {
        if (mOnAnimationListener != null) {
            post(new Runnable() {
                public void run() {
                    mOnAnimationListener.onAnimationEnd();
                }
            });
        }
    }

    public void setOnAnimationListener(OnAnimationListener l) {
        mOnAnimationListener = l;
    }

    /**
     * Set a static snapshot texture of the SavePhotoView.
     * @param bitmap
     */
    public void show(Bitmap bitmap) {

        // While an animation runs, the bitmap is ignored and not stored.
        if (mAnimationFlag) {
            Log.e(TAG, " !!!! show   mAnimationFlag == true, return!");
            return;
        }

        mSnapshotTexture = bitmap;

        mNeedupdateTexture = true;
        // No render is requested here, so the new texture appears at the next draw.
        mFrame = LANDSCAPE_START_FRAME;
        mAnimationFlag = false;
    }

    /**
     * Set two static snapshot textures of the SavePhotoView.
     * @param firstBitmap : first snapshot
     * @param lastBitmap : last snapshot
     */
    public void show(Bitmap firstBitmap, Bitmap lastBitmap) {
        // The second bitmap is stored before show checks the animation flag, so it is kept even
        // when show returns early.
        mCollectTexture = lastBitmap;
        show(firstBitmap);
    }

    /**
     * Start the MD2's animation play.
     */
    public void startAnimation() {
        mFrame = LANDSCAPE_START_FRAME;
        // Starting from frame 0 gives the fixed half-frame steps before time-based stepping
        // begins.
        mAnimationFlag = true;
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onAnimationStart();
        }
        requestRender();
    }

    /**
     * Sets the visibility of this SavePhoto
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the current visibility do nothing.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
    }

}
