/*
 * Exercises the clipboard panel built without attributes. Its buttons report key codes to the
 * click listener and toggle the clip mode saved in the OppoClipboard preferences. A usage tip
 * shown on becoming visible is counted per line-1 phone number. The clip list's emptiness controls
 * the clear button and touch handling, and a clip dragged out of the grid drops on the paste area.
 * Row, drag and overlay helpers come from OppoClipListViewTest.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoClipBoardTest {

    private Activity activity;
    private OppoClipBoard board;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        board = new OppoClipBoard(activity, null);
        board.setOnClipBoardKeyClickListener((keycode, v) -> events.add(String.valueOf(keycode)));
    }

    private View button(int id) {
        return board.findViewById(id);
    }

    private View tip() {
        return board.findViewById(oppo.R.id.clipboard_function_tip);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("OppoClipboard", Context.MODE_PRIVATE);
    }

    @Test
    public void buttonsReportTheirKeycodesAndSelectAllKeepsTheMode() {
        assertFalse(board.getClipMode());
        assertFalse(button(oppo.R.id.copy).isEnabled());
        button(oppo.R.id.cut).performClick();
        assertTrue(board.getClipMode());
        assertTrue(button(oppo.R.id.copy).isEnabled());
        assertFalse(button(oppo.R.id.cut).isEnabled());
        // performClick runs the handler even on a disabled view, so this cut click is logged too.
        button(oppo.R.id.copy).performClick();
        button(oppo.R.id.cut).performClick();
        button(oppo.R.id.clear).performClick();
        assertEquals(View.INVISIBLE, button(oppo.R.id.clear).getVisibility());
        button(oppo.R.id.select_all).performClick();

        // Codes in click order: cut 2, copy 1, cut 2, clear 3, select all -1; select all also
        // hides the whole board.
        assertEquals("[2, 1, 2, 3, -1]", events.toString());
        assertEquals(View.GONE, board.getVisibility());
        assertTrue(prefs().getBoolean("clip_flag", false));
        // A second board reads clip_flag from the same preferences and starts in clip mode.
        assertTrue(new OppoClipBoard(activity, null).getClipMode());
    }

    @Test
    public void tipShowsThreeTimesPerSimNumber() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        board.setVisibility(View.VISIBLE);
        // With no line-1 number set, the tip stays hidden.
        assertEquals(View.INVISIBLE, tip().getVisibility());

        // 0 is VISIBLE and 4 INVISIBLE: with number 111 the first four calls show the tip, the
        // fifth hides it, and clip_tip_count ends at 4.
        shadowOf(telephony).setLine1Number("111");
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            board.setVisibility(View.VISIBLE);
            shown.add(tip().getVisibility());
        }
        assertEquals("[0, 0, 0, 0, 4]", shown.toString());
        assertEquals(4, prefs().getInt("clip_tip_count", 0));

        // A different number shows the tip again, three times, and is saved as clip_sim_number.
        shadowOf(telephony).setLine1Number("222");
        shown.clear();
        for (int i = 0; i < 4; i++) {
            board.setVisibility(View.VISIBLE);
            shown.add(tip().getVisibility());
        }
        assertEquals("[0, 0, 0, 4]", shown.toString());
        assertEquals("222", prefs().getString("clip_sim_number", null));
    }

    @Test
    public void emptyClipListConsumesTouchesOutsideTheDirtyRectAndHidesClear() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, new ArrayList<String>());
        board.setClipAdpater(adapter);
        // The clear button follows the adapter each time handClipDatasetChanged is called:
        // INVISIBLE when the list is empty, VISIBLE once a clip is added.
        board.handClipDatasetChanged();
        assertEquals(View.INVISIBLE, button(oppo.R.id.clear).getVisibility());
        adapter.add("clip");
        board.handClipDatasetChanged();
        assertEquals(View.VISIBLE, button(oppo.R.id.clear).getVisibility());
        adapter.clear();
        // With the list empty again, a down inside the 100 by 100 dirty rect is not consumed,
        // while one outside it is.
        board.setDirtyRect(100, 100);
        long now = SystemClock.uptimeMillis();
        assertFalse(board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        assertTrue(board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 50, 0)));
    }

    @Test
    public void clipDraggedOutOfTheGridDropsOnThePasteArea() {
        // A 280-pixel-wide slot gives the grid room to lay out; idling the looper below runs that
        // layout, giving two children.
        activity.setContentView(board, new ViewGroup.LayoutParams(280, ViewGroup.LayoutParams.MATCH_PARENT));
        board.setClipAdpater(new ArrayAdapter<String>(activity, 0, new String[] {"first clip", "second clip"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return OppoClipListViewTest.row(activity, getItem(position));
            }
        });
        board.setClipListener((parent, position, id) -> events.add("drop " + position + ":" + id));
        shadowOf(Looper.getMainLooper()).idle();
        OppoClipBoardView grid = board.getOppoClipBoardView();
        assertEquals(2, grid.getChildCount());
        int[] gridAt = new int[2];
        grid.getLocationInWindow(gridAt);
        // With the paste margin at the grid's window top, a drag ending 200 px below it does not
        // drop, while one ending 10 px above it does.
        board.setPasteMargin(0, gridAt[1]);

        OppoClipListViewTest.drag(activity, grid.getChildAt(1), gridAt[1] + 200);
        assertTrue(events.isEmpty());
        OppoClipListViewTest.drag(activity, grid.getChildAt(1), gridAt[1] - 10);
        // The drag overlay is gone after the drop, and the listener gets position 1 with id 1, the
        // ArrayAdapter's id for that position.
        assertTrue(OppoClipListViewTest.overlays(activity).isEmpty());
        assertEquals("[drop 1:1]", events.toString());
    }
}
