/*
 * Keeps two listener lists and three one-shot animator queues that the owning bar feeds. The bar
 * calls playUserAnimators while it builds its show or hide animation, and reports start, end,
 * cancel and repeat through the on-animation methods, which forward them to the show or hide
 * listeners. When setShowingFlags says the bar was already visible, initForMode and closeMode play
 * an empty timing animation here so the same queues and listeners still run. Every use of the
 * queues empties them, whether the animators were played or the change ended at once.
 */
package com.android.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The action-mode bar of the maker's action bar. Besides the platform bar it holds what other
 * widgets join to the bar's show and hide: listeners told of each show or hide, and animators
 * queued to run before, with or after the next one. Queued animators are used once.
 */
public class OppoActionBarContextView extends ActionBarContextView {

    /**
     * No method here removes a listener, and one added twice is told twice.
     */
    private final List<Animator.AnimatorListener> mShowListeners = new ArrayList<Animator.AnimatorListener>();
    private final List<Animator.AnimatorListener> mHideListeners = new ArrayList<Animator.AnimatorListener>();
    /**
     * The three queues hold animators for the next show or hide only.
     */
    private final List<Animator> mWithAnimators = new ArrayList<Animator>();
    private final List<Animator> mAfterAnimators = new ArrayList<Animator>();
    private final List<Animator> mBeforeAnimators = new ArrayList<Animator>();

    public OppoActionBarContextView(Context context) {
        super(context);
    }

    public OppoActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host finds its mode bar by a private id that the maker's layouts can't name.
        if (getId() == NO_ID) {
            // Only when the layout gave no id, so an id from attributes is kept; the one-argument
            // constructor sets no id.
            setId(com.android.internal.R.id.action_context_bar);
        }
    }

    /**
     * Keeps its last value, so closeMode reads what initForMode read unless setShowingFlags is
     * called in between.
     */
    private boolean mBarShowingWithoutMode;

    /**
     * Told before each mode whether the bar was showing without it. A bar that shows anyway does
     * not animate for the mode, so this view plays the mode's change itself.
     */
    public void setShowingFlags(boolean barShowingWithoutMode) {
        mBarShowingWithoutMode = barShowingWithoutMode;
    }

    @Override
    public void initForMode(ActionMode mode) {
        // The platform sets the mode up first, and the extra animation starts after that.
        super.initForMode(mode);
        if (mBarShowingWithoutMode) {
            playModeChange(true);
        }
    }

    @Override
    public void closeMode() {
        super.closeMode();
        if (mBarShowingWithoutMode) {
            playModeChange(false);
        }
    }

    /**
     * The mode's change on a bar that stays: the queued animators around one bar-long step, told
     * to the show or hide listeners as the bar's own show or hide would be.
     */
    private void playModeChange(final boolean show) {
        AnimatorSet set = new AnimatorSet();
        // The 0-to-1 animator moves nothing; it only sets the length of the step, taken from
        // oppo_action_bar_anim_duration, that the queued animators are placed around.
        playUserAnimators(set.play(ValueAnimator.ofFloat(0f, 1f).setDuration(
                getResources().getInteger(oppo.R.integer.oppo_action_bar_anim_duration))));
        // The set's callbacks go through the public on-animation methods with this change's
        // direction, so listeners cannot tell it from a bar animation, and its end clears the
        // queues once more.
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                OppoActionBarContextView.this.onAnimationStart(animation, show);
            }

            public void onAnimationEnd(Animator animation) {
                OppoActionBarContextView.this.onAnimationEnd(animation, show);
            }

            public void onAnimationCancel(Animator animation) {
                OppoActionBarContextView.this.onAnimationCancel(animation, show);
            }

            public void onAnimationRepeat(Animator animation) {
                OppoActionBarContextView.this.onAnimationRepeat(animation, show);
            }
        });
        // By now playUserAnimators has emptied the queues, so animators added from here on wait
        // for the next change.
        set.start();
    }

    /**
     * Joins the queued animators to the bar's animation: "with" ones play together with it,
     * "before" ones first (the bar waits for them), "after" ones once it ends.
     */
    public void playUserAnimators(AnimatorSet.Builder builder) {
        for (Animator anim : mWithAnimators) {
            // with() starts the animator together with the bar's animation.
            builder.with(anim);
        }
        for (Animator anim : mBeforeAnimators) {
            // builder.after(anim) makes the bar's animation wait for anim, so these run first.
            builder.after(anim);
        }
        for (Animator anim : mAfterAnimators) {
            // builder.before(anim) makes anim wait until the bar's animation ends.
            builder.before(anim);
        }
        // Emptied once joined, so the same animators are never added to a second set.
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
        // Cleared before the listeners run, so an animator a listener queues from here is kept for
        // the next change, while anything queued during the animation is dropped here.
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
