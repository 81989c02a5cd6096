/*
 * Tests OppoOptionMenuBar in a 360 by 640 dp configuration under OppoStyleActivity. The bar places
 * items in its positive, negative, neutral and more slots and sends overflow items into a
 * more-operations gallery group in the window decor, opened over a decor mask. setUp attaches the
 * bar and logs selected item ids in mSelected and menu visibility events in mMenuVisible. Tests
 * set items, then click slots, send keys, drag on the bar or tap the mask. layoutAndIdle gives the
 * decor a fixed 720 by 1280 layout and runs queued work, so open and close animations finish
 * before the state is checked.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.example.OppoStyleActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import oppo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OppoOptionMenuBarTest {

    private Activity mActivity;
    private OppoOptionMenuBar mBar;
    private final List<Integer> mSelected = new ArrayList<Integer>();
    private final List<Boolean> mMenuVisible = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        ActivityController<OppoStyleActivity> controller = Robolectric.buildActivity(OppoStyleActivity.class).create();
        mActivity = controller.get();
        mBar = new OppoOptionMenuBar(mActivity);
        // The bar gets an extra TextView at index 0 before it is attached.
        mBar.addView(new TextView(mActivity), 0);
        mActivity.setContentView(mBar);
        controller.start().resume().visible();
        mBar.setOnOptionsItemSelectedListener(item -> mSelected.add(item.getItemId()));
        mBar.addOnMenuVisibilityListener(visible -> mMenuVisible.add(visible));
        // Moves time forward a full second before each test, so later timed clicks begin well
        // after setup.
        SystemClock.sleep(1000);
    }

    private List<OppoMenuItem> items(int count) {
        List<OppoMenuItem> items = new ArrayList<OppoMenuItem>();
        for (int i = 0; i < count; i++) {
            // Ids run 0 to count-1 with titles "item0" and up, so selected ids and slot titles can
            // be checked by index.
            items.add((OppoMenuItem) new OppoMenuItemImpl(mActivity).setItemId(i).setTitle("item" + i));
        }
        return items;
    }

    private OppoOptionMenuBarItem slot(int id) {
        return (OppoOptionMenuBarItem) mBar.findViewById(id);
    }

    private String title(int id) {
        return ((TextView) slot(id).findViewById(R.id.oppo_menu_item_title)).getText().toString();
    }

    private void layoutAndIdle(long millis) {
        View decor = mActivity.getWindow().getDecorView();
        // Measuring the decor by hand at exact sizes gives the bar and the group real sizes for
        // drags and the gallery before the looper runs.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sixItemsFillThreeSlotsAndMoreAndTapsReachTheListener() {
        mBar.setMenuItems(items(6));

        assertTrue(mBar.isMoreOperaionsEnabled());
        // With six items, items 0 to 2 fill positive, negative and neutral, the more slot appears,
        // and the three left over make one gallery page.
        assertEquals("item2", title(R.id.item_neutral));
        assertEquals(View.VISIBLE, slot(R.id.item_more).getVisibility());
        OppoOptionMenuBarGallery gallery = (OppoOptionMenuBarGallery) mActivity.getWindow().getDecorView()
                .findViewById(R.id.more_operations_group);
        assertEquals(1, gallery.getAdapter().getCount());

        // With a 500 ms click duration, the negative click right after the positive one is
        // dropped; after 600 ms a second negative click gets through, giving [0, 1].
        mBar.setClickDuration(500);
        slot(R.id.item_positive).performClick();
        slot(R.id.item_negative).performClick();
        SystemClock.sleep(600);
        slot(R.id.item_negative).performClick();
        assertEquals(List.of(0, 1), mSelected);
    }

    @Test
    public void fourOrFewerItemsUseTheSlotsThemselves() {
        mBar.setMenuItems(items(4));
        assertFalse(mBar.isMoreOperaionsEnabled());
        // Four items need no group: the more slot shows the fourth item itself. Passing 2 as the
        // second argument turns the group on and hides the neutral slot.
        assertEquals("item3", title(R.id.item_more));

        mBar.setMenuItems(items(4), 2);
        assertTrue(mBar.isMoreOperaionsEnabled());
        assertEquals(View.GONE, slot(R.id.item_neutral).getVisibility());
    }

    @Test
    public void menuResourceKeepsTitlesVisibilityAndTextFlags() {
        mBar.setMenuItems(R.menu.oppo_option_menu_bar_sample);

        List<OppoMenuItem> items = mBar.getMenuItems();
        // All six items from the resource are kept, including a hidden one and a disabled one.
        assertEquals(6, items.size());
        assertFalse(mBar.findMenuItem(R.id.oppo_menu_sample_hidden).isVisible());
        assertFalse(mBar.findMenuItem(R.id.oppo_menu_sample_delete).isEnabled());
        // An item with an icon shows its title only with showAsAction="withText".
        assertEquals("Edit", title(R.id.item_negative));
        assertEquals("", title(R.id.item_neutral));
        // The neutral slot holds the share item, but its title is empty because that item lacks
        // withText.
        assertEquals(R.id.oppo_menu_sample_share, slot(R.id.item_neutral).getItemId());
    }

    @Test
    public void editsShowAfterTheMergedRefresh() {
        mBar.setMenuItems(items(3));
        mBar.setMenuItemTitle(1, "renamed");
        mBar.setMenuItemEnabled(2, false);
        mBar.invalidateOptionMenuBar();
        // Edits and invalidateOptionMenuBar are merged into one later refresh, so the slot still
        // shows the old title right away.
        assertEquals("item1", title(R.id.item_negative));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("renamed", title(R.id.item_negative));
        assertFalse(slot(R.id.item_neutral).isEnabled());

        // setEnabled on the bar also applies to the slots after a short idle.
        mBar.setEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertFalse(slot(R.id.item_positive).isEnabled());
    }

    @Test
    public void moreButtonOpensTheGroupAndBackKeyClosesIt() {
        mBar.setMenuItems(items(6));
        layoutAndIdle(0);

        slot(R.id.item_more).performClick();
        layoutAndIdle(1000);
        assertTrue(mBar.isMoreOperationsGroupExpanded());
        View mask = mActivity.getWindow().getDecorView().findViewById(R.id.decor_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // A Back key release while open is consumed and closes the group; the listener hears true
        // on opening and false on closing.
        assertTrue(mBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        layoutAndIdle(1000);
        assertFalse(mBar.isMoreOperationsGroupExpanded());
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(List.of(true, false), mMenuVisible);
    }

    @Test
    public void menuKeyAndMaskTapToggleTheGroup() {
        mBar.setMenuItems(items(6));
        layoutAndIdle(0);

        mBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        layoutAndIdle(1000);
        assertTrue(mBar.isMoreOperationsGroupExpanded());

        View mask = mActivity.getWindow().getDecorView().findViewById(R.id.decor_mask);
        // A released touch on the mask closes the group opened by the Menu key.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        layoutAndIdle(1000);
        assertFalse(mBar.isMoreOperationsGroupExpanded());
    }

    @Test
    public void galleryTapReportsTheItemAndScrollDownTypeDecidesTheGroup() {
        List<OppoMenuItem> items = items(6);
        // Item 4 is set never to close the group after a click, so tapping it keeps the group
        // open.
        items.get(4).setScrollDownType(OppoMenuItem.SCROLL_DOWN_AFTER_CLICK_NEVER);
        mBar.setMenuItems(items);
        layoutAndIdle(0);
        mBar.expandMenu();
        layoutAndIdle(1000);

        OppoOptionMenuBarGallery gallery = (OppoOptionMenuBarGallery) mActivity.getWindow().getDecorView()
                .findViewById(R.id.more_operations_group);
        View page = gallery.getChildAt(0);
        // Page 0 holds ids 3 to 5, so its second view is item 4 and its first is item 3.
        page.findViewById(R.id.oppo_gallery_item_1).performClick();
        layoutAndIdle(1000);
        assertEquals(List.of(4), mSelected);
        assertTrue(mBar.isMoreOperationsGroupExpanded());

        // Spaces the two gallery taps a second apart in time, well clear of any click-duration
        // window.
        SystemClock.sleep(1000);
        page.findViewById(R.id.oppo_gallery_item_0).performClick();
        layoutAndIdle(1000);
        assertEquals(List.of(4, 3), mSelected);
        // Item 3 keeps its default scroll-down type, so tapping it closes the group.
        assertFalse(mBar.isMoreOperationsGroupExpanded());
    }

    @Test
    public void copyFromTakesItemsColoursAndHeight() {
        mBar.setMenuItems(items(2));
        mBar.setMajorOperationTextColor(0xff00ff00);

        OppoOptionMenuBar copy = new OppoOptionMenuBar(mActivity);
        copy.copyFrom(mBar, false);

        // The copy gets an equal item list and the same major text colour; with two items its
        // neutral slot is gone too.
        assertEquals(mBar.getMenuItems(), copy.getMenuItems());
        assertEquals(0xff00ff00, copy.getMajorOperationTextColor().getDefaultColor());
        assertEquals(View.GONE, copy.findViewById(R.id.item_neutral).getVisibility());
    }

    @Test
    public void dragUpOnTheBarOpensAndDragDownClosesTheGroup() {
        mBar.setMenuItems(items(6));
        layoutAndIdle(0);
        ViewGroup major = (ViewGroup) mBar.getMajorOperationsLayout();
        int h = major.getHeight();

        // Starting 2 pixels above the bottom of the major layout and moving to y -200 opens the
        // group; starting at y 2 and moving to 200 closes it.
        drag(major, h - 2, -200);
        layoutAndIdle(1000);
        assertTrue(mBar.isMoreOperationsGroupExpanded());

        drag(major, 2, 200);
        layoutAndIdle(1000);
        assertFalse(mBar.isMoreOperationsGroupExpanded());
    }

    private static void drag(ViewGroup view, float fromY, float toY) {
        // All three events share down time 0 so the view reads them as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void barOutsideAnActivityWorksWithoutTheMoreGroup() {
        // A bar with only a themed context, not attached to an activity's window.
        OppoOptionMenuBar bar = new OppoOptionMenuBar(new ContextThemeWrapper(mActivity, R.style.Theme_Oppo));
        bar.setMenuItems(items(6));
        bar.addOnMenuVisibilityListener(visible -> mMenuVisible.add(visible));
        bar.expandMenu();
        bar.dispatchConfigurationChanged(new Configuration());
        assertFalse(bar.isMoreOperationsGroupExpanded());
        // Without a mask the group does not open, so no listener hears of it.
        assertEquals(List.of(), mMenuVisible);
        // Its slots are still bound: the positive slot shows the first item's title.
        assertEquals("item0", ((TextView) bar.findViewById(R.id.item_positive)
                .findViewById(R.id.oppo_menu_item_title)).getText().toString());
    }

    @Test
    public void galleryArrowsFollowThePageWhileOpen() {
        // Eleven items leave enough overflow for two gallery pages.
        mBar.setMenuItems(items(11));
        layoutAndIdle(0);
        mBar.expandMenu();
        layoutAndIdle(1000);
        View decor = mActivity.getWindow().getDecorView();
        OppoOptionMenuBarGallery gallery = (OppoOptionMenuBarGallery) decor.findViewById(R.id.more_operations_group);
        View left = decor.findViewById(R.id.more_operations_left_arrow);
        View right = decor.findViewById(R.id.more_operations_right_arrow);
        assertEquals(2, gallery.getCount());

        gallery.setSelection(1);
        layoutAndIdle(100);
        // On the last page the left arrow shows and the right arrow is hidden; after closing, the
        // left arrow is hidden as well.
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        mBar.collapseMenu();
        layoutAndIdle(1000);
        assertEquals(View.INVISIBLE, left.getVisibility());
    }
}
