/*
 * Wraps a list adapter so that entering and leaving a multi-choice action mode is animated in step
 * with the activity's action bar. startActionMode switches the wrapped Choosable adapter into
 * choice mode and queues OppoAnimatorHelper sets on the OppoActionBarImpl: the flow bar slides in
 * from the bottom, the bottom and extra views slide out when the bar is shown, and each visible
 * row's check view slides or fades in. onDestroyActionMode queues the reverse set. The action
 * bar's show and hide listeners clear the mStarting, mFinishing and mEnding flags and notify
 * OnAnimatorsEndListener callbacks; while either of the first two is set, touches on the list are
 * consumed and getView leaves animated rows alone.
 */
package com.oppo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.app.OppoActionBarImpl;
import com.oppo.util.OppoAnimatorHelper;
import com.oppo.util.OppoLog;

import java.util.ArrayList;
import java.util.List;

import oppo.R;

/**
 * The wrapped adapter must implement Choosable or the constructor throws. When the activity has an
 * action bar it must be an OppoActionBarImpl, since several methods cast it.
 */
public class OppoMultiChoiceAdapter extends OppoDecoratorAdapter implements ActionMode.Callback, View.OnTouchListener {

    private static final String TAG = "OppoMultiChoiceAdapter";
    private static final boolean DBG = true;
    /**
     * Inflated by createFlowView only when the decor view holds no view with id oppo_flow_bar yet.
     */
    private static final int DEFAULT_FLOW_LAYOUT = R.layout.oppo_multi_choice_view;

    /**
     * Suffixes of helper tags; makeTag prefixes them with the animated view's simple class name,
     * and makeChoiceAnimator appends the row position.
     */
    private static final String TAG_BOTTOM_IN = "BottomIn";
    private static final String TAG_BOTTOM_OUT = "BottomOut";
    private static final String TAG_FLOW_IN = "FlowIn";
    private static final String TAG_FLOW_OUT = "FlowOut";
    private static final String TAG_EXTRA_IN = "ExtraIn";
    private static final String TAG_EXTRA_OUT = "ExtraOut";

    private static final String TAG_RIGHT_IN = "RightIn";
    private static final String TAG_RIGHT_OUT = "RightOut";
    private static final String TAG_FADE_IN = "FadeIn";
    private static final String TAG_FADE_OUT = "FadeOut";

    /**
     * -1 matches none of View.VISIBLE, INVISIBLE or GONE; it is handed to OppoAnimatorHelper for
     * the extra view and for every choice helper.
     */
    static final int DEFAULT_FINAL_VISIBILITY = -1;

    /**
     * The flow bar in this adapter's window.
     */
    private OppoOptionMenuBar mFlowView = null;

    /**
     * Both are read from resources in initFromResources; makeAnimatorHelper gives every helper
     * mDurationChoice.
     */
    long mDurationChoice = 0;
    long mDurationRemove = 0;
    /**
     * Loaded in initFromResources before any animator is built, since the create*Animator methods
     * read them when the constructor makes the bottom and flow helpers.
     */
    Interpolator mInterpolatorBottomIn = null;
    Interpolator mInterpolatorBottomOut = null;
    Interpolator mInterpolatorRightIn = null;
    Interpolator mInterpolatorRightOut = null;
    Interpolator mInterpolatorFadeIn = null;
    Interpolator mInterpolatorFadeOut = null;
    Activity mActivity = null;
    AdapterView<ListAdapter> mAdapterView = null;

    /**
     * One shared maker per direction and kind; getCheckAnimator and getOtherAnimator choose among
     * these four.
     */
    AnimatorMaker mMakeRightIn = new RightAnimatorMaker(true);
    AnimatorMaker mMakeRightOut = new RightAnimatorMaker(false);
    AnimatorMaker mMakeFadeIn = new FadeAnimatorMaker(true);
    AnimatorMaker mMakeFadeOut = new FadeAnimatorMaker(false);

    /**
     * Per-row helpers of the current cycle: filled by makeChoiceAnimators, drained by
     * getChoiceAnimators, cleared by onAllAnimatorsEnd or a refused start. mHideListener takes an
     * empty list to mean no check-out helpers were queued with the action bar.
     */
    List<OppoAnimatorHelper> mChoiceAnimators = new ArrayList<OppoAnimatorHelper>();
    /**
     * onDestroyActionMode queues check-out helpers on the action bar only while this list is
     * empty.
     */
    List<OppoAnimatorHelper> mRemoveAnimators = new ArrayList<OppoAnimatorHelper>();

    private View mBottomView = null;
    private View mExtraView = null;
    private ActionMode mActionMode = null;
    private ActionMode.Callback mCallback = null;
    /**
     * Visibility of the bottom bar's major group, saved by getBottomInfo when the mode starts;
     * showMajorGroup with false restores it, and onDestroyActionMode plays mBottomIn only when it
     * was VISIBLE.
     */
    private int mMajorVisibility = 0;
    /**
     * Dependency given to choice helpers while the action bar is hidden; addAnimatorHelper maps it
     * to after, before or with the bar animation.
     */
    private int mRightDependency = 0;

