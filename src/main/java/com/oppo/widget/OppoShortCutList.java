/*
 * Shows a full-screen dialog that lists shortcut items and reports which one the user picks; each
 * item has a label, an optional icon, an id and an enabled flag. Callers fill one shared item list
 * through the add, set and remove methods, then show the dialog. onStart builds an adapter that
 * reads that same list, and each row it makes carries its item id as the view id and a position
 * tag in a ContentValues. The custom list view reads that tag to pick a first, middle, last or
 * single-row selector drawable. A click on an enabled row dismisses the dialog and calls one of
 * two listener types, while an outside touch, back or a printing key cancels it.
 */
package com.oppo.widget;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import oppo.R;

/**
 * 
 * OppoListView
 *
 * ShortCutList
 *
 */
public class OppoShortCutList extends Dialog {
    
    //region Public constant
    public static final int DEFAUL_MODE = 1;
    public static final int LONGSTAND_MODE = 2;
    public static final int SHADE_MODE = 3;
    //endregion
    
    //region Private constant
    private static final boolean DBG = false;
    private static final String TAG = "OppoShortCutList";
    
    // Background
    public static final int NONE_BACKGROUND = 0;
    /**
     * These values are stored under the positionInfo key of each row's tag, and the list view maps
     * each one to a selector drawable; -1 is used elsewhere for no usable value.
     */
    public static final int FIRST_VIEW = 1;
    public static final int MID_VIEW = 2;
    public static final int LAST_VIEW = 3;
    public static final int ONLY_ONE_CHILD_VIEW = 4;
    //endregion

    //region Private members
    private OnShortCutListSelectedListener mListener;
    
    /**
     * This listener is called only when mListener is null, and it also receives the clicked view
     * and its id.
     */
    private OnShortCutListItemSelectedListener mShortCutItemSelectedListener;
    
    private SubMultiListView mShortCutList;
    private ShortCutListAdapter mAdapter = null;
    private Context mContext;
    
    /**
     * The first add creates this list, and a null list or an empty one both mean no rows. The
     * adapter reads this list directly, so it is the only source of rows.
     */
    private ArrayList<OppoShortCutItem> mShortCutItemList;
    
    private Drawable mFirBg = null;
    private Drawable mMidBg = null;
    private Drawable mLastBg = null;
    private Drawable mOnlyBg = null;
    private Drawable mTransBg = null;
    //endregion
    
    //region Constructor
    public OppoShortCutList(Context context) {    	
        // The second argument is the dialog's theme resource id.
        super(context, 201523207);
        
        this.mContext = context;
    }
    //endregion

    //region Public method
    public void setOnShortCutListSelectedListener(OnShortCutListSelectedListener listener) {
        this.mListener = listener;
    }

    public OnShortCutListSelectedListener getOnShortCutListSelectedListener() {
        return this.mListener;
    }

    public void setOnShortCutListItemSelectedListener(OnShortCutListItemSelectedListener listener) {
        this.mShortCutItemSelectedListener = listener;
    }

    public OnShortCutListItemSelectedListener getOnShortCutListItemSelectedListener() {
        return this.mShortCutItemSelectedListener;
    }
    //endregion
    
