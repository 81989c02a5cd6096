/*
 * Tests the GL view family against a recording GL stub that logs each call as a text line in
 * rec.calls and keeps the matrices it is given. The first test checks the renderer's index-keyed
 * texture-id cache, fed by setTexture or the listener, and its eviction. The other two call the
 * camera-face view's renderer by hand on the test thread: onSurfaceCreated, then onSurfaceChanged,
 * then onDrawFrame. Those tests read the face's transforms from the recorded matrices. Events the
 * views post reach the listener when the test idles the main looper.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.oppo.widget.Oppo3DGLView.EventCode;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Oppo3DGLViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final RecordingGL rec = new RecordingGL();

    /**
     * Logs each event as its code and first argument, and answers EVENT_GET_TEXTURE with a fresh
     * 4x4 bitmap so the renderer can fetch missing textures; other events get null.
     */
    private Oppo3DGLView.On3DEventListener listener() {
        return (code, a1, a2, a3) -> {
            events.add(code + " " + a1);
            return code == EventCode.EVENT_GET_TEXTURE ? Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) : null;
        };
    }

    /** Textures reach the renderer on the GL thread, from setTexture or the listener, cached by index. */
    @Test
    public void feedsTexturesAndEvents() throws Exception {
        Oppo3DGLView view = new Oppo3DGLView(activity);
        // Surface and draw callbacks are empty, so only the base renderer's texture-id handling is
        // exercised.
        Oppo3DGLRenderer renderer = new Oppo3DGLRenderer(activity, view) {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int w, int h) {}
            public void onDrawFrame(GL10 gl) {}
        };
        view.setRenderer(renderer);
        activity.setContentView(view);
        view.set3DEventListener(listener());

        view.setTexture(3, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // setTexture's work runs on the GL thread; draining it first puts index 3's texture in
        // place before its id is asked for.
        RecordingGL.drainGLThread(view);
        // Ids follow generation order in the recording GL: index 3 got 1, so index 4 gets 2.
        assertEquals(1, renderer.getTextureId(rec.gl, 3));
        assertEquals(2, renderer.getTextureId(rec.gl, 4)); // asked of the listener
        assertEquals(2, renderer.getTextureId(rec.gl, 4)); // cached
        assertEquals(List.of("EVENT_GET_TEXTURE 4"), events);

        // The cache already holds indices 3 and 4, so with room for two the next new index must
        // push one out.
        view.setTextureBufferSize(2);
        assertEquals(3, renderer.getTextureId(rec.gl, 10)); // evicts index 3, the farthest
        // The only delete recorded is the one for id 1, the texture index 3 held.
        assertEquals(List.of("glDeleteTextures 1 0"), rec.calls.stream().filter(c -> c.startsWith("glDelete")).toList());

        // clearTexture(true) also runs on the GL thread, hence the drain; index 4 then gets a new
        // id, 4.
        view.clearTexture(true);
        RecordingGL.drainGLThread(view);
        assertEquals(4, renderer.getTextureId(rec.gl, 4)); // cleared: fetched again

        // The event is posted, so the listener logs it only once the main looper is idled.
        view.postInvokeOn3DEvent(EventCode.EVENT_SCROLL_COMPLETE, 7, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EVENT_SCROLL_COMPLETE 7", events.get(events.size() - 1));
    }

    /** The camera face grows from a quadrant to full size, then closes; each end is reported. */
    @Test
    public void lomoOpensFromAQuadrantAndCloses() {
        Oppo3DLomoCmView view = new Oppo3DLomoCmView(activity);
        activity.setContentView(view);
        view.set3DEventListener(listener());
        Oppo3DGLRenderer renderer = view.mOppo3DGLRenderer;
        // Surface callbacks are called directly at 480 by 960, the size the camera and translation
        // values below are computed for.
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 480, 960);
        view.StartAnimateStation(1);
        view.setTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view.StartOpenAnimate();

        // After ten frames the face is at x -20, half way from the -40 it returns to when closed
        // to the 0 it reaches after twenty.
        for (int i = 1; i <= 10; i++) {
            renderer.onDrawFrame(rec.gl);
        }
        float[] view0 = rec.matrices.get(rec.matrices.size() - 2); // camera of this frame
        assertEquals(-160f / 0.5f * 1.2071067f, view0[14], 1e-3f);
        assertEquals(-20f, rec.lastMatrix()[12], 1e-4f);
        assertEquals(12f, rec.lastMatrix()[13], 1e-4f);
        assertEquals(2, rec.count("glGenTextures")); // front.bmp, then the new front texture, bound below
        assertEquals("glBindTexture 3553 2", rec.calls.stream().filter(c -> c.startsWith("glBindTexture")).reduce((a, b) -> b).get());
        for (int i = 11; i <= 20; i++) {
            renderer.onDrawFrame(rec.gl);
        }
        assertEquals(0f, rec.lastMatrix()[12], 1e-4f);
        // The open's completion is posted and reported with 1; the close later reports -1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("EVENT_SCROLL_COMPLETE 1"), events);

        view.StartCloseAnimate();
        // Twenty-one frames bring the face back to x -40.
        for (int i = 0; i < 21; i++) {
            renderer.onDrawFrame(rec.gl);
        }
        assertEquals(-40f, rec.lastMatrix()[12], 1e-4f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("EVENT_SCROLL_COMPLETE 1", "EVENT_SCROLL_COMPLETE -1"), events);
    }

    /** A camera face never given setTexture is drawn with front.bmp, made once on the GL thread. */
    @Test
    public void lomoFaceDefaultsToFrontBmp() {
        Oppo3DLomoCmView view = new Oppo3DLomoCmView(activity);
        activity.setContentView(view);
        Oppo3DGLRenderer renderer = view.mOppo3DGLRenderer;
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 480, 960);
        // The second frame reuses the texture made in the first, so glGenTextures is recorded
        // once.
        renderer.onDrawFrame(rec.gl);
        renderer.onDrawFrame(rec.gl);
        assertEquals(1, rec.count("glGenTextures"));
        assertEquals(3, rec.count("glBindTexture 3553 1")); // made, then drawn twice
        assertEquals(2, rec.count("glTexCoordPointer"));
    }
}
