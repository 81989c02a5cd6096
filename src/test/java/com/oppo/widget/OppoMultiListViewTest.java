/*
 * Tests that OppoMultiListView picks each row's pressed selector from an Integer "positionInfo"
 * stored in a ContentValues tag on the row. setUp runs OppoStyleActivity so the widget's drawables
 * come from its theme, and it binds six TextView rows tagged from TAGS. pressRow taps a row
 * through the list's own onTouchEvent and returns the list's selector afterwards. assertSelector
 * compares drawables by constant state, since each getDrawable call returns a new object. A second
 * test checks the static parser that reads the tag.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oppo.example.OppoStyleActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OppoMultiListViewTest {

    /** Position tags of the rows; null leaves a row untagged. */
    private static final Object[] TAGS = {1, 2, 3, null, 0, 7};

    private Activity activity;
    private OppoMultiListView list;

    @Before
    public void setUp() {
        // The activity is only created here; it is started and made visible after the list is set
        // as content, so the list is attached and laid out by the idle that follows.
        ActivityController<OppoStyleActivity> controller = Robolectric.buildActivity(OppoStyleActivity.class).create();
        activity = controller.get();
        list = new OppoMultiListView(activity);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return TAGS.length;
            }

            public Object getItem(int position) {
                return TAGS[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setText("Row " + position);
                row.setMinHeight(60);
                if (TAGS[position] != null) {
                    ContentValues values = new ContentValues();
                    // Stored as Integer on purpose; onlyAnIntegerPositionInfoCounts shows that a
                    // Long value is not read.
                    values.put("positionInfo", (Integer) TAGS[position]);
                    row.setTag(values);
                }
                return row;
            }
        });
        activity.setContentView(list);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Drawable pressRow(int index) {
        View row = list.getChildAt(index);
        // The tap goes to the row's centre, using its top within the list, since onTouchEvent
        // takes list-local coordinates.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting past the tap timeout lets the press take effect before the release, which the
        // selector choice relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return list.getSelector();
    }

    private void assertSelector(int drawableId, Drawable selector) {
        // Drawables loaded from the same resource share one constant state, so this shows which
        // resource the selector came from even though the objects differ.
        assertSame(activity.getDrawable(drawableId).getConstantState(), selector.getConstantState());
    }

    @Test
    public void rowSelectorShapeComesFromTheRowTag() {
        assertEquals(0, list.getDividerHeight());

        // Tags 1, 2 and 3 give the first, middle and last shaped selectors.
        assertSelector(oppo.R.drawable.oppo_short_cut_list_selector_first, pressRow(0));
        assertSelector(oppo.R.drawable.oppo_short_cut_list_selector_mid, pressRow(1));
        assertSelector(oppo.R.drawable.oppo_short_cut_list_selector_last, pressRow(2));
        // An untagged row gets the list's own selector back.
        Drawable own = pressRow(3);
        assertTrue(own instanceof StateListDrawable);
        // Tag 0 gives a transparent ColorDrawable, and tag 7 falls back to the very same selector
        // object the untagged row got.
        Drawable none = pressRow(4);
        assertTrue(none instanceof ColorDrawable);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) none).getColor());
        assertSame(own, pressRow(5));
    }

    @Test
    public void onlyAnIntegerPositionInfoCounts() {
        ContentValues values = new ContentValues();
        // null, an empty ContentValues and a Long value all give -1; only Integer 3 gives
        // LAST_VIEW, which matches tag 3 getting the last-row selector.
        assertEquals(-1, OppoMultiListView.getPositionInfoByContentValues(null));
        assertEquals(-1, OppoMultiListView.getPositionInfoByContentValues(values));
        values.put("positionInfo", 3L);
        assertEquals(-1, OppoMultiListView.getPositionInfoByContentValues(values));
        values.put("positionInfo", 3);
        assertEquals(OppoMultiListView.LAST_VIEW, OppoMultiListView.getPositionInfoByContentValues(values));
    }
}
