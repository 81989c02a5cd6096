package com.oppo.widget;

import android.view.MenuItem;

public interface OppoMenuItem extends MenuItem {
    public static float MENU_ITEM_DEFAULT_WEIGHT = 1.0f;

    public MenuItem setItemId(int id);

    public OppoMenuItem setWeight(float weight);
    public float getWeight();

    public boolean showsTextAsAction();
    
    /**
     * Values passed to setScrollDownType and returned by getScrollDownType; each constant is a
     * distinct int from 0 to 3.
     */
    public static final int SCROLL_DOWN_AFTER_CLICK_NORMAL = 0;
    public static final int SCROLL_DOWN_AFTER_CLICK_DELAYED = 1; // scroll after first click
    public static final int SCROLL_DOWN_AFTER_CLICK_INSTANT = 2; // scroll after every time you click
    public static final int SCROLL_DOWN_AFTER_CLICK_NEVER = 3; // do not scroll down

    public OppoMenuItem setScrollDownType(int type);

    public int getScrollDownType();
}
