/*
 * Turns a menu resource into a flat list: a platform MenuBuilder parses the XML, then each item's
 * fields are copied into a new OppoMenuItemImpl. getMenuItems returns the list from the last
 * inflate, empty before any.
 */
package com.oppo.widget;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a menu resource into OppoMenuItems for the option menu bar. Each inflate gives a new list.
 */
public class OppoMenuInflater {

    private final Context mContext;
    private List<OppoMenuItem> mMenuItems = new ArrayList<OppoMenuItem>();

    public OppoMenuInflater(Context context) {
        mContext = context;
    }

    public void inflate(int menuRes) {
        // Only top-level items are copied, and only id, title, icon, visibility, enablement and
        // the with-text flag are kept.
        MenuBuilder menu = new MenuBuilder(mContext);
        new MenuInflater(mContext).inflate(menuRes, menu);
        List<OppoMenuItem> items = new ArrayList<OppoMenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem source = menu.getItem(i);
            OppoMenuItem item = new OppoMenuItemImpl(mContext);
            item.setItemId(source.getItemId());
            item.setTitle(source.getTitle());
            item.setIcon(source.getIcon());
            item.setVisible(source.isVisible());
            item.setEnabled(source.isEnabled());
            // The cast holds because MenuBuilder's items are MenuItemImpl; other show-as-action
            // flags are dropped.
            if (((MenuItemImpl) source).showsTextAsAction()) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            items.add(item);
        }
        mMenuItems = items;
    }

    public List<OppoMenuItem> getMenuItems() {
        return mMenuItems;
    }
}
