/*
 * Gives list-layout code direct access to an AbsListView's internal fields and helpers, and runs a
 * removal layout from a cache of views. Plain getters and setters forward to the wrapped list, and
 * two ListView methods are reached by reflection so views can be made or re-attached at a given y.
 * RemoveImpl.setRemovedItems with a list snapshots the visible range and splits the removed
 * positions into those above and below it. It then rebuilds the children into a position-sorted
 * cache of attached and merely obtained views that leaves out removed positions lying outside the
 * visible range. fillSpecific then lays out only cached views, filling up and down from a chosen
 * position and shifting children to close gaps at either edge. Calling setRemovedItems with null
 * lowers the first position by the removed items above it and empties the cache.
 */
package android.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.OppoViewHooks;
import android.view.View;

import com.oppo.util.OppoLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each instance is bound to one list for its lifetime; mListView stays null unless that list is a
 * ListView, and only then do the reflective calls and the divider height take effect.
 */
public class OppoListViewHooks {

    private static final String TAG = "OppoListViewHooks";
    private static final boolean DBG = false;
    private static final String TAG_REMOVE = "OppoListViewHooks.RemoveImpl";
    private static final boolean DBG_REMOVE = true;

    private OppoViewHooks mViewHooks = null;
    private AbsListView mAbsListView = null;
    private ListView mListView = null;

    /**
     * Created with the hooks object, so the removal state lives as long as the list's hooks do.
     */
    public RemoveImpl mRemoveImpl = new RemoveImpl();

    /**
     * Numeric touch states written to and read from the list's mTouchMode through setTouchMode and
     * getTouchMode.
     */
    public static final int TOUCH_MODE_REST = -1;
    public static final int TOUCH_MODE_DOWN = 0;
    public static final int TOUCH_MODE_TAP = 1;
    public static final int TOUCH_MODE_DONE_WAITING = 2;
    public static final int TOUCH_MODE_SCROLL = 3;
    public static final int TOUCH_MODE_FLING = 4;
    public static final int TOUCH_MODE_OVERSCROLL = 5;
    public static final int TOUCH_MODE_OVERFLING = 6;

    public static final int LAYOUT_NORMAL = 0;

    /**
     * The ListView cast is done once here, so later calls need only a null check.
     */
    OppoListViewHooks(AbsListView absListView) {
        mAbsListView = absListView;
        if (mAbsListView instanceof ListView) {
            mListView = (ListView)mAbsListView;
        }
		mViewHooks = new OppoViewHooks(absListView);
    }

    /**
     * Top edge for filling upward, in the list's own coordinates: 0, or the top padding when
     * children are clipped to padding, so fillUp and resetUp stop at the visible edge.
     */
    private int getListTop() {
        int top = 0;
        if (mViewHooks.isClipToPadding()) {
            top = getListPaddingTop();
        }
        return top;
    }

    /**
     * Example: a list with top 100, bottom 1100 and bottom padding 20 gives 1000, or 980 when
     * clipping to padding; fillDown and resetDown stop adding views at this value.
     */
    private int getListBottom() {
        int bottom = getBottom() - getTop();

        if (mViewHooks.isClipToPadding()){
            bottom -= getListPaddingBottom();
        }
        return bottom;
    }

    // SDK 35 keeps these two ListView methods private.
    private static final Method SETUP_CHILD = listViewMethod("setupChild", View.class, int.class,
            int.class, boolean.class, int.class, boolean.class, boolean.class);
    /**
     * Looked up once when the class loads; if either method is absent, the static initializer
     * throws and the class cannot be used at all.
     */
    private static final Method MAKE_AND_ADD_VIEW = listViewMethod("makeAndAddView", int.class,
            int.class, boolean.class, int.class, boolean.class);

