/*
 * Shows one menu bar entry: a centered layout inflated into this view, whose title text view
 * carries the optional icon on its left at the icon's own size. Enabled state goes to both the
 * title and this view, and hiding uses GONE so the item frees its space.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View used for each menubar item view.
 * */
public class OppoOptionMenuBarItem extends LinearLayout {
    private static final String TAG = "OppoOptionMenuBarItem";
    /**
     * Id reported until setItemId is called.
     */
    private static final int NO_ID = -1;

    /**
     * item id
     */
    private int mItemId = NO_ID;

    /**
     * item text view
     */
    private TextView mItemTitle = null;

    /**
     * icon drawable
     */
    private Drawable mIcon = null;

    /**
     * Constructor
     * 
     * @param context
     */
    public OppoOptionMenuBarItem(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public OppoOptionMenuBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public OppoOptionMenuBarItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * setup view layout and config
     * 
     * @param context
     */
    private void setupView(Context context) {
        setGravity(Gravity.CENTER);
        inflate(context, 201917503, this);
        mItemTitle = (TextView) findViewById(201458791);
    }

    /**
     * set item id
     * 
     * @param id
     */
    public void setItemId(int id) {
        mItemId = id;
    }

    /**
     * get item id
     * 
     * @return int
     */
    public int getItemId() {
        return mItemId;
    }

    /**
     * set item title
     * 
     * @param title
     */
    public void setItemTitle(CharSequence title) {
        if (mItemTitle != null) {
            mItemTitle.setText(title);
        }
        // Re-applies the current icon after the text changes.
        update();
    }

    /**
     * set item icon
     * 
     * @param icon
     */
    public void setItemIcon(Drawable icon) {
        mIcon = icon;
        update();
    }

    /**
     * update item icon
     */
    private void update() {
        if (mIcon != null) {
            int drawableWidth = mIcon.getIntrinsicWidth();
            int drawableHeight = mIcon.getIntrinsicHeight();
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its intrinsic size first; a null icon clears any drawable shown before.
            mIcon.setBounds(0, 0, drawableWidth, drawableHeight);
            mItemTitle.setCompoundDrawables(mIcon, null, null, null);
        } else {
            mItemTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setItemTitleColor(ColorStateList colors) {
        if (null != mItemTitle) {
            mItemTitle.setTextColor(colors);
        }
    }

    public void setEnabled(boolean enabled) {
        // The title gets the same enabled state so its state-based text colors match the item.
        mItemTitle.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setItemEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setItemVisible(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setBackgroundDrawable(Drawable d) {
        if (null == d) {
            // Removing the background also zeros all padding, discarding any padding set earlier.
            setPadding(0,0,0,0);
        }
        super.setBackgroundDrawable(d);
    }
}
