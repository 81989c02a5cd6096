package com.android.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The action-mode bar of the maker's action bar. Besides the platform bar it holds what other
 * widgets join to the bar's show and hide: listeners told of each show or hide, and animators
 * queued to run before, with or after the next one. Queued animators are used once.
 */
public class OppoActionBarContextView extends ActionBarContextView {

    private final List<Animator.AnimatorListener> mShowListeners = new ArrayList<Animator.AnimatorListener>();
    private final List<Animator.AnimatorListener> mHideListeners = new ArrayList<Animator.AnimatorListener>();
    private final List<Animator> mWithAnimators = new ArrayList<Animator>();
    private final List<Animator> mAfterAnimators = new ArrayList<Animator>();
    private final List<Animator> mBeforeAnimators = new ArrayList<Animator>();
    // whether the bar was showing, apart from any action mode, when the current mode started
    private boolean mBarShowingWithoutMode = true;

    public OppoActionBarContextView(Context context) {
        super(context);
    }

    public OppoActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowingFlags(boolean barShowingWithoutMode) {
        mBarShowingWithoutMode = barShowingWithoutMode;
    }

    /**
     * Joins the queued animators to the bar's animation: "with" ones play together with it,
     * "before" ones first (the bar waits for them), "after" ones once it ends.
     */
    public void playUserAnimators(AnimatorSet.Builder builder) {
        for (Animator anim : mWithAnimators) {
            builder.with(anim);
        }
        for (Animator anim : mBeforeAnimators) {
            builder.after(anim);
        }
        for (Animator anim : mAfterAnimators) {
            builder.before(anim);
        }
        clearAnimators();
    }

    public void onAnimationStart(Animator animation, boolean show) {
        for (Animator.AnimatorListener l : listeners(show)) {
            l.onAnimationStart(animation);
        }
    }

    /**
     * Also called with a null animation when the bar shows or hides at once; animators queued for
     * that change are then dropped.
     */
    public void onAnimationEnd(Animator animation, boolean show) {
        clearAnimators();
        for (Animator.AnimatorListener l : listeners(show)) {
            l.onAnimationEnd(animation);
        }
    }

    public void onAnimationCancel(Animator animation, boolean show) {
        for (Animator.AnimatorListener l : listeners(show)) {
            l.onAnimationCancel(animation);
        }
    }

    public void onAnimationRepeat(Animator animation, boolean show) {
        for (Animator.AnimatorListener l : listeners(show)) {
            l.onAnimationRepeat(animation);
        }
    }

    public void addShowListener(Animator.AnimatorListener listener) {
        mShowListeners.add(listener);
    }

    public void addHideListener(Animator.AnimatorListener listener) {
        mHideListeners.add(listener);
    }

    public void addWithAnimator(Animator anim) {
        mWithAnimators.add(anim);
    }

    public void addWithAnimators(List<Animator> anims) {
        mWithAnimators.addAll(anims);
    }

    public void addAfterAnimator(Animator anim) {
        mAfterAnimators.add(anim);
    }

    public void addAfterAnimators(List<Animator> anims) {
        mAfterAnimators.addAll(anims);
    }

    public void addBeforeAnimator(Animator anim) {
        mBeforeAnimators.add(anim);
    }

    public void addBeforeAnimators(List<Animator> anims) {
        mBeforeAnimators.addAll(anims);
    }

    private List<Animator.AnimatorListener> listeners(boolean show) {
        // a copy, so a listener may add another while being told
        return new ArrayList<Animator.AnimatorListener>(show ? mShowListeners : mHideListeners);
    }

    private void clearAnimators() {
        mWithAnimators.clear();
        mAfterAnimators.clear();
        mBeforeAnimators.clear();
    }
}
