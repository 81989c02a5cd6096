package com.android.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oppo.util.OppoLog;

public class OppoActionBarView extends ActionBarView {

    private static final String TAG = "OppoActionBarView";
    private static final boolean DBG = false;

    public OppoActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OppoLog.e(DBG, TAG, "OppoActionBarView");
    }

    /**
     * The up view shows only when home is hidden and homeAsUp is set. The title gets left padding
     * only when neither is visible; its other padding is copied from this view.
     */
    void hookSetTitleItem(boolean showHome, boolean homeAsUp) {
        // title padding dimension
        int padding = mContext.getResources().getDimensionPixelSize(201655322);

        mTitleUpView.setVisibility(!showHome && homeAsUp
                ? VISIBLE
                : GONE);

        // Pad the title only when neither home nor up is shown.
        if (mTitleUpView.getVisibility() != GONE || showHome) {
            padding = 0;
        }
        mTitleLayout.setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
