/*
 * Builds GL textures from bitmaps and prepares non-square bitmaps to become square. needResize
 * works out padding for the short side, hasTexturePadding tests it, and modifyTexture draws the
 * bitmap into a larger transparent one. The getTexture overloads upload with linear filtering and
 * edge clamping, and the deleteTexture overloads free texture names. Every GL call must run on the
 * thread that holds the GL context.
 */
package com.oppo.model.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import oppo.R;

/**
 * GL textures from bitmaps (GL thread only) and the texture specification of the 3D items: a
 * square bitmap, reached by transparent padding given in 1/128 of the bitmap's size.
 */
public class TextureFactory {
    private static final String TAG = "TextureFactory";
    /**
     * Padding is counted in steps of a bitmap dimension divided by this value, rounded up.
     */
    private static final int TEX_SCALE_SIZE = 128;

    /** Returns a new texture name, or 0 when there is no bitmap. */
    public static int getTexture(Context context, GL10 gl, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        // Binding first makes the following parameters and the upload apply to this name, which is
        // still bound when the method returns.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Uploads mip level 0 only; this overload does not recycle the bitmap.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    /** A bitmap from the assets' model folder, where the models and their textures live. */
    public static int getTexture(Context context, GL10 gl, String name) {
        try (InputStream is = context.getAssets().open("model/" + name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            int id = getTexture(context, gl, bitmap);
            // The pixels are already in GL after the upload, so the decoded bitmap is recycled at
            // once; a stream that fails to decode gives null and a return of 0.
            if (bitmap != null) {
                bitmap.recycle();
            }
            return id;
        } catch (Exception e) {
            Log.e(TAG, "getTexture " + name, e);
            return 0;
        }
    }

    public static int getTexture(Context context, GL10 gl, Bitmap bitmap, int texEnvMode) {
        int id = getTexture(context, gl, bitmap);
        if (id != 0) {
            // Texture environment belongs to the texture unit, not to the texture, so this mode
            // holds for whatever is drawn next on that unit.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, texEnvMode);
        }
        return id;
    }

    public static void deleteTexture(GL10 gl, int id) {
        // Name 0 is the default texture and is never passed on.
        if (id != 0) {
            gl.glDeleteTextures(1, new int[] {id}, 0);
        }
    }

    /** Deletes in the GL context current on this thread. */
    public static void deleteTexture(int id) {
        if (id != 0) {
            GLES10.glDeleteTextures(1, new int[] {id}, 0);
        }
    }

    /**
     * Fills padding (in 1/128 of the bitmap's width or height) that makes the bitmap square, and
     * tells whether that padding exceeds the limit that the resources give.
     */
    public static boolean needResize(Context context, Bitmap texture, Rect padding) {
        int w = texture.getWidth();
        int h = texture.getHeight();
        // Ceiling division: 200 px gives 2 and 128 px gives 1.
        int scaleW = (w + TEX_SCALE_SIZE - 1) / TEX_SCALE_SIZE;
        int scaleH = (h + TEX_SCALE_SIZE - 1) / TEX_SCALE_SIZE;
        padding.set(0, 0, 0, 0);
        if (w > h) {
            padding.top = (w - h) / 2 / scaleH;
            // Worked case: w 256 and h 200 give scaleH 2, top 56/2/2 = 14 and bottom (56 - 28)/2 =
            // 14 units, which is 28 px on each side; bottom takes whatever the integer division
            // left over from top.
            padding.bottom = (w - h - padding.top * scaleH) / scaleH;
        } else if (h > w) {
            padding.left = (h - w) / 2 / scaleW;
            padding.right = (h - w - padding.left * scaleW) / scaleW;
        }
        // The limit is in the same units as the padding.
        int limit = context.getResources().getInteger(R.integer.oppo_3d_texture_max_padding);
        return Math.max(Math.max(padding.left, padding.right), Math.max(padding.top, padding.bottom)) > limit;
    }

    public static boolean hasTexturePadding(Rect padding) {
        return padding.left != 0 || padding.top != 0 || padding.right != 0 || padding.bottom != 0;
    }

    /** A new bitmap with the given padding in pixels, transparent; the input is not recycled. */
    public static Bitmap modifyTexture(Bitmap texture, Rect padding) {
        Bitmap out = Bitmap.createBitmap(texture.getWidth() + padding.left + padding.right,
                texture.getHeight() + padding.top + padding.bottom, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(texture, padding.left, padding.top, null);
        return out;
    }
}
