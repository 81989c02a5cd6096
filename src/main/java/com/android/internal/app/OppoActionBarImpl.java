/*
 * An action bar that replaces WindowDecorActionBar when the factory's style check passes. It finds
 * the decor views itself and drives show and hide as translation animations of the bar, the
 * content view, the split bar and extra animators from the context bar. doShow and doHide first
 * end any running animation. They then either build and start an AnimatorSet or call the end
 * listeners directly with no animation. While an animation runs, the screen layout may be made
 * taller, and the top listeners set it back. Host fields that this class cannot reach directly are
 * read by reflection.
 */
package com.android.internal.app;

import android.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;

import com.android.internal.widget.ActionBarContainer;
import com.android.internal.widget.ActionBarOverlayLayout;
import com.android.internal.widget.ActionBarView;
import com.android.internal.widget.OppoActionBarContextView;
import com.android.internal.widget.OppoScrollingTabContainerView;
import com.oppo.util.OppoLog;
import com.oppo.util.OppoStyle;

import java.lang.reflect.Field;
import java.util.List;

public class OppoActionBarImpl extends WindowDecorActionBar {

	private static final String TAG = "OppoActionBarImpl";
	private static final boolean DBG = true;

	/**
	 * The split mode makes show, hide and startActionMode move the split bar as well.
	 */
	private static final int CONTEXT_DISPLAY_NORMAL = 0;
	private static final int CONTEXT_DISPLAY_SPLIT = 1;
	/**
	 * Indices into the array passed to hookInitViews; init must build its array in this order.
	 */
	private static final int VIEW_OVERLAY = 0;
	private static final int VIEW_CONTAINER = 1;
	private static final int VIEW_TOPVIS = 2;
	private static final int VIEW_ACTION = 3;
	private static final int VIEW_CONTEXT = 4;
	private static final int VIEW_SPLIT = 5;

