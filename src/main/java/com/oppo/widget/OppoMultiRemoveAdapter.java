/*
 * Wraps a multi-choice adapter so that ending the action mode can also remove rows with an
 * animation, in three steps driven by the wrapped adapter's Removable callbacks.
 * finishActionModeAndRemove records the positions, which freezes getCount at its last value, and
 * then calls the adapter's onRemoveStart. When that calls done, each visible row at one of the
 * positions gets a shrink-and-slide animator and the action mode is finished. After the hide
 * animators end, onRemoveEnd is called; its done clears the positions, notifies the list so
 * getCount is read afresh, and drops the animators.
 */
package com.oppo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.oppo.util.OppoAnimatorHelper;
import com.oppo.util.OppoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class OppoMultiRemoveAdapter extends OppoMultiChoiceAdapter {

    private static final boolean DBG = true;

    private static final String TAG = "OppoRemoveAdapter";
    private static final String TAG_REMOVE = "Remove";

    /**
     * Count reported while a removal is in flight; it is refreshed from the wrapped adapter only
     * when mPositions is null.
     */
    private int mItemCount = 0;
    /**
     * Passed as the dependency argument to makeAnimatorHelper for every remove animator, so it
     * must be set before a removal builds its animators.
     */
    private int mRemoveDependency = 0;
    /**
     * Positions being removed, or null; never an empty list, because setPositions turns an empty
     * list into null.
     */
    private List<Integer> mPositions = null;

    private final Comparator<Integer> mReverseComparator = new Comparator<Integer>() {

        public int compare(Integer value1, Integer value2) {
            return value2 - value1;
        }

    };

    public OppoMultiRemoveAdapter(BaseAdapter adapter, Activity acitivity,
            AdapterView<ListAdapter> adapterView, View bottomMenu) {
        super(adapter, acitivity, adapterView, bottomMenu);

        // Fails at construction rather than at the first removal, since every later step casts the
        // wrapped adapter to Removable.
        if (!(mDecoratedAdapter instanceof Removable)) {
            throw new RuntimeException(
                    "Your adapter must implement interface com.oppo.widget.OppoMultiRemoveAdapter.Removable");
        }
    }

    public int getCount() {
        // While positions are set the old count is kept, so the list keeps laying out the rows
        // being animated away even if the wrapped adapter has already dropped them; e.g. 10 rows,
        // remove [3] gives 10 until onRemoveEnd's done, then 9.
        if (mPositions == null) {
            mItemCount = super.getCount();
        }

        return mItemCount;
    }

    public void setRemoveDependency(int dependency) {
        mRemoveDependency = dependency;
    }

    /**
     * 如果当前处于编辑模式, 结束编辑模式并执行删除动画和相关操作, 如果没有执行动画或动画执行结束的时候,
     * 则直接调用 notifyDataSetChanged();
     * 
     * @param position
     */
    public void finishActionModeAndRemove(int position) {
        // A single position becomes a one-element list, e.g. 3 becomes [3], and follows the same
        // path.
        finishActionModeAndRemove(Arrays.asList(new Integer[] {
            position
        }));
    }

    /***
     * 如果当前处于编辑模式, 结束编辑模式并执行删除动画和相关操作, 如果没有执行动画或动画执行结束的时候,
     * 则直接调用 notifyDataSetChanged();
     * 
     * @param positions
     */
    public void finishActionModeAndRemove(final List<Integer> positions) {
        // Positions are stored before onRemoveStart, so the count is already frozen if the adapter
        // changes its data inside that callback.
        setRemovedItems(positions); // 提前开启  item 的离场动画
        /** STEP 1 */
        ((Removable) mDecoratedAdapter).onRemoveStart(positions, new OnHandleListener() {

            public void done() {
                // Animators are built only here, after the adapter reports done, and only for rows
                // on screen at that moment.
                addRemoveAnimators(positions);
                
                /** STEP 2 */
                finishActionMode(positions);
            }

        });
    }

    /**
     * Records the positions again when the action mode finishes; an empty or null list clears
     * them.
     */
    void onFinishActionMode(List<Integer> positions) {
        setPositions(positions);
        /** STEP 2 */
    }

    /**
     * Removal ends only after the hide animators finish, and only when positions are still set;
     * otherwise only the base class handling runs.
     */
    void onHideAnimatorsEnd() {
        super.onHideAnimatorsEnd();

        /** STEP 3 */
        if (hasPositions()) {
            ((Removable) mDecoratedAdapter).onRemoveEnd(mPositions, new OnHandleListener() {

                public void done() {
                    // Clearing the positions before notifying lets getCount read the new size from
                    // the wrapped adapter on the refresh that follows.
                    setRemovedItems(null);
                    notifyDataSetChanged();
                    mRemoveAnimators.clear();
                }

            });
        }
    }

    /**
     * @return whether there are positions being removed
     */
    boolean hasPositions() {
        return hasPositions(mPositions);
    }

    private boolean hasPositions(List<Integer> positions) {
        if (positions != null) {
            return !positions.isEmpty();
        }

        return false;
    }

    private void setPositions(List<Integer> positions) {
        // An empty list removes nothing, so it freezes nothing either.
        mPositions = hasPositions(positions) ? positions : null;
    }

    private void makeRemoveAnimators(List<Integer> positions) {
        // Only attached children are visited, so removed rows scrolled off screen get no animator;
        // getPositionForView maps each child to its adapter position.
        for (int i = 0; i < mAdapterView.getChildCount(); i++) {
            View child = mAdapterView.getChildAt(i);
            int pos = getPositionForView(child);
            OppoLog.e(DBG, TAG, "makeRemoveAnimators " + i + " @ " + pos + " : child=" + child);
            
            if (needAnimator(pos, positions)) {
                OppoAnimatorHelper helper = makeItemRemove(child);
                helper.appendTag("." + getPositionForView(child));
                mRemoveAnimators.add(helper);
            }
        }
    }

    private void setRemovedItems(List<Integer> positions) {
        setPositions(positions);
        
        if (mAdapterView instanceof OppoListView) {
            ((OppoListView) mAdapterView).mOppoHooks.mRemoveImpl.setRemovedItems(mPositions);
        }
    }

    private void addRemoveAnimators(List<Integer> positions) {
        makeRemoveAnimators(positions);
        addAnimatorHelpers(mRemoveAnimators);
    }

    /**
     * Null or empty positions mean no row animates.
     */
    private boolean needAnimator(int pos, List<Integer> positions) {
        if (hasPositions(positions)) {
            return positions.contains(pos);
        }

        return false;
    }

    /**
     * Each removed row gets two animators: its height shrinks to 0 and it slides left by its own
     * width. The row ends VISIBLE, since the list reuses its view for another row.
     */
    private OppoAnimatorHelper makeItemRemove(View target) {
        List<OppoAnimatorHelper.ValueAnimatorData> list = new ArrayList<OppoAnimatorHelper.ValueAnimatorData>();
        list.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(createHeightAnimator(target), null));
        list.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(createLeftAnimator(target), null));

        return makeAnimatorHelper(list, false, View.VISIBLE, mRemoveDependency, makeTag(target, TAG_REMOVE));
    }

    private ValueAnimator createHeightAnimator(final View target) {
        // Counts from the row's current height down to 0 in whole pixels and applies each value as
        // the layout height; the end listener sets 0 again when the animation ends.
        ValueAnimator animator = ValueAnimator.ofInt(getTargetHeight(target), 0);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                changeHeight(target, 0);
            }

        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                changeHeight(target, (Integer) animation.getAnimatedValue());
            }
        });

        return animator;
    }

    private ValueAnimator createLeftAnimator(View target) {
        // Resets translationX so every slide starts from rest, then moves to minus the row's
        // width, e.g. a 720 px row ends at -720, fully past the left edge.
        target.setTranslationX(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -target.getWidth());
        animator.addListener(mTranslationXListener);
        return animator;
    }

    private void changeHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Rows without layout params get list params of full width, wrapping height and view type
        // 0, whose height is then overridden.
        if (lp == null) {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }
        lp.height = height;
        view.setLayoutParams(lp);

    }

    /**
     * Both callbacks must call listener.done(): until onRemoveStart does, no animation runs and
     * the action mode stays open; until onRemoveEnd does, positions stay set and getCount stays
     * frozen.
     */
    public interface Removable {

        void onRemoveStart(List<Integer> positions, OnHandleListener listener);

        void onRemoveEnd(List<Integer> positions, OnHandleListener listener);
    }

    public interface OnHandleListener {

        void done();

    }

}
