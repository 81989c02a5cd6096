/*
 * Tests the removal hooks of the list view. A 50-row adapter of fixed 40-pixel rows with 2-pixel
 * dividers is laid out in a 300 by 400 box. Rows are then marked removed through the hooks' remove
 * state, and the tests check the rows shown, their spacing and the first visible position. Measure
 * and layout run only when layout() is called, so every test calls it after changing rows, heights
 * or selection.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.widget.OppoListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoListViewHooksTest {

    /**
     * Height in pixels set on every row's layout params. With the 2-pixel divider each row takes
     * 42 of the list's 400 pixels, so about ten rows fit on screen.
     */
    private static final int ROW = 40;

    private OppoListView mList;
    private final List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            mRows.add("row" + i);
        }
        // getView reuses convertView when given and always resets the text and the fixed height,
        // so a row collapsed earlier gets its full height back once it is rebound.
        mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, mRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setText(getItem(position));
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                return view;
            }
        };
        mList = new OppoListView(activity);
        mList.setDividerHeight(2);
        mList.setAdapter(mAdapter);
        activity.setContentView(mList);
        layout();
    }

    /**
     * Measures the list at exactly 300 by 400 and lays it out there, which places the children
     * after any change to rows or heights.
     */
    private void layout() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 300, 400);
    }

    private String text(int child) {
        return ((TextView) mList.getChildAt(child)).getText().toString();
    }

    /**
     * Each child must start exactly one 2-pixel divider below the bottom of the child before it,
     * so collapsing rows must leave no gap or overlap.
     */
    private void assertContiguous() {
        for (int i = 1; i < mList.getChildCount(); i++) {
            assertEquals(mList.getChildAt(i - 1).getBottom() + 2, mList.getChildAt(i).getTop());
        }
    }

    /** What OppoMultiRemoveAdapter's animation does to a removed row (ListView measures 0 as "any"). */
    private void collapse(String row) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            if (text(i).equals(row)) {
                mList.getChildAt(i).getLayoutParams().height = 1;
                // requestLayout marks the row so the next layout() pass measures it at its new
                // height.
                mList.getChildAt(i).requestLayout();
            }
        }
    }

    @Test
    public void rowsBelowMoveUpWhileRemovedRowsCollapse() {
        // Last visible position before the collapse. Once rows 2 and 3 shrink to 1 pixel, more
        // rows fit in the 400 pixels, so this position must grow.
        int lastBefore = mList.getLastVisiblePosition();
        mList.mOppoHooks.mRemoveImpl.setRemovedItems(List.of(2, 3));
        assertTrue(mList.mOppoHooks.mRemoveImpl.hasRemovedItems());

        collapse("row2");
        collapse("row3");
        layout();

        assertEquals("row0", text(0));
        assertEquals(1, mList.getChildAt(2).getHeight());
        assertContiguous();
        assertTrue(mList.getLastVisiblePosition() > lastBefore);

        mList.mOppoHooks.mRemoveImpl.setRemovedItems(null);
        // Index 3 is removed before index 2 so that index 2 still names row2. After the adapter
        // refresh, row4 is the third child and is back at full height.
        mRows.remove(3);
        mRows.remove(2);
        mAdapter.notifyDataSetChanged();
        layout();
        assertEquals("row4", text(2));
        assertEquals(ROW, mList.getChildAt(2).getHeight());
    }

    @Test
    public void removedRowsAboveTheScreenMoveTheFirstPositionBack() {
        // Puts adapter row 10 at the top. Of the removed rows 2, 4 and 12, two lie above the
        // screen, so clearing the set moves the first visible position back by two, from 10 to 8.
        // Row 12 is on screen and does not count.
        mList.setSelectionFromTop(10, 0);
        layout();
        mList.mOppoHooks.mRemoveImpl.setRemovedItems(List.of(2, 4, 12));
        layout();
        assertEquals("row10", text(0));
        assertContiguous();

        mList.mOppoHooks.mRemoveImpl.setRemovedItems(null);
        assertEquals(8, mList.getFirstVisiblePosition());
    }

    @Test
    public void clearingWithNoRemovalInProgressKeepsTheList() {
        // Clearing when no removal is set must leave the list where it is, with row0 still first.
        mList.mOppoHooks.mRemoveImpl.setRemovedItems(null);
        layout();
        assertEquals("row0", text(0));
    }

    @Test
    public void headerRowsAreNotCountedAsRemovedRows() {
        mList.addHeaderView(new TextView(mList.getContext()));
        mList.setSelectionFromTop(3, 0);
        layout();
        // Adapter position 2 is list position 3, the first row on screen, not a row above it.
        mList.mOppoHooks.mRemoveImpl.setRemovedItems(List.of(2));
        // No removed row lies above the screen, so clearing subtracts nothing and the first
        // visible position stays 3.
        mList.mOppoHooks.mRemoveImpl.setRemovedItems(null);
        assertEquals(3, mList.getFirstVisiblePosition());
    }
}
