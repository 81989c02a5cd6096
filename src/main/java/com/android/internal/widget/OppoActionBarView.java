package com.android.internal.widget;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.util.OppoLog;

public class OppoActionBarView extends ActionBarView {

    private static final String TAG = "OppoActionBarView";
    private static final boolean DBG = false;

    public OppoActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host finds its bar by a private id that the maker's layouts can't name.
        if (getId() == NO_ID) {
            setId(com.android.internal.R.id.action_bar);
        }
        OppoLog.e(DBG, TAG, "OppoActionBarView");
    }

    /**
     * The maker's host called hookSetTitleItem where it set up the title; SDK 35 has no such call.
     */
    @Override
    public void setDisplayOptions(int options) {
        super.setDisplayOptions(options);
        if (findViewById(com.android.internal.R.id.action_bar_title) != null) {
            hookSetTitleItem((options & ActionBar.DISPLAY_SHOW_HOME) != 0,
                    (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
    }

    /**
     * The up view shows only when home is hidden and homeAsUp is set. The title gets left padding
     * only when neither is visible; its other padding is copied from this view.
     */
    void hookSetTitleItem(boolean showHome, boolean homeAsUp) {
        // title padding dimension
        View titleUpView = findViewById(com.android.internal.R.id.up);
        View titleLayout = (View) findViewById(com.android.internal.R.id.action_bar_title).getParent();
        int padding = mContext.getResources().getDimensionPixelSize(201655322);

        // SDK 35's up arrow is the home view's: it stands for the title's up view only while home
        // is hidden.
        if (!showHome) {
            titleUpView.setVisibility(homeAsUp ? VISIBLE : GONE);
        }

        // Pad the title only when neither home nor up is shown.
        if (titleUpView.getVisibility() != GONE || showHome) {
            padding = 0;
        }
        titleLayout.setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
