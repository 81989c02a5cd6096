package com.oppo.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import oppo.R;

/**
 * The OppoMultiListView is an extension of OppoListView. It chooses
 * the selector of an item from the position information stored in
 * the item view's tag, a ContentValues object with the key
 * "positionInfo".
 */

public class OppoMultiListView extends OppoListView {

    private final static String TAG = "OppoMultiListView";
    
    private final static boolean DEBUG = false;

    /**
     * NONE_BACKGROUND, means this item need not be set background
     */
    public static final int NONE_BACKGROUND = 0;

    /**
     * FIRST_VIEW, the position value for the first item of a group.
     */
    public static final int FIRST_VIEW = 1;
    
    /**
     * MID_VIEW, means this item is not first and not last, it is the 
     * item in the middle.
     */
    public static final int MID_VIEW = 2;
    
    /**
     * LAST_VIEW, the position value for the last item of a group.
     */
    public static final int LAST_VIEW = 3;
    
    /**
     * ONLY_ONE_CHILD_VIEW, if the list view only has one child view
     * we can use this value to set a special back ground for it.
     */
    public static final int ONLY_ONE_CHILD_VIEW = 4;
    
    /**
     * Background drawables for each item position, read from the
     * theme attributes.
     */
    private Drawable mBackgroundTop = null;
    private Drawable mBackgroundMiddle = null;
    private Drawable mBackgroundBottom = null;
    private Drawable mBackgroundOnlyOne = null;
    /**
     * Transparent, so a NONE_BACKGROUND item gets a selector that draws nothing.
     */
    private Drawable mBackgroundNone = new ColorDrawable(Color.TRANSPARENT);
    
    /**
     * Selector drawables for each item position
     */
    private Drawable mSelectorTop = null;
    private Drawable mSelectorMiddle = null;
    private Drawable mSelectorBottom = null;
    private Drawable mSelectorOnlyOne = null;
    /**
     * The list's own selector, captured on the first non-null positioning before this class
     * replaces it; used for untagged items and unset attributes.
     */
    private Drawable mSavedSelector = null;
    
    public OppoMultiListView(Context context) {
        this(context, null);
    }

    public OppoMultiListView(Context context, AttributeSet attrs) {
        // default style attribute
        this(context, attrs, 201393154);
    }

