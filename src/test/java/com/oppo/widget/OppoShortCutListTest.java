/*
 * Tests a popup shortcut list. Items are added, inserted, replaced, removed and disabled by index
 * or id, and the shown list is then driven with item clicks, touches, keys and back. The
 * assertions check which listener fires with what values, when the list dismisses, whether each
 * row shows its icon, and the first, middle, last or only-child shape read from each row's
 * ContentValues tag.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoShortCutListTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Builds Open(10), Call(11), Text(22) in that order. Inserting at 0 puts Open first, Text
     * replaces Message at index 2, removing index 3 drops Mail, and Call at index 1 is disabled.
     * Only Call has an icon.
     */
    private OppoShortCutList shownList() {
        OppoShortCutList list = new OppoShortCutList(activity);
        list.addShortCutItem(11, oppo.R.drawable.oppo_short_cut_list_selector_first, "Call");
        list.addShortCutItem(12, 0, "Message");
        list.addShortCutItem(13, 0, "Mail");
        list.addShortCutItem(0, 10, 0, "Open");
        list.setShortCutItem(2, 22, 0, "Text");
        list.removeShortCutItem(3);
        list.setShortCutItemEnabled(1, false);
        list.setOnCancelListener(d -> events.add("cancel"));
        list.setOnShortCutListItemSelectedListener(
                (index, view, id) -> events.add(index + ":" + id + ":" + ((TextView) view
                        .findViewById(oppo.R.id.short_cut_item_text)).getText()));
        list.show();
        // Runs the work that show queued, so the ListView has laid out its three child rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void tapOnAnEnabledRowReportsItAndDismisses() {
        OppoShortCutList list = shownList();
        ListView rows = list.getShortCutListView();
        assertEquals(3, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(oppo.R.id.short_cut_item_icon).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(oppo.R.id.short_cut_item_icon).getVisibility());
        // The three rows must be tagged first, middle and last by their position.
        int[] shapes = {OppoShortCutList.FIRST_VIEW, OppoShortCutList.MID_VIEW, OppoShortCutList.LAST_VIEW};
        for (int i = 0; i < 3; i++) {
            assertEquals(shapes[i], OppoShortCutList.SubMultiListView
                    .getPositionInfoByContentValues((ContentValues) rows.getChildAt(i).getTag()));
        }

        // Call at index 1 is disabled, so this click neither reports nor dismisses.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(list.isShowing());
        assertTrue(events.isEmpty());

        // The item listener gets the index, the id and the row view, and logs them as 2:22:Text;
        // the list then closes.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertFalse(list.isShowing());
        assertEquals("[2:22:Text]", events.toString());
        // Id and index lookups still follow the edited order after the list is dismissed.
        assertEquals(1, list.getIndexById(11));
        assertEquals(22, list.getIdByIndex(2));
    }

    @Test
    public void indexListenerWinsAndSingleRowIsShapedAlone() {
        OppoShortCutList list = new OppoShortCutList(activity);
        list.addShortCutItem(0, "Only");
        list.setOnShortCutListSelectedListener(index -> events.add("index " + index));
        // Both listeners are set, but the click below must reach only the index listener.
        list.setOnShortCutListItemSelectedListener((index, view, id) -> events.add("item " + index));
        list.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.getShortCutListView();
        // A lone row takes the only-child shape rather than first or last.
        assertEquals(OppoShortCutList.ONLY_ONE_CHILD_VIEW, OppoShortCutList.SubMultiListView
                .getPositionInfoByContentValues((ContentValues) rows.getChildAt(0).getTag()));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("[index 0]", events.toString());
    }

    @Test
    public void outsideTouchPrintingKeyAndBackCancel() {
        OppoShortCutList list = shownList();
        long now = SystemClock.uptimeMillis();
        // The test treats a down at (5, 5) as outside the rows; it must be consumed and must close
        // the list.
        assertTrue(list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(list.isShowing());

        list = shownList();
        // A volume key is not consumed and leaves the list open, while a printing key such as A is
        // consumed and cancels it.
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(list.isShowing());
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(list.isShowing());

        list = shownList();
        list.onBackPressed();
        assertFalse(list.isShowing());
        // Idling lets every queued cancel callback run, so one is logged for each path: touch, key
        // and back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel, cancel, cancel]", events.toString());
    }

    @Test
    public void missingIdIndexIsIgnored() {
        OppoShortCutList list = new OppoShortCutList(activity);
        list.addShortCutItem(11, 0, "Call");
        // An id that was never added gives an index that the setter ignores and that the getters
        // answer with false and null.
        int missing = list.getIndexById(99);
        list.setShortCutItemEnabled(missing, false);
        assertFalse(list.getShortCutItemEnabled(missing));
        assertNull(list.getShortCutItem(missing));
    }

    @Test
    public void itemIconsAreKeptApartFromItsBackgrounds() {
        OppoShortCutItem item = new OppoShortCutItem();
        Drawable icon = new ColorDrawable(), hlIcon = new ColorDrawable();
        // Both icon objects must be stored as given, and the background must stay unset.
        item.setIconDrawable(icon, hlIcon);
        assertSame(icon, item.getItemIcon());
        assertSame(hlIcon, item.getItemHlIcon());
        assertNull(item.getItemBg());
    }
}
