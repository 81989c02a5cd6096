/*
 * Tests the MS3D loader. One test reads the camera-face model from the source tree, and the other
 * builds a small skinned model byte by byte. After Load, setupJoints prepares the joints, setFrame
 * picks an animation time and fillRenderBuffer writes per-group vertex, normal and
 * texture-coordinate buffers. A later fill rewrites those buffers only after setDirtFlag.
 */
package com.oppo.model.ms3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.junit.Test;

public class MsModelTest {
    /** The camera-face model: its group, material and posed, scaled triangles. */
    @Test
    public void loadsGroupsMaterialsAndScaledTriangles() throws IOException {
        MsModel model = new MsModel();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        assertTrue(model.Load(new FileInputStream("src/main/assets/model/cameraface.ms3d")));
        model.setupJoints();
        assertEquals(1, model.getNumGroups());
        assertEquals(2, model.getNumTriangles(0));
        MsGroup group = model.getGroup(0);
        assertEquals(0, group.getTextureIndex());
        MsMaterial material = model.getMaterial(group.getMaterialIndex());
        assertEquals("front.bmp", material.getTexture());
        assertArrayEquals(new float[] {.8f, .8f, .8f, 1}, material.getDiffuse(), 0f);
        assertEquals(0, model.getTransparencyMode());

        model.fillRenderBuffer(1, 0f, 0f);
        FloatBuffer v = model.getVertexBuf(0);
        // With 0 for both scale arguments the vertex stays at (-40, 24). The arguments 2 and 1.5
        // below give -40 * 2 = -80 and 24 * 1.5 = 36.
        assertEquals(-40f, v.get(0), 0f);
        assertEquals(24f, v.get(1), 0f);
        assertEquals(1f, model.getNormalBuf(0).get(2), 0f);

        model.fillRenderBuffer(1, 2f, 2f); // not dirty: unchanged
        assertEquals(-40f, model.getVertexBuf(0).get(0), 0f);
        model.setDirtFlag(1);
        model.fillRenderBuffer(1, 2f, 1.5f);
        assertEquals(-80f, model.getVertexBuf(0).get(0), 0f);
        assertEquals(36f, model.getVertexBuf(0).get(1), 0f);
        assertEquals(1f, model.getTextureCoordsBuf(0).get(3), 0f); // second vertex: v = 1
    }

    /** A vertex bound to a joint follows the joint's rotation and translation keys. */
    @Test
    public void jointKeysMoveTheirVertices() {
        // The model is written little-endian, as MS3D is: the header and version 4, then three
        // vertices, each bound to joint 0 with one reference. Next come one triangle over them,
        // one group with material index -1, no materials, and an animation of 10 frames at 10
        // frames per second. Last is one joint, "j", with two rotation keys and two translation
        // keys.
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.put("MS3D000000".getBytes()).putInt(4).putShort((short) 3);
        float[][] vertices = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        for (float[] v : vertices) {
            b.put((byte) 0).putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).put((byte) 0).put((byte) 1);
        }
        b.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 2);
        for (int i = 0; i < 15; i++) b.putFloat(0);
        b.put((byte) 1).put((byte) 0);
        b.putShort((short) 1).put((byte) 0).put(new byte[32]).putShort((short) 1).putShort((short) 0).put((byte) -1);
        b.putShort((short) 0).putFloat(10).putFloat(0).putInt(10);
        b.putShort((short) 1).put((byte) 0).put("j".getBytes()).put(new byte[31]).put(new byte[32]);
        for (int i = 0; i < 6; i++) b.putFloat(0);
        b.putShort((short) 2).putShort((short) 2);
        // The rotation keys are at 0 s with no turn and at 1 s with a quarter turn about z.
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0).putFloat((float) (Math.PI / 2));
        // The translation keys are at 0 s with no move and at 1 s with a move of 10 along x.
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(1).putFloat(10).putFloat(0).putFloat(0);

        MsModel model = new MsModel();
        // Only the bytes written so far are passed, not the rest of the 512-byte buffer.
        assertTrue(model.Load(new ByteArrayInputStream(b.array(), 0, b.position())));
        model.setupJoints();
        model.setFrame(10); // 1 s at 10 frames a second: the last keys
        model.fillRenderBuffer(0, 0f, 0f);
        FloatBuffer v = model.getVertexBuf(0);
        assertEquals(10f, v.get(0), 1e-4f); // (1, 0, 0) turned a quarter about z, moved 10 along x
        assertEquals(1f, v.get(1), 1e-4f);
        // Frame 5 is 0.5 s, halfway between the keys, so the translation is 5. Index 6 below is
        // the third vertex's x, at three floats per vertex.
        model.setFrame(5);
        model.fillRenderBuffer(0, 0f, 0f);
        assertEquals(5f, model.getVertexBuf(0).get(6), 1e-4f); // (0, 0, 1) only moves, halfway
    }

    @Test
    public void rejectsOtherData() {
        // A header other than the one the loader expects makes Load return false.
        assertFalse(new MsModel().Load(new ByteArrayInputStream("MS3D000001abcd".getBytes())));
    }
}
