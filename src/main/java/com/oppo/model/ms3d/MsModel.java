/*
 * Loads a skinned model from a little-endian byte stream into flat arrays, then poses it on
 * demand. Calls must come in order: Load fills vertices, triangles, groups, materials and joints,
 * and setupJoints builds each joint's bind matrix and inverse and poses the current frame. After
 * that, setFrame re-poses the joints and fillRenderBuffer skins every triangle corner into its
 * group's buffers. mDirty links the last two, so the buffers are rewritten only after a new load,
 * a new frame or setDirtFlag.
 */
package com.oppo.model.ms3d;

import android.opengl.Matrix;

import com.oppo.model.lib.IBufferFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A model in the MS3D binary format: vertices bound to joints, triangles, groups with a material
 * each, joint key frames, and the extra model section (transparency mode, alpha reference). Each
 * group is handed out as a non-indexed triangle list (9 vertex, 9 normal, 6 texture floats per
 * triangle), posed at the current frame.
 */
public class MsModel {
    private float[] mVertices;      // bind pose, 3 per vertex
    /**
     * Signed joint index per vertex; any value outside 0 to joints-1, such as -1, leaves the
     * vertex unskinned in fillRenderBuffer.
     */
    private byte[] mBoneIds;
    private int[] mTriVertex;       // 3 per triangle
    private float[] mTriNormal;     // 9 per triangle
    private float[] mTriS, mTriT;   // 3 per triangle
    private MsGroup[] mGroups;
    private MsMaterial[] mMaterials;
    private Joint[] mJoints;
    private int mTransparencyMode;
    private float mAlphaRef;
    private float mFrame;
    private boolean mDirty = true;

    private static class Joint {
        /**
         * -1 marks a root. Load only links a joint to an earlier one, so a parent's matrices are
         * always computed before its children's in array order.
         */
        int parent = -1;
        float[] rotation = new float[3], position = new float[3];
        /**
         * Load multiplies the key times by the frame rate, so they are in frames.
         */
        float[] rotKeys, transKeys;   // time, x, y, z per key
        float[] bindAbs = new float[16], bindInverse = new float[16], finalM = new float[16];
    }

