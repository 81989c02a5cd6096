/*
 * Tests the action mode and row-removal flow of OppoMultiRemoveAdapter, wrapped around the Rows
 * double in an OppoListView with a 60-pixel bottom view below it. RecordingModeCallback logs mode
 * callbacks into mModeCalls, and the animator-end listener logs each show or hide into mEnds.
 * startActionMode turns on Rows' choice mode and animates check views in; touches are consumed
 * while this runs. finishActionMode reverses it and calls Rows.onFinish. finishActionModeAndRemove
 * runs in two stages, onRemoveStart and then onRemoveEnd, and each waits for the test to call done
 * on the handle it was given. Until the end stage is done, the adapter reports the old count.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.app.RecordingModeCallback;
import com.oppo.example.OppoStyleActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OppoMultiChoiceAdapter and OppoMultiRemoveAdapter (over OppoDecoratorAdapter) with the maker's action bar. */
@RunWith(RobolectricTestRunner.class)
public class OppoMultiRemoveAdapterTest {

    private OppoStyleActivity mActivity;
    private OppoListView mList;
    private View mBottom;
    private final Rows mRows = new Rows();
    private OppoMultiRemoveAdapter mAdapter;
    /**
     * One entry per finished show or hide animation: true when check views appeared, false when
     * they went away.
     */
    private final List<Boolean> mEnds = new ArrayList<Boolean>();
    private final List<String> mModeCalls = new ArrayList<String>();

