/*
 * Wraps a list of animators that one caller plays as a group. The constructor hooks a visibility
 * listener onto every animator whose ObjectAnimator target is a View. initialize must run before
 * each play so durations and float values match the targets' current state; getAnimators then
 * hands the animators out, and addListener puts extra listeners on the first one only. The
 * dependency and tag are carried for the caller that orders several groups.
 */
package com.oppo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of animators played together for one view: each gets the same duration, its values from
 * its paired OnSetValuesListener just before it is played, and its target's visibility on start
 * and end; a hide with no final visibility (-1) leaves its target GONE. Listeners added here hear
 * the group's first animator, so they run once per group.
 */
public class OppoAnimatorHelper {

    /**
     * Shared with the caller's list, not copied; order matters, since the first entry carries the
     * group listeners.
     */
    private final List<ValueAnimatorData> mDatas;
    private final long mDuration;
    private final int mDependency;
    private String mTag;

    public OppoAnimatorHelper(List<ValueAnimatorData> datas, final boolean showAnimator,
            final int finalVisibility, long duration, int dependency, String tag) {
        mDatas = datas;
        mDuration = duration;
        mDependency = dependency;
        mTag = tag;
        // Listeners are added once here, so building a second helper over the same animators adds
        // a second set.
        for (ValueAnimatorData data : mDatas) {
            final View target = getTarget(data.mAnimator);
            if (target != null) {
                data.mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (showAnimator) {
                            target.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // For example, a hide with finalVisibility INVISIBLE ends INVISIBLE, and a
                        // show with -1 stays VISIBLE.
                        if (finalVisibility != -1) {
                            target.setVisibility(finalVisibility);
                        } else if (!showAnimator) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    public String getTag() {
        return mTag;
    }

    /**
     * A null tag becomes "null" followed by the suffix, by Java string concatenation.
     */
    public void appendTag(String suffix) {
        mTag += suffix;
    }

    /**
     * 1: after the action bar's animation, 2: before it, otherwise with it.
     */
    public int getDependency() {
        return mDependency;
    }

    public OppoAnimatorHelper addListener(Animator.AnimatorListener listener) {
        // An empty group takes no listener and still returns this for chaining.
        if (!mDatas.isEmpty()) {
            mDatas.get(0).mAnimator.addListener(listener);
        }
        return this;
    }

    /**
     * Sets the duration and, where a values listener is paired, the start and end values that
     * the target has now; runs again each time the group is played.
     */
    public void initialize() {
        for (ValueAnimatorData data : mDatas) {
            data.mAnimator.setDuration(mDuration);
            View target = getTarget(data.mAnimator);
            // Without a listener the animator keeps the values it was built with.
            if (data.mListener != null && target != null) {
                data.mAnimator.setFloatValues(data.mListener.getStartValue(target),
                        data.mListener.getEndValue(target));
            }
        }
    }

    public List<Animator> getAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        for (ValueAnimatorData data : mDatas) {
            animators.add(data.mAnimator);
        }
        return animators;
    }

    /**
     * Plain ValueAnimators and non-View targets give null, so they get neither visibility changes
     * nor fresh values.
     */
    private static View getTarget(ValueAnimator animator) {
        if (animator instanceof ObjectAnimator) {
            Object target = ((ObjectAnimator) animator).getTarget();
            if (target instanceof View) {
                return (View) target;
            }
        }
        return null;
    }

    public static class ValueAnimatorData {
        final ValueAnimator mAnimator;
        final OnSetValuesListener mListener;

        private ValueAnimatorData(ValueAnimator animator, OnSetValuesListener listener) {
            mAnimator = animator;
            mListener = listener;
        }

        public static ValueAnimatorData newInstance(ValueAnimator animator, OnSetValuesListener listener) {
            return new ValueAnimatorData(animator, listener);
        }
    }

    public interface OnSetValuesListener {
        float getStartValue(View target);

        float getEndValue(View target);
    }

    /**
     * Both values are 0; override one or both.
     */
    public static class OnSetValuesListenerAdapter implements OnSetValuesListener {
        public float getStartValue(View target) {
            return 0f;
        }

        public float getEndValue(View target) {
            return 0f;
        }
    }
}
