/*
 * Reads one boolean from the context's current theme and returns it.
 */
package com.oppo.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * The maker's Context.isOppoStyle(): whether a context's theme asks for the maker's styled window
 * parts (action bar, phone window, action modes). The theme says so with the boolean attribute
 * oppo:isOppoStyle.
 */
public class OppoStyle {

    public static boolean isOppoStyle(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {oppo.R.attr.isOppoStyle});
        // Defaults to false when the theme leaves the attribute unset; recycle must follow, since
        // the array is pooled.
        boolean oppoStyle = a.getBoolean(0, false);
        a.recycle();
        return oppoStyle;
    }
}
