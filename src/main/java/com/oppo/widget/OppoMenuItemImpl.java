/*
 * A self-contained MenuItem that belongs to no Menu: each setter stores its value and returns this
 * for chaining, and each getter returns it. Sub-menus, action-view expansion and menu info are
 * absent, so those calls return false or null. The weight and scroll-down type are the extra
 * values of the option menu bar, starting at the interface defaults.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A menu item of the option menu bar: the MenuItem data plus a layout weight and what the "more"
 * group does after a tap on it. The title is kept as a String.
 */
public class OppoMenuItemImpl implements OppoMenuItem {

    /**
     * Resolves string, drawable and layout resource ids.
     */
    private final Context mContext;
    private int mId;
    private int mGroupId;
    private int mOrder;
    /**
     * Kept as a String, so spans in a styled title are lost.
     */
    private String mTitle;
    private CharSequence mTitleCondensed;
    private Drawable mIcon;
    private Intent mIntent;
    private char mNumericShortcut;
    private char mAlphabeticShortcut;
    private boolean mCheckable;
    private boolean mChecked;
    /**
     * Items start visible and enabled.
     */
    private boolean mVisible = true;
    private boolean mEnabled = true;
    private int mShowAsAction;
    private View mActionView;
    private ActionProvider mActionProvider;
    /**
     * These start at the interface's default weight and normal scroll-down behaviour.
     */
    private float mWeight = MENU_ITEM_DEFAULT_WEIGHT;
    private int mScrollDownType = SCROLL_DOWN_AFTER_CLICK_NORMAL;

    public OppoMenuItemImpl(Context context) {
        mContext = context;
    }

    public MenuItem setItemId(int id) {
        mId = id;
        return this;
    }

    public int getItemId() {
        return mId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public int getOrder() {
        return mOrder;
    }

    public MenuItem setTitle(CharSequence title) {
        // A null title stays null rather than becoming "null".
        mTitle = title == null ? null : title.toString();
        return this;
    }

    public MenuItem setTitle(int title) {
        // The string is read from the context at call time, so a later locale change does not
        // update it.
        return setTitle(mContext.getString(title));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    public CharSequence getTitleCondensed() {
        // With no condensed title set, the full title is returned.
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    public MenuItem setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public MenuItem setIcon(int iconRes) {
        // Context.getDrawable loads with the context's theme; an unknown id throws
        // Resources.NotFoundException.
        return setIcon(mContext.getDrawable(iconRes));
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mNumericShortcut = numericChar;
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    public MenuItem setNumericShortcut(char numericChar) {
        mNumericShortcut = numericChar;
        return this;
    }

    public char getNumericShortcut() {
        return mNumericShortcut;
    }

    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    public char getAlphabeticShortcut() {
        return mAlphabeticShortcut;
    }

    public MenuItem setCheckable(boolean checkable) {
        mCheckable = checkable;
        return this;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public MenuItem setChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public MenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean hasSubMenu() {
        return false;
    }

    public SubMenu getSubMenu() {
        return null;
    }

    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        return this;
    }

    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /**
     * Stores the raw flags; any mix of SHOW_AS_ACTION_* bits is kept as given.
     */
    public void setShowAsAction(int actionEnum) {
        mShowAsAction = actionEnum;
    }

    public MenuItem setShowAsActionFlags(int actionEnum) {
        // Same as setShowAsAction, but chainable.
        setShowAsAction(actionEnum);
        return this;
    }

    public boolean showsTextAsAction() {
        // Tests only the with-text bit: for example IF_ROOM | WITH_TEXT gives true, and IF_ROOM
        // alone gives false.
        return (mShowAsAction & SHOW_AS_ACTION_WITH_TEXT) != 0;
    }

    public MenuItem setActionView(View view) {
        mActionView = view;
        return this;
    }

    public MenuItem setActionView(int resId) {
        // With a null root, the layout root's own parameters are not applied until a parent adds
        // the view.
        return setActionView(LayoutInflater.from(mContext).inflate(resId, null));
    }

    public View getActionView() {
        return mActionView;
    }

    public MenuItem setActionProvider(ActionProvider actionProvider) {
        mActionProvider = actionProvider;
        return this;
    }

    public ActionProvider getActionProvider() {
        return mActionProvider;
    }

    /**
     * The item never expands, so expand and collapse both report no change.
     */
    public boolean expandActionView() {
        return false;
    }

    public boolean collapseActionView() {
        return false;
    }

    public boolean isActionViewExpanded() {
        return false;
    }

    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    /**
     * Stored as given, with no range check.
     */
    public OppoMenuItem setWeight(float weight) {
        mWeight = weight;
        return this;
    }

    public float getWeight() {
        return mWeight;
    }

    public OppoMenuItem setScrollDownType(int type) {
        mScrollDownType = type;
        return this;
    }

    public int getScrollDownType() {
        return mScrollDownType;
    }
}
