/*
 * Tests the scrolling preview row. show builds the view with optional attributes, gives its
 * renderer a recording GL and a 720 by 400 surface, and sets a texture listener plus scroll, click
 * and long-click listeners. It then selects an item and drains the GL thread. A scroll advances
 * across the GL thread, updateOffset and the main looper. settle steps all three until the scroll
 * type is back to SCROLL_TYPE_RESET. Taps are placed by slot, converting a slot's model x to view
 * pixels. Other tests check the front item's screen rect, texture padding and the texture cache.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Oppo3DScenePreViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingGL rec = new RecordingGL();
    private final List<String> events = new ArrayList<>();
    private Oppo3DScenePreView view;
    private GLSurfaceView.Renderer renderer;

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    /**
     * setScrollItem is followed by a drain so its GL-thread work has run before a test draws or
     * touches.
     */
    private void show(AttributeSet attrs, int select, int total) throws Exception {
        view = new Oppo3DScenePreView(activity, attrs);
        activity.setContentView(view);
        renderer = RecordingGL.rendererOf(view);
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 720, 400);
        view.setTextureListener(index -> bitmap());
        view.setOnScrollListener(new Oppo3DScenePreView.OnScrollListener() {
            public void onScrollStart(int p) { events.add("start " + p); }
            public void onScrollItemChanged(int p) { events.add("changed " + p); }
            public void onScrollComplete(int p) { events.add("complete " + p); }
        });
        view.setOnItemClickListener(p -> events.add("click " + p));
        view.setScrollItem(select, total);
        RecordingGL.drainGLThread(view);
    }

    /**
     * A single-pointer event at y 200, the vertical middle of the 400-pixel surface show sets up,
     * with down time and event time both now.
     */
    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
    }

    /** x of the middle of a slot of the model row, in view pixels. */
    private float slotX(int slot) {
        // Midpoint of a slot's two edges in ITEM_X_ARRAY. The second line maps model x from
        // -mModelWidth/2..mModelWidth/2 onto 0..720, so a model x of 0 lands at 360, the view's
        // centre.
        float modelX = (Oppo3DScenePreView.ITEM_X_ARRAY[slot] + Oppo3DScenePreView.ITEM_X_ARRAY[slot + 1]) / 2;
        return (modelX + view.mModelWidth / 2) * 720 / view.mModelWidth;
    }

    private void settle() throws Exception {
        RecordingGL.drainGLThread(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Capped at 100 steps so a scroll that never resets fails its assertions instead of
        // looping forever.
        for (int i = 0; i < 100 && view.mScrollType != Oppo3DScenePreView.SCROLL_TYPE_RESET; i++) {
            view.updateOffset();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Seven items drawn with their reflections; a tap three slots right scrolls there item by item. */
    @Test
    public void tapScrollsToTheTappedItem() throws Exception {
        show(null, 5, 10);
        renderer.onDrawFrame(rec.gl);
        assertEquals(14, rec.count("glDrawArrays"));

        // Slot 4 holds the front item, so slot 7 is three to its right: the row moves from item 5
        // one item at a time to 8, reporting each change, then completes.
        touch(MotionEvent.ACTION_DOWN, slotX(7));
        touch(MotionEvent.ACTION_UP, slotX(7));
        settle();
        assertEquals(List.of("start 5", "changed 6", "changed 7", "changed 8", "complete 8"), events);
        assertEquals(8, view.mCurItem);

        events.clear();
        touch(MotionEvent.ACTION_DOWN, slotX(4)); // the front item: a click, no scroll
        touch(MotionEvent.ACTION_UP, slotX(4));
        settle();
        assertEquals(List.of("click 8"), events);
    }

    /** A long press on the front item reports it; the release then does not click. */
    @Test
    public void longPressOnTheFrontItem() throws Exception {
        show(null, 5, 10);
        // The cast picks the view's own OnLongClickListener overload; the lambda also fits
        // View.OnLongClickListener, since events.add returns a boolean, so without it the call is
        // ambiguous.
        view.setOnLongClickListener((Oppo3DScenePreView.OnLongClickListener) p -> events.add("long " + p));
        view.getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, slotX(4));
        RecordingGL.drainGLThread(view);
        // A second of main-looper time after the drained down touch lets the long press fire
        // before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, slotX(4));
        settle();
        // Only the long press is logged: the release brings no click and no scroll events.
        assertEquals(List.of("long 5"), events);
    }

    /** The scroll bar drives the row through progress 0..1, and the row reports back after it. */
    @Test
    public void progressDrivesTheRowAndTheBarFollows() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(oppo.R.attr.scrollFrameMode, "1")
                .addAttribute(oppo.R.attr.zoomEnable, "true").build();
        show(attrs, 0, 10);
        assertEquals(1, view.mScrollFrameMode);
        assertTrue(view.getZoomEnable());
        List<Float> bar = new ArrayList<>();
        view.setOnScrollBarListener(bar::add);

        // Progress 0.5 over ten items is 4.5 of the nine steps from item 0 to 9, held as mCurItem
        // 4 and mOffset -0.5.
        view.onProgressStart(0.5f);
        RecordingGL.drainGLThread(view);
        view.updateOffset();
        assertEquals(4, view.mCurItem);
        assertEquals(-0.5f, view.mOffset, 1e-6f);
        assertTrue(bar.isEmpty()); // held back while the bar drives

        // Ending at the same progress settles the row on item 5, and only then does the bar hear
        // back: 5 of 9 steps is 5/9.
        view.onProgressEnd(0.5f);
        settle();
        assertEquals(5, view.mCurItem);
        assertEquals(5f / 9, bar.get(bar.size() - 1), 1e-6f);
    }

    /** In each frame mode of both models the front item is drawn past the near plane, where getCenterRect puts it. */
    @Test
    public void centerRectIsTheDrawnFrontItem() throws Exception {
        for (int type = 0; type < 2; type++) {
            for (int mode = 0; mode < 3; mode++) {
                show(Robolectric.buildAttributeSet().addAttribute(oppo.R.attr.modelType, "" + type)
                        .addAttribute(oppo.R.attr.scrollFrameMode, "" + mode).build(), 4, 9);
                for (int h : new int[] {400, 720}) {
                    renderer.onSurfaceChanged(rec.gl, 720, h);
                    // The last matrix is taken as the eye transform set by onSurfaceChanged. In
                    // the frustum call's arguments, f[1]..f[4] are left, right, bottom and top and
                    // f[5] is near; they give the projection scales sx and sy.
                    float[] eye = rec.lastMatrix();
                    String[] f = rec.calls.stream().filter(c -> c.startsWith("glFrustumf")).reduce((a, b) -> b).get().split(" ");
                    float near = Float.parseFloat(f[5]);
                    float sx = 2 * near / (Float.parseFloat(f[2]) - Float.parseFloat(f[1]));
                    float sy = 2 * near / (Float.parseFloat(f[4]) - Float.parseFloat(f[3]));
                    rec.vertices.clear();
                    renderer.onDrawFrame(rec.gl);
                    float[] v = rec.vertices.get(0); // the front item, drawn first
                    // Starts inverted, left 720 and right 0, so the first union sets the rect to
                    // that point.
                    RectF drawn = new RectF(720, h, 0, 0);
                    for (int i = 0; i < v.length; i += 3) {
                        float[] e = new float[3];
                        for (int k = 0; k < 3; k++) {
                            // Column-major transform: component k of the eye-space point is row k
                            // of the 4x4 matrix applied to (x, y, z, 1).
                            e[k] = eye[k] * v[i] + eye[k + 4] * v[i + 1] + eye[k + 8] * v[i + 2] + eye[k + 12];
                        }
                        // Eye space looks down negative z, so -z must exceed the near distance for
                        // every vertex.
                        assertTrue(-e[2] > near);
                        // the rect leaves out the frustum's pivot offset (the music model's)
                        drawn.union(360 * (1 + sx * e[0] / -e[2]), h / 2f * (1 - sy * e[1] / -e[2]));
                    }
                    Rect r = view.getCenterRect();
                    assertEquals(drawn.left, r.left, 1);
                    assertEquals(drawn.right, r.right, 1);
                    assertEquals(drawn.top, r.top, 1);
                    assertEquals(drawn.bottom, r.bottom, 1);
                }
            }
        }
    }

    /** A texture that is not square is padded to a square, in 1/128 of its size. */
    @Test
    public void texturesArePaddedToSquare() {
        Bitmap wide = Bitmap.createBitmap(512, 480, Bitmap.Config.ARGB_8888);
        android.graphics.Rect padding = new android.graphics.Rect();
        // needResize returns false for this 512x480 bitmap and fills padding, splitting the 32
        // missing rows 16 above and 16 below.
        assertEquals(false, Oppo3DScenePreView.needResize(activity, wide, padding));
        assertEquals(new android.graphics.Rect(0, 4, 0, 4), padding); // 16 px at 4 px a unit
        // modifyTexture adds that padding, giving a 512 by 512 square.
        Bitmap square = Oppo3DScenePreView.modifyTexture(wide, padding);
        assertEquals(512, square.getHeight());
        assertEquals(512, square.getWidth());
        assertTrue(Oppo3DScenePreView.needResize(activity, Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888), padding));
    }

    /** With the cache full, the farthest item goes; a default texture no other item uses is freed. */
    @Test
    public void textureCacheEvictsTheFarthestItem() throws Exception {
        // With 200 items from 0, item 100 is far from the selection and the cache fills before it
        // is asked for.
        show(null, 0, 200);
        view.setDefaultTexture(bitmap());
        view.setTextureListener(index -> index == 0 ? null : bitmap());
        // Thirty distinct items take ids 1 to 30; the listener's null for item 0 makes it use the
        // default texture, which took id 1.
        for (int i = 0; i < 30; i++) {
            assertEquals(i + 1, view.getTextureId(rec.gl, i)); // item 0: the default texture
        }
        assertEquals(1, view.getTextureId(rec.gl, 0));     // cached
        // A 31st item overflows the cache. Item 0, farthest from 100, is dropped, and since no
        // other item uses the default texture, id 1 is deleted and mDefaultTexId drops to 0.
        assertEquals(31, view.getTextureId(rec.gl, 100));  // evicts item 0
        assertTrue(rec.calls.contains("glDeleteTextures 1 0"));
        assertEquals(0, view.mDefaultTexId);
    }
}
