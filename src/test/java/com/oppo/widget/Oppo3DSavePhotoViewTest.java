/*
 * Drives the save-photo view's renderer by hand with a recording GL and Robolectric's paused
 * clock. The view is shown two bitmaps and started, then drawn once per 50 ms clock step. For each
 * frame the test records which texture it binds and the x translation of its last matrix. The
 * listener's start and end calls are posted to the main looper, so the looper is idled after each
 * frame before they are counted. The second test checks that detaching and reattaching the view
 * leaves its model drawable.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class Oppo3DSavePhotoViewTest {
    /** The snapshot rides the model over 12 frames, the second picture from frame 8, then the end. */
    @Test
    public void animatesOverItsFramesAndEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Oppo3DSavePhotoView view = new Oppo3DSavePhotoView(activity);
        activity.setContentView(view);
        List<String> events = new ArrayList<>();
        view.setOnAnimationListener(new Oppo3DSavePhotoView.OnAnimationListener() {
            public void onAnimationStart() { events.add("start"); }
            public void onAnimationEnd() { events.add("end"); }
        });
        RecordingGL rec = new RecordingGL();
        GLSurfaceView.Renderer renderer = RecordingGL.rendererOf(view);
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 720, 1280);
        Bitmap first = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The first bitmap is the snapshot bound in the early frames; the second is bound from
        // frame 8 on, as the binds assertions show.
        view.show(first, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        view.startAnimation();

        List<String> binds = new ArrayList<>();
        List<Float> moves = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // 1.2 frames at 24 fps: one frame
            // Cleared each frame so the last bind found below belongs to this frame.
            rec.calls.clear();
            renderer.onDrawFrame(rec.gl);
            binds.add(rec.calls.stream().filter(c -> c.startsWith("glBindTexture 3553")).reduce((a, b) -> b).get());
            moves.add(rec.lastMatrix()[12]);
            shadowOf(Looper.getMainLooper()).idle();
            // Start is counted after the first frame and end only after the sixteenth.
            assertEquals(i < 15 ? 1 : 2, events.size()); // the end frame is drawn three times
        }
        // frames 0.5, 1, 1.5, 2, 3 .. 7 with the snapshot, 8 .. 12 with the second picture
        assertEquals("glBindTexture 3553 1", binds.get(8));
        // Draw 8 still binds texture 1 and draw 9 first binds 2; at the same step the x
        // translation drops from 3.75 to 0.5.
        assertEquals("glBindTexture 3553 2", binds.get(9));
        assertEquals(3.75f, moves.get(8), 0f);
        assertEquals(0.5f, moves.get(9), 0f);
        assertEquals(List.of("start", "end"), events);
    }

    /** Taken off the screen and put back, the view draws its model again. */
    @Test
    public void drawsAfterItIsAttachedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Oppo3DSavePhotoView view = new Oppo3DSavePhotoView(activity);
        activity.setContentView(view);
        // Replacing the content view detaches the view; setting it again reattaches it.
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        RecordingGL rec = new RecordingGL();
        RecordingGL.rendererOf(view).onDrawFrame(rec.gl);
        // Exactly one glDrawArrays shows the reattached view still draws its model.
        assertEquals(1, rec.count("glDrawArrays"));
    }
}