    public boolean Load(InputStream stream) {
        try {
            byte[] all = new DataInputStream(stream).readAllBytes();
            ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            // The ten-byte tag must match and the int after it must be 4; either mismatch returns
            // false before any field changes.
            if (!"MS3D000000".equals(string(b, 10)) || b.getInt() != 4) {
                return false;
            }
            int n = b.getShort() & 0xffff;
            mVertices = new float[n * 3];
            mBoneIds = new byte[n];
            for (int i = 0; i < n; i++) {
                // Each vertex record is 15 bytes: one skipped byte, three floats, the joint byte
                // and one more skipped byte.
                b.get();
                for (int k = 0; k < 3; k++) mVertices[i * 3 + k] = b.getFloat();
                mBoneIds[i] = b.get();
                b.get();
            }
            n = b.getShort() & 0xffff;
            mTriVertex = new int[n * 3];
            mTriNormal = new float[n * 9];
            mTriS = new float[n * 3];
            mTriT = new float[n * 3];
            for (int i = 0; i < n; i++) {
                // Each triangle record is 70 bytes: a skipped short, three vertex indices, three
                // normals, three s and three t coordinates, then two skipped bytes.
                b.getShort();
                for (int k = 0; k < 3; k++) mTriVertex[i * 3 + k] = b.getShort() & 0xffff;
                for (int k = 0; k < 9; k++) mTriNormal[i * 9 + k] = b.getFloat();
                for (int k = 0; k < 3; k++) mTriS[i * 3 + k] = b.getFloat();
                for (int k = 0; k < 3; k++) mTriT[i * 3 + k] = b.getFloat();
                b.get();
                b.get();
            }
            mGroups = new MsGroup[b.getShort() & 0xffff];
            for (int i = 0; i < mGroups.length; i++) {
                MsGroup g = mGroups[i] = new MsGroup();
                g.setFlags(b.get());
                g.setName(string(b, 32));
                int[] tris = new int[b.getShort() & 0xffff];
                for (int k = 0; k < tris.length; k++) tris[k] = b.getShort() & 0xffff;
                g.setTriangleIndices(tris);
                g.setMaterialIndex(b.get());
                g.setTextureIndex(g.getMaterialIndex());
                g.mVertexBuffer = IBufferFactory.newFloatBuffer(tris.length * 9);
                g.mNormalBuffer = IBufferFactory.newFloatBuffer(tris.length * 9);
                g.mCoordBuffer = IBufferFactory.newFloatBuffer(tris.length * 6);
            }
            mMaterials = new MsMaterial[b.getShort() & 0xffff];
            for (int i = 0; i < mMaterials.length; i++) {
                MsMaterial m = mMaterials[i] = new MsMaterial();
                m.setId(i);
                m.setName(string(b, 32));
                m.setAmbient(floats(b, 4));
                m.setDiffuse(floats(b, 4));
                m.setSpecular(floats(b, 4));
                m.setEmissive(floats(b, 4));
                m.setShininess(b.getFloat());
                m.setTransparency(b.getFloat());
                m.setMode(b.get());
                m.setTexture(string(b, 128));
                m.setAlphamap(string(b, 128));
            }
            // Frames per second, used below to turn key times into frame numbers; at 24 fps a key
            // at 0.5 s lands on frame 12.
            float fps = b.getFloat();
            b.getFloat();
            b.getInt();
            mJoints = new Joint[b.getShort() & 0xffff];
            String[] names = new String[mJoints.length];
            String[] parents = new String[mJoints.length];
            for (int i = 0; i < mJoints.length; i++) {
                Joint j = mJoints[i] = new Joint();
                b.get();
                names[i] = string(b, 32);
                parents[i] = string(b, 32);
                j.rotation = floats(b, 3);
                j.position = floats(b, 3);
                int rot = b.getShort() & 0xffff, trans = b.getShort() & 0xffff;
                j.rotKeys = floats(b, rot * 4);
                j.transKeys = floats(b, trans * 4);
                for (int k = 0; k < rot * 4; k += 4) j.rotKeys[k] *= fps;
                for (int k = 0; k < trans * 4; k += 4) j.transKeys[k] *= fps;
            }
            for (int i = 0; i < mJoints.length; i++) {
                // Only earlier joints are searched, so a parent listed after its child, or a name
                // that is not found, leaves the joint a root; with duplicate names the last
                // earlier match wins.
                for (int k = 0; k < i; k++) {
                    if (names[k].equals(parents[i])) mJoints[i].parent = k;
                }
            }
            // The trailing sections are optional; a file that ends after the joints keeps
            // transparency mode 0 and alpha reference 0.
            if (b.remaining() >= 4) {
                b.getInt(); // comment sub-version
                // Three comment lists in turn: group comments, material comments, and a third list
                // that is read but not kept.
                for (int i = 0; i < 3; i++) {
                    int count = b.getInt();
                    for (int k = 0; k < count; k++) {
                        int index = b.getInt();
                        byte[] comment = new byte[b.getInt()];
                        b.get(comment);
                        if (i == 0) mGroups[index].setComment(comment);
                        if (i == 1) mMaterials[index].setComment(comment);
                    }
                }
                if (b.getInt() > 0) {
                    b.position(b.position() + b.getInt());
                }
                int sub = b.getInt(); // vertex extra
                // The per-vertex extra size depends on its sub-version: 6 bytes, 10 for version 2
                // and 14 for version 3, so 100 vertices at version 2 skip 1000 bytes.
                b.position(b.position() + mBoneIds.length * (6 + (sub == 2 ? 4 : sub == 3 ? 8 : 0)));
                b.getInt(); // joint extra
                b.position(b.position() + mJoints.length * 12);
                b.getInt(); // model extra
                b.getFloat();
                mTransparencyMode = b.getInt();
                mAlphaRef = b.getFloat();
            }
        } catch (IOException | RuntimeException e) {
            // Truncated or inconsistent data ends in a BufferUnderflowException or an index
            // exception, and the method returns false.
            e.printStackTrace();
            return false;
        }
        mDirty = true;
        return true;
    }