    /**
     * Captured once in the constructor from ActionBar.isShowing and changed only through
     * setActionBarShow. Bottom slides and queuing check-out helpers on destroy both require it.
     */
    private boolean mActionBarShow = false;
    /**
     * mStarting and mFinishing cover the entering and leaving animations, and isAnimationsRunning
     * is their OR. mEnding makes the show and hide listeners act once per cycle until
     * onAllAnimatorsEnd clears it.
     */
    private boolean mStarting = false;
    private boolean mFinishing = false;
    private boolean mEnding = false;
    private boolean mRightAnimation = false;
    /**
     * Built in the constructor for the bottom and flow views and in setExtraBottomView for the
     * extra view; until that call mExtraIn and mExtraOut stay null, which addAnimatorHelper skips.
     */
    private OppoAnimatorHelper mBottomIn = null;
    private OppoAnimatorHelper mBottomOut = null;
    private OppoAnimatorHelper mFlowIn = null;
    private OppoAnimatorHelper mFlowOut = null;
    private OppoAnimatorHelper mExtraIn = null;
    private OppoAnimatorHelper mExtraOut = null;
    /**
     * Rows captured by makeChoiceAnimators; needSetRightView skips each of them once while
     * starting, so getView does not overwrite visibilities the animators are driving. Cleared when
     * a cycle ends.
     */
    private List<View> mChoiceViews = new ArrayList<View>();
    private List<OnAnimatorsEndListener> mEndListeners = new ArrayList<OnAnimatorsEndListener>();