    /**
     * Shared by most tests, so mModeCalls collects create and destroy in order.
     */
    private final ActionMode.Callback mCallback = new RecordingModeCallback(mModeCalls);

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(OppoStyleActivity.class).setup().get();
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        mList = new OppoListView(mActivity);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mBottom = new View(mActivity);
        root.addView(mBottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
        mActivity.setContentView(root);
        // The list is laid out before the adapter is attached, so rows are created at their final
        // size.
        idle(1000);
        mAdapter = new OppoMultiRemoveAdapter(mRows, mActivity, (android.widget.AdapterView) mList, mBottom);
        mList.setAdapter(mAdapter);
        mAdapter.addOnAnimatorsEndListener(show -> mEnds.add(show));
        // This idle lets the list create rows from the new adapter before tests call getChildAt.
        idle(100);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View checkOfRow(int child) {
        // The check view is child 0 of a Rows row, as findCheckView defines.
        return mRows.findCheckView(mList.getChildAt(child));
    }

    @Test
    public void actionModeShowsTheCheckViewsAndFinishingHidesThem() {
        ActionMode mode = mAdapter.startActionMode(mCallback);

        assertNotNull(mode);
        assertTrue(mRows.mChoice);
        assertTrue(mAdapter.isAnimationsRunning());
        // While the show animation runs, onTouch consumes a down event; at the end of the test,
        // with no mode, it does not.
        assertTrue(mAdapter.onTouch(mList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        idle(1000);
        assertFalse(mAdapter.isAnimationsRunning());
        assertEquals(List.of(true), mEnds);
        assertEquals(View.VISIBLE, checkOfRow(0).getVisibility());
        assertEquals(View.VISIBLE, mAdapter.getFlowBar().getVisibility());

        // Finishing clears choice mode and the action mode at once, but onFinish, the false entry
        // in mEnds and the hidden flow bar appear only after the hide animation.
        mAdapter.finishActionMode();
        assertFalse(mRows.mChoice);
        assertNull(mAdapter.getActionMode());
        idle(1000);
        assertEquals(1, mRows.mFinished);
        assertEquals(List.of(true, false), mEnds);
        assertEquals(List.of("create", "destroy"), mModeCalls);
        assertEquals(View.GONE, mAdapter.getFlowBar().getVisibility());
        // As rows bound outside a mode: check view gone, text showing.
        for (int i = 0; i < mList.getChildCount(); i++) {
            assertEquals(View.GONE, checkOfRow(i).getVisibility());
            assertEquals(View.VISIBLE, mRows.findOtherView(mList.getChildAt(i)).getVisibility());
        }
        assertFalse(mAdapter.onTouch(mList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void removingRowsEndsTheModeAnimatesThemAwayAndThenDropsThem() {
        mAdapter.startActionMode(mCallback);
        idle(1000);
        String third = mRows.mData.get(2);

        // Position 1 goes to Rows in onRemoveStart, and the mode stays open until that stage's
        // handle is done.
        mAdapter.finishActionModeAndRemove(1);
        assertEquals(List.of(1), mRows.mRemoveStart);
        // The test deletes the data itself, as an owner would. The adapter still reports 6, so
        // rows don't shift while they animate away.
        mRows.mData.remove(1);
        assertEquals(6, mAdapter.getCount());

        // Finishing the start stage ends the action mode; after the animation, onRemoveEnd gets
        // the same positions and the count is still held at 6.
        mRows.mStartDone.done();
        assertNull(mAdapter.getActionMode());
        idle(1000);
        assertEquals(List.of(1), mRows.mRemoveEnd);
        assertEquals(6, mAdapter.getCount());

        // Once the end stage is done, the count follows the data: 5 rows, and row 1 now shows what
        // was the third item, visible again after its removal animation.
        mRows.mEndDone.done();
        idle(100);
        assertEquals(5, mAdapter.getCount());
        assertEquals(third, ((TextView) mRows.findOtherView(mList.getChildAt(1))).getText().toString());
        assertEquals(View.VISIBLE, mList.getChildAt(1).getVisibility());
        // Removal adds no entry of its own to mEnds, only the show and hide of the mode.
        assertEquals(List.of(true, false), mEnds);
    }

    @Test
    public void aRefusedModeLeavesTheListUsable() {
        // A callback that refuses creation makes startActionMode return null, leaves choice mode
        // off and stops onTouch from consuming touches.
        assertNull(mAdapter.startActionMode(new RecordingModeCallback(mModeCalls) {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        }));
        assertFalse(mRows.mChoice);
        assertFalse(mAdapter.onTouch(mList, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void removingNoRowsLeavesTheCountLive() {
        mAdapter.startActionMode(mCallback);
        idle(1000);
        // With no positions, once the start stage is done the count tracks the data at once:
        // removing an item gives 5 right away.
        mAdapter.finishActionModeAndRemove(List.of());
        mRows.mStartDone.done();
        idle(1000);
        mRows.mData.remove(0);
        assertEquals(5, mAdapter.getCount());
    }

    /**
     * A test double that keeps its data, choice flag, finish count, and the positions and handles
     * from each removal stage, so the test decides when each stage completes.
     */
    private static class Rows extends BaseAdapter
            implements OppoMultiChoiceAdapter.Choosable, OppoMultiRemoveAdapter.Removable {
        final List<String> mData = new ArrayList<String>(List.of("a", "b", "c", "d", "e", "f"));
        boolean mChoice;
        int mFinished;
        List<Integer> mRemoveStart;
        List<Integer> mRemoveEnd;
        OppoMultiRemoveAdapter.OnHandleListener mStartDone;
        OppoMultiRemoveAdapter.OnHandleListener mEndDone;

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a CheckBox and a TextView, and reused rows are only given new text;
            // check and text visibility are left to the wrapping adapter.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.addView(new CheckBox(parent.getContext()));
                row.addView(new TextView(parent.getContext()));
            }
            ((TextView) row.getChildAt(1)).setText(mData.get(position));
            return row;
        }

        public View findCheckView(View convertView) {
            return ((ViewGroup) convertView).getChildAt(0);
        }

        public View findOtherView(View convertView) {
            return ((ViewGroup) convertView).getChildAt(1);
        }

        public boolean isChoiceMode() {
            return mChoice;
        }

        public void setChoiceMode(boolean choose) {
            mChoice = choose;
        }

        public void onFinish() {
            mFinished++;
        }

        /**
         * The handle is stored, not called, so the removal flow waits here until the test calls
         * done.
         */
        public void onRemoveStart(List<Integer> positions, OppoMultiRemoveAdapter.OnHandleListener listener) {
            mRemoveStart = positions;
            mStartDone = listener;
        }

        public void onRemoveEnd(List<Integer> positions, OppoMultiRemoveAdapter.OnHandleListener listener) {
            mRemoveEnd = positions;
            mEndDone = listener;
        }
    }
}
