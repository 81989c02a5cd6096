/*
 * Robolectric tests that drive an OppoClipListView with real touch events sent through the
 * activity's decor view. setUp places the list, 240 by 300 pixels, inside a root with 40 pixels of
 * left padding. It fills the list with three rows and records every clip callback in clips. The
 * drag helper presses on a row's handle, moves, checks that exactly one ImageView overlay window
 * exists mid-drag, and releases at a chosen window y. Each test then reads clips and the overlay
 * list to tell whether a clip happened and whether the floating image went away.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OppoClipListViewTest {

    private Activity activity;
    private OppoClipListView list;
    /**
     * Filled only by the clip listener as "position:id" strings; ArrayAdapter ids equal positions,
     * so dragging row 1 shows up as "[1:1]".
     */
    private final List<String> clips = new ArrayList<>();

    /** A row: its text, then a handle tagged "drag_view" on the right. */
    static View row(Activity activity, String text) {
        // The label has zero base width and weight 1, so it takes what the fixed 40-pixel handle
        // leaves. In the 240-pixel list that is 200 pixels, and the handle spans x 200 to 240
        // within the row.
        LinearLayout row = new LinearLayout(activity);
        TextView label = new TextView(activity);
        label.setText(text);
        row.addView(label, new LinearLayout.LayoutParams(0, 60, 1));
        View handle = new View(activity);
        handle.setTag("drag_view");
        row.addView(handle, new LinearLayout.LayoutParams(40, 60));
        return row;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // The padding shifts the list away from the window origin, so list-local and window
        // coordinates differ; drag reads the handle's window location to send events at the right
        // place.
        root.setPadding(40, 0, 0, 0);
        list = new OppoClipListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"one", "two", "three"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every position gets a freshly built row with its own
                // tagged handle.
                return row(activity, getItem(position));
            }
        });
        list.setOnClipListener((parent, position, id) -> clips.add(position + ":" + id));
        root.addView(list, new LinearLayout.LayoutParams(240, 300));
        activity.setContentView(root);
        // Running the queued layout pass here is what makes getChildAt return laid-out rows with
        // real window positions in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<View> overlays(Activity activity) {
        // The shadow lists every view added as its own window, so the dragged row's floating image
        // is found here rather than in the view tree.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(WindowManager.class));
        List<View> images = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof ImageView) {
                images.add(view);
            }
        }
        return images;
    }

    /** Presses just right of row's handle left edge, moves and releases at the given window y. */
    static void drag(Activity activity, View row, int releaseY) {
        View handle = row.findViewWithTag("drag_view");
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The press lands 5 pixels into the handle and 10 pixels below its top, inside its 40 by
        // 60 box.
        float x = at[0] + 5;
        float y = at[1] + 10;
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 20-pixel move with the same x is enough to start the drag, which the overlay check
        // just after depends on.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        // The message shows which windows were found if the count is not exactly one.
        assertEquals(overlays(activity).toString(), 1, overlays(activity).size());
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, releaseY, 0));
    }

    @Test
    public void clipModeClipsARowDraggedByItsHandlePastTheLimit() {
        // With clip margins 0 and 300, releasing row 1 at window y 350 clips it, while releasing
        // row 2 at y 250 adds nothing to clips.
        list.setListMode(OppoClipListView.CLIP_MODE);
        list.setClipMargin(0, 300);

        drag(activity, list.getChildAt(1), 350);
        // The overlay window is gone once the release has been handled.
        assertTrue(overlays(activity).isEmpty());
        assertEquals("[1:1]", clips.toString());

        drag(activity, list.getChildAt(2), 250);
        assertEquals("[1:1]", clips.toString());
    }

    @Test
    public void sortModeIsAPlainList() {
        // setListMode is never called here, so the list runs in its starting mode: a press on the
        // handle shows no overlay, and a release at y 350 reports no clip.
        View row = list.getChildAt(1);
        int[] at = new int[2];
        row.findViewWithTag("drag_view").getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 10, 0));
        assertTrue(overlays(activity).isEmpty());
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, at[0] + 5, 350, 0));
        assertTrue(clips.isEmpty());
    }
}