    /**
     * Each of these three listeners returns its target's property to the rest value (translation
     * 0, alpha 1) when an ObjectAnimator ends, whether the view moved in or out.
     */
    Animator.AnimatorListener mTranslationXListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation instanceof ObjectAnimator) {
                View view = (View)((ObjectAnimator)animation).getTarget();
                view.setTranslationX(0);
            }
        }
    };
    Animator.AnimatorListener mTranslationYListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation instanceof ObjectAnimator) {
                View view = (View)((ObjectAnimator)animation).getTarget();
                view.setTranslationY(0);
            }
        }
    };
    Animator.AnimatorListener mAlphaListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation instanceof ObjectAnimator) {
                View view = (View)((ObjectAnimator)animation).getTarget();
                view.setAlpha(1.0f);
            }
        }
    };
    /**
     * Registered as the action bar's show listener; it closes the entering cycle, and mEnding
     * keeps a repeated call from notifying listeners twice.
     */
    private Animator.AnimatorListener mShowListener = new AnimatorListenerAdapter()  {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!mEnding) {
                OppoLog.e(DBG, TAG, "onAnimationEnd : ActionBar.Show");
                mEnding = true;
                onAllAnimatorsEnd(true);
            }
        }
    };
    /**
     * Registered as the action bar's hide listener. It lets the wrapped adapter finish through
     * onHideAnimatorsEnd, then ends the cycle. When no choice helpers were queued on destroy (bar
     * hidden, or remove helpers pending), it builds the check-out helpers now and plays them as a
     * separate set, ending the cycle only when that set finishes.
     */
    private Animator.AnimatorListener mHideListener = new AnimatorListenerAdapter()  {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!mEnding) {
                OppoLog.e(DBG, TAG, "onAnimationEnd : ActionBar.Hide");
                mEnding = true;
                onHideAnimatorsEnd();
                if (mChoiceAnimators.isEmpty()) {
                    // makeChoiceAnimators builds from the check maker; because mFinishing is set,
                    // each helper makes its row's other view VISIBLE when it ends.
                    makeChoiceAnimators(mMakeRightOut, mMakeFadeIn);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(getChoiceAnimators());
                    set.setInterpolator(mInterpolatorFadeOut);
                    set.setDuration(mDurationChoice);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onAllAnimatorsEnd(false);
                        }
                    });
                    set.start();
                } else {
                    onAllAnimatorsEnd(false);
                }
            }
        }
    };

    /**
     * Order matters: resources load before any animator is built and mActivity is set before
     * createFlowView. makeBottomOut runs after makeBottomIn on the same view, so the translationY
     * left on the bottom view is the bottom-out start value.
     */
    public OppoMultiChoiceAdapter(BaseAdapter wrapped, Activity activity, AdapterView<ListAdapter> adapterView, View bottomView) {
        super(wrapped);
        if (!(mDecoratedAdapter instanceof Choosable)) {
            throw new RuntimeException("Your adapter must implement interface com.oppo.widget.OppoMultiChoiceAdapter.Choosable");
        }
        initFromResources(activity);
        mAdapterView = initAdapterView(adapterView);
        mActivity = activity;
        mBottomView = initBottomView(bottomView);
        mFlowView = createFlowView(DEFAULT_FLOW_LAYOUT);
        setActionBarShow(getActionBarShow());
        initActionBar();
        mBottomIn = makeBottomIn(mActivity, mBottomView, getBottomInVisibility(), false);
        mBottomOut = makeBottomOut(mActivity, mBottomView, getBottomOutVisibility(), false);
        // When the flow bar has slid in, the extra view is hidden, the bottom bar's major group is
        // made visible and the bottom bar is passed to updateMenuBar as its own source.
        mFlowIn = makeBottomIn(mActivity, mFlowView, getFlowInVisibility(), true).addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                showBottomExtra(mExtraView, false);
                showMajorGroup(mBottomView, true);
                updateMenuBar(mBottomView, true);
            }
        });
        mFlowOut = makeBottomOut(mActivity, mFlowView, getFlowOutVisibility(), true);
    }

    /**
     * Contract the wrapped adapter must meet: locate each row's check view and other view (null
     * means none, which the setters skip), hold the choice-mode flag that getView reads, and be
     * told through onFinish once the hide animation ends.
     */
    public interface Choosable {
        View findCheckView(View convertView);
        View findOtherView(View convertView);
        boolean isChoiceMode();
        void setChoiceMode(boolean choose);
        void onFinish();
    }

    /**
     * In choice mode the check view is shown and the other view hidden, the reverse otherwise,
     * except for rows whose visibilities are being animated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (needSetRightView(view)) {
            setCheckView(view, isChoiceMode() ? View.VISIBLE : View.GONE);
            setOtherView(view, isChoiceMode() ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * Records the mode before delegating; with no callback it returns false, which under the
     * ActionMode.Callback contract stops the mode from starting.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        if (mCallback != null) {
            return mCallback.onCreateActionMode(mode, menu);
        }
        return false;
    }

    /**
     * Rebinding all rows here lets getView apply the choice-mode visibilities to rows that have no
     * animation.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        notifyDataSetChanged();
        if (mCallback != null) {
            return mCallback.onPrepareActionMode(mode, menu);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mCallback != null) {
            return mCallback.onActionItemClicked(mode, item);
        }
        return false;
    }

    /**
     * Reverses startActionMode: marks the leaving cycle, leaves choice mode, refreshes the flow
     * bar from the bottom bar and restores the saved major group visibility before the user
     * callback sees the destroy. Bottom and extra slide-ins are queued under the same condition as
     * on start; otherwise the extra view is shown at once.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        OppoLog.e(DBG, TAG, "onDestroyActionMode");
        mFinishing = true;
        mActionMode = null;
        setChoiceMode(false);
        updateMenuBar(mFlowView, false);
        showMajorGroup(mBottomView, false);
        if (mCallback != null) {
            mCallback.onDestroyActionMode(mode);
        }
        if (needBottomAnimations()) {
            if (mMajorVisibility == View.VISIBLE) {
                addAnimatorHelper(mBottomIn);
            }
            addAnimatorHelper(mExtraIn);
        } else {
            showBottomExtra(mExtraView, true);
        }
        // The flow bar slides out whether or not the bottom views animate.
        addAnimatorHelper(mFlowOut);
        // When this is skipped, mHideListener builds the check-out helpers itself after the hide
        // ends.
        if (mRemoveAnimators.isEmpty() && isActionBarShow()) {
            addChoiceAnimators(false);
        }

    }

    /**
     * Consumes every touch on the adapter view while an entering or leaving cycle runs, so rows
     * cannot be tapped mid-animation.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return isAnimationsRunning();
    }

    /**
     * Listeners get true after the entering cycle and false after the leaving one; adding the same
     * listener twice makes it be called twice.
     */
    public void addOnAnimatorsEndListener(OnAnimatorsEndListener l) {
        mEndListeners.add(l);
    }

    public interface OnAnimatorsEndListener {
        void onAnimatorsEnd(boolean show);
    }

    public void removeOnAnimatorsEndListener(OnAnimatorsEndListener l) {
        mEndListeners.remove(l);
    }

    /**
     * True makes other views slide right as they fade; false makes them only fade. See
     * getOtherAnimator.
     */
    public void setOtherAnimation(boolean right) {
        mRightAnimation = right;
    }

    /**
     * Values 1 and 2 make choice helpers run after or before the action bar animation while the
     * bar is hidden; any other value runs them with it.
     */
    public void setRightDependency(int dependency) {
        mRightDependency = dependency;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    /**
     * Returns the current mode unchanged when one is active. Choice mode is set and the major
     * group visibility saved before helpers are queued, and every helper is queued before
     * Activity.startActionMode is called.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (mActionMode == null) {
            OppoLog.e(DBG, TAG, "onStartActionMode");
            mStarting = true;
            mCallback = callback;
            setChoiceMode(true);
            getBottomInfo();
            updateMenuBar(mFlowView, false);
            addAnimatorHelper(mFlowIn);
            if (needBottomAnimations()) {
                addAnimatorHelper(mBottomOut);
                addAnimatorHelper(mExtraOut);
            }
            // Builds check-in helpers for the visible rows; each one hides its row's other view
            // when it starts.
            addChoiceAnimators(true);
            // The mode is returned only if the framework called onCreateActionMode during this
            // call, which sets mActionMode. When the callback refuses the mode, the start is undone.
            if (mActivity.startActionMode(this) == null) {
                mActionMode = null;
                mChoiceAnimators.clear();
                mStarting = false;
                setChoiceMode(false);
            }
        }
        return mActionMode;
    }

    /**
     * Finishes with no removed positions; does nothing when no mode is active.
     */
    public void finishActionMode() {
    	finishActionMode(null);
    }

    public boolean isChoiceMode() {
        return ((Choosable)mDecoratedAdapter).isChoiceMode();
    }

    void setChoiceMode(boolean choose) {
        ((Choosable)mDecoratedAdapter).setChoiceMode(choose);
    }

    public boolean isAnimationsRunning() {
        return mStarting || mFinishing;
    }

    public boolean isActionBarShow() {
        return mActionBarShow;
    }

    public void setActionBarShow(boolean show) {
        mActionBarShow = show;
    }

    /**
     * Must not be null. Replaces both extra helpers, and building them sets the view's
     * translationY as a side effect.
     */
    public void setExtraBottomView(View view) {
        if (view == null) {
            throw new RuntimeException("Your extra view to make animation is null");
        }
        mExtraView = view;
        mExtraIn = makeBottomIn(mActivity, mExtraView, OppoMultiChoiceAdapter.DEFAULT_FINAL_VISIBILITY, false);
        mExtraOut = makeBottomOut(mActivity, mExtraView, OppoMultiChoiceAdapter.DEFAULT_FINAL_VISIBILITY, false);
    }

    public OppoOptionMenuBar getFlowBar() {
        return mFlowView;
    }

    /**
     * Does nothing when the Choosable finds no check view in this row.
     */
    void setCheckView(View convertView, int visibility) {
        View v = ((Choosable)mDecoratedAdapter).findCheckView(convertView);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    void setOtherView(View convertView, int visibility) {
        View v = ((Choosable)mDecoratedAdapter).findOtherView(convertView);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Runs the onFinishActionMode hook with the removed positions, then finishes the mode, which
     * leads the framework to call onDestroyActionMode; does nothing without an active mode.
     */
    void finishActionMode(List<Integer> remove) {
        if (mActionMode != null) {
            onFinishActionMode(remove);
            mActionMode.finish();
        }
    }

    /**
     * Empty hook; it receives the list given to finishActionMode, which is null from the public
     * overload.
     */
    void onFinishActionMode(List<Integer> remove) {
    }

    /**
     * Runs after the action bar hide ends, before any check-out set built by mHideListener plays.
     */
    void onHideAnimatorsEnd() {
        ((Choosable)mDecoratedAdapter).onFinish();
    }

    /**
     * Ends a cycle: clears per-row helpers and all three flags, so isAnimationsRunning turns false
     * and touches reach the list again, then notifies listeners.
     */
    void onAllAnimatorsEnd(boolean show) {
        mChoiceAnimators.clear();
        mStarting = false;
        mFinishing = false;
        mEnding = false;
        notifyAnimatorsEnd(show);
    }

    /**
     * Initializes the helper and hands its animators to the action bar. A null helper or a missing
     * action bar does nothing; a non-null action bar of another class makes the cast throw
     * ClassCastException.
     */
    void addAnimatorHelper(OppoAnimatorHelper helper) {
        OppoActionBarImpl actionBar = (OppoActionBarImpl)mActivity.getActionBar();
        if (helper != null && actionBar != null) {
            OppoLog.e(DBG, TAG, "addAnimatorHelper : " + helper.getTag());
            helper.initialize();
            // dependency 1 runs after the action bar animation, 2 before it, anything else together with it
            if (helper.getDependency() == 1) {
                actionBar.addAfterAnimators(helper.getAnimators());
            } else if (helper.getDependency() == 2) {
                actionBar.addBeforeAnimators(helper.getAnimators());
            } else {
                actionBar.addWithAnimators(helper.getAnimators());
            }
        }
    }

    void addAnimatorHelpers(List<OppoAnimatorHelper> helpers) {
        for (OppoAnimatorHelper helper : helpers) {
            addAnimatorHelper(helper);
        }
    }

    /**
     * Prefixes tagName with the simple class name of the view that is really animated, which for a
     * menu bar with useMenuBar false is its major group. A null target returns tagName unchanged;
     * a plain View target with BottomIn gives View.BottomIn.
     */
    String makeTag(View targetView, boolean useMenuBar, String tagName) {
        String className = null;
        if (targetView != null) {
            className = getBottomView(targetView, useMenuBar).getClass().getSimpleName();
            tagName = className + "." + tagName;
        }
        return tagName;
    }

    String makeTag(View targetView, String tagName) {
        return makeTag(targetView, false, tagName);
    }

    OppoAnimatorHelper makeAnimatorHelper(List<OppoAnimatorHelper.ValueAnimatorData> datas,
            boolean showAnimator, int finalVisibility, int dependency, String tag) {
        return new OppoAnimatorHelper(datas, showAnimator, finalVisibility, mDurationChoice, dependency, tag);
    }

    /**
     * Turns the adapter view position into an index of the wrapped adapter by removing ListView
     * headers: with 2 headers, a row at position 5 is item 3.
     */
    int getPositionForView(View view) {
        int headers = 0;
        if (mAdapterView instanceof ListView) {
            headers = ((ListView)mAdapterView).getHeaderViewsCount();
        }
        return mAdapterView.getPositionForView(view) - headers;
    }

    /**
     * Adds every visible child to mChoiceViews and, only while starting or finishing, one helper
     * per row that has a check view. Starting helpers hide the other view when they begin;
     * finishing helpers show it when they end. Helpers are built only from checkMaker.
     */
    void makeChoiceAnimators(AnimatorMaker checkMaker, AnimatorMaker otherMaker) {
        for (int i = 0; i < mAdapterView.getChildCount(); i ++) {
            final View view = mAdapterView.getChildAt(i);
            mChoiceViews.add(view);
            final int pos = getPositionForView(view);
            final View checkView = ((Choosable)mDecoratedAdapter).findCheckView(view);
            final View otherView = ((Choosable)mDecoratedAdapter).findOtherView(view);
            if (mStarting) {
                createChoiceAnimators(mChoiceAnimators, pos, checkView, checkMaker, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (otherView != null) {
                            otherView.setVisibility(View.GONE);
                        }
                    }
                });
            } else if (mFinishing) {
                createChoiceAnimators(mChoiceAnimators, pos, checkView, checkMaker, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (otherView != null) {
                            otherView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Width used as the slide distance. A view not laid out yet reports 0, so it is measured
     * unconstrained and its measured width is used; null gives 0.
     */
    int getTargetWidth(View target) {
        int width = 0;
        if (target != null) {
            width = target.getWidth();
            if (width == 0) {
                target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = target.getMeasuredWidth();
            }
        }
        return width;
    }

    /**
     * Height used as the slide distance, found the same way as in getTargetWidth.
     */
    int getTargetHeight(View target) {
        int height = 0;
        if (target != null) {
            height = target.getHeight();
            if (height == 0) {
                target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = target.getMeasuredHeight();
            }
        }
        return height;
    }

    /**
     * hasPositions returns false here, so check views slide right with a fade unless an overriding
     * class returns true, which switches them to a plain fade.
     */
    AnimatorMaker getCheckAnimator(boolean check) {
        AnimatorMaker makeIn = hasPositions() ? mMakeFadeIn : mMakeRightIn;
        AnimatorMaker makeOut = hasPositions() ? mMakeFadeOut : mMakeRightOut;
        return check ? makeIn : makeOut;
    }

    /**
     * Other views move opposite to check views: entering choice mode they animate out, leaving it
     * they animate in; mRightAnimation chooses slide with fade or fade alone.
     */
    AnimatorMaker getOtherAnimator(boolean check) {
        AnimatorMaker makeIn = mRightAnimation ? mMakeRightIn : mMakeFadeIn;
        AnimatorMaker makeOut = mRightAnimation ? mMakeRightOut : mMakeFadeOut;
        return check ? makeOut : makeIn;
    }

    /**
     * Returns null when the row has no target view, which createChoiceAnimators skips. The
     * position is appended to the tag: a CheckBox check view at position 3 under the right-in
     * maker is tagged CheckBox.RightIn.3.
     */
    OppoAnimatorHelper makeChoiceAnimator(int position, View targetView, AnimatorMaker maker, Animator.AnimatorListener listener) {
        OppoAnimatorHelper helper = null;
        if (targetView != null) {
            helper = maker.makeAnimator(mActivity, targetView);
            helper.appendTag("." + position);
            if (listener != null) {
                helper.addListener(listener);
            }
        }
        return helper;
    }

    /**
     * Fixed false here; getCheckAnimator reads it.
     */
    boolean hasPositions() {
        return false;
    }

    /**
     * Builds a fade helper for one view, whose dependency follows whether the action bar is shown.
     */
    private class FadeAnimatorMaker implements AnimatorMaker {

        boolean mIn = false;

        FadeAnimatorMaker(boolean animIn) {
            mIn = animIn;
        }

        @Override
        public OppoAnimatorHelper makeAnimator(Context context, View target) {
            List<OppoAnimatorHelper.ValueAnimatorData> datas = new ArrayList<OppoAnimatorHelper.ValueAnimatorData>();
            String suffix = addValueAnimatorData(datas, target);
            return OppoMultiChoiceAdapter.this.makeAnimatorHelper(datas, mIn, DEFAULT_FINAL_VISIBILITY, getRightDependency(),
                    OppoMultiChoiceAdapter.this.makeTag(target, suffix));
        }

        /**
         * Sets the view's alpha to the start value at once, before the animator runs, and pairs an
         * alpha animator with the matching value listener. Fade in ends at alpha 1 and fade out
         * starts at 1; returns the tag suffix.
         */
        String addValueAnimatorData(List<OppoAnimatorHelper.ValueAnimatorData> datas, View target) {
            OppoAnimatorHelper.OnSetValuesListener setAlpha = mIn ? mSetValuesFadeIn : mSetValuesFadeOut;
            target.setAlpha(setAlpha.getStartValue(target));
            datas.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(OppoMultiChoiceAdapter.this.createFadeAnimator(mIn, target, mAlphaListener), setAlpha));
            return mIn ? TAG_FADE_IN : TAG_FADE_OUT;
        }

        /**
         * With the action bar shown every choice helper runs together with the bar animation (0);
         * otherwise the value from setRightDependency applies.
         */
        private int getRightDependency() {
            return OppoMultiChoiceAdapter.this.isActionBarShow() ? 0 : mRightDependency;
        }
    }

    /**
     * Adds a horizontal slide to the fade, so these helpers fade and slide at once and take the
     * Right tag suffix. Sliding in starts the view offset right by its own width; sliding out ends
     * there.
     */
    private class RightAnimatorMaker extends FadeAnimatorMaker {

        RightAnimatorMaker(boolean animIn) {
            super(animIn);
        }

        @Override
        String addValueAnimatorData(List<OppoAnimatorHelper.ValueAnimatorData> datas, View target) {
            super.addValueAnimatorData(datas, target);
            OppoAnimatorHelper.OnSetValuesListener setTranslation = mIn ? mSetValuesRightIn : mSetValuesRightOut;
            target.setTranslationX(setTranslation.getStartValue(target));
            datas.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(OppoMultiChoiceAdapter.this.createRightAnimator(mIn, target, mTranslationXListener), setTranslation));
            return mIn ? TAG_RIGHT_IN : TAG_RIGHT_OUT;
        }
    }

    /**
     * Drains mChoiceAnimators, initializing each helper, and returns all their animators for one
     * standalone AnimatorSet; the list is empty afterwards.
     */
    private List<Animator> getChoiceAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        while (!mChoiceAnimators.isEmpty()) {
            OppoAnimatorHelper helper = mChoiceAnimators.remove(0);
            helper.initialize();
            animators.addAll(helper.getAnimators());
        }
        return animators;
    }

    /**
     * True when no cycle runs, or while starting for a row not in mChoiceViews. A captured row is
     * removed on its first check, so it is skipped only once; while finishing no row is updated.
     */
    private boolean needSetRightView(View view) {
        if (view != null) {
            if (!isAnimationsRunning()) {
                return true;
            } else if (!mFinishing && !mChoiceViews.remove(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds per-row helpers and queues every helper then held in mChoiceAnimators on the action
     * bar.
     */
    private void addChoiceAnimators(boolean check) {
        makeChoiceAnimators(getCheckAnimator(check), getOtherAnimator(check));
        addAnimatorHelpers(mChoiceAnimators);
    }

    private void createChoiceAnimators(List<OppoAnimatorHelper> choiceAnimators, int position, View targetView, AnimatorMaker maker, Animator.AnimatorListener listener) {
        OppoAnimatorHelper helper = makeChoiceAnimator(position, targetView, maker, listener);
        if (helper != null) {
            choiceAnimators.add(helper);
        }
    }

    /**
     * Only an OppoOptionMenuBar can report an expanded more-operations group; any other bottom
     * view counts as collapsed.
     */
    private boolean isMoreGroupExpanded() {
        if (mBottomView instanceof OppoOptionMenuBar) {
            OppoOptionMenuBar optionMenuBar = (OppoOptionMenuBar)mBottomView;
            return optionMenuBar.getMoreOperationsGroupExpanded();
        }
        return false;
    }

    /**
     * Bottom and extra views slide only when the action bar is shown and the more group is
     * collapsed.
     */
    private boolean needBottomAnimations() {
        return mActionBarShow && !isMoreGroupExpanded();
    }

    /**
     * A bottom view that is not a menu bar leaves the previously saved value.
     */
    private void getBottomInfo() {
        if (mBottomView instanceof OppoOptionMenuBar) {
            OppoOptionMenuBar optionMenuBar = (OppoOptionMenuBar)mBottomView;
            mMajorVisibility = optionMenuBar.getMajorOperationVisibility();
            OppoLog.e(DBG, TAG, "getBottomInfo : mMajorVisibility=" + mMajorVisibility);
        }
    }

    private View initBottomView(View bottomView) {
        if (bottomView == null) {
            throw new RuntimeException("Your bottom view to make animation is null");
        }
        return bottomView;
    }

    /**
     * Reuses a flow bar already in the decor view, so adapters in one window share it. Otherwise
     * the layout is inflated, added to the decor view, flagged as a flow menu and checked; a
     * layout lacking the flow bar id throws.
     */
    private OppoOptionMenuBar createFlowView(int flowLayout) {
        View decor = (ViewGroup)mActivity.getWindow().getDecorView();
        OppoOptionMenuBar flowBar = (OppoOptionMenuBar)decor.findViewById(R.id.oppo_flow_bar);
        if (flowBar == null) {
            View view = LayoutInflater.from(mActivity).inflate(flowLayout, null);
            ((ViewGroup)decor).addView(view);
            flowBar = (OppoOptionMenuBar)view.findViewById(R.id.oppo_flow_bar);
            if (flowBar != null) {
                flowBar.setFlowMenuFlag(true);
            } else {
                throw new RuntimeException("Your content must have an OppoOptionMenuBar whose id attribute is 'oppo.R.id.oppo_flow_bar'");
            }
        }
        return flowBar;
    }

    /**
     * Copies only when both bars are OppoOptionMenuBar; moreItems goes straight to copyFrom.
     */
    private void updateMenuBar(View dstBar, boolean moreItems) {
        if ((mBottomView instanceof OppoOptionMenuBar) && (dstBar instanceof OppoOptionMenuBar)) {
            OppoOptionMenuBar optionMenuBar = (OppoOptionMenuBar)dstBar;
            optionMenuBar.copyFrom((OppoOptionMenuBar)mBottomView, moreItems);
        }
    }

    /**
     * Showing forces VISIBLE; hiding restores the visibility saved by getBottomInfo rather than
     * forcing GONE.
     */
    private void showMajorGroup(View bar, boolean show) {
        if (bar instanceof OppoOptionMenuBar) {
            OppoLog.e(DBG, TAG, "showMajorGroup : " + show);
            OppoOptionMenuBar optionMenuBar = (OppoOptionMenuBar)bar;
            optionMenuBar.setMajorOperationVisibility(show ? View.VISIBLE : mMajorVisibility);
        }
    }
    /**
     * A null extra view is ignored, so callers need not know whether setExtraBottomView was
     * called.
     */
    private void showBottomExtra(View extra, boolean show) {
        if (extra != null) {
            OppoLog.e(DBG, TAG, "showBottomExtra : " + show);
            extra.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * No action bar counts as hidden.
     */
    private boolean getActionBarShow() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            return actionBar.isShowing();
        }
        return false;
    }

    /**
     * Listeners are added once per adapter and this class never removes them.
     */
    private void initActionBar() {
        OppoActionBarImpl actionBar = (OppoActionBarImpl)mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.addShowListener(mShowListener);
            actionBar.addHideListener(mHideListener);
        }
    }

    /**
     * Sets the view's translationY to its height at once, so it sits one height lower before
     * sliding up. ignoreMenuBar chooses whether a menu bar slides whole or only its major group.
     */
    private OppoAnimatorHelper makeBottomIn(Context context, View targetView, int finalVisibility, boolean ignoreMenuBar) {
        targetView.setTranslationY(mSetValuesBottomIn.getStartValue(targetView));
        List<OppoAnimatorHelper.ValueAnimatorData> bottomDatas = new ArrayList<OppoAnimatorHelper.ValueAnimatorData>();
        bottomDatas.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(createBottomAnimator(true, targetView, ignoreMenuBar, mTranslationYListener), mSetValuesBottomIn));
        return makeAnimatorHelper(bottomDatas, true, finalVisibility, 0, makeTag(targetView, ignoreMenuBar, TAG_BOTTOM_IN));
    }

    /**
     * Mirror of makeBottomIn: a hide helper whose end value is the view's height, so it slides
     * down by its own height.
     */
    private OppoAnimatorHelper makeBottomOut(Context context, View targetView, int finalVisibility, boolean ignoreMenuBar) {
        targetView.setTranslationY(mSetValuesBottomOut.getStartValue(targetView));
        List<OppoAnimatorHelper.ValueAnimatorData> bottomDatas = new ArrayList<OppoAnimatorHelper.ValueAnimatorData>();
        bottomDatas.add(OppoAnimatorHelper.ValueAnimatorData.newInstance(createBottomAnimator(false, targetView, ignoreMenuBar, mTranslationYListener), mSetValuesBottomOut));
        return makeAnimatorHelper(bottomDatas, false, finalVisibility, 0, makeTag(targetView, ignoreMenuBar, TAG_BOTTOM_OUT));
    }

    /**
     * Value listeners paired with the animators: fades end or start at alpha 1, right slides start
     * or end at the view's width, bottom slides start or end at its height; the other end comes
     * from OnSetValuesListenerAdapter.
     */
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesFadeIn = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getEndValue(View target) {
            return 1.0f;
        }
    };
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesFadeOut = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getStartValue(View target) {
            return 1.0f;
        }
    };
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesRightIn = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getStartValue(View target) {
            return getTargetWidth(target);
        }
    };
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesRightOut = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getEndValue(View target) {
            return getTargetWidth(target);
        }
    };
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesBottomIn = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getStartValue(View target) {
            return getTargetHeight(target);
        }
    };
    private OppoAnimatorHelper.OnSetValuesListener mSetValuesBottomOut = new OppoAnimatorHelper.OnSetValuesListenerAdapter() {

        @Override
        public float getEndValue(View target) {
            return getTargetHeight(target);
        }
    };

    /**
     * Animates a menu bar's major group instead of the bar unless ignoreMenuBar is set; the
     * interpolator follows the direction.
     */
    private ValueAnimator createBottomAnimator(boolean showAnimator, View targetView, boolean ignoreMenuBar, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getBottomView(targetView, ignoreMenuBar), "translationY", new float[]{0.0f, 0.0f});
        anim.setInterpolator(showAnimator ? mInterpolatorBottomIn : mInterpolatorBottomOut);
        if (listener != null) {
            anim.addListener(listener);
        }
        return anim;
    }

    /**
     * Slides the target itself along X; the interpolator follows the direction.
     */
    private ValueAnimator createRightAnimator(boolean showAnimator, View targetView, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "translationX", new float[]{0.0f, 0.0f});
        anim.setInterpolator(showAnimator ? mInterpolatorRightIn : mInterpolatorRightOut);
        if (listener != null) {
            anim.addListener(listener);
        }
        return anim;
    }

    /**
     * Animates the target's alpha; the interpolator follows the direction.
     */
    private ValueAnimator createFadeAnimator(boolean showAnimator, View targetView, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "alpha", new float[]{0.0f, 0.0f});
        anim.setInterpolator(showAnimator ? mInterpolatorFadeIn : mInterpolatorFadeOut);
        if (listener != null) {
            anim.addListener(listener);
        }
        return anim;
    }

    // Inside a menu bar only the major operation group is animated, unless the whole bar is requested.
    private View getBottomView(View targetView, boolean ignoreMenuBar) {
        if (!ignoreMenuBar && (targetView instanceof OppoOptionMenuBar)) {
            targetView = targetView.findViewById(R.id.oppo_menu_item_group_major);
        }
        return targetView;
    }

    /**
     * A menu bar stays VISIBLE after sliding out because only its major group moves, while any
     * other bottom view ends GONE.
     */
    private int getBottomInVisibility() {
        return View.VISIBLE;
    }

    private int getBottomOutVisibility() {
        if (mBottomView instanceof OppoOptionMenuBar) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    /**
     * After sliding in, the flow bar ends GONE when the bottom view is a menu bar and VISIBLE
     * otherwise; after sliding out it always ends GONE.
     */
    private int getFlowInVisibility() {
        if (mBottomView instanceof OppoOptionMenuBar) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    private int getFlowOutVisibility() {
        return View.GONE;
    }


    /**
     * Installs this adapter as the view's touch listener, replacing any listener set before, so
     * onTouch can block touches during animations.
     */
    private AdapterView<ListAdapter> initAdapterView(AdapterView<ListAdapter> adapterView) {
        if (adapterView == null) {
            throw new RuntimeException("Your adapter view to make animation is null");
        }
        adapterView.setOnTouchListener(this);
        return adapterView;
    }

    private void initFromResources(Context context) {
        mDurationChoice = context.getResources().getInteger(R.integer.oppo_listmultichoice_duration);
        mDurationRemove = context.getResources().getInteger(R.integer.oppo_listremove_duration);
        mInterpolatorBottomIn = AnimationUtils.loadInterpolator(context, R.anim.oppo_listbottom_interpolator_in);
        mInterpolatorBottomOut = AnimationUtils.loadInterpolator(context, R.anim.oppo_listbottom_interpolator_out);
        mInterpolatorRightIn = AnimationUtils.loadInterpolator(context, R.anim.oppo_listright_interpolator_in);
        mInterpolatorRightOut = AnimationUtils.loadInterpolator(context, R.anim.oppo_listright_interpolator_out);
        mInterpolatorFadeIn = AnimationUtils.loadInterpolator(context, R.anim.oppo_listfade_interpolator_in);
        mInterpolatorFadeOut = AnimationUtils.loadInterpolator(context, R.anim.oppo_listfade_interpolator_out);
    }

    /**
     * Clears the captured rows, then calls listeners on a copy of the list so a listener may add
     * or remove itself without a ConcurrentModificationException.
     */
    private void notifyAnimatorsEnd(boolean show) {
        mChoiceViews.clear();
        List<OnAnimatorsEndListener> listeners = (List<OnAnimatorsEndListener>) ((ArrayList<OnAnimatorsEndListener>) mEndListeners).clone();
        for (OnAnimatorsEndListener l : listeners) {
            l.onAnimatorsEnd(show);
        }
    }

    /**
     * Builds one OppoAnimatorHelper for a row's view; the makers in this class also set the view's
     * animated properties to their start values right away.
     */
    public interface AnimatorMaker {
        public OppoAnimatorHelper makeAnimator(Context context, View targetView);
    }
}
