/*
 * Wraps a model held by native code behind an int handle and exposes its frames, bounds, shadow
 * and render data as float buffers. Load reads the stream, passes the bytes and a Config to the
 * native loader, stores the returned handle in mRef, then allocates buffers sized from the
 * triangle count. Every other native call passes mRef, so a Load must succeed first. Per frame, a
 * caller sets the frame, calls a fillRenderBuffer variant, then reads buffers through the getters.
 * Texture, region and shadow color buffers are fetched once and cached behind flags that Load,
 * clearRegionBuffer and the shadow setters reset.
 */
package com.oppo.model.md2;

import com.oppo.model.lib.IBufferFactory;
import com.oppo.model.lib.Vector3f;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public class MdModel {
    private static final String TAG = "MdModel";
    private static final boolean LOGD = false;

    /**
     * Settings passed to the native loader and fill calls. One instance, mConfig, is reused, so a
     * value set by one call stays in place for later calls that do not overwrite it.
     */
    public static class Config {
        public boolean compressed;
        public boolean reverseNormal;
        public boolean enableNormal;
        public boolean enableShadow;
        public boolean enableBack;
        public int regionFrame;
        public boolean init;
        public float width;
        public float height;
        public float scale;
        public float scaleX;
        public float scaleY;
    };

    /**
     * Output buffers handed to the native fill calls; Load allocates the back-normal and shadow
     * buffers only when enableBack or enableShadow is set.
     */
    public static class RenderBuffer {
        public FloatBuffer vertexBuffer;
        public FloatBuffer texCoordBuffer;
        public FloatBuffer normalBuffer;
        public FloatBuffer vertexShadowBuffer;
        public FloatBuffer colorShadowBuffer;
        public FloatBuffer normalBackBuffer;
    };

    static {
        // Runs once at class initialization; every native method resolves against this library,
        // and if it cannot be loaded the class fails to initialize.
        System.loadLibrary("model_jni");
    }    

    /**
     * Stays 0 until a Load call succeeds, is replaced by each later successful Load, and returns
     * to 0 on releaseModel.
     */
    private int mRef;
    private Config mConfig = new Config();
    private RenderBuffer mRenderBuffer= new RenderBuffer();

    public static final int KEY_FRAME_RIGHT_BOTTOM = 0;

    /**
     * Allocated only by a Load with enableRegion set; each Init flag marks whether its buffer's
     * cached contents are current.
     */
    private FloatBuffer mpRegionBufVertices;
    private boolean mRegionVertexInit;

    private FloatBuffer mpRegionBufNormal;
    private boolean mRegionNormalInit;

    private FloatBuffer mpRegionBufTextureCoords;
    private boolean mRegionCoordInit;

    /**
     * Six (u, v) pairs making two triangles, (0,0),(1,0),(0,1) and (1,0),(1,1),(0,1), that cover
     * the unit square; these twelve floats fill mpRegionBufTextureCoords exactly.
     */
    private float[] mRegionCoordData = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 0.0f,
        1.0f, 1.0f,
        0.0f, 1.0f,
    };

    private boolean mCoordInit;

    private boolean mShadowColorInit;

    private Vector3f mvCenter = new Vector3f();
    private float[] mCenter = new float[3];
    private float mfRadius;

    /**
     * Kept only on the Java side; no native call receives it.
     */
    private int mTextureId;

    private native int md2LoadModel(int fileSize, byte[] fileContents,
            Config config, int[] outModelRef);

    private native int md2GetNumTriangles(int modelRef);

    private native void md2SetFrame(int modelRef, float frame);

    private native float md2GetCurrentFrames(int modelRef);

    private native int md2GetTotalFrames(int modelRef);

    private native void md2FillRenderBuffer(int modelRef, Config config, 
            RenderBuffer bufs);

    private native void md2FillRenderBufferII(int modelRef, Config config, 
            RenderBuffer bufs);

    private native void md2SetDirtFlag(int modelRef, boolean dirtFlag);

    private native void md2GetTextureCoordsBuffer(int modelRef, Buffer outBuf);

    private native void md2GetRegionVertexBuffer(int modelRef, Buffer regionBuf);

    private native void md2GetRegionNormalBuffer(int modelRef, Buffer regionBuf);

    private native void md2GetShadowColorBuffer(int modelRef, Buffer outBuf);

    private native void md2SetShadowHeight(int modelRef, float fY);

    private native void md2SetShadowParameters(int modelRef, float depthColor, float depthAlpha);

    private native void md2GetSphereCenter(int modelRef, float[] outCenter);

    private native float md2GetSphereRadius(int modelRef);

    private native void md2SetKeyVertex(int modelRef, int group);

    private native void md2SetKeyPosition(int modelRef, float fKeyX, float fKeyY);

    private native float md2GetMinCoordinate(int modelRef, float fFrame, int axis, int[] coordIndex);

    private native float md2GetMaxCoordinate(int modelRef, float fFrame, int axis, int[] coordIndex);

    private native float md2GetFrame(int modelRef, int axis, int coordIndex, float fPosition);

    private native void md2ReleaseModel(int modelRef);

    public boolean Load(InputStream stream, boolean reverseNormal) {
        return Load(stream, reverseNormal, false, false, false, 0);
    }

    public boolean Load(InputStream stream, boolean reverseNormal, boolean enableBack,
            boolean enableRegion, boolean enableShadow) {
        return Load(stream, reverseNormal, enableBack, enableRegion, enableShadow, 0);
    }

    /**
     * Passes compressed as true; both shorter overloads end here, the first with every flag false
     * and regionFrame 0.
     */
    public boolean Load(InputStream stream, boolean reverseNormal, boolean enableBack,
            boolean enableRegion, boolean enableShadow, int regionFrame) {
        return Load(stream, true, reverseNormal, enableBack, enableRegion, enableShadow,
                regionFrame);
    }

    /**
     * On any failure false is returned and the old handle and buffers stay, though mConfig already
     * holds the new flags. With 100 triangles: vertices and normals get 900 floats (3 vertices of
     * 3), texture coordinates 600 (3 of 2), shadow colors 1200 (3 of 4).
     */
    public boolean Load(InputStream stream, boolean compressed, boolean reverseNormal,boolean enableBack,
            boolean enableRegion, boolean enableShadow, int regionFrame) {
        try {
            // The whole stream, up to its end, is read into one array.
            byte[] fileContents = stream.readAllBytes();
            int fileSize = fileContents.length;
            int[] outModelRefs = new int[1];

            int hr = -1;

            mConfig.compressed = compressed;
            mConfig.reverseNormal = reverseNormal;
            mConfig.enableShadow = enableShadow;
            mConfig.enableBack = enableBack;
            mConfig.regionFrame =regionFrame;
            // enableRegion is not part of Config; it only decides whether the Java-side region
            // buffers below are allocated.
            hr = md2LoadModel(fileSize, fileContents, mConfig, outModelRefs);
            if (hr != 0)
                return false;

            // The model loaded before, if any, is freed once the new one is in place.
            if (mRef != 0)
                md2ReleaseModel(mRef);
            mRef = outModelRefs[0];
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        int numTriangles = getNumTriangles();
        mRenderBuffer.vertexBuffer = IBufferFactory.newFloatBuffer(numTriangles * 9);
        // Cleared because texCoordBuffer is replaced next and must be refilled from the new model.
        mCoordInit = false;
        mRenderBuffer.texCoordBuffer = IBufferFactory.newFloatBuffer(numTriangles * 6);
        mRenderBuffer.normalBuffer = IBufferFactory.newFloatBuffer(numTriangles * 9);
        if (enableBack) {
            mRenderBuffer.normalBackBuffer = IBufferFactory.newFloatBuffer(numTriangles * 9);
        }
        // Six vertices of 3 floats give 18, six (u, v) pairs give 12. Without enableRegion, these
        // buffers and flags keep whatever an earlier Load left.
        if (enableRegion) {
            mRegionVertexInit = false;
            this.mpRegionBufVertices = IBufferFactory.newFloatBuffer(18);
            mRegionNormalInit = false;
            this.mpRegionBufNormal = IBufferFactory.newFloatBuffer(18);
            mRegionCoordInit = false;
            this.mpRegionBufTextureCoords = IBufferFactory.newFloatBuffer(12);
        }
        if (enableShadow) {
            mShadowColorInit = false;
            mRenderBuffer.vertexShadowBuffer = IBufferFactory.newFloatBuffer(numTriangles * 9);
            mRenderBuffer.colorShadowBuffer = IBufferFactory.newFloatBuffer(numTriangles * 12);
        }
        return true;
    }

    public int getNumTriangles() {
        return md2GetNumTriangles(mRef);
    }

    public void setFrame(float time) {
        md2SetFrame(mRef, time);
    }

    public float getCurrentFrames() {
        return md2GetCurrentFrames(mRef);
    }

    public int getTotalFrames() {
        return md2GetTotalFrames(mRef);
    }

    /**
     * Writes enableNormal, scaleX and scaleY into the shared mConfig before the native fill; init,
     * width, height and scale keep whatever the other variant last set.
     */
    public void fillRenderBuffer(boolean enableNormal, float scaleX, float scaleY) {
        mConfig.enableNormal = enableNormal;
        mConfig.scaleX = scaleX;
        mConfig.scaleY = scaleY;
        md2FillRenderBuffer(mRef, mConfig, mRenderBuffer);
    }

    /**
     * Counterpart that sets init, width, height and scale and calls the second native fill; scaleX
     * and scaleY stay as last set.
     */
    public void fillRenderBuffer(boolean enableNormal, boolean init, float width, float height, float scale) {
        mConfig.enableNormal = enableNormal;
        mConfig.init = init;
        mConfig.width = width;
        mConfig.height = height;
        mConfig.scale = scale;
        md2FillRenderBufferII(mRef, mConfig, mRenderBuffer);
    }

    /**
     * A model with 0 or 1 frames reports no animation.
     */
    public boolean containsAnimation() {
        return (getTotalFrames() > 1);
    }

    public void setDirtFlag(boolean dirtFlag) {
        md2SetDirtFlag(mRef, dirtFlag);
    }

    /**
     * Rewound on every call so a reader starts at the first float, wherever an earlier reader left
     * the position.
     */
    public FloatBuffer getVertexBuf() {
        mRenderBuffer.vertexBuffer.position(0);
        return mRenderBuffer.vertexBuffer;
    }

    /**
     * Filled from native code once per loaded model; the position is reset before and after the
     * native call, so callers start reading at index 0.
     */
    public FloatBuffer getTextureCoordsBuf() {
        if (!mCoordInit) {
            mRenderBuffer.texCoordBuffer.position(0);
            md2GetTextureCoordsBuffer(mRef, mRenderBuffer.texCoordBuffer);
            mRenderBuffer.texCoordBuffer.position(0);
            mCoordInit = true;
        }
        return mRenderBuffer.texCoordBuffer;
    }

    public FloatBuffer getNormalBuf() {
        mRenderBuffer.normalBuffer.position(0);
        return mRenderBuffer.normalBuffer;
    }

    /**
     * normalBackBuffer is allocated only by a Load with enableBack set; otherwise this returns
     * null or a buffer from an earlier load.
     */
    public FloatBuffer getBackNormalBuf() {
        mRenderBuffer.normalBackBuffer.position(0);
        return mRenderBuffer.normalBackBuffer;
    }

    /**
     * Fetched on the first call and then returned unchanged until clearRegionBuffer, or a Load
     * with enableRegion, clears the flag.
     */
    public FloatBuffer getRegionVertexBuf() {
        if (!mRegionVertexInit) {
            mpRegionBufVertices.position(0);
            md2GetRegionVertexBuffer(mRef, mpRegionBufVertices);
            mRegionVertexInit = true;
        }
        return this.mpRegionBufVertices;
    }

    public FloatBuffer getRegionNormalBuf() {
        if (!mRegionNormalInit) {
            mpRegionBufNormal.position(0);
            md2GetRegionNormalBuffer(mRef, mpRegionBufNormal);
            mRegionNormalInit = true;
        }
        return this.mpRegionBufNormal;
    }

    /**
     * No native call: the twelve floats of mRegionCoordData are copied in. put leaves the position
     * at 12, so it is rewound for the caller.
     */
    public FloatBuffer getRegionTextureCoordsBuf() {
        if (!mRegionCoordInit) {
            mpRegionBufTextureCoords.position(0);
            mpRegionBufTextureCoords.put(mRegionCoordData);
            mpRegionBufTextureCoords.position(0);
            mRegionCoordInit = true;
        }
        return this.mpRegionBufTextureCoords;
    }

    /**
     * Only the flags reset; the buffers stay allocated and each getter refills its buffer on its
     * next call.
     */
    public void clearRegionBuffer() {
        mRegionVertexInit = false;
        mRegionNormalInit = false;
        mRegionCoordInit = false;
    }

    public FloatBuffer getShadowVertexBuf() {
        mRenderBuffer.vertexShadowBuffer.position(0);
        return mRenderBuffer.vertexShadowBuffer;
    }

    public FloatBuffer getShadowColorBuf() {
        // Cached until Load, setShadowHeight or setShadowParameters clears the flag.
        if (!mShadowColorInit) {
            mRenderBuffer.colorShadowBuffer.position(0);
            md2GetShadowColorBuffer(mRef, mRenderBuffer.colorShadowBuffer);
            mRenderBuffer.colorShadowBuffer.position(0);
            mShadowColorInit = true;
        }
        return mRenderBuffer.colorShadowBuffer;
    }

    public void setShadowHeight(float fY) {
        md2SetShadowHeight(mRef, fY);
        mShadowColorInit = false;
    }

    public void setShadowParameters(float depthColor, float depthAlpha) {
        md2SetShadowParameters(mRef, depthColor, depthAlpha);
        mShadowColorInit = false;
    }

    /**
     * Returns the same mvCenter object on every call, and the next call updates it in place, so a
     * caller that keeps the value must copy it.
     */
    public Vector3f getSphereCenter() {
        md2GetSphereCenter(mRef, mCenter);
        mvCenter.set(mCenter);
        return mvCenter;
    }

    public float getSphereRadius() {
        return md2GetSphereRadius(mRef);
    }

    public void setTextureId(int id) {
        mTextureId = id;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setKeyVertex(int group) {
        md2SetKeyVertex(mRef, group);
    }

    public void setKeyPosition( float fKeyX, float fKeyY ) {
        md2SetKeyPosition(mRef, fKeyX, fKeyY);
    }

    public float getMinCoordinate(float fFrame, int axis, int[] coordIndex) {
        return md2GetMinCoordinate(mRef, fFrame, axis, coordIndex);
    }

    public float getMaxCoordinate(float fFrame, int axis, int[] coordIndex) {
        return md2GetMaxCoordinate(mRef, fFrame, axis, coordIndex);
    }

    /**
     * Works the other way from getMinCoordinate and getMaxCoordinate: it takes a position on an
     * axis and returns a frame, not a coordinate for a frame.
     */
    public float getFrame(int axis, int coordIndex, float fPosition) {
        return md2GetFrame(mRef, axis, coordIndex, fPosition);
    }

    public void releaseModel() {
        // Frees the native model and forgets its handle. The Java buffers are left as they were.
        md2ReleaseModel(mRef);
        mRef = 0;
    }
}