    //region Protected method
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must contain a view with id short_cut_list of the SubMultiListView type, or
        // the cast below fails.
        setContentView(201917452);
        mShortCutList = (SubMultiListView) findViewById(R.id.short_cut_list);
        // Row clicks go through selectShortCutList, which checks the enabled flag before it
        // dismisses the dialog.
        mShortCutList.setOnItemClickListener(new ShortCutListClickListener());
        mShortCutList.setFocusable(true);
        mShortCutList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mShortCutList.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes(); 
        // Because the window fills the whole screen, touches outside the list reach onTouchEvent,
        // which cancels the dialog.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        window.setAttributes(lp);
    }

    protected void onStart() {
        super.onStart();
        
        // Sets the list content
        ShortCutListAdapter adapter = new ShortCutListAdapter(mContext);
        // Each start makes a new adapter, so rows that were added, changed or removed while the
        // dialog was hidden show up the next time it opens.
        setAdapter(adapter);
    }
    
    protected void onStop() {
        super.onStop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // This receives touches that no view in the window consumed, and the first down event
        // among them cancels the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            OppoShortCutList.this.cancel();
            return true;
        } else {
            return false;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the base dialog handles, such as back, keep their usual meaning before any
        // printing-key check.
        boolean handled = super.onKeyDown(keyCode, event);
        if (handled) {
            return handled;
        }

        // Printing keys should dismiss shortcut list!
        if (event.isPrintingKey()) {
            OppoShortCutList.this.cancel();
            return true;
        } else {
            return false;
        }
    }
    //endregion
    
    //region Private method
    private void setAdapter(ShortCutListAdapter adapter) {
        // A null argument keeps the adapter that is already set, and the list is bound to it
        // again.
        if (adapter != null) {
            this.mAdapter = adapter;
        }
        mShortCutList.setAdapter(mAdapter);
    }
    //endregion

    //region Public method
    /**
     * 
     * @param res res is the res of Drawable
     * @param label label is the content of TextView
     */
    public void addShortCutItem(int res, String label) {
        // Items made by this overload have id 0, which getIndexById and the click listener will
        // then report.
        if (null == mShortCutItemList) {    
            mShortCutItemList = new ArrayList<OppoShortCutItem>();
        }
        
        mShortCutItemList.add(new OppoShortCutItem(res, label));
    }
    
    public void addShortCutItem(int id, int res, String label) {
        if (null == mShortCutItemList) {    
            mShortCutItemList = new ArrayList<OppoShortCutItem>();
        }
        
        mShortCutItemList.add(new OppoShortCutItem(id, res, label));
    }
    
    public void setShortCutItem(int index, int id, int res, String label) {
        // A missing list or an index outside 0..size-1 is ignored with no error, and a valid index
        // changes the stored item in place.
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return;
        }
        
        OppoShortCutItem item = mShortCutItemList.get(index);
        item.setId(id);
        item.setDrawableResource(res);
        item.setText(label);
    }
    
    public void addShortCutItem(int index, int id, int res, String label) {
        // The index must already name an existing item, so this overload cannot append at size or
        // insert into an empty list. For a list of 3, an index from 0 to 2 inserts before that
        // item and shifts the later items up by one.
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return;
        }
        
        mShortCutItemList.add(index, new OppoShortCutItem(id, res, label));
    }
    
    public void removeShortCutItem(int index) {
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return;
        }
        
        mShortCutItemList.remove(index);
    }
    
    public void clearShortCutItem() {
        // Clearing keeps the list object, so later adds reuse it.
        if ((null == mShortCutItemList) || (mShortCutItemList.size() < 1)) {
            return;
        }
        
        mShortCutItemList.clear();
    }
    
    public void onBackPressed() {
        // Back cancels the dialog just as an outside touch does, and neither selection listener is
        // called.
        OppoShortCutList.this.cancel();
    }
    //endregion

    //region Protected method
    protected void selectShortCutList(int index, View view, int id) {
        // A disabled row or an unknown index leaves the dialog open and calls no listener.
        if (!getShortCutItemEnabled(index)) {
            return;
        }    
        
        // The dialog has already been dismissed by the time either listener runs.
        dismiss();

        // Only one listener is ever called, and the index-only listener wins whenever it is set.
        if (mListener != null) {
            mListener.onShortCutListSelected(index);
        } else if (null != mShortCutItemSelectedListener) {
            mShortCutItemSelectedListener.onShortCutListItemSelected(index, view, id);
        
            return;
        }
    }
    //endregion
    
    //region Private Class
    private class ShortCutListClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // view.getId() returns the item id that getView placed on the row. For example, an
            // item built with id 7 at position 2 gives the second listener index 2 and id 7.
            selectShortCutList(position, view, view.getId());
        }
    }
    
    /**
     * 
     * OppoShortCutListAdapter
     *
     * Adapter
     *
     */
    class ShortCutListAdapter extends BaseAdapter {
        /**
         * Rows mirror mShortCutItemList directly without copying it, and each row's adapter id is
         * its position.
         */
        private LayoutInflater mInflater;
        public ShortCutListAdapter (Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        
        public int getCount() {
            if (null == mShortCutItemList) {
               return 0; 
            }
            
            return mShortCutItemList.size();
        }

        public Object getItem(int position) {
            if (null == mShortCutItemList) {
                return null;
            }
            
            return mShortCutItemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
        	if (convertView == null) {
        		convertView = mInflater.inflate(201917453, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.short_cut_item_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.short_cut_item_icon);
                
        	} else {
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.short_cut_item_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.short_cut_item_icon);
            }
            
            // Setting the item id as the view id is how that id reaches the click listener.
            convertView.setId(mShortCutItemList.get(position).itemId);
            boolean enable = mShortCutItemList.get(position).enabled;
            // The enabled flag is applied to the row, the text and the icon, so their state-based
            // drawables and colours can reflect it as well as the click check.
            convertView.setEnabled(true);
            convertView.setEnabled(enable);
            
            holder.text.setText(mShortCutItemList.get(position).label);
            holder.text.setEnabled(true);
            holder.text.setEnabled(enable);
            
            int iconRes = mShortCutItemList.get(position).drawableRes;

            // A drawable resource of 0 means no icon, and GONE removes the icon's space from the
            // layout.
            if (iconRes != 0) {
                holder.icon.setEnabled(true);
                holder.icon.setEnabled(enable);
                
                // The icon is set as the view's background, not as its image content.
                holder.icon.setBackgroundResource(iconRes);
                
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            
            ContentValues contentValues = new ContentValues();
            int background = -1;
            // For example, with 3 rows, positions 0, 1 and 2 get FIRST_VIEW, MID_VIEW and
            // LAST_VIEW. A single row gets ONLY_ONE_CHILD_VIEW, because the count is checked
            // before the position.
            if (getCount() == 1) {
            	background = ONLY_ONE_CHILD_VIEW;
            } else if (position == 0) {
            	background = FIRST_VIEW;
            } else if (position == getCount() - 1) {
            	background = LAST_VIEW;
            } else {
            	background = MID_VIEW;
            }
            
            contentValues.put("positionInfo", background);
            
            // This tag is the only link to SubMultiListView.positionSelector, which reads its
            // positionInfo key to choose the selector shape.
            convertView.setTag(contentValues);
            
            return convertView;
        }
        
        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
    //endregion
    
    //region Public Class
    /**
     * 
     * OppoShortCutListItem
     *
     * Item
     *
     */
    public static class OppoShortCutItem {
        /**
         * The fields are package-visible, so the dialog and its adapter read them directly. Every
         * item starts enabled.
         */
        int itemId;
        String label;
        int drawableRes;
        boolean enabled = true;
        
        public OppoShortCutItem(int res, String text) {
            this.drawableRes = res;
            this.label = text;
        }
        
        public OppoShortCutItem(int id, int res, String text) {
            this.itemId = id;
            this.drawableRes = res;
            this.label = text;
        }
        
        //region public set and get method
        public void setId(int id) { this.itemId = id; }
        public int getId() { return this.itemId; }
        public void setText(String text) { this.label = text; }
        public String getText() { return this.label; }
        public void setDrawableResource(int res) { this.drawableRes = res; }
        public int getDrawableResource() { return this.drawableRes; }
        public void setEnabled(boolean enable) {this.enabled = enable; }
        public boolean isEnabled() { return this.enabled; } 
        //endregion
    }
    
    /**
     * When this listener is set, it takes priority over the item listener below.
     */
    public interface OnShortCutListSelectedListener {
        void onShortCutListSelected(int index);
    } 
    
    public interface OnShortCutListItemSelectedListener {
        void onShortCutListItemSelected(int index, View view, int id);
    } 
    
    /**
     * 
     * OppoShortCutListView
     *
     * Default display.
     *
     */
    public static class SubMultiListView extends OppoListView {
        
        /**
         * This holds the list's own selector, captured on first use and put back for rows that
         * have no valid position tag.
         */
        private Drawable mSaveSelector = null;
        
        public SubMultiListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            
            // This replaces any divider set from attributes with a fixed drawable resource.
            setDivider(getResources().getDrawable(201851927));
        }

        public SubMultiListView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SubMultiListView(Context context) {
            this(context, null);
        }

        @Override
        protected void positionSelector(int position, View sel) {
            // When the selected view is null, the selector is left alone and the method goes
            // straight to the base positioning.
            if (sel != null) {
                // The selector is captured before any swap, so this field holds the original
                // selector rather than a row-specific one.
                if (null == mSaveSelector) {
                    mSaveSelector = getSelector();
                }
                
                // Selector list background
                Drawable selector = getSelector();

                // set multi selector background
                int tag = getPositionInfo(sel);
                // For example, a tag of LAST_VIEW sets the last-row drawable before the base class
                // places the selector over that row.
                if (-1 != tag) {
                    switch (tag) {
                        case NONE_BACKGROUND:
                            selector = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                            break;
                        case FIRST_VIEW:
                            selector = getResources().getDrawable(201851928);
                            break;
                        case MID_VIEW:
                            selector = getResources().getDrawable(201851930);
                            break;
                        case LAST_VIEW:
                            selector = getResources().getDrawable(201851929);
                            break;
                        case ONLY_ONE_CHILD_VIEW:
                            selector = getResources().getDrawable(201851931);
                            break;
                        default:
                            break;
                    }
                    
                    setSelector(selector);
                    
                } else if (mSaveSelector != getSelector()) {
                    // Restore the original selector for views without position info
                    setSelector(mSaveSelector);
                }
            }
            
            // The selector has to be swapped before this call so that the base class positions the
            // new drawable.
            super.positionSelector(position, sel);
        }
        
        private int getPositionInfo(View view) {
            if (null == view) {
                return -1;
            }
            
            Object object = view.getTag();
            if ((null == object) || (!(object instanceof ContentValues))) {
                return -1;
            }
            
            ContentValues tagInfo = (ContentValues)object;
            int p = getPositionInfoByContentValues(tagInfo);
            // Values outside 0..4 are treated the same as a missing tag.
            if ((FIRST_VIEW != p) && (MID_VIEW != p) && (LAST_VIEW != p) && 
                    (ONLY_ONE_CHILD_VIEW != p) && (NONE_BACKGROUND != p)) {
                
                p = -1;
            } 
            
            return p;
        }
        
        public static int getPositionInfoByContentValues(ContentValues contentValues) {
            if (null == contentValues) {
                return -1;
            }
            
            Object object = contentValues.get("positionInfo");
            // ContentValues.put with an int stores an Integer, which is what getView writes here.
            if ((null == object) || (!(object instanceof Integer))) {
                return -1;
            }
            
            Integer integer = (Integer)object;
            
            return integer.intValue();
        }
    }
    
    /**
     * This returns null until onCreate or setShortCutListView has assigned the list.
     */
    public ListView getShortCutListView() {
        return mShortCutList;
    }
    
    public void setShortCutItemEnabled(int index, boolean enable) {
        // With no list, or an index outside 0..size-1, nothing changes.
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return;
        }
        
        OppoShortCutItem item = mShortCutItemList.get(index);
        // A click checks the new value at once, and the row's look changes the next time getView
        // binds it.
        item.enabled = enable;
    }
    
    public boolean getShortCutItemEnabled(int index) {
        // With no list, or an index outside 0..size-1, this reports false, which also makes a
        // selection at that index do nothing.
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return false;
        }
        
        OppoShortCutItem item = mShortCutItemList.get(index);
        
        return item.enabled;
    }
    
    public OppoShortCutItem getShortCutItem(int index) {
        // The returned item is the stored object itself, so calling its setters changes the row
        // directly.
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return null;
        }
        
        return mShortCutItemList.get(index);
    }
    
    public int getIndexById(int id) {
        if (null == mShortCutItemList) {
            return -1;
        }
        
        int size = mShortCutItemList.size();
        for (int i=0; i<size; i++) {
            // When ids repeat, the first match wins, and items from the two-argument add all have
            // id 0.
            if (id == mShortCutItemList.get(i).getId()) {
                return i;
            }
        }
        
        return -1;
    }
    
    public int getIdByIndex(int index) {
        if ((null == mShortCutItemList) || ((index < 0) || (index >= mShortCutItemList.size()))) {
            return -1;
        }

        return mShortCutItemList.get(index).getId();
    }
    //endregion

    public void setShortCutListView(SubMultiListView list){
    	// No click listener or adapter is attached here. onCreate overwrites this field from its
    	// layout, and onStart binds the adapter to whatever list is stored at that time.
    	mShortCutList = list;
    }
}
