package com.oppo.example;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.internal.app.OppoActionBarActivity;
import com.oppo.text.OppoEmoticonWatcher;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoGallery;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;
import com.oppo.widget.OppoTabHost;
import com.oppo.widget.OppoTabWidget;

/**
 * The example: one screen that shows the project's widgets and editing parts.
 */
public class ExampleActivity extends OppoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText emoticonField = new EditText(this);
        emoticonField.addTextChangedListener(new OppoEmoticonWatcher(emoticonField));
        emoticonField.append("Hello :) and goodbye T_T");
        root.addView(emoticonField);

        // issue 5
        // end of issue 5

        // issue 6
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        // end of issue 6

        // issue 7
        // end of issue 7

        // issue 8
        // The maker's window: the widgets' theme, and the option bar's "more" group and mask in the decor.
        getTheme().applyStyle(oppo.R.style.OppoWidgetsTheme, true);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        decor.addView(getLayoutInflater().inflate(oppo.R.layout.oppo_option_menu_bar_more, decor, false), 0);
        LinearLayout searchRow = new LinearLayout(this);
        OppoSearchViewAnim searchView = new OppoSearchViewAnim(this);
        searchView.setShowAnimationEnabled(false);
        searchView.changeSearchStyle();
        searchRow.addView(searchView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        OppoSearchViewAnimListHeader searchHeader = new OppoSearchViewAnimListHeader(this);
        searchHeader.setQueryHint("Search the list");
        searchRow.addView(searchHeader, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(searchRow);
        OppoTabHost tabHost = new OppoTabHost(this);
        OppoTabWidget tabWidget = new OppoTabWidget(this);
        tabWidget.setId(android.R.id.tabs);
        tabHost.addView(tabWidget);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("all").setIndicator("All"));
        tabHost.addTab(tabHost.newTabSpec("new").setIndicator("New", getDrawable(oppo.R.drawable.oppo_menu_more)));
        tabHost.addTab(tabHost.newTabSpec("old").setIndicator("Old"));
        tabHost.setCurrentTab(1);
        root.addView(tabHost);
        LinearLayout bottleRow = new LinearLayout(this);
        OppoEmptyBottle bottle = new OppoEmptyBottle(this);
        bottle.setMessage("No mail");
        bottleRow.addView(bottle);
        OppoGallery gallery = new OppoGallery(this);
        gallery.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_gallery_item,
                new String[] {"Page 1", "Page 2", "Page 3"}));
        gallery.setSpacing((int) (24 * getResources().getDisplayMetrics().density));
        gallery.setSelection(1);
        bottleRow.addView(gallery, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(bottleRow);
        OppoOptionMenuBar menuBar = new OppoOptionMenuBar(this);
        OppoListView list = new OppoListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[] {"Inbox", "Drafts", "Sent", "Archive"}));
        menuBar.addView(list, 0);
        menuBar.setMenuItems(oppo.R.menu.oppo_option_menu_bar_sample);
        root.addView(menuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (150 * getResources().getDisplayMetrics().density)));
        // end of issue 8

        // issue 9
        // end of issue 9

        setContentView(root);
    }
}
