/*
 * Checks the MD2 model loader against model files read from the test application's assets. A
 * loaded model is posed with setFrame and marked dirty. fillRenderBuffer then writes vertex,
 * shadow and texture-coordinate buffers, which the getters return. Shadow colours depend on
 * setShadowParameters and setShadowHeight. The other tests feed the loader a stream that returns
 * short reads, a gzip stream and bytes that are not a model, so the loader has to keep reading
 * until it has the whole file.
 */
package com.oppo.model.md2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MdModelTest {
    /**
     * Each call opens a new stream on model/<name>, so a test that loads twice calls this twice.
     */
    private static InputStream asset(String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return context.getAssets().open("model/" + name);
    }

    /** The carousel model as the carousel loads it: key frames, bounds, posed and mirrored quads. */
    @Test
    public void loadsFramesBuffersAndBounds() throws IOException {
        MdModel model = new MdModel();
        assertTrue(model.Load(asset("rollscene.md2"), false, false, false, false, true, 28));
        assertEquals(2, model.getNumTriangles());
        assertEquals(57, model.getTotalFrames());
        int[] coordIndex = new int[1];
        assertEquals(-0.5f, model.getMinCoordinate(28, 0, coordIndex), 1e-5f);
        assertEquals(0.5f, model.getMaxCoordinate(28, 1, coordIndex), 1e-5f);
        assertEquals(-0.2f, model.getMaxCoordinate(7, 2, coordIndex), 1e-5f);

        model.setFrame(31.5f); // halfway from the front slot to the next: x centre 0.375, z -0.1
        // The buffers are marked dirty after the frame change so that the fill below writes the
        // posed vertices.
        model.setDirtFlag(true);
        model.fillRenderBuffer(false, 0f, 0f);
        FloatBuffer v = model.getVertexBuf();
        // The first vertex's x is the posed centre 0.375 less 0.5, which is -0.125.
        assertEquals(0.375f - 0.5f, v.get(0), 1e-5f);
        assertEquals(0.5f, v.get(1), 1e-5f);
        assertEquals(-0.1f, v.get(2), 1e-5f);
        // Reflecting y = 0.5 about a floor at -0.5 gives -0.5 - 1.0 = -1.5.
        assertEquals(-1.5f, model.getShadowVertexBuf().get(1), 1e-5f); // mirrored about the floor
        assertEquals(31.5f, model.getCurrentFrames(), 0f);

        // With the width doubled, the same vertex sits 1 left of the centre instead of 0.5: 0.375
        // - 1 = -0.625.
        model.fillRenderBuffer(false, true, 2f, 1f, 1f); // refit to 2 x 1: twice as wide
        assertEquals(0.375f - 1f, model.getVertexBuf().get(0), 1e-5f);

        FloatBuffer uv = model.getTextureCoordsBuf();
        assertEquals(1f, uv.get(2), 0f);
        assertEquals(1f, uv.get(5), 0f);
    }

    /** A stream that hands out its bytes in pieces still gives the whole model. */
    @Test
    public void readsStreamsThatReturnPieces() throws IOException {
        byte[] bytes = asset("savephoto_land.md2").readAllBytes();
        InputStream chunked = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Every read is capped at 100 bytes, so the model loads whole only if the loader
                // keeps reading until it has all the bytes it needs.
                return super.read(b, off, Math.min(len, 100));
            }
        };
        MdModel model = new MdModel();
        assertTrue(model.Load(chunked, true));
        assertEquals(13, model.getTotalFrames());
        // The span along axis 0 in frame 0 is the maximum minus the minimum, which comes to 48
        // units.
        assertEquals(48f, model.getMaxCoordinate(0, 0, new int[1]) - model.getMinCoordinate(0, 0, new int[1]), 1e-4f);
    }

    /** A compressed stream, whose available() tells of one byte at a time, still gives the whole model. */
    @Test
    public void readsCompressedStreams() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            asset("savephoto_land.md2").transferTo(out);
        }
        // GZIPInputStream.available() returns 1 until the end of the inflated data, so this load
        // passes only if the loader reads past what available() reports.
        assertTrue(new MdModel().Load(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())), true));
    }

    @Test
    public void rejectsDataThatIsNoModel() {
        // Two hundred zero bytes are rejected, and Load returns false rather than throwing.
        assertFalse(new MdModel().Load(new ByteArrayInputStream(new byte[200]), true));
    }

    /** Shadow colours fade with height and are fetched again after the height changes. */
    @Test
    public void shadowColoursFollowShadowHeight() throws IOException {
        MdModel model = new MdModel();
        assertTrue(model.Load(asset("rollscene.md2"), false, false, false, false, true, 28));
        model.setShadowParameters(0.5f, 1.0f);
        // The values fit a fade of 1 - distance / height, held at 0 or more. The top vertex is 1
        // above the floor, so height 0.5 gives 1 - 2 = -1, held at 0. Height 2 gives 0.5.
        model.setShadowHeight(0.5f);
        // There are four floats per vertex, so index 3 is the top vertex's fourth value and 2 * 4
        // + 3 is the third vertex's.
        FloatBuffer colours = model.getShadowColorBuf();
        assertEquals(0.5f, colours.get(0), 0f);
        assertEquals(0f, colours.get(3), 1e-5f);       // top vertex: beyond the fade
        assertEquals(1f, colours.get(2 * 4 + 3), 1e-5f); // bottom vertex: on the floor
        model.setShadowHeight(2f);
        assertEquals(0.5f, model.getShadowColorBuf().get(3), 1e-5f);
    }

    /** Loading again fetches the shadow colours of the model now loaded. */
    @Test
    public void reloadFetchesShadowColoursAgain() throws IOException {
        MdModel model = new MdModel();
        assertTrue(model.Load(asset("rollscene.md2"), false, false, false, false, true, 28));
        model.getShadowColorBuf();
        assertTrue(model.Load(asset("rollscene.md2"), false, false, false, false, true, 28));
        assertEquals(0.5f, model.getShadowColorBuf().get(0), 0f);
    }
}
