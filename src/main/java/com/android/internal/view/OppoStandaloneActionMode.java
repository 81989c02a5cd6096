/*
 * A standalone action mode that keeps the context bar view it was built with, so that finishing
 * the mode also animates that view out to GONE after the platform's finish has run.
 */
package com.android.internal.view;

import android.content.Context;
import android.view.ActionMode;
import android.view.View;

import com.android.internal.widget.ActionBarContextView;
import com.oppo.util.OppoLog;

public class OppoStandaloneActionMode extends StandaloneActionMode {

    private static final String TAG = "OppoStandaloneActionMode";
    private static final boolean DBG = true;

    /**
     * This reference is set once in the constructor and used only by finish.
     */
    private ActionBarContextView mActionModeView = null;

    public OppoStandaloneActionMode(Context context, ActionBarContextView view,
            ActionMode.Callback callback, boolean isFocusable) {
        super(context, view, callback, isFocusable);
        mActionModeView = view;
        OppoLog.e(DBG, TAG, "OppoStandaloneActionMode");
    }

    @Override
    public void finish() {
        super.finish();
        mActionModeView.animateToVisibility(View.GONE);
    }

}
