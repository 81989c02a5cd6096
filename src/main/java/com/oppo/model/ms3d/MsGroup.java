/*
 * Holds one group's descriptive data together with the float buffers it is drawn from. Setters
 * keep the references they receive, without copying or checking them, and getters return those
 * same objects. A caller that later changes an array or buffer it passed in therefore changes the
 * group too.
 */
package com.oppo.model.ms3d;

import java.nio.FloatBuffer;

public class MsGroup {
    private short mFlags;
    private String mName;
    private int[] mTriangleIndices;
    private byte mMaterialIndex;
    private byte[] mComment;
    private int mTextureId;
    private int mTextureIndex;
    /**
     * These fields are public, so callers can read or replace them directly as well as through the
     * accessors. The two Init flags and the shadow buffers have no accessors at all.
     */
    public FloatBuffer mVertexBuffer;
    public boolean mCoordInit;
    public FloatBuffer mCoordBuffer;
    public FloatBuffer mNormalBuffer;
    public FloatBuffer mShadowVertexBuffer;
    public boolean mShadowColorInit;
    public FloatBuffer mShadowColorBuffer;

    public void setFlags(short flags) {
        mFlags = flags;
    }

    public short getFlags() {
        return mFlags;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setTriangleIndices(int[] triangleIndices) {
        mTriangleIndices = triangleIndices;
    }

    public int[] getTriangleIndices() {
        return mTriangleIndices;
    }

    public void setMaterialIndex(byte materialIndex) {
        mMaterialIndex = materialIndex;
    }

    public byte getMaterialIndex() {
        return mMaterialIndex;
    }

    public void setComment(byte[] comment) {
        mComment = comment;
    }

    public byte[] getComment() {
        return mComment;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setTextureIndex(int textureIndex) {
        mTextureIndex = textureIndex;
    }

    public int getTextureIndex() {
        return mTextureIndex;
    }

    /**
     * Writes the same field that direct assignments to mVertexBuffer write.
     */
    public void setVertixBuffer(FloatBuffer vertexBuffer) {
        this.mVertexBuffer = vertexBuffer;
    }

    public FloatBuffer getVertixBuffer() {
        return mVertexBuffer;
    }

    public void setCoordBuffer(FloatBuffer coordBuffer) {
        this.mCoordBuffer = coordBuffer;
    }

    public FloatBuffer getCoordBuffer() {
        return mCoordBuffer;
    }

    public void setNormalBuffer(FloatBuffer normalBuffer) {
        this.mNormalBuffer = normalBuffer;
    }

    public FloatBuffer getNormalBuffer() {
        return mNormalBuffer;
    }
}