    /**
     * Reads a fixed-width field and cuts it at the first zero byte. Latin-1 maps each byte to one
     * char, so a 7-byte field holding abc, a zero byte and xyz gives "abc".
     */
    private static String string(ByteBuffer b, int length) {
        byte[] bytes = new byte[length];
        b.get(bytes);
        int end = 0;
        while (end < length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
    }

    private static float[] floats(ByteBuffer b, int count) {
        float[] f = new float[count];
        for (int i = 0; i < count; i++) f[i] = b.getFloat();
        return f;
    }

    /** Bind pose: each joint's absolute matrix from its parent's, and their inverses. */
    public void setupJoints() {
        // Relies on parents coming before children, so mJoints[j.parent].bindAbs is already set.
        // Until this runs, bindInverse holds only zeros, so call it after Load and before
        // fillRenderBuffer.
        for (Joint j : mJoints) {
            float[] local = transform(j.rotation, j.position);
            if (j.parent >= 0) {
                Matrix.multiplyMM(j.bindAbs, 0, mJoints[j.parent].bindAbs, 0, local, 0);
            } else {
                System.arraycopy(local, 0, j.bindAbs, 0, 16);
            }
            Matrix.invertM(j.bindInverse, 0, j.bindAbs, 0);
        }
        setFrame(mFrame);
    }

    private static float[] transform(float[] rotation, float[] position) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // The result is T·Rz·Ry·Rx: a point is turned about x first, then y, then z, and then
        // moved to position; angles are in radians, while rotateM takes degrees.
        Matrix.translateM(m, 0, position[0], position[1], position[2]);
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[2]), 0, 0, 1);
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[1]), 0, 1, 0);
        Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation[0]), 1, 0, 0);
        return m;
    }

    /** Interpolates each joint's key frames (their times, in seconds, at the model's frame rate). */
    public void setFrame(float frame) {
        mFrame = frame;
        for (Joint j : mJoints) {
            float[] rot = key(j.rotKeys, frame), trans = key(j.transKeys, frame);
            float[] pos = {j.position[0] + trans[0], j.position[1] + trans[1], j.position[2] + trans[2]};
            float[] local = transform(j.rotation, pos);
            float[] keyRot = transform(rot, new float[3]);
            float[] animated = new float[16];
            // The key rotation is applied inside the rest rotation, in the joint's own axes.
            Matrix.multiplyMM(animated, 0, local, 0, keyRot, 0);
            if (j.parent >= 0) {
                Matrix.multiplyMM(j.finalM, 0, mJoints[j.parent].finalM, 0, animated, 0);
            } else {
                System.arraycopy(animated, 0, j.finalM, 0, 16);
            }
        }
        mDirty = true;
    }

    private static float[] key(float[] keys, float frame) {
        float[] out = new float[3];
        // Four floats per key: time, then x, y, z; with no keys the offset is zero.
        int n = keys.length / 4;
        if (n == 0) return out;
        // The loop finds the last key whose time is at or before frame.
        int i = 0;
        while (i < n - 1 && keys[(i + 1) * 4] <= frame) i++;
        float t = 0;
        // Before the first key, and at or past the last one, t stays 0, so the value clamps to
        // that end key. Example: keys at 0 and 10 with x values 0 and 2, at frame 5, give t 0.5
        // and x 1.
        if (i < n - 1 && frame > keys[i * 4]) {
            t = Math.min(1, (frame - keys[i * 4]) / (keys[(i + 1) * 4] - keys[i * 4]));
        }
        int next = Math.min(i + 1, n - 1);
        for (int k = 0; k < 3; k++) {
            out[k] = keys[i * 4 + 1 + k] + (keys[next * 4 + 1 + k] - keys[i * 4 + 1 + k]) * t;
        }
        return out;
    }

    public void setDirtFlag(int dirt) {
        mDirty = dirt != 0;
    }

    /**
     * Writes the posed vertices (x and y scaled; a scale of 0 leaves that axis as is) and, with
     * enableNormal 1, the normals into each group's buffers. Does nothing until the dirt flag is
     * set.
     */
    public void fillRenderBuffer(int enableNormal, float scaleX, float scaleY) {
        if (!mDirty) return;
        float sx = scaleX == 0 ? 1 : scaleX, sy = scaleY == 0 ? 1 : scaleY;
        float[] in = new float[4], out = new float[4], skin = new float[16];
        for (MsGroup g : mGroups) {
            FloatBuffer v = g.mVertexBuffer, nb = g.mNormalBuffer;
            v.position(0);
            nb.position(0);
            for (int tri : g.getTriangleIndices()) {
                for (int k = 0; k < 3; k++) {
                    int vi = mTriVertex[tri * 3 + k];
                    int bone = mBoneIds[vi];
                    boolean skinned = bone >= 0 && bone < mJoints.length;
                    if (skinned) {
                        // finalM · bindInverse takes a rest-pose point into the joint's space and
                        // back out at its posed place; with no animation the two cancel and the
                        // point stays put.
                        Matrix.multiplyMM(skin, 0, mJoints[bone].finalM, 0, mJoints[bone].bindInverse, 0);
                    }
                    in[0] = mVertices[vi * 3]; in[1] = mVertices[vi * 3 + 1]; in[2] = mVertices[vi * 3 + 2]; in[3] = 1;
                    if (skinned) Matrix.multiplyMV(out, 0, skin, 0, in, 0); else System.arraycopy(in, 0, out, 0, 4);
                    // Corners are written in triangle order, so a vertex shared by several
                    // triangles is written once for each use.
                    v.put(out[0] * sx).put(out[1] * sy).put(out[2]);
                    if (enableNormal == 1) {
                        System.arraycopy(mTriNormal, tri * 9 + k * 3, in, 0, 3);
                        in[3] = 0;
                        if (skinned) Matrix.multiplyMV(out, 0, skin, 0, in, 0); else System.arraycopy(in, 0, out, 0, 4);
                        nb.put(out[0]).put(out[1]).put(out[2]);
                    }
                }
            }
            v.position(0);
            nb.position(0);
        }
        mDirty = false;
    }

    public void releaseModel() {
        // Drops the group and material arrays; vertices, triangles and joints stay, and
        // fillRenderBuffer then writes nothing.
        mGroups = new MsGroup[0];
        mMaterials = new MsMaterial[0];
    }

    public int getNumGroups() {
        return mGroups.length;
    }

    public MsGroup getGroup(int index) {
        return mGroups[index];
    }

    public int getNumTriangles(int group) {
        return mGroups[group].getTriangleIndices().length;
    }

    public FloatBuffer getVertexBuf(int group) {
        mGroups[group].mVertexBuffer.position(0);
        return mGroups[group].mVertexBuffer;
    }

    public FloatBuffer getNormalBuf(int group) {
        mGroups[group].mNormalBuffer.position(0);
        return mGroups[group].mNormalBuffer;
    }

    /** Frame-independent, filled once per group. */
    public FloatBuffer getTextureCoordsBuf(int group) {
        MsGroup g = mGroups[group];
        // Texture coordinates don't depend on the pose, so they are written on the first request
        // and reused after that.
        if (!g.mCoordInit) {
            g.mCoordBuffer.position(0);
            for (int tri : g.getTriangleIndices()) {
                for (int k = 0; k < 3; k++) g.mCoordBuffer.put(mTriS[tri * 3 + k]).put(mTriT[tri * 3 + k]);
            }
            g.mCoordInit = true;
        }
        g.mCoordBuffer.position(0);
        return g.mCoordBuffer;
    }

    public int getNumMaterials() {
        return mMaterials.length;
    }

    public MsMaterial getMaterial(int index) {
        return mMaterials[index];
    }

    public int getTransparencyMode() {
        return mTransparencyMode;
    }

    public float getAlphaRef() {
        return mAlphaRef;
    }
}