    public OppoMultiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Get background drawable through styleable Oppo style
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OppoMultiListView, defStyle, 0);
        // Indices follow the styleable's attribute order: 0 to 3 are backgrounds, 4 to 7 are
        // selectors; an unset attribute yields null.
        mBackgroundTop = a.getDrawable(R.styleable.OppoMultiListView_multiListBackgroundTop);
        mBackgroundMiddle = a.getDrawable(R.styleable.OppoMultiListView_multiListBackgroundMiddle);
        mBackgroundBottom = a.getDrawable(R.styleable.OppoMultiListView_multiListBackgroundBottom);
        mBackgroundOnlyOne = a.getDrawable(R.styleable.OppoMultiListView_multiListBackgroundOnlyOne);

        // Selector
        mSelectorTop = a.getDrawable(R.styleable.OppoMultiListView_multiListSelectorTop);
        mSelectorMiddle = a.getDrawable(R.styleable.OppoMultiListView_multiListSelectorMiddle);
        mSelectorBottom = a.getDrawable(R.styleable.OppoMultiListView_multiListSelectorBottom);
        mSelectorOnlyOne = a.getDrawable(R.styleable.OppoMultiListView_multiListSelectorOnlyOne);
        a.recycle();

        // No divider between items
        setNoDivider();

        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }
    
    /**
     * Remove the divider of OppoMultiListView.
     */
    private void setNoDivider() {
        setDivider(null);
        setDividerHeight(0);
    }
    /**
     * Get the integer value of the value which has key
     * "positionInfo" from ContentValues Object.
     * If there is no such integer entry, it will return -1 instead.
     */
    public static int getPositionInfoByContentValues(ContentValues contentValues) {
        // Only an Integer counts; a Long or String stored under "positionInfo" yields -1.
        if (null != contentValues) {
            Object object = contentValues.get("positionInfo");
            if (object instanceof Integer) {
                Integer position = (Integer) object;
                return position.intValue();
            }
        }
        return -1;
    }

    /**
     * Get the integer value of position information of the view. The
     * position information is stored in tag of the view, the tag is 
     * ContentValues object which has an entry named "positionInfo".
     * Returns -1 if there is no valid position information.
     */
    private int getPositionInfo(View view) {
        if (null != view) {
            Object object = view.getTag();
            if (object instanceof ContentValues) {
                ContentValues contentvalues = (ContentValues) object;
                int tag = getPositionInfoByContentValues(contentvalues);
                // Values outside 0 to 4 are reported as -1, so callers test a single sentinel.
                if (isValidTag(tag)) {
                    return tag;
                }
            }
        }
        return -1;
    }

    /**
     * Change the selector of the item, if the item view has a tag
     * which indicates its position information. If the view is null,
     * don't make any change. Then do whatever we used do in this method.
     */
    @Override
    protected void positionSelector(int position, View sel) {

        // With a null view the current selector is kept, and super still runs.
        if (sel != null) {
            if(null == mSavedSelector) {
                mSavedSelector = getSelector();
            }
            Drawable selector = mSavedSelector;
            int tag = getPositionInfo(sel);
            // Untagged view: restore the saved selector, calling setSelector only when a different
            // one is installed.
            if (tag != -1) {
                switch (tag) {
                case NONE_BACKGROUND: {
                    selector = mBackgroundNone;
                    break;
                }
                case FIRST_VIEW: {
                    selector = mSelectorTop;
                    break;
                }
                case MID_VIEW: {
                    selector = mSelectorMiddle;
                    break;
                }
                case LAST_VIEW: {
                    selector = mSelectorBottom;
                    break;
                }
                case ONLY_ONE_CHILD_VIEW: {
                    selector = mSelectorOnlyOne;
                    break;
                }
                }
                // A position whose selector attribute is unset falls back to the saved selector.
                if(selector == null) {
                    selector = mSavedSelector;
                }
                setSelector(selector);
            }else if(mSavedSelector != getSelector()) {
                setSelector(mSavedSelector);
            }
        }
        super.positionSelector(position, sel);
    }

    /**
     * If there is view with a specified tag which indicate the position
     * information of source background, you will get 
     * OppoMultiListView.NONE_BACKGROUND, OppoMultiListView.FIRST_VIEW,
     * OppoMultiListView.MID_VIEW, OppoMultiListView.LAST_VIEW or
     * OppoMultiListView.ONLY_ONE_CHILD_VIEW from your view tag.
     * If the view is null, don't make any change. 
     * @param view view that will get or change it's tag
     */
    private void setBackgroundByViewTag(View view) {
        // A null view yields -1, so it is never dereferenced below.
        int tag = getPositionInfo(view);

        if(isValidTag(tag)) {
            Drawable drawable = null;
            if (FIRST_VIEW == tag) {
                drawable = mBackgroundTop;
            } else if (MID_VIEW == tag) {
                drawable = mBackgroundMiddle;
            } else if (LAST_VIEW == tag) {
                drawable = mBackgroundBottom;
            } else if (ONLY_ONE_CHILD_VIEW == tag) {
                drawable = mBackgroundOnlyOne;
            }
            // NONE_BACKGROUND, or an unset attribute, leaves drawable null and clears the
            // background.
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Return true if the specified tag is valid tags
     * NONE_BACKGROUND, FIRST_VIEW, MID_VIEW, LAST_VIEW and
     * ONLY_ONE_CHILD_VIEW are valid tags.
     */
    private boolean isValidTag(int tag) {
        // Accepts exactly the five position constants, 0 through 4.
        if(FIRST_VIEW != tag 
                && MID_VIEW != tag
                && LAST_VIEW != tag
                && ONLY_ONE_CHILD_VIEW != tag
                && NONE_BACKGROUND != tag) {
            return false;
        }
        return true;
    }
    
}
