/*
 * Stores one material's colors, surface values, texture and alphamap names, id and comment bytes.
 * Each setter keeps the value or array reference it receives without copying or checking it. A
 * caller that later modifies a passed array therefore modifies the material as well.
 */
package com.oppo.model.ms3d;

public class MsMaterial {

    private String mName;
    /**
     * No length is enforced on the color arrays, and each stays null until its setter runs.
     */
    private float[] mAmbient;
    private float[] mDiffuse;
    private float[] mSpecular;
    private float[] mEmissive;
    private float mShininess ;
    private float mTransparency ;
    private short mMode ;
    private String mTexture ;
    private String mAlphamap;
    /**
     * Defaults to 0 until setId is called, as the numeric fields above default to 0.
     */
    private int mId;
    /**
     * Kept as raw bytes; nothing in this class turns them into text.
     */
    private byte[] mComment;

    public void setName(String name) {
        mName= name;
    }

    public String getName() {
        return mName;
    }

    public void setAmbient(float[] ambient) {
        mAmbient = ambient;
    }

    public float[] getAmbient() {
        return mAmbient;
    }

    public void setDiffuse(float[] diffuse) {
        mDiffuse = diffuse;
    }

    public float[] getDiffuse() {
        return mDiffuse;
    }

    public void setSpecular(float[] specular) {
        mSpecular = specular;
    }

    public float[] getSpecular() {
        return mSpecular;
    }

    public void setEmissive(float[] emissive) {
        mEmissive = emissive;
    }

    public float[] getEmissive() {
        return mEmissive;
    }

    public void setShininess(float shininess) {
        mShininess = shininess;
    }

    public float getShininess() {
        return mShininess;
    }

    public void setTransparency(float transparency) {
        mTransparency = transparency;
    }

    public float getTransparency() {
        return mTransparency;
    }

    public void setMode(short mode) {
        mMode = mode;
    }

    public short getMode() {
        return mMode;
    }

    public void setTexture(String texture) {
        mTexture = texture;
    }

    public String getTexture() {
        return mTexture;
    }

    public void setAlphamap(String alphamap) {
        mAlphamap = alphamap;
    }

    public String getAlphamap() {
        return mAlphamap;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setComment(byte[] comment) {
        mComment = comment;
    }

    public byte[] getComment() {
        return mComment;
    }
}
