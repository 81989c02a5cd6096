/*
 * Wraps another BaseAdapter and forwards each overridden adapter call to it unchanged, so a
 * subclass only overrides the calls whose results it wants to alter. Observers and change
 * notifications also go to the wrapped adapter, so listeners attached through the wrapper hear
 * notifications raised on either object.
 */
package com.oppo.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class OppoDecoratorAdapter extends BaseAdapter {
	private static final String TAG = "OppoDecoratorAdapter";
    private static final boolean DBG = true;
	
	/**
	 * Must be non-null before any forwarding method runs; the constructor stores it without
	 * checking, so a null here fails on the first call.
	 */
	protected BaseAdapter mDecoratedAdapter = null;
	
    public OppoDecoratorAdapter(BaseAdapter decorated) {
        mDecoratedAdapter = decorated;
    }

    public boolean hasStableIds() {
        return mDecoratedAdapter.hasStableIds();
    }

    /**
     * The observer is attached to the wrapped adapter, not to this wrapper's own list, which stays
     * empty.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mDecoratedAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * Forwarded because observers live on the wrapped adapter; the inherited version would notify
     * this wrapper's empty list and reach nobody.
     */
    public void notifyDataSetChanged() {
        mDecoratedAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        mDecoratedAdapter.notifyDataSetInvalidated();
    }

    public boolean areAllItemsEnabled() {
        return mDecoratedAdapter.areAllItemsEnabled();
    }

    public boolean isEnabled(int pos) {
        return mDecoratedAdapter.isEnabled(pos);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return mDecoratedAdapter.getDropDownView(position, convertView, parent);
    }

    /**
     * A subclass that adds view types must override this and getViewTypeCount together, keeping
     * each type below the count.
     */
    public int getItemViewType(int position) {
        return mDecoratedAdapter.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return mDecoratedAdapter.getViewTypeCount();
    }

    public boolean isEmpty() {
        return mDecoratedAdapter.isEmpty();
    }

    public int getCount() {
        return mDecoratedAdapter.getCount();
    }

    public Object getItem(int index) {
        return mDecoratedAdapter.getItem(index);
    }

    public long getItemId(int index) {
        return mDecoratedAdapter.getItemId(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return mDecoratedAdapter.getView(position, convertView, parent);
    }
    
    /**
     * Returns the same wrapped instance, so changes made through it affect this wrapper's results.
     */
    public BaseAdapter getDecoratedAdapter() {
    	return mDecoratedAdapter;
    }
}
