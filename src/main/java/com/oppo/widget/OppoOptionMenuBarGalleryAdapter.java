/*
 * Lays out a flat list of menu items as gallery pages of four slots each, page p showing items 4p
 * to 4p+3. getView inflates one page layout, caches its four text slots in a holder stored as the
 * view's tag, and binds each slot to its item. Clicks report the item and its index in the flat
 * list to a single listener.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

public class OppoOptionMenuBarGalleryAdapter extends BaseAdapter {

    private static final String TAG = "GalleryAdapter";

    /**
     * Disabled items are drawn at 40 percent opacity and stay visible.
     */
    private static final float DISABLE_ALPHA = 0.4f;

    private static final boolean DEBUG = false;
    private static final int MAX_NUM_ITEM_PER_ROW = 4;

    /**
     * One params instance shared by every page, making each page fill the gallery.
     */
    private final Gallery.LayoutParams LAYOUT_PARAMS = new Gallery.LayoutParams(
            Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private List<OppoMenuItem> mGalleryItems;

    private OnGalleryItemClickListener mGalleryItemClickListener = null;
    
    /**
     * Icons are drawn at this fixed pixel size from dimension resources, whatever their own size.
     */
    private int mIconHeight = 0;
    private int mIconWidth = 0;

    public OppoOptionMenuBarGalleryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mIconHeight = mContext.getResources().getDimensionPixelSize(
                201655337);
        mIconWidth = mContext.getResources().getDimensionPixelSize(
                201655338);
    }

    public void setOnGalleryItemClickListener(
            OnGalleryItemClickListener listener) {
        mGalleryItemClickListener = listener;
    }

    public void setGalleryItems(List<OppoMenuItem> items) {
        // The list is kept by reference, so later changes to it are seen the next time a page is
        // bound.
        mGalleryItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != mGalleryItems) {
            // Pages round up: 9 items give 2 full pages plus 1 for the remainder, so 3; 8 items
            // give 2; a null list gives 0.
            int remainder = mGalleryItems.size() % MAX_NUM_ITEM_PER_ROW;
            if (0 != remainder) {
                count = mGalleryItems.size() / MAX_NUM_ITEM_PER_ROW + 1;
            } else {
                count = mGalleryItems.size() / MAX_NUM_ITEM_PER_ROW;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (null != mGalleryItems && 0 <= position
                && position < mGalleryItems.size()) {
            return mGalleryItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class GalleryHolder {
        public GalleryHolder() {
            textViews = new TextView[MAX_NUM_ITEM_PER_ROW];
        }

        TextView[] textViews;
    }

    public interface OnGalleryItemClickListener {
        public void onGalleryItemClick(OppoMenuItem item, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView elementItem = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    201917500, null);
            convertView.setLayoutParams(LAYOUT_PARAMS);
        }

        // Ids of the four slots in the page layout, in slot order.
        final int item_array[] = {
                201458786,
                201458787,
                201458788,
                201458789
        };

        // A reused page already holds its slots in the tag, so findViewById runs only once per
        // page view.
        GalleryHolder holder = (GalleryHolder) convertView.getTag();
        if (holder == null) {
            holder = new GalleryHolder();
            for (int i = 0; i < MAX_NUM_ITEM_PER_ROW; i++) {
                elementItem = (TextView) convertView.findViewById(item_array[i]);
                // Slot i of page p shows item p*4+i, e.g. page 2, slot 1 shows item 9.
                int item_pos = position * MAX_NUM_ITEM_PER_ROW + i;
                setItemViewOnClick(elementItem, item_pos);
                holder.textViews[i] = elementItem;
            }
            convertView.setTag(holder);
        } else {
            for (int i = 0; i < MAX_NUM_ITEM_PER_ROW; i++) {
                elementItem = holder.textViews[i];
                int item_pos = position * MAX_NUM_ITEM_PER_ROW + i;
                setItemViewOnClick(elementItem, item_pos);
            }
        }
        return convertView;
    }

    private void setItemViewOnClick(TextView elementItem, final int position) {
        // Slots past the end of the list, such as the last three on page 2 when there are 9 items,
        // are not bound.
        if (mGalleryItems != null && position < mGalleryItems.size()) {
            if (null == elementItem) {
                return;
            }
            final OppoMenuItem galleryItem = mGalleryItems.get(position);
            Drawable itemIcon = null;
            CharSequence itemTitle = null;

            boolean enabled = galleryItem.isEnabled();
            boolean isVisible = galleryItem.isVisible();

            // Invisible items take no room in their row.
            int visibility = isVisible ? View.VISIBLE : View.GONE;

            // A null title or icon leaves the slot's old text or icon.
            try {
                itemTitle = galleryItem.getTitle();
                itemIcon = galleryItem.getIcon();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            if (null != itemTitle) {
                elementItem.setText(itemTitle);
            }
            if (itemIcon != null) {
                // Bounds are set because setCompoundDrawables draws with the drawable's current
                // bounds.
                itemIcon.setBounds(0, 0, mIconWidth, mIconHeight);
                elementItem.setCompoundDrawables(null, itemIcon, null, null);
            }
            elementItem.setVisibility(visibility);
            elementItem.setEnabled(enabled);
            if (enabled) {
                elementItem.setAlpha(1);
            } else {
                elementItem.setAlpha(DISABLE_ALPHA);
            }
            // The listener field is read at click time, so one set after binding still receives
            // clicks; the index passed is the flat list index.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGalleryItemClickListener != null) {
                        mGalleryItemClickListener.onGalleryItemClick(
                                galleryItem, position);
                    }
                }
            };
            elementItem.setOnClickListener(clickListener);

        }
    }
}
