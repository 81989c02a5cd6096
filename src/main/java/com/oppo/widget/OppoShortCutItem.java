/*
 * Holds the data for one shortcut entry: an id, tag and label, label colors and size, background
 * and icon drawables in normal, highlighted and disabled forms, an enabled flag, and two
 * rectangles. The item rectangle and the background rectangle are stored as separate left, top,
 * right and bottom edges, each with its own setter, size methods and Rect getter. Callers fill
 * fields through setters or the public fields and read them back to lay out and draw; nothing here
 * validates or draws. Drawable padding is static, so it is shared by every instance.
 */
package com.oppo.widget;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class OppoShortCutItem {
    /**
     * Static, so a value set through any item's setDrawablePadding applies to all items.
     */
    private static int drawablePadding;
    private static int mDefaultTextDisableColor;
    private static int mDefaultTextHlColor;
    private String TAG;
    private boolean enable_state;
    public Drawable mItemBg;
    public Drawable mItemDisableBg;
    public Drawable mItemDisableHlBg;
    public Drawable mItemDisableIcon;
    public Drawable mItemHlBg;
    public Drawable mItemHlIcon;
    public Drawable mItemIcon;
    public int mItemId;
    public String mItemLabel;
    public int mItemLabelColor;
    public int mItemLabelDisableColor;
    public int mItemLabelHlColor;
    public int mItemLabelSize;
    public String mItemTag;
    public int mBottom;
    public int mBgBottom;
    public int mBgLeft;
    public int mBgTop;
    public int mLeft;
    public int mRight;
    public int mBgRight;
    public int mTop;
    private CharSequence mDefaultText;
    private int mDefaultTextColor;

    static {
        drawablePadding = 0;
        // The disabled color is an ARGB int: -2134982978 is 0x80BEBEBE, grey at about half alpha.
        mDefaultTextHlColor = Color.BLACK;
        mDefaultTextDisableColor = -2134982978;
    }

    /**
     * Unlike the no-argument constructor, this one never assigns mItemLabelDisableColor, so it
     * stays at the int default 0 until setItemLabelDisableColor is called. The label starts null,
     * label color white and highlight color black.
     */
    OppoShortCutItem(int id) {
        super();
        TAG = "OppoShortCutItem";
        enable_state = true;
        mDefaultText = null;
        mDefaultTextColor = Color.WHITE;
        mItemId = -1;
        // Overwrites the -1 placeholder assigned just above with the caller's id.
        mItemId = id;
        mItemTag = null;
        mItemBg = null;
        mItemHlBg = null;
        mItemLabel = ((String) mDefaultText);
        mItemIcon = null;
        mItemHlIcon = null;
        mItemLabelColor = mDefaultTextColor;
        mItemLabelHlColor = mDefaultTextHlColor;
    }

    /**
     * The id stays -1 until setItemId or setItemAttribute is called.
     */
    OppoShortCutItem() {
        super();
        TAG = "OppoShortCutItem";
        enable_state = true;
        mDefaultText = null;
        mDefaultTextColor = Color.WHITE;
        mItemId = -1;
        mItemId = -1;
        mItemTag = null;
        mItemBg = null;
        mItemHlBg = null;
        mItemLabel = ((String) mDefaultText);
        mItemIcon = null;
        mItemHlIcon = null;
        mItemLabelColor = mDefaultTextColor;
        mItemLabelHlColor = mDefaultTextHlColor;
        mItemLabelDisableColor = mDefaultTextDisableColor;
    }

    public void setItemAttribute(int id, String label) {
        mItemId = id;
        mItemLabel = label;
    }

    public void setItemId(int id) {
        mItemId = id;
    }

    public void setBgDrawable(Drawable ItemBg, Drawable ItemHlBg) {
        mItemBg = ItemBg;
        mItemHlBg = ItemHlBg;
    }

    public void setDisableBgDrawable(Drawable ItemBg, Drawable ItemHlBg) {
        mItemDisableBg = ItemBg;
        mItemDisableHlBg = ItemHlBg;
    }

    public void setIconDrawable(Drawable icon, Drawable hlIcon) {
        mItemIcon = icon;
        mItemHlIcon = hlIcon;
    }

    public void setItemTag(String tag) {
        mItemTag = tag;
    }

    public Drawable getItemBg() {
        return mItemBg;
    }

    public Drawable getItemHlBg() {
        return mItemHlBg;
    }

    public Drawable getItemDisableBg() {
        return mItemDisableBg;
    }

    public Drawable getItemDisableHlBg() {
        return mItemDisableHlBg;
    }

    public int getItemId() {
        return mItemId;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public Drawable getItemIcon() {
        return mItemIcon;
    }

    public Drawable getItemHlIcon() {
        return mItemHlIcon;
    }

    public Drawable getItemDisableIcon() {
        return mItemDisableIcon;
    }

    /**
     * Computed from the item edges, so it is only meaningful after setItemBounds; for bounds (10,
     * 20, 110, 60) this returns 100 and height() returns 40.
     */
    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    /**
     * Uses the background edges from setItemBgBounds, which are kept separately from the item
     * edges, so the two sizes can differ.
     */
    public int bgWidth() {
        return mBgRight - mBgLeft;
    }

    public int bgHeight() {
        return mBgBottom - mBgTop;
    }

    /**
     * Arguments follow the Rect order left, top, right, bottom, even though the fields are
     * assigned in a different order.
     */
    public void setItemBounds(int Left, int Top, int Right, int Bottom) {
        mLeft = Left;
        mRight = Right;
        mTop = Top;
        mBottom = Bottom;
    }

    /**
     * Builds a new Rect on each call, so a caller changing the result does not move the item.
     */
    public Rect getItemRect() {
        return new Rect(mLeft, mTop, mRight, mBottom);
    }

    public void setItemBgBounds(int Left, int Top, int Right, int Bottom) {
        mBgLeft = Left;
        mBgRight = Right;
        mBgTop = Top;
        mBgBottom = Bottom;
    }

    public Rect getItemBgRect() {
        return new Rect(mBgLeft, mBgTop, mBgRight, mBgBottom);
    }

    /**
     * Returns the same string as getItemLabel, typed as CharSequence.
     */
    public CharSequence getItemText() {
        return mItemLabel;
    }

    public int getItemLabelColor() {
        return mItemLabelColor;
    }

    public void setItemLabelColor(int textColor) {
        mItemLabelColor = textColor;
    }

    public int getItemLabelHlColor() {
        return mItemLabelHlColor;
    }

    public void setItemLabelDisableColor(int textColor) {
        mItemLabelDisableColor = textColor;
    }

    public int getItemLabelDisableColor() {
        return mItemLabelDisableColor;
    }

    public void setItemLabelHlColor(int textColor) {
        mItemLabelHlColor = textColor;
    }

    public int getItemLabelSize() {
        return mItemLabelSize;
    }

    public void setItemLabelSize(int labelSize) {
        mItemLabelSize = labelSize;
    }

    public void setEnable(boolean enabled) {
        enable_state = enabled;
    }

    public boolean getEnable() {
        return enable_state;
    }

    /**
     * Writes the static field, changing the padding that every instance reports.
     */
    public void setDrawablePadding(int padding) {
        drawablePadding = padding;
    }

    public int getDrawablePadding() {
        return drawablePadding;
    }
}
