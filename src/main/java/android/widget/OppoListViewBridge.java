/*
 * Widens positionSelector to protected, and replaces layoutChildren while mOppoHooks reports
 * removed rows. In that case it skips the stock layout, detaches every child and has mRemoveImpl
 * refill from the current first position at the old first row's top. Without removed rows the
 * stock layout runs unchanged.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The maker's framework made AbsListView.positionSelector protected; SDK 35 keeps it package-private.
 * This class in android.widget opens it, so that OppoListView's subclasses override it.
 * The maker's AbsListView also held OppoListViewHooks, and its ListView laid out through them while
 * rows were being removed; this class does both for the project's lists.
 */
public class OppoListViewBridge extends ListView {

    public final OppoListViewHooks mOppoHooks = new OppoListViewHooks(this);

    public OppoListViewBridge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void positionSelector(int position, View sel) {
        // It only calls through; declaring it here is what lets subclasses override it.
        super.positionSelector(position, sel);
    }

    @Override
    protected void layoutChildren() {
        if (!mOppoHooks.mRemoveImpl.hasRemovedItems()) {
            super.layoutChildren();
            return;
        }
        // A layout already in progress is not re-entered.
        if (mBlockLayoutRequests) {
            return;
        }
        mBlockLayoutRequests = true;
        try {
            invalidate();
            View oldFirst = getChildAt(0);
            // The first visible child's top is kept so the refill starts where the rows were; with
            // no children it starts at the top list padding.
            int oldFirstTop = oldFirst == null ? mListPadding.top : oldFirst.getTop();
            detachAllViewsFromParent();
            mOppoHooks.mRemoveImpl.fillSpecific(mFirstPosition, oldFirstTop);
            mLayoutMode = OppoListViewHooks.LAYOUT_NORMAL;
            mDataChanged = false;
            invokeOnItemScrollListener();
        } finally {
            // Cleared in finally, so an exception during the refill does not leave layout requests
            // blocked.
            mBlockLayoutRequests = false;
        }
    }
}
