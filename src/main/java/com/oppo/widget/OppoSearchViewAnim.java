/*
 * Switches a search bar between a collapsed button look and an editable search look, and moves
 * that change along with the action bar's hide and show animations. The field mStateSearch runs as
 * a small state machine. A show goes from HIDE_SEARCH through ANIM_SEARCH to SHOW_SEARCH:
 * changeSearchStyle calls doShow, which queues slide animators on the bar and hides it, and
 * mActionBarHideListener then finishes by raising the keyboard. A hide goes back the other way:
 * changeButtonStyle calls doHide, which posts mShowActionBarRunnable, and mActionBarShowListener
 * then finishes. setActionBar has to come first for the motion to follow the bar; without a bar,
 * each transition completes at once.
 */
package com.oppo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.android.internal.app.OppoActionBarImpl;

import oppo.R;

public class OppoSearchViewAnim extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "OppoSearchViewAnim";
    private static final boolean DEBUG = true;
    /**
     * ANIM_SEARCH marks a transition in progress; doShow only starts from HIDE_SEARCH and doHide
     * only from SHOW_SEARCH, so repeated calls during a transition are ignored.
     */
    private static final int SHOW_SEARCH = 1000;
    private static final int HIDE_SEARCH = 1001;
    private static final int ANIM_SEARCH = 1003;
    private int mStateSearch = HIDE_SEARCH;
    private ViewGroup mOppoSearch;
    private ImageView mHomeBack;
    private SearchView mSearchView;
    private ImageView mSearchAnim;

    private OppoActionBarImpl mActionBar;
    /**
     * Holds the running showForeground animation so doHide or a second showForeground can end it
     * early; mShowForegroundListener clears it.
     */
    private Animator mCurrentShowAnim = null;

    /**
     * Measured at the start of each transition and read later by mShowActionBarRunnable to compute
     * the slide offset.
     */
    private int mHomeBackWidth = 0;
    private OnClickHomebackListener mOnClickHomebackListener;
    private OnClickBtnSearchListener mOnClickBtnSearchListener;
    private OnAnimationListener mOnAnimationListener;

    private boolean isShowAnimationEnabled = true;
    private boolean isDoActionBarAnim = true;
    /**
     * Dimming overlay that fades in on show and out on hide; stays null until setForeground is
     * given a view.
     */
    private View mForeground;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    /**
     * Read from a dimension resource in the constructor and subtracted when computing the slide
     * start position.
     */
    private int mHomeBackMarginRight = 0;

    public interface OnClickHomebackListener {
        void onClickHomeback();
    }

    public interface OnClickBtnSearchListener {
        void onClickBtnSearch();
    }
    public interface OnAnimationListener {
        void onShowAnimationEnd();
        void onHideAnimationEnd();
    }

    /**
     * Runs when the bar's hide animation ends, and is also called directly by doShow; acting only
     * in ANIM_SEARCH keeps bar hides that this class did not start from changing state.
     */
    private final Animator.AnimatorListener mActionBarHideListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animation) {
            if(ANIM_SEARCH == mStateSearch) {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onShowAnimationEnd();
                }
                mCurrentShowAnim = null;
                // Posts mShowImeRunnable, which swaps in the editable style before asking for the
                // keyboard.
                setImeVisibility(true);
                mStateSearch = SHOW_SEARCH;
            }
        }
    };

    /**
     * Ends a hide transition, either after the bar's show animation or when mShowActionBarRunnable
     * calls it directly.
     */
    private final Animator.AnimatorListener mActionBarShowListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animation) {
            if(ANIM_SEARCH == mStateSearch) {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onHideAnimationEnd();
                }
                if(null != mForeground) {
                    mForeground.setVisibility(View.GONE);
                    // The fade-out leaves alpha at 0, so it is reset to keep a later show without
                    // a fade-in from leaving the overlay invisible.
                    mForeground.setAlpha(1);
                }
                mStateSearch = HIDE_SEARCH;
                // Drops a delayed run still pending from doHide, so it cannot start another show
                // pass after the state is already HIDE_SEARCH.
                removeCallbacks(mShowActionBarRunnable);
            }
        }
    };

    public OppoSearchViewAnim(Context context) {
        this(context, null);
    }
    public OppoSearchViewAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For one application package the context theme is replaced before inflation, so the
        // inflated children pick up that theme.
        if("com.android.contacts".equals(context.getApplicationInfo().packageName)) {
            context.setTheme(201523221);
        }
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view, which lets setupSearchView find the children by id.
        inflate.inflate(201917507, this, true);
        mHomeBackMarginRight = context.getResources().getDimensionPixelSize(201655341);
        setupSearchView();
    }

    private void setupSearchView() {
        mOppoSearch = (ViewGroup)findViewById(R.id.oppo_search);
        mHomeBack = (ImageView)findViewById(R.id.search_action_back);
        mSearchView = (SearchView)findViewById(R.id.search_view);
        mSearchAnim = (ImageView)findViewById(R.id.search_action_search);
        // Keeps the SearchView in its expanded, non-iconified form; the collapsed look comes from
        // setButtonStyle instead.
        mSearchView.onActionViewExpanded();

        setImeVisibility(false);
        mSearchView.clearFocus();

        mSearchAnim.setOnClickListener(this);
        mHomeBack.setOnClickListener(this);

        setButtonStyle(true);
    }

    /**
     * True gives the collapsed look and false the editable one; both branches reset all three
     * translations to 0, which clears any offset an earlier slide left behind.
     */
    private void setButtonStyle(boolean isButton) {
        if(isButton) {
            mSearchView.setTranslationX(0);
            mOppoSearch.setTranslationX(0);
            mHomeBack.setTranslationX(0);
            mOppoSearch.setBackground(null);
            mHomeBack.setVisibility(View.GONE);
            setImeVisibility(false);
            mSearchView.clearFocus();
            mSearchView.setFocusable(false);
            mSearchView.onWindowFocusChanged(false);
            mSearchAnim.setVisibility(View.GONE);
            mSearchAnim.requestFocus();
        } else {
            mSearchView.setTranslationX(0);
            mOppoSearch.setTranslationX(0);
            mHomeBack.setTranslationX(0);
            mHomeBack.setVisibility(View.VISIBLE);
            mSearchAnim.setVisibility(View.GONE);
            mSearchAnim.clearFocus();
            mSearchView.setFocusable(true);
            mSearchView.requestFocus();
            mSearchView.onWindowFocusChanged(true);
        }
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.search_action_back:
                if (mOnClickHomebackListener != null) {
                    mOnClickHomebackListener.onClickHomeback();
                }
                break;
            case R.id.search_action_search:
                if (mOnClickBtnSearchListener != null) {
                    mOnClickBtnSearchListener.onClickBtnSearch();
                }
                break;
            default:
                break;
        }
    }

    public void setOnClickHomebackListener(OnClickHomebackListener lis) {
        mOnClickHomebackListener = lis;
    }

    public void setOnClickBtnSearchListener(OnClickBtnSearchListener lis) {
        mOnClickBtnSearchListener = lis;
    }

    public void setOnAnimationListener(OnAnimationListener lis) {
        mOnAnimationListener = lis;
    }

    public SearchView getSearchView() {
        return mSearchView != null ? mSearchView : null;
    }

    /**
     * Any non-null bar is cast to OppoActionBarImpl, so a bar of another type throws here; null
     * leaves the transitions instant.
     */
    public void setActionBar(final ActionBar bar) {
        if(null != bar) {
            mActionBar = (OppoActionBarImpl)bar;
            mActionBar.addHideListener(mActionBarHideListener);
            mActionBar.addShowListener(mActionBarShowListener);
        }
    }

    public void changeButtonStyle() {
        synchronized(mOppoSearch) {
            if(DEBUG) Log.d(TAG, "changeButtonStyle isShowAnimationEnabled = " + isShowAnimationEnabled);
            if(isShowAnimationEnabled) {
                doHide();
            } else {
                setButtonStyle(true);
                mStateSearch = HIDE_SEARCH;
            }
        }
    }

    public void changeSearchStyle() {
        synchronized(mOppoSearch) {
            if(DEBUG) Log.d(TAG, "changeSearchStyle isShowAnimationEnabled = " + isShowAnimationEnabled);
            if(isShowAnimationEnabled) {
                doShow();
            } else {
                setButtonStyle(false);
                mStateSearch = SHOW_SEARCH;
            }
        }
    }

    public void setShowAnimationEnabled(boolean isAnime) {
        isShowAnimationEnabled = isAnime;
    }

    /**
     * Gives the overlay a black background at alpha 168 of 255, about two thirds opaque; null
     * keeps the previous overlay.
     */
    public void setForeground(View view) {
        if(null != view) {
            mForeground = view;
            mForeground.setBackgroundColor(Color.argb(168, 0, 0, 0));
        }
    }

    public void setDoActionBarAnim(boolean isDo) {
        isDoActionBarAnim = isDo;
    }

    /**
     * Only enters the slide offsets and is never applied as real view padding.
     */
    public void setPaddingLeft(int paddingfelt) {
        mPaddingLeft = paddingfelt;
    }

    public void setPaddingRight(int paddingright) {
        mPaddingRight = paddingright;
    }

    private void doShow() {
        if(HIDE_SEARCH != mStateSearch) {
            return;
        }
        mStateSearch = ANIM_SEARCH;

        // Starts from the collapsed style so every translation is 0 before the queued animators
        // set their start values.
        setButtonStyle(true);

        mOppoSearch.setVisibility(View.VISIBLE);
        mHomeBack.setVisibility(View.VISIBLE);
        mSearchAnim.setVisibility(View.VISIBLE);

        mHomeBackWidth = mHomeBack.getWidth();
        // Before the first layout the width is 0, so the minimum width of the button's background
        // drawable stands in for it.
        if(0 == mHomeBackWidth) {
            mHomeBackWidth = mHomeBack.getBackground().getMinimumWidth();
        }

        // The search group starts shifted left by the back button and its margin; for example,
        // left padding 0, margin 8 and width 48 give -56, and the group slides from -56 to 0.
        int startingX = mPaddingLeft - mHomeBackMarginRight - mHomeBackWidth;
        if (null != mActionBar) {
            // Queued only for a hide that starts here, else they would play with a later bar show
            // or hide; without them the views already stand where they end.
            boolean hide = mActionBar.isShowing() && isDoActionBarAnim;
            if (hide) {
                mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mOppoSearch, "translationX", startingX, 0));
                mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mSearchAnim, "translationX", -mPaddingRight, 0));
            }
            // The overlay only appears when it is not already shown and the query is empty, so
            // returning with typed text leaves the results undimmed.
            if(null != mForeground && null != mSearchView && !mForeground.isShown() && mSearchView.getQuery().toString().isEmpty()) {
                mForeground.setVisibility(View.VISIBLE);
                if (hide) {
                    mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mForeground, "alpha", 0, 1));
                }
            }
            if(DEBUG) Log.d(TAG, "doShow() mActionBar.isShowing() = " + mActionBar.isShowing()+" isDoActionBarAnim = "+isDoActionBarAnim);
            if(hide) {
                mActionBar.hide();
                return;
            }
        }
        // No action bar hide starts, so the transition ends here.
        mActionBarHideListener.onAnimationEnd(null);
    }

    private void doHide() {
        if(SHOW_SEARCH != mStateSearch) {
            return;
        }
        mStateSearch = ANIM_SEARCH;

        // Ends a running foreground fade-in first, so its final alpha is in place before the
        // fade-out is queued.
        if(mCurrentShowAnim != null) {
            mCurrentShowAnim.end();
        }

        setButtonStyle(true);

        mOppoSearch.setVisibility(View.VISIBLE);
        mHomeBack.setVisibility(View.VISIBLE);
        mSearchAnim.setVisibility(View.VISIBLE);

        // Unlike doShow there is no fallback when the width is 0; the value feeds the end position
        // of the slide-out.
        mHomeBackWidth = mHomeBack.getWidth();

        if (null != mActionBar) {
            if(DEBUG) Log.d(TAG, "doHide() mActionBar.isShowing() = " + mActionBar.isShowing()+" isDoActionBarAnim = "+isDoActionBarAnim);
            setImeVisibility(false);
            // The keyboard is hidden first, and the bar is shown 150 ms later rather than in the
            // same frame.
            postDelayed(mShowActionBarRunnable, 150);
        } else {
            // With no bar, the slide-out position is set and the hide completes synchronously.
            mShowActionBarRunnable.run();
        }
    }

    /**
     * Queues the slide-out only when the action bar will show; otherwise puts the views where the
     * slide-out ends.
     */
    private Runnable mShowActionBarRunnable= new Runnable() {
        public void run() {
            // Uses the same formula as doShow, but with the width captured in doHide.
            int startingX = mPaddingLeft - mHomeBackMarginRight - mHomeBackWidth;
            // A show animation starts only if the bar is currently hidden; otherwise no show
            // listener would fire, so the else branch finishes by hand.
            if (null != mActionBar && !mActionBar.isShowing() && isDoActionBarAnim) {
                mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mOppoSearch, "translationX", 0, startingX));
                mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mSearchAnim, "translationX", 0, -mPaddingRight));
                if(null != mForeground && mForeground.isShown()) {
                    mActionBar.addWithAnimator(ObjectAnimator.ofFloat(mForeground, "alpha", 1, 0));
                }
                mActionBar.show();
            } else {
                // No action bar show starts, so the transition ends here.
                mOppoSearch.setTranslationX(startingX);
                // Places both views where the slide-out would have ended them.
                mSearchAnim.setTranslationX(-mPaddingRight);
                mActionBarShowListener.onAnimationEnd(null);
            }
        }
    };

    /**
     * True posts the keyboard request to run after the current message; false cancels any pending
     * request before hiding the keyboard.
     */
    private void setImeVisibility(final boolean visiable) {
        if (visiable) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    private Runnable mShowImeRunnable= new Runnable() {
        public void run() {
            // The editable style has to come first so the search view holds focus; if findFocus
            // still finds nothing, no keyboard is requested.
            setButtonStyle(false);
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = mSearchView.findFocus();
            if (imm != null && focus != null) {
                imm.showSoftInput(focus, 0);
            }
        }
    };

    /**
     * Does nothing without an overlay; otherwise it fades the overlay from 0 to 1 over 200 ms with
     * a decelerating curve.
     */
    public void showForeground() {
        if(null != mForeground) {
            if(mCurrentShowAnim != null) {
                mCurrentShowAnim.end();
            }
            mForeground.setVisibility(View.VISIBLE);

            AnimatorSet anim = new AnimatorSet();
            // With a single value, the animator moves translationY from its current value to 0, so
            // a vertical offset settles during the fade.
            AnimatorSet.Builder b = anim.play(ObjectAnimator.ofFloat(mOppoSearch, "translationY", new float[]{0}));
            b.with(ObjectAnimator.ofFloat(mForeground, "alpha", new float[]{0, 1}));
            anim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.interpolator.decelerate_cubic));
            anim.setDuration(200);
            anim.addListener(mShowForegroundListener);
            mCurrentShowAnim = anim;
            anim.start();
        }
    }

    private Animator.AnimatorListener mShowForegroundListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animation) {
            mCurrentShowAnim = null;
        }
    };

}
