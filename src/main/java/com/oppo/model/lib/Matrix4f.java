/*
 * Keeps a 4x4 matrix as a float array for android.opengl.Matrix calls, and copies it on demand
 * into one reusable direct buffer for GL.
 */
package com.oppo.model.lib;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A 4x4 matrix in GL's column-major order (translation in elements 12 to 14), handed straight to
 * glLoadMatrixf and glMultMatrixf.
 */
public class Matrix4f {
    private final float[] mValues = new float[16];
    /**
     * One buffer serves every asFloatBuffer call, so a returned buffer changes the next time it is
     * requested.
     */
    private final FloatBuffer mBuffer = IBufferFactory.newFloatBuffer(16);

    public Matrix4f() {
        setIdentity();
    }

    public void setIdentity() {
        Matrix.setIdentityM(mValues, 0);
    }

    /**
     * Writes only the translation column; rotation and scale stay as they are.
     */
    public void setTranslation(float x, float y, float z) {
        mValues[12] = x;
        mValues[13] = y;
        mValues[14] = z;
    }

    public void set(Matrix4f src) {
        System.arraycopy(src.mValues, 0, mValues, 0, 16);
    }

    public FloatBuffer asFloatBuffer() {
        mBuffer.position(0);
        mBuffer.put(mValues);
        mBuffer.position(0);
        return mBuffer;
    }

    public void fillFloatArray(float[] out) {
        System.arraycopy(mValues, 0, out, 0, 16);
    }

    /**
     * Overwrites out with a perspective projection; fovy is in degrees.
     */
    public static void gluPersective(float fovy, float aspect, float zNear, float zFar, Matrix4f out) {
        Matrix.perspectiveM(out.mValues, 0, fovy, aspect, zNear, zFar);
    }

    public static void gluLookAt(Vector3f eye, Vector3f center, Vector3f up, Matrix4f out) {
        Matrix.setLookAtM(out.mValues, 0, eye.x, eye.y, eye.z, center.x, center.y, center.z,
                up.x, up.y, up.z);
    }
}
