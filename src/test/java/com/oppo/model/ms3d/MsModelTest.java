package com.oppo.model.ms3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

import org.junit.Test;

public class MsModelTest {
    /** The camera-face model: its group, material and posed, scaled triangles. */
    @Test
    public void loadsGroupsMaterialsAndScaledTriangles() throws IOException {
        MsModel model = new MsModel();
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

    @Test
    public void rejectsOtherData() {
        assertFalse(new MsModel().Load(new ByteArrayInputStream("MS3D000001abcd".getBytes())));
    }
}
