/*
 * A pass-through ListView subclass over the bridge class; its constructors chain so every path
 * ends with a default style.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OppoListViewBridge;

/**
 * The maker's list view, the base of its clip, card and shortcut lists.
 */
public class OppoListView extends OppoListViewBridge {

    public OppoListView(Context context) {
        this(context, null);
    }

    public OppoListView(Context context, AttributeSet attrs) {
        // Falling back to listViewStyle lets the theme's list style apply to views built in code
        // or from XML without a style.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public OppoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void positionSelector(int position, View sel) {
        super.positionSelector(position, sel);
    }
}