	private Context mContext;
	private ActionBarOverlayLayout mOverlayLayout;
	private ActionBarContainer mContainerView;
	private View mContentView;
	private ViewGroup mTopVisibilityView;
	private ActionBarContainer mSplitView;
	private ActionBarView mActionView;
	private OppoActionBarContextView mContextView;
	private int mContextDisplayMode;
	private boolean mShowHideAnimationEnabled;
	/**
	 * Last window visibility. Show and hide animate only while it is VISIBLE.
	 */
	private int mCurWindowVisibility = View.VISIBLE;
	/**
	 * Parent of the bar container when the container does not sit in an overlay layout; null means
	 * no resizing is done.
	 */
	private View mScreenLayout = null;
	/**
	 * Copy of the screen layout's params taken at init, used to restore its original height.
	 */
	private ViewGroup.LayoutParams mScreenLayoutParams = null;
	/**
	 * Measured size of the screen layout, updated on every global layout pass.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Theme action bar size, used while the top view has not been laid out yet.
	 */
	private int mActionBarHeight = 0;
	/**
	 * The animation now running. It is ended before a new one starts, so show and hide never run
	 * on the same views at once.
	 */
	private Animator mCurrentShowAnim;
	/**
	 * Passes hide events to the context view with false. On end it also clears the current
	 * animation and finishes any action-mode teardown that was put off.
	 */
	private final Animator.AnimatorListener mAllHideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationCancel(Animator animation) {
			mContextView.onAnimationCancel(animation, false);

		}
		@Override
		public void onAnimationEnd(Animator animation) {
			OppoLog.e(DBG, TAG, "doHide : onAnimationEnd");
			setCurrentShowAnim(null);
			completeDeferredDestroyActionMode();
			mContextView.onAnimationEnd(animation, false);

		}
		@Override
		public void onAnimationStart(Animator animation) {
			mContextView.onAnimationStart(animation, false);

		}
		@Override
		public void onAnimationRepeat(Animator animation) {
			mContextView.onAnimationRepeat(animation, false);

		}
	};
	/**
	 * Passes show events to the context view with true and clears the current animation when it
	 * ends.
	 */
	private final Animator.AnimatorListener mAllShowListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationCancel(Animator animation) {
			mContextView.onAnimationCancel(animation, true);

		}
		@Override
		public void onAnimationEnd(Animator animation) {
			OppoLog.e(DBG, TAG, "doShow : onAnimationEnd");
			setCurrentShowAnim(null);
			mContextView.onAnimationEnd(animation, true);
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
			mContextView.onAnimationRepeat(animation, true);

		}
		@Override
		public void onAnimationStart(Animator animation) {
			mContextView.onAnimationStart(animation, true);


		}

	};
	/**
	 * Once the bar has slid in, asks for a new layout and puts the screen layout back to its
	 * original height.
	 */
	private final Animator.AnimatorListener mTopShowListener = new AnimatorListenerAdapter() {
		public void onAnimationEnd(Animator animation) {
			mTopVisibilityView.requestLayout();
			resizeScreenLayout(false);
		}
	};
	/**
	 * Final state after a hide: translations reset, top view and split bar gone, the container no
	 * longer transitioning, system windows refitted, and the screen height restored.
	 */
	private final Animator.AnimatorListener mTopHideListener = new AnimatorListenerAdapter() {
		public void onAnimationEnd(Animator animation) {
			if (mContentView != null) {
				mContentView.setTranslationY(0);
				mTopVisibilityView.setTranslationY(0);
			}
			if (mSplitView != null && mContextDisplayMode == CONTEXT_DISPLAY_SPLIT) {
				mSplitView.setVisibility(View.GONE);
			}
			mTopVisibilityView.setVisibility(View.GONE);
			mContainerView.setTransitioning(false);
			if (mOverlayLayout != null) {
				mOverlayLayout.requestFitSystemWindows();
			}
			resizeScreenLayout(false);
		}
	};

	/**
	 * The content view is tracked only without the overlay feature. With overlay the content
	 * already lies under the bar and does not slide.
	 */
	private OppoActionBarImpl(Activity activity) {
		super(activity);
		Window window = activity.getWindow();
		View decor = window.getDecorView();
		init(decor);
		if (!window.hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)) {
			mContentView = decor.findViewById(com.android.internal.R.id.content);
		}
	}

	private OppoActionBarImpl(Dialog dialog) {
		super(dialog);
		init(dialog.getWindow().getDecorView());
	}

	/**
	 * Builds this subclass only when the style check passes; otherwise it returns the plain host
	 * bar.
	 */
	public static WindowDecorActionBar newInstance(Activity activity) {
		if (OppoStyle.isOppoStyle(activity))
			return new OppoActionBarImpl(activity);
		else {
			return new WindowDecorActionBar(activity);
		}
	}

	public static WindowDecorActionBar newInstance(Dialog dialog) {
		if (OppoStyle.isOppoStyle(dialog.getContext()))
			return new OppoActionBarImpl(dialog);
		else
			return new WindowDecorActionBar(dialog);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		mCurWindowVisibility = visibility;
		super.onWindowVisibilityChanged(visibility);
	}

	public void setShowHideAnimationEnabled(boolean enabled) {
		mShowHideAnimationEnabled = enabled;
		// The host ends only its own animation now; this bar keeps its own.
		if (!enabled) {
			endCurrentShowAnim();
		}
		super.setShowHideAnimationEnabled(enabled);
	}

	/**
	 * Finishes any current mode and clears the context view before creating a new one. If the
	 * callback's create step refuses, it returns null and nothing is shown. Otherwise the context
	 * view gets the current showing flags, and the bar animates into mode.
	 */
	public ActionMode startActionMode(ActionMode.Callback callback) {
		if (mActionMode != null) {
			mActionMode.finish();
		}

		mContextView.killMode();
		OppoActionModeImpl mode = new OppoActionModeImpl(callback);
		if (mode.dispatchOnCreate()) {
			mode.invalidate();
			mContextView.setShowingFlags(hookCheckShowingFlags());
			mContextView.initForMode(mode);
			animateToMode(true);
			if (mSplitView != null && mContextDisplayMode == CONTEXT_DISPLAY_SPLIT) {
				if (mSplitView.getVisibility() != View.VISIBLE) {
					mSplitView.setVisibility(View.VISIBLE);
					if (mOverlayLayout != null) {
						mOverlayLayout.requestFitSystemWindows();
					}
				}
			}
			mContextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			mActionMode = mode;
			return mode;
		}
		return null;
	}

	public void doShow(boolean fromSystem) {
		endCurrentShowAnim();
		mTopVisibilityView.setVisibility(View.VISIBLE);
		// Animates only while the window is visible and animation is enabled, or when the request
		// comes from the system.
		if (mCurWindowVisibility == View.VISIBLE && (mShowHideAnimationEnabled || fromSystem)) {
			// Makes the screen layout taller by the bar height only while the app or the system
			// has the bar hidden.
			changeScreenLayoutHeight();
			mTopVisibilityView.setTranslationY(0);
			// For example, an unmeasured top view falls back to a theme height of 56, giving -56.
			// From the system with the bar at window Y 24, it becomes -80, so the bar starts fully
			// above the window.
			float startingY = -getTopViewHeight();
			if (fromSystem) {
				int[] topLeft = new int[]{0, 0};
				mTopVisibilityView.getLocationInWindow(topLeft);
				startingY -= topLeft[1];
			}
			OppoLog.e(DBG, TAG, "doShow : startingY="+startingY);
			mTopVisibilityView.setTranslationY(startingY);
			AnimatorSet anim = new AnimatorSet();
			Animator a = ObjectAnimator.ofFloat(mTopVisibilityView, "translationY", 0);
			a.addListener(mTopShowListener);
			AnimatorSet.Builder b = anim.play(a);
			if (mContentView != null) {
				mContentView.setTranslationY(startingY);
				b.with(ObjectAnimator.ofFloat(mContentView, "translationY", 0));
			}
			if (mSplitView != null && mContextDisplayMode == CONTEXT_DISPLAY_SPLIT) {
				// The split bar starts one of its own heights below its resting place and slides
				// up with the top bar.
				mSplitView.setTranslationY(mSplitView.getHeight());
				mSplitView.setVisibility(View.VISIBLE);
				b.with(ObjectAnimator.ofFloat(mSplitView, "translationY", 0));
			}
			// Adds the context view's own animators to the same builder, so they start together
			// with the bar.
			mContextView.playUserAnimators(b);
			anim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					202310656));
			anim.setDuration(mContext.getResources().getInteger(
					202179604));
			anim.addListener(mAllShowListener);
			setCurrentShowAnim( anim);
			anim.start();
		} else {
			OppoLog.e(DBG, TAG, "doShow : no translation");
			mTopVisibilityView.setAlpha(1);
			mTopVisibilityView.setTranslationY(0);
			if (mContentView != null) {
				mContentView.setTranslationY(0);
			}
			if (mSplitView != null && mContextDisplayMode == CONTEXT_DISPLAY_SPLIT) {
				mSplitView.setAlpha(1);
				mSplitView.setTranslationY(0);
				mSplitView.setVisibility(View.VISIBLE);
			}
			// Without animation the end handlers are called directly, so the cleanup is the same
			// as after an animated show.
			mTopShowListener.onAnimationEnd(null);
			mAllShowListener.onAnimationEnd(null);
		}
		if (mOverlayLayout != null) {
			mOverlayLayout.requestFitSystemWindows();
		}
	}

	public void doHide(boolean fromSystem) {
		endCurrentShowAnim();
		if (mCurWindowVisibility == View.VISIBLE &&
				(mShowHideAnimationEnabled || fromSystem)) {
			changeScreenLayoutHeight();
			mTopVisibilityView.setAlpha(1);
			mContainerView.setTransitioning(true);
			// For example, a 56-pixel bar ends at -56; from the system with the bar at window Y
			// 24, it ends at -80.
			float endingY = -mTopVisibilityView.getHeight();
			if (fromSystem) {
				int[] topLeft = {0,0};
				mTopVisibilityView.getLocationInWindow(topLeft);
				endingY -= topLeft[1];
			}
			OppoLog.e(DBG, TAG, "doHide : endingY="+endingY);
			AnimatorSet anim = new AnimatorSet();
			final Animator a = ObjectAnimator.ofFloat(mTopVisibilityView, "translationY", endingY);
			// On the whole set: the content animator ends after the bar's and would undo the reset.
			anim.addListener(mTopHideListener);
			AnimatorSet.Builder b = anim.play(a);
			if (mContentView != null) {
				b.with(ObjectAnimator.ofFloat(mContentView, "translationY", 0, endingY));
			}
			// Unlike doShow, any visible split bar slides down, whatever the context display mode.
			if (mSplitView != null && mSplitView.getVisibility() == View.VISIBLE) {
				mSplitView.setAlpha(1);
				b.with(ObjectAnimator.ofFloat(mSplitView, "translationY", mSplitView.getHeight()));
			}
			mContextView.playUserAnimators(b);
			anim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					202310657));
			anim.setDuration(mContext.getResources().getInteger(
					202179604));
			anim.addListener(mAllHideListener);
			setCurrentShowAnim(anim);
			anim.start();
		} else {
			OppoLog.e(DBG, TAG, "doHide : no translation");
			// Runs the same end handlers directly, so the views end hidden and the teardown still
			// completes.
			mTopHideListener.onAnimationEnd(null);
			mAllHideListener.onAnimationEnd(null);
		}
	}
	
	public void selectTab(ActionBar.Tab tab) {
		super.selectTab(tab);
	}
	
	/**
	 * Passes pager scroll progress to the tab container only when it is of the container type
	 * checked here and the bar is in tab navigation.
	 */
	public void updateAnimateTab(int position, float offset, int offsetPixels) {
	    Object tabScrollView = hostField("mTabScrollView");
	    if(tabScrollView instanceof OppoScrollingTabContainerView) {
            if (getNavigationMode() != NAVIGATION_MODE_TABS) {
                return;
            }
            if (tabScrollView == null) {
                return;
            }
            ((OppoScrollingTabContainerView)tabScrollView).updateAnimateTab(position, offset, offsetPixels);
	    }
	}
	
	public void updateScrollState(int state) {
	    Object tabScrollView = hostField("mTabScrollView");
	    if(tabScrollView instanceof OppoScrollingTabContainerView) {
            if (getNavigationMode() != NAVIGATION_MODE_TABS) {
                return;
            }
            if (tabScrollView == null) {
                return;
            }
            ((OppoScrollingTabContainerView)tabScrollView).updateScrollState(state);
	    }
	}
	
	/**
	 * Takes the decor views by the index constants. A missing top view falls back to the
	 * container, so mTopVisibilityView is non-null whenever the container is.
	 */
	void hookInitViews(View[] views) {
		mOverlayLayout = (ActionBarOverlayLayout) views[OppoActionBarImpl.VIEW_OVERLAY];
		mActionView = (ActionBarView) views[OppoActionBarImpl.VIEW_ACTION];
		mContextView = (OppoActionBarContextView) views[OppoActionBarImpl.VIEW_CONTEXT];
		mContainerView = (ActionBarContainer) views[OppoActionBarImpl.VIEW_CONTAINER];
		mTopVisibilityView = (ViewGroup) views[OppoActionBarImpl.VIEW_TOPVIS];
		if (mTopVisibilityView == null) {
			mTopVisibilityView = mContainerView;
		}
		mSplitView = (ActionBarContainer) views[OppoActionBarImpl.VIEW_SPLIT];
		mContextDisplayMode = mActionView.isSplit()
				? OppoActionBarImpl.CONTEXT_DISPLAY_SPLIT :
				OppoActionBarImpl.CONTEXT_DISPLAY_NORMAL;
	}
	
	/**
	 * These add methods only hand listeners and animators to the context view; this class does not
	 * keep them.
	 */
	public void addShowListener(Animator.AnimatorListener listener) {
		mContextView.addShowListener(listener);
	}

	public void addHideListener(Animator.AnimatorListener listener) {
		mContextView.addHideListener(listener);
	}

	public void addWithAnimator(Animator anim) {
		mContextView.addWithAnimator(anim);
	}
	
	public void addWithAnimators(List<Animator> anims) {
		mContextView.addWithAnimators(anims);
	}

	public void addAfterAnimator(Animator anim) {
		mContextView.addAfterAnimator(anim);
	}
	
	public void addAfterAnimators(List<Animator> anims) {
		mContextView.addAfterAnimators(anims);
	}
	
	public void addBeforeAnimator(Animator anim) {
		mContextView.addBeforeAnimator(anim);
	}
	
	public void addBeforeAnimators(List<Animator> anims) {
		mContextView.addBeforeAnimators(anims);
	}

	/**
	 * Action mode whose finish ends only the current mode. It calls the destroy callback, drops
	 * the callback, animates out of mode, closes the context view and announces the change.
	 */
	private class OppoActionModeImpl extends ActionModeImpl {

		private ActionMode.Callback mCallback;

		public OppoActionModeImpl(ActionMode.Callback callback) {
			super(mContextView.getContext(), callback);
			mCallback = callback;
		}

		@Override
		public void finish() {
			if (mActionMode != this) {
				return;
			}
			mCallback.onDestroyActionMode(this);
			mCallback = null;
			animateToMode(false);
			mContextView.closeMode();
			mActionView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			mActionMode = null;
		}
	}

	private void init(View decor) {
		mContext = decor.getContext();
		// The host's init no longer hands the views over; top_action_bar is gone from SDK 35.
		hookInitViews(new View[] {decor.findViewById(com.android.internal.R.id.decor_content_parent),
				decor.findViewById(com.android.internal.R.id.action_bar_container), null,
				decor.findViewById(com.android.internal.R.id.action_bar),
				decor.findViewById(com.android.internal.R.id.action_context_bar),
				decor.findViewById(com.android.internal.R.id.split_action_bar)});
		initScreenInfo();
	}

	/**
	 * Reads the theme bar height, then decides whether the container's parent is a screen layout
	 * that can be resized. Under an overlay layout it is left alone.
	 */
	private void initScreenInfo() {
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Theme);
		mActionBarHeight = a.getDimensionPixelSize(com.android.internal.R.styleable.Theme_actionBarSize, 0);
		a.recycle();
		ViewParent screenLayout = mContainerView.getParent();
		ViewParent top = screenLayout.getParent();
		if (top instanceof ActionBarOverlayLayout) {
			mScreenLayout = null;
		} else {
			mScreenLayout = (View) screenLayout;
		}
		if (mScreenLayout != null) {
			// The copy keeps the original height fixed even after later setLayoutParams calls
			// change the live params.
			mScreenLayoutParams = new ViewGroup.LayoutParams(mScreenLayout.getLayoutParams());
			ViewTreeObserver observer = mScreenLayout.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mScreenWidth = mScreenLayout.getMeasuredWidth();
					mScreenHeight = mScreenLayout.getMeasuredHeight();
				}
			});
		}
	}

	/**
	 * Before the first layout the top view's height is 0, so the theme height is used instead.
	 */
	private int getTopViewHeight() {
		int topHeight = mTopVisibilityView.getHeight();
		if (topHeight == 0) {
			topHeight = mActionBarHeight;
		}
		return topHeight;
	}

	/**
	 * With true, sets the height to the measured height plus the bar height, for example 1000 + 56
	 * = 1056; with false, restores the saved height.
	 */
	private void resizeScreenLayout(boolean change) {
		if (mScreenLayout != null) {
			ViewGroup.LayoutParams lp = mScreenLayout.getLayoutParams();
			if (change) {
				lp.height = mScreenHeight + getTopViewHeight();
			} else {
				lp.height = mScreenLayoutParams.height;
			}
			OppoLog.e(DBG, TAG, "resizeScreenLayout : "+lp.height);
			mScreenLayout.setLayoutParams(lp);
		}
	}

	private void changeScreenLayoutHeight() {
		if (!hookCheckShowingFlags()) {
			resizeScreenLayout(true);
		}
	}
	
	/**
	 * The host's showing test without the action mode: false while the app or the system hides the
	 * bar.
	 */
	private boolean hookCheckShowingFlags() {
		return !(Boolean) hostField("mHiddenByApp") && !(Boolean) hostField("mHiddenBySystem");
	}

	// SDK 35 keeps these host fields private.
	private Object hostField(String name) {
		try {
			Field field = WindowDecorActionBar.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setCurrentShowAnim(Animator animator) {
	    mCurrentShowAnim = animator;
	}
	
	/**
	 * Ending jumps the views to their final values and fires onAnimationEnd, so the previous
	 * show's or hide's cleanup runs before the next begins.
	 */
	private void endCurrentShowAnim() {
	    if(mCurrentShowAnim != null) {
	        mCurrentShowAnim.end();
	    }
	}
}
