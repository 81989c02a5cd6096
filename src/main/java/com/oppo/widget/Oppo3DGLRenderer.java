/*
 * Abstract GL renderer base for the 3D views; subclasses call setUpCamera and getTextureId while
 * drawing, both on the GL thread. Textures live in three maps keyed by item index: GL ids in use,
 * bitmaps queued by updateTexture, and asset names from initTextureInfo. Only the id map is
 * bounded, by mTextureBufferSize.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.oppo.model.lib.Matrix4f;
import com.oppo.model.lib.ModelUtils;
import com.oppo.model.lib.TextureFactory;
import com.oppo.model.lib.Vector3f;
import com.oppo.model.ms3d.MsModel;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer of an Oppo3DGLView: the camera (eye, centre, view matrix) and a texture cache
 * by item index. A texture comes from the bitmap given to updateTexture, else from the view's
 * EVENT_GET_TEXTURE listener, else from the asset named for that index in initTextureInfo. When
 * the cache is full, the texture farthest from the requested index is deleted, as in
 * Oppo3DScenePreView. The model given to initTextureInfo gets its asset textures at the first
 * camera set-up. Texture work runs on the GL thread.
 */
public abstract class Oppo3DGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Default cap on cached texture ids; setTextureBufferSize changes it.
     */
    protected static final int TEXTURE_BUFFER_LEN = 30;

    protected Context mContext;
    protected Oppo3DGLView mOppo3DGLView;
    protected Vector3f mvEye = new Vector3f(0.0f, 0.0f, 5.0f);
    protected Vector3f mvCenter = new Vector3f(0.0f, 0.0f, 0.0f);
    protected Matrix4f mMatView = new Matrix4f();

    private int mTextureBufferSize = TEXTURE_BUFFER_LEN;
    /**
     * Zero marks a missing entry, since SparseIntArray.get returns 0 for unknown keys.
     */
    private final SparseIntArray mTextureIds = new SparseIntArray();
    private final SparseArray<Bitmap> mNewTextures = new SparseArray<Bitmap>();
    private final SparseArray<String> mTextureNames = new SparseArray<String>();
    private MsModel mTextureModel;

    public Oppo3DGLRenderer(Context context, Oppo3DGLView view) {
        mContext = context;
        mOppo3DGLView = view;
    }

    /** Also, at the first call (a draw, on the GL thread), textures the initTextureInfo model. */
    protected void setUpCamera(GL10 gl) {
        setUpCamera(gl, mvEye, mvCenter, mMatView);
        if (mTextureModel != null) {
            for (int i = 0; i < mTextureNames.size(); i++) {
                int textureId = TextureFactory.getTexture(mContext, gl, mTextureNames.valueAt(i));
                for (int g = 0; g < mTextureModel.getNumGroups(); g++) {
                    if (mTextureModel.getGroup(g).getTextureIndex() == mTextureNames.keyAt(i)) {
                        mTextureModel.getGroup(g).setTextureId(textureId);
                    }
                }
            }
            // Nulling the model makes this upload happen once; these ids never enter mTextureIds,
            // so the cache neither evicts nor deletes them.
            mTextureModel = null;
        }
    }

    /** The camera set-up that every 3D view shares: a look-at view matrix as the model view. */
    static void setUpCamera(GL10 gl, Vector3f eye, Vector3f center, Matrix4f view) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The look-at result is written into the passed matrix, so the caller keeps its view
        // matrix.
        Matrix4f.gluLookAt(eye, center, ModelUtils.UP_DIRECT, view);
        gl.glLoadMatrixf(view.asFloatBuffer());
    }

    /**
     * Records the asset texture of each index; they are uploaded on the GL thread when drawn, and
     * the model's groups of each texture index get that texture.
     */
    protected void initTextureInfo(MsModel model, String[] textureNames, int[] textureIndices) {
        for (int i = 0; i < textureNames.length; i++) {
            // A repeated index keeps the last name; the arrays are read in step, so textureIndices
            // must be at least as long as textureNames.
            mTextureNames.put(textureIndices[i], textureNames[i]);
        }
        mTextureModel = model;
    }

    protected int getTextureId(GL10 gl, int index) {
        int textureId = mTextureIds.get(index);
        if (textureId != 0) {
            return textureId;
        }
        Bitmap bitmap = mNewTextures.get(index);
        // The queued bitmap is taken once, even if its upload fails.
        mNewTextures.remove(index);
        if (bitmap == null) {
            // The arguments after the index are 0; a non-Bitmap answer, null included, counts as
            // none.
            Object o = mOppo3DGLView.invokeOn3DEvent(Oppo3DGLView.EventCode.EVENT_GET_TEXTURE, index, 0, 0);
            bitmap = o instanceof Bitmap ? (Bitmap) o : null;
        }
        if (bitmap != null) {
            textureId = TextureFactory.getTexture(mContext, gl, bitmap);
        } else if (mTextureNames.get(index) != null) {
            textureId = TextureFactory.getTexture(mContext, gl, mTextureNames.get(index));
        }
        // A miss is not cached, so the next call tries the listener and the asset again.
        if (textureId == 0) {
            return 0;
        }
        // Evicts the cached index farthest from the requested one; strict > keeps the first of
        // equal distances. With keys 0 to 29 and index 15, key 0 (distance 15) goes before key 29
        // (distance 14).
        if (mTextureIds.size() >= mTextureBufferSize) {
            int far = 0;
            for (int i = 1; i < mTextureIds.size(); i++) {
                if (Math.abs(index - mTextureIds.keyAt(i)) > Math.abs(index - mTextureIds.keyAt(far))) {
                    far = i;
                }
            }
            TextureFactory.deleteTexture(gl, mTextureIds.valueAt(far));
            mTextureIds.removeAt(far);
        }
        mTextureIds.put(index, textureId);
        return textureId;
    }

    /** GL thread: the bitmap replaces the texture of this index at its next draw. */
    public void updateTexture(int index, Bitmap bitmap) {
        // The next getTextureId then finds no id and takes the queued bitmap ahead of the listener
        // and the asset.
        TextureFactory.deleteTexture(mTextureIds.get(index));
        mTextureIds.delete(index);
        mNewTextures.put(index, bitmap);
    }

    /** GL thread: deletes every cached texture. */
    public void clearTextureInfoBuffer() {
        for (int i = 0; i < mTextureIds.size(); i++) {
            TextureFactory.deleteTexture(mTextureIds.valueAt(i));
        }
        mTextureIds.clear();
        // Asset names stay, so named indices are reloaded on demand.
        mNewTextures.clear();
    }

    public void setTextureBufferSize(int size) {
        mTextureBufferSize = size;
    }

    /** The GL context is gone with the window: forget its textures. */
    public void onDetachedFromWindow() {
        mTextureIds.clear();
        mNewTextures.clear();
    }
}