    /**
     * getDeclaredMethod finds only methods declared on ListView itself, private ones included;
     * setAccessible lets invoke call them from this class.
     */
    private static Method listViewMethod(String name, Class<?>... types) {
        try {
            Method method = ListView.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reflective failures, including an exception thrown inside the called method (wrapped as
     * InvocationTargetException), come out as an unchecked IllegalStateException, so callers need
     * no try blocks.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * isAttachedToWindow carries the cache item's added flag from getAndAddView. The call does
     * nothing when the list is not a ListView.
     */
    private void setupChild(View child, int position, int y, boolean flowDown, int childrenLeft,
            boolean selected, boolean isAttachedToWindow) {
        if (mListView != null) {
            invoke(SETUP_CHILD, mListView, child, position, y, flowDown, childrenLeft,
            selected, isAttachedToWindow);
        }
    }

    /**
     * Returns null when the list is not a ListView.
     */
    private View makeAndAddView(int position, int y, boolean flow, int childrenLeft,
            boolean selected) {
        if (mListView != null) {
            return (View) invoke(MAKE_AND_ADD_VIEW, mListView, position, y, flow, childrenLeft, selected);
        }
        return null;
    }

    /**
     * Returns 0 for other list types, so every divider gap in the removal layout collapses to
     * nothing there.
     */
    private int getDividerHeight() {
        if (mListView != null) {
            return mListView.mDividerHeight;
        }
        return 0;
    }

    public Drawable getSelector() {
        return mAbsListView.mSelector;
    }

    public void setSelector(Drawable sel) {
        mAbsListView.mSelector = sel;
    }

    public void invokeOnItemScrollListener() {
        mAbsListView.invokeOnItemScrollListener();
    }

    public Rect getListPadding() {
        return mAbsListView.mListPadding;
    }

    public int getTouchMode() {
        return mAbsListView.mTouchMode;
    }

    public void setTouchMode(int mode) {
        mAbsListView.mTouchMode = mode;
    }

    public int getFirstPosition() {
        return mAbsListView.mFirstPosition;
    }

    public int getCount() {
        return mAbsListView.getCount();
    }

    private void setCount(int count) {
        mAbsListView.mItemCount = count;
    }

    private void setFirstVisiblePosition(int pos) {
        mAbsListView.mFirstPosition = pos;
    }

    private int getSelectedPosition() {
        return mAbsListView.mSelectedPosition;
    }

    /**
     * Flag array the list passes to obtainView; resetDown and resetUp hand it through unchanged.
     */
    private boolean[] getIsScrap() {
        return mAbsListView.mIsScrap;
    }

    private View obtainView(int position, boolean[] isScrap) {
        return mAbsListView.obtainView(position, isScrap);
    }

    private void offsetChildrenTopAndBottom(int offset) {
        mAbsListView.offsetChildrenTopAndBottom(offset);
    }

    private void setVisibleRangeHint(int start, int end) {
        mAbsListView.setVisibleRangeHint(start, end);
    }

    private int getFirstVisiblePosition() {
        return mAbsListView.getFirstVisiblePosition();
    }

    private int getLastVisiblePosition() {
        return mAbsListView.getLastVisiblePosition();
    }

    private View getChildAt(int index) {
        return mAbsListView.getChildAt(index);
    }

    private int getChildCount() {
        return mAbsListView.getChildCount();
    }

    private int getHeight() {
        return mAbsListView.getHeight();
    }

    private int getTop() {
        return mAbsListView.getTop();
    }

    private int getBottom() {
        return mAbsListView.getBottom();
    }

    private int getHeaderViewsCount() {
        return mAbsListView.getHeaderViewsCount();
    }

    private int getListPaddingTop() {
        return mAbsListView.getListPaddingTop();
    }

    private int getListPaddingBottom() {
        return mAbsListView.getListPaddingBottom();
    }

    private int getListPaddingLeft() {
        return mAbsListView.getListPaddingLeft();
    }

    private boolean isStackFromBottom() {
        return mAbsListView.isStackFromBottom();
    }

    private ListAdapter getAdapter() {
        return mAbsListView.getAdapter();
    }

    /**
     * Routed through the view hooks helper; setupCache calls it before rebuilding, so only the
     * views it makes end up as children.
     */
    private void detachAllViewsFromParent() {
		mViewHooks.detachAllViewsFromParent();
    }

    /**
     * Holds the state for one removal pass. setRemovedItems(list) sets it up, fillSpecific uses it
     * while hasRemovedItems is true, and setRemovedItems(null) tears it down. fillSpecific looks
     * positions up in the cache, so the cache must be filled first.
     */
    public class RemoveImpl {

        /**
         * Views keyed by adapter position and sorted ascending after setupCache, so cache index
         * i-1 holds the next position up. fillUp and fillDown walk indices, not positions, and so
         * pass over any position that was never cached.
         */
        private List<RemoveItem> mRemoveCache = new ArrayList<RemoveItem>();

        /**
         * Header-adjusted removed positions that lay above or below the visible range when the
         * removal started; removed positions inside that range go to neither list.
         */
        private List<Integer> mRemovedAboves = new ArrayList<Integer>();
        private List<Integer> mRemovedBelows = new ArrayList<Integer>();
        /**
         * Removed positions as the caller gave them, without the header offset; null means no
         * removal is in progress.
         */
        private List<Integer> mRemovedItems = null;

        /**
         * Visible-range snapshot taken by setRemovedItems, so getFirstForCache and getLastForCache
         * still see the old edges after fillSpecific moves the first position.
         */
        private int mFirstVisible = 0;
        private int mLastVisible = 0;

        public RemoveImpl() {
        }

        /**
         * Cache entry pairing a view with its header-inclusive adapter position.
         */
        private class RemoveItem {
            private View mView;
            private int mPos;
            // Whether the view was added to the list: after a detach it is attached again.
            private boolean mAdded;

            RemoveItem(View view, int pos, boolean added) {
                mView = view;
                mPos = pos;
                mAdded = added;
            }
            View getView() {
                return mView;
            }
            int getPos() {
                return mPos;
            }
        }

        /**
         * Result of placing one cache item: the y where the next view in the same direction
         * starts, and whether the placed view is the selected one.
         */
        private class RemoveView extends RemoveItem {

            private int mPosY;
            private boolean mSelected;

            RemoveView (View view, int pos, int y, boolean selected) {
                super(view, pos, true);
                mPosY = y;
                mSelected = selected;
            }

            int getY() {
                return mPosY;
            }
            boolean getSelected() {
                return mSelected;
            }
        }

        /**
         * Sorts ascending by position; positions are non-negative list indices, so the subtraction
         * keeps its sign.
         */
        private final Comparator<RemoveItem> mComparator = new Comparator<RemoveItem>() {
            public int compare(RemoveItem a, RemoveItem b) {
                return (a.getPos() - b.getPos());
            }
        };

        /**
         * Example: with one header, removed [0, 7] and visible positions 3 to 6, the
         * header-adjusted 1 goes to mRemovedAboves and 8 goes to mRemovedBelows.
         */
        public void setRemovedItems(List<Integer> removedList) {
            if (removedList != null) {
                mFirstVisible = getFirstVisiblePosition();
                mLastVisible = getLastVisiblePosition();

                // The caller's list is kept by reference, so later changes to it show in
                // hasRemovedItems and in the counts below.
                mRemovedItems = removedList;
                int headerViewsCount = getHeaderViewsCount();
                for (int pos : mRemovedItems) {
                    pos += headerViewsCount;
                    // positions off screen are tracked separately from those on screen
                    if (pos < mFirstVisible) {
                        mRemovedAboves.add(pos);
                    } else if (pos > mLastVisible) {
                        mRemovedBelows.add(pos);
                    }
                }
                // Builds the cache from the current children, so the visible range must be read
                // before this call.
                setupCache();
            } else if (mRemovedItems != null) {
                // resetCache reads mRemovedItems, so it must run before that field is cleared. A
                // clear with no removal in progress changes nothing.
                resetCache();
                mRemovedAboves.clear();
                mRemovedBelows.clear();
                mRemovedItems = null;
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "setRemovedItems : all=" + printRemovedAll()
                + ", aboves=" + printRemovedAbove() + ", belows=" + printRemovedBelow());
        }

        /**
         * An empty list counts as no removal, even though the cache was still built.
         */
        boolean hasRemovedItems() {
            if (mRemovedItems != null) {
                return !mRemovedItems.isEmpty();
            }
            return false;
        }

        /**
         * position is header-inclusive, like the list's own positions, and must be in the cache.
         * The anchored side is filled first. A top-stacked list fills up, pins the top, fills down
         * and then pulls a short bottom down; a bottom-stacked list does the mirror with
         * correctTooLow.
         */
        View fillSpecific(int position, int top) {
            boolean tempIsSelected = position == getSelectedPosition();
            int removePos = getPositionForCache(position);

            // Places the anchor view with its top at the given y; fillUp and fillDown continue
            // from its edges, one divider away.
            RemoveView view = getAndAddView(removePos, top, true);
            View temp = view.getView();

            // Set after placing, so fillUp can start from this position and lower it as it adds
            // views above.
            setFirstVisiblePosition(position);

            View above = null;
            View below = null;

            if (!isStackFromBottom()) {
                above = fillUp(removePos - 1, temp.getTop() - getDividerHeight());
                // Runs between the two fills, so the second fill starts from the edge after it has
                // been corrected.
                adjustViewsUpOrDown();
                below = fillDown(removePos + 1, temp.getBottom() + getDividerHeight());

                int childCount = getChildCount();
                if (childCount > 0) {
                    correctTooHigh(childCount);
                }
            } else {
                below = fillDown(removePos + 1, temp.getBottom() + getDividerHeight());
                adjustViewsUpOrDown();
                above = fillUp(removePos - 1, temp.getTop() - getDividerHeight());

                int childCount = getChildCount();
                if (childCount > 0) {
                    correctTooLow(childCount);
                }
            }

            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "=============================fillSpecific : "
                + getChildCount() + ", mFirstPosition=" + getFirstVisiblePosition());

            // return the selected view: the specific one first, then one above, then one below.
            if (tempIsSelected) {
                return temp;
            } else if (above != null) {
                return above;
            } else {
                return below;
            }
        }

        // counts removed positions before the first visible position.
        private int getAboveRemoved() {
            // Example: with no headers, first visible 10 and removed [2, 4, 12], this returns 2;
            // resetCache subtracts the result from the first position.
            int offset = 0;
            int first = getFirstVisiblePosition();
            int headerViewsCount = getHeaderViewsCount();
            for (int pos : mRemovedItems) {
                if (pos + headerViewsCount < first) {
                    offset++;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getAboveRemoved=" + offset);
            return offset;
        }

        // counts above-removed positions after the first visible position.
        private int getAboveOffset() {
            // Example: mRemovedAboves [3, 5] with first visible 4 gives 1. The result is
            // subtracted from getLastForCache wherever the last layable position is computed.
            int offset = 0;
            int first = getFirstVisiblePosition();
            for (int pos : mRemovedAboves) {
                if (pos > first) {
                    offset++;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getAboveOffset=" + offset);
            return offset;
        }

        // counts below-removed positions before the last visible position.
        private int getBelowOffset() {
            // Example: mRemovedBelows [9, 12] with last visible 10 gives 1. The result is added to
            // getFirstForCache to form removeFirst in the layout corrections.
            int offset = 0;
            int last = getLastVisiblePosition();
            for (int pos : mRemovedBelows) {
                if (pos < last) {
                    offset++;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getBelowOffset=" + offset);
            return offset;
        }

        /**
         * Used by resetUp, so positions removed above the visible range never get a cached view.
         */
        private boolean isAboveRemoved(int pos) {
            if (mRemovedAboves != null) {
                return mRemovedAboves.contains(pos);
            }
            return false;
        }

        /**
         * Used by resetDown, so positions removed below the visible range never get a cached view.
         */
        private boolean isBelowRemoved(int pos) {
            if (mRemovedBelows != null) {
                return mRemovedBelows.contains(pos);
            }
            return false;
        }

        /**
         * Builds text such as (1,4,7), or () when nothing is set; used only in the log message of
         * setRemovedItems.
         */
        private String printRemovedAll() {
            String removed = "(";
            if (mRemovedItems != null) {
                for (int pos : mRemovedItems) {
                    if (!removed.equals("(")) {
                        removed += ",";
                    }
                    removed += pos;
                }
            }
            removed += ")";
            return removed;
        }

        private String printRemovedAbove() {
            String removed = "(";
            if (mRemovedAboves != null) {
                for (int pos : mRemovedAboves) {
                    if (!removed.equals("(")) {
                        removed += ",";
                    }
                    removed += pos;
                }
            }
            removed += ")";
            return removed;
        }

        private String printRemovedBelow() {
            String removed = "(";
            if (mRemovedBelows != null) {
                for (int pos : mRemovedBelows) {
                    if (!removed.equals("(")) {
                        removed += ",";
                    }
                    removed += pos;
                }
            }
            removed += ")";
            return removed;
        }

        private void sortRemoveCache() {
            Collections.sort(mRemoveCache, mComparator);
        }

        private void clearRemoveCache() {
            mRemoveCache.clear();
        }

        /**
         * Every cached view goes through here, whether it is attached or merely obtained.
         */
        private void addRemoveItem(View view, int pos, boolean added) {
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "addRemoveItem @ " + pos + " : "
                 + view.getTop() + ", view=" + view);
            mRemoveCache.add(new RemoveItem(view, pos, added));
        }

        /**
         * pos is a cache index, not an adapter position.
         */
        private RemoveItem getRemoveItem(int pos) {
            return mRemoveCache.get(pos);
        }

        private int getCacheSize() {
            return mRemoveCache.size();
        }

        /**
         * Skips leading positions whose value without the header offset is removed, then caps the
         * result at the snapshot first visible. Example: no headers, count 10, removed [0, 1] and
         * mFirstVisible 4: i stops at 2, so the result is 2.
         */
        private int getFirstForCache() {
            int i;
            int headerViewsCount = getHeaderViewsCount();
            for (i = 0; i < getCount() && mRemovedItems.contains(i - headerViewsCount); i++) {
            }
            int first = java.lang.Math.min(i, mFirstVisible);
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getFirstForCache=" + first);
            return first;
        }

        /**
         * Example: no headers, count 10, removed [9] and mLastVisible 5: i stops at 8, and max(8,
         * 5) gives 8.
         */
        private int getLastForCache() {
            int i;
            int headerViewsCount = getHeaderViewsCount();
            for (i = getCount() - 1; i >= 0 && mRemovedItems.contains(i - headerViewsCount); i--) {
            }
            int last = java.lang.Math.max(i, mLastVisible);
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getLastForCache=" + last);
            return last;
        }

        /**
         * Maps a header-inclusive position to its cache index by linear search, and returns -1
         * when the position is absent.
         */
        private int getPositionForCache(int position) {
            for (int i = 0; i < mRemoveCache.size(); i++) {
                RemoveItem info = mRemoveCache.get(i);
                if (info.getPos() == position) {
                    return i;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE,
                   "getPositionForCache : position not found @ " + position);
            return -1;
        }

        /**
         * pos is a cache index. Each step uses the y returned by getAndAddView, so views stack one
         * divider apart until the list bottom is passed or the cache runs out. Returns the last
         * selected view placed, or null.
         */
        private View fillDown(int pos, int nextTop) {
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "fillDown @ " + pos);
            View selectedView = null;
            int end = getListBottom();
            for (int i = pos; nextTop < end && i < getCacheSize(); i++) {
                RemoveView view = getAndAddView(i, nextTop, true);
                nextTop = view.getY();
                if (view.getSelected()) {
                    selectedView = view.getView();
                }
            }

            // The range hint assumes the children run contiguously from the first visible
            // position.
            setVisibleRangeHint(getFirstVisiblePosition(),
                getFirstVisiblePosition() + getChildCount() - 1);

            return selectedView;
        }

        /**
         * Mirror of fillDown, moving up by cache index. The topmost placed view's position becomes
         * the first visible position, which stays unchanged when nothing is placed.
         */
        private View fillUp(int pos, int nextBottom) {
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "fillUp @ " + pos);
            View selectedView = null;
            int end = getListTop();
            int first = getFirstVisiblePosition();
            for (int i = pos; nextBottom > end && i >= 0; i--) {
                RemoveView view = getAndAddView(i, nextBottom, false);
                nextBottom = view.getY();
                if (view.getSelected()) {
                    selectedView = view.getView();
                }
                first = view.getPos();
            }

            setFirstVisiblePosition(first);

            setVisibleRangeHint(getFirstVisiblePosition(), getLastVisiblePosition());

            return selectedView;
        }

        /**
         * For a top-stacked list, shifts children up so the first child sits at the top padding,
         * or one divider below it when positions lie above. Because delta is clamped at 0, gaps
         * only close and never open. Example: first top 30, top padding 10, divider 2 and not at
         * the first position gives delta 18, so children move up 18. Bottom-stacked lists mirror
         * this at the bottom edge.
         */
        private void adjustViewsUpOrDown() {
            int childCount = getChildCount();
            if (childCount > 0) {
                int delta = 0;

                if (!isStackFromBottom()) {
                    View child = getChildAt(0);
                    delta = child.getTop() - getListPaddingTop();
                    int removeFirst = getFirstForCache() + getBelowOffset();
                    if (getFirstVisiblePosition() != removeFirst) {
                        delta -= getDividerHeight();
                    }
                    if (delta < 0) {
                        delta = 0;
                    }
                } else {
                    View child = getChildAt(childCount - 1);
                    delta = child.getBottom() - (getHeight() - getListPaddingBottom());
                    int removeLast = getLastForCache() - getAboveOffset();
                    if (getFirstVisiblePosition() + childCount <= removeLast) {
                        delta += getDividerHeight();
                    }
                    if (delta > 0) {
                        delta = 0;
                    }
                }

                if (delta != 0) {
                    OppoLog.e(DBG_REMOVE, TAG_REMOVE, "adjustViewsUpOrDown : delta=" + delta);
                    offsetChildrenTopAndBottom(-delta);
                }
            }
        }

        /**
         * Acts only when the last child is the last position the layout can show and a gap remains
         * below it. Children then move down to close the gap, and if views can still come in
         * above, fillUp fills the space opened at the top. Example: bottom edge 800 and last
         * bottom 760 give a 40 pixel gap. With the first position at removeFirst and its top at
         * -10 against padding 0, the move is capped at 10, so the first view stays at the top
         * padding.
         */
        private void correctTooHigh(int childCount) {
            int lastPosition = getFirstVisiblePosition() + childCount - 1;
            int removeLast = getLastForCache() - getAboveOffset();
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "correctTooHigh : lastPosition="
                + lastPosition + ", removeLast=" + removeLast + ", childCount=" + childCount);

            if (lastPosition == removeLast && childCount > 0) {
                // last view
                View lastChild = getChildAt(childCount - 1);
                int lastBottom = lastChild.getBottom();
                int end = (getBottom() - getTop()) - getListPaddingBottom();
                int bottomOffset = end - lastBottom;
                // first view
                View firstChild = getChildAt(0);
                int firstTop = firstChild.getTop();
                int removeFirst = getFirstForCache() + getBelowOffset();

                OppoLog.e(DBG_REMOVE, TAG_REMOVE, "correctTooHigh : cond1=" + (bottomOffset > 0)
                    + ", cond21=" + (getFirstVisiblePosition() > removeFirst) + ", cond22="
                    + (firstTop < getListPaddingTop()));

                if (bottomOffset > 0 && (getFirstVisiblePosition() > removeFirst ||
                        firstTop < getListPaddingTop())) {
                    if (getFirstVisiblePosition() == removeFirst) {
                        bottomOffset = java.lang.Math.min(bottomOffset,
                            getListPaddingTop() - firstTop);
                    }

                    OppoLog.e(DBG_REMOVE, TAG_REMOVE,
                        "correctTooHigh : bottomOffset=" + bottomOffset);
                    offsetChildrenTopAndBottom(bottomOffset);

                    // firstChild has already moved by bottomOffset, so its top is the new edge to
                    // fill up from.
                    if (getFirstVisiblePosition() > removeFirst) {
                        OppoLog.e(DBG_REMOVE, TAG_REMOVE, "correctTooHigh : fillUp");
                        fillUp(getPositionForCache(getFirstVisiblePosition()) - 1,
                            firstChild.getTop() - getDividerHeight());
                        adjustViewsUpOrDown();
                    }
                }
            }
        }

        /**
         * Mirror of correctTooHigh for bottom-stacked lists. It acts only when the first child is
         * at removeFirst and a gap remains above it. Children move up by the gap, capped at the
         * last view's overhang when no positions remain below, and then fillDown runs if some do.
         * When the last position is reached and already sits inside the bottom edge, only
         * adjustViewsUpOrDown runs.
         */
        private void correctTooLow(int childCount) {
            int removeFirst = getFirstForCache() + getBelowOffset();
            if (getFirstVisiblePosition() == removeFirst && childCount > 0) {
                // first view
                View firstChild = getChildAt(0);
                int firstTop = firstChild.getTop();
                int start = getListPaddingTop();
                int end = (getBottom() - getTop()) - getListPaddingBottom();
                int topOffset = firstTop - start;
                // last view
                View lastChild = getChildAt(childCount - 1);
                int lastBottom = lastChild.getBottom();
                int lastPosition = getFirstVisiblePosition() + childCount - 1;

                if (topOffset > 0) {
                    int removeLast = getLastForCache() - getAboveOffset();
                    if (lastPosition < removeLast || lastBottom > end) {
                        if (lastPosition == removeLast) {
                            // Example: a top gap of 30 and a last bottom 20 past the end give a
                            // move of 20, leaving the last view flush with the bottom edge.
                            topOffset = java.lang.Math.min(topOffset, lastBottom - end);
                        }

                        OppoLog.e(DBG_REMOVE, TAG_REMOVE,
                            "correctTooLow : topOffset=" + topOffset);
                        offsetChildrenTopAndBottom(-topOffset);

                        if (lastPosition < removeLast) {
                            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "correctTooLow : fillDown");
                            // lastChild has already moved by topOffset, so its bottom is the new
                            // edge to fill down from.
                            fillDown(getPositionForCache(lastPosition) + 1,
                                lastChild.getBottom() + getDividerHeight());
                            adjustViewsUpOrDown();
                        }
                    } else if (lastPosition == removeLast) {
                        adjustViewsUpOrDown();
                    }
                }
            }
        }

        /**
         * removePos is a cache index. setupChild receives the added flag before it is set to true,
         * so only the first placement of a merely obtained view passes false. Example: flowing
         * down, a child placed to span 100 to 150 with divider 2 yields a next y of 152.
         */
        private RemoveView getAndAddView(int removePos, int y, boolean flow) {
            RemoveItem info = getRemoveItem(removePos);
            int pos = info.getPos();
            View child = info.getView();
            boolean selected = pos == getSelectedPosition();
            setupChild(child, pos, y, flow, getListPaddingLeft(), selected, info.mAdded);
            info.mAdded = true;
            if (flow) {
                y = child.getBottom() + getDividerHeight();
            } else {
                y = child.getTop() - getDividerHeight();
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "getAndAddView @ "
                + pos + ", flow=" + flow + ", y=" + y + ", child=" + child.getHeight());
            return new RemoveView(child, pos, y, selected);
        }

        /**
         * First attaches new views from pos downward until the list bottom is reached. It then
         * obtains, without attaching, up to count + 1 further positions, skipping those removed
         * below the visible range, so later fills have views ready off screen. Example: with count
         * 5, up to six unattached views are cached.
         */
        private void resetDown(int count, int pos, int nextTop) {
            int end = getListBottom();
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetDown : makeAndAddView");
            View child;
            boolean selected;
            while (nextTop < end && pos < getCount()) {
                selected = pos == getSelectedPosition();
                child = makeAndAddView(pos, nextTop, true, getListPaddingLeft(), selected);
                addRemoveItem(child, pos++, true);
                nextTop = child.getBottom() + getDividerHeight();
            }

            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetDown : obtainView only");
            int add = 0;
            for (; pos < getCount() && add <= count; pos++) {
                if (!isBelowRemoved(pos)) {
                    addRemoveItem(obtainView(pos, getIsScrap()), pos, false);
                    add++;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetDown : done");
        }

        /**
         * Mirror of resetDown going up; entries are added in descending position order, which
         * setupCache fixes by sorting.
         */
        private void resetUp(int count, int pos, int nextBottom) {
            int end = getListTop();
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetUp : makeAndAddView");
            View child;
            boolean selected;
            while (nextBottom > end && pos >= 0) {
                selected = pos == getSelectedPosition();
                child = makeAndAddView(pos, nextBottom, false, getListPaddingLeft(), selected);
                addRemoveItem(child, pos--, true);
                nextBottom = child.getTop() - getDividerHeight();
            }

            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetUp : obtainView only");
            int add = 0;
            for (; pos >= 0 && add <= count; pos--) {
                if (!isAboveRemoved(pos)) {
                    addRemoveItem(obtainView(pos, getIsScrap()), pos, false);
                    add++;
                }
            }
            OppoLog.e(DBG_REMOVE, TAG_REMOVE, "***** resetUp : done");
        }

        /**
         * Rebuilds all children. The old first child's top is read before detaching, so the first
         * visible position is remade at the same spot, or at the top padding when there were no
         * children. The anchored side is filled first, and the old child count bounds the
         * off-screen views obtained on each side.
         */
        private void setupCache() {
            View oldFirst = getChildAt(0);
            int top = oldFirst == null ? getListPaddingTop() : oldFirst.getTop();
            int position = getFirstVisiblePosition();
            int selPos = getSelectedPosition();
            int oldCount = getChildCount();

            detachAllViewsFromParent();

            boolean tempIsSelected = position == selPos;
            View temp = makeAndAddView(position, top, true, getListPaddingLeft(), tempIsSelected);

            addRemoveItem(temp, position, true);

            if (!isStackFromBottom()) {
                resetUp(oldCount, position - 1, temp.getTop() - getDividerHeight());
                resetDown(oldCount, position + 1, temp.getBottom() + getDividerHeight());
            } else {
                resetDown(oldCount, position + 1, temp.getBottom() + getDividerHeight());
                resetUp(oldCount, position - 1, temp.getTop() - getDividerHeight());
            }

            // resetUp added its positions in descending order; the fills walk cache indices and
            // need them ascending.
            sortRemoveCache();

            OppoLog.e(DBG_REMOVE, TAG_REMOVE,
                 "setupCache : mFirstPosition=" + getFirstVisiblePosition());
        }

        /**
         * Lowers the first position by the removed items above it, so it keeps pointing at the
         * same item once the earlier positions are removed. Example: first 10 with removed [2, 4,
         * 12] and no headers becomes 8.
         */
        private void resetCache() {
            int position = getFirstVisiblePosition();

            setFirstVisiblePosition(position - getAboveRemoved());
            OppoLog.e(DBG_REMOVE, TAG_REMOVE,
                 "resetCache : mFirstPosition : " + position + "=>" + getFirstVisiblePosition());

            clearRemoveCache();
        }
    }
}
