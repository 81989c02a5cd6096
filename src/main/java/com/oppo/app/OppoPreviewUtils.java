/*
 * Sets a view's background from the windowPreviewBackground attribute of the context's theme,
 * leaving it unchanged when the theme has none. PREVIEW_ENABLE is a constant true, so the early
 * return never runs.
 */
package com.oppo.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;

import oppo.R;

public class OppoPreviewUtils {
    private static final boolean PREVIEW_ENABLE = true; 
    private static final String TAG = "OppoPreviewUtils";
    
    public static void setPreviewRes(Context context, View root, String pkgName) {
        if (!PREVIEW_ENABLE) return;
        TypedArray windowAttr = context.getTheme().obtainStyledAttributes(
                R.styleable.Window);
        int resId = windowAttr.getResourceId(R.styleable.Window_windowPreviewBackground, 0);
        // Recycled as soon as the id is read, since a recycled TypedArray must not be used again.
        windowAttr.recycle();
        Log.d(TAG, "Preview : package = "+ pkgName +", resource = " + resId);
        if (resId != 0) {
            root.setBackgroundResource(resId);
        }        
    }
}
