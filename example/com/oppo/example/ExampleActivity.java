/*
 * Builds, in one pass of onCreate, a vertical screen that stacks rows of the project's widgets and
 * editors, each given sample data and added to root in order, then hands the finished tree to
 * setContentView once at the end. It relies on OppoStyleActivity.onCreate, called first, for the
 * theme, window and action bar that later steps use. Some parts are turned into a still picture:
 * the page curl is drawn once into a bitmap, and the two dialogs are shown only long enough to
 * lift their content views into the screen.
 */
package com.oppo.example;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.oppo.app.OppoNoTitleProgressDialog;
import com.oppo.model.ms4d.OppoSeatEffect;
import com.oppo.preference.OppoFilePreference;
import com.oppo.text.OppoEmoticonWatcher;
import com.oppo.widget.Oppo3DSeatView;
import com.oppo.widget.OppoClipBoard;
import com.oppo.widget.OppoClipListView;
import com.oppo.widget.OppoCommaEditText;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoGallery;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMultiListView;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;
import com.oppo.widget.OppoShortCutList;
import com.oppo.widget.OppoTabHost;
import com.oppo.widget.OppoTabWidget;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The example: one screen that shows the project's widgets and editing parts.
 */
public class ExampleActivity extends OppoStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: OppoStyleActivity sets the theme, swaps in its window and installs the
        // action bar that getActionBar() returns further down, and views made after it take that
        // theme.
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText emoticonField = new EditText(this);
        // The watcher is attached before the text goes in, so the appended sample reaches it as an
        // edit, just as typed text would.
        emoticonField.addTextChangedListener(new OppoEmoticonWatcher(emoticonField));
        emoticonField.append("Hello :) and goodbye T_T");
        root.addView(emoticonField);

        // The page-turn view (a surface: blank in this picture) and beside it a page mid-curl,
        // drawn by its engine: red front page, blue next page, grey fold.
        LinearLayout pages = new LinearLayout(this);
        // 96dp in pixels; under ExampleScreen's xhdpi config the density is 2, so this is 192 px.
        int pageHeight = (int) (96 * getResources().getDisplayMetrics().density);
        Oppo3DSeatView seatView = new Oppo3DSeatView(this);
        // Width 0 with weight 1 gives the seat view whatever width the fixed-size curl image
        // leaves in the row.
        pages.addView(seatView, new LinearLayout.LayoutParams(0, pageHeight, 1));
        // The page is three quarters as wide as it is tall: 192 * 3 / 4 = 144 px at density 2, and
        // integer division rounds down at other densities.
        Bitmap front = Bitmap.createBitmap(pageHeight * 3 / 4, pageHeight, Bitmap.Config.ARGB_8888);
        front.eraseColor(Color.RED);
        // copy(..., true) gives a separate mutable bitmap, so eraseColor can repaint it blue while
        // front stays red.
        Bitmap back = front.copy(Bitmap.Config.ARGB_8888, true);
        back.eraseColor(Color.BLUE);
        // The engine gets its own Scroller and the size the pages were made at, 144 by 192 px in
        // the example.
        OppoSeatEffect curl = new OppoSeatEffect(new Scroller(this), front.getWidth(), pageHeight);
        curl.setBitmap(front, back);
        // The flip starts from a point at 60% of the width and 70% of the height, about (86.4,
        // 134.4) at those sizes.
        curl.startFlip(front.getWidth() * 0.6f, pageHeight * 0.7f);
        Bitmap curled = Bitmap.createBitmap(front.getWidth(), pageHeight, Bitmap.Config.ARGB_8888);
        // One frame is drawn into an offscreen bitmap and curl is not used again, so the ImageView
        // shows a still of the fold rather than a running flip.
        curl.draw(new Canvas(curled));
        ImageView curlView = new ImageView(this);
        curlView.setImageBitmap(curled);
        pages.addView(curlView, new LinearLayout.LayoutParams(front.getWidth(), pageHeight));
        root.addView(pages);

        // setDisplayOptions(int) replaces the whole option set, so only the title and the up
        // affordance are on, and flags such as DISPLAY_SHOW_HOME are cleared.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

        // The maker's TextView created its editor as an OppoEditor; SDK 35's does not, so it is set here.
        TextView oppoEditorField = new TextView(this, null, android.R.attr.editTextStyle);
        try {
            // The editor class is looked up by name and built through its constructor that takes
            // the TextView; both it and the private mEditor field are reached by reflection.
            Constructor<?> oppoEditor = Class.forName("android.widget.OppoEditor")
                    .getDeclaredConstructor(TextView.class);
            oppoEditor.setAccessible(true);
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            // The swap comes before setMovementMethod, setInputType and setText, so those calls
            // work on the editor already in place.
            editor.set(oppoEditorField, oppoEditor.newInstance(oppoEditorField));
        } catch (ReflectiveOperationException e) {
            // Any lookup or construction failure stops onCreate with IllegalStateException instead
            // of leaving the field without this editor.
            throw new IllegalStateException(e);
        }
        oppoEditorField.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        oppoEditorField.setInputType(InputType.TYPE_CLASS_TEXT);
        // EDITABLE stores the text as an Editable, which, together with the text input type and
        // the arrow-key movement method, lets the field be edited in place.
        oppoEditorField.setText("Edited by OppoEditor", TextView.BufferType.EDITABLE);
        root.addView(oppoEditorField);

        LinearLayout searchRow = new LinearLayout(this);
        OppoSearchViewAnim searchView = new OppoSearchViewAnim(this);
        searchView.setShowAnimationEnabled(false);
        searchView.changeSearchStyle();
        // The search view and the list header share the row equally, each with width 0 and weight
        // 1.
        searchRow.addView(searchView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        OppoSearchViewAnimListHeader searchHeader = new OppoSearchViewAnimListHeader(this);
        searchHeader.setQueryHint("Search the list");
        searchRow.addView(searchHeader, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(searchRow);
        OppoTabHost tabHost = new OppoTabHost(this);
        OppoTabWidget tabWidget = new OppoTabWidget(this);
        // TabHost.setup() finds its tab widget by the id android.R.id.tabs, so the id is set and
        // the widget is added before setup, and tabs are added only after it.
        tabWidget.setId(android.R.id.tabs);
        tabHost.addView(tabWidget);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("all").setIndicator("All"));
        // Only this tab carries an icon as well as a label.
        tabHost.addTab(tabHost.newTabSpec("new").setIndicator("New", getDrawable(oppo.R.drawable.oppo_menu_more)));
        tabHost.addTab(tabHost.newTabSpec("old").setIndicator("Old"));
        // The index is zero-based, so the middle tab, "New", starts selected.
        tabHost.setCurrentTab(1);
        root.addView(tabHost);
        LinearLayout bottleRow = new LinearLayout(this);
        OppoEmptyBottle bottle = new OppoEmptyBottle(this);
        bottle.setMessage("No mail");
        bottleRow.addView(bottle);
        OppoGallery gallery = new OppoGallery(this);
        gallery.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_gallery_item,
                new String[] {"Page 1", "Page 2", "Page 3"}));
        // 24dp between items, which is 48 px at density 2.
        gallery.setSpacing((int) (24 * getResources().getDisplayMetrics().density));
        // Selects "Page 2", the second of the three items.
        gallery.setSelection(1);
        bottleRow.addView(gallery, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(bottleRow);
        OppoOptionMenuBar menuBar = new OppoOptionMenuBar(this);
        OppoListView list = new OppoListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[] {"Inbox", "Drafts", "Sent", "Archive"}));
        // The list goes in at index 0, ahead of any child the bar already holds, and the menu
        // items are set after it.
        menuBar.addView(list, 0);
        menuBar.setMenuItems(oppo.R.menu.oppo_option_menu_bar_sample);
        // Full width and a fixed 150dp height, which is 300 px at density 2.
        root.addView(menuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (150 * getResources().getDisplayMetrics().density)));

        // Rows of the clip lists and the clipboard grid: a text that is its own "drag_view" handle;
        // rows of the card list carry their place in the group as "positionInfo".
        class Rows extends ArrayAdapter<String> {
            Rows(String... texts) {
                // Resource id 0 is never inflated, because getView below builds every row itself.
                super(ExampleActivity.this, 0, texts);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, and a new TextView is made on every call.
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                row.setPadding(12, 6, 12, 6);
                // Every row is tagged "drag_view" first; rows of an OppoMultiListView then have
                // that tag replaced, since a view holds only one plain tag.
                row.setTag("drag_view");
                if (parent instanceof OppoMultiListView) {
                    ContentValues place = new ContentValues();
                    // The place is one-based: "First card" gets 1, "Middle card" 2 and "Last card"
                    // 3.
                    place.put("positionInfo", position + 1);
                    row.setTag(place);
                }
                return row;
            }
        }
        LinearLayout lists = new LinearLayout(this);
        OppoClipListView clipList = new OppoClipListView(this);
        clipList.setListMode(OppoClipListView.CLIP_MODE);
        clipList.setAdapter(new Rows("Clip me", "Drag my text"));
        // Height 150 here is raw pixels, unlike the dp-based sizes above; the two lists split the
        // row width evenly.
        lists.addView(clipList, new LinearLayout.LayoutParams(0, 150, 1));
        OppoMultiListView cards = new OppoMultiListView(this);
        cards.setAdapter(new Rows("First card", "Middle card", "Last card"));
        lists.addView(cards, new LinearLayout.LayoutParams(0, 150, 1));
        root.addView(lists);

        LinearLayout fields = new LinearLayout(this);
        OppoCommaEditText recipients = new OppoCommaEditText(this);
        // An item counts as valid only when its text contains "@"; start, end and replace are not
        // consulted.
        recipients.setOnVaildeItemListener((item, start, end, replace) -> item.toString().contains("@"));
        recipients.append("ann@example.com");
        recipients.append(",");
        fields.addView(recipients, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        OppoFilePreference file = new OppoFilePreference(this);
        file.setTitle("Backup file");
        file.setSummary("/sdcard/backup.zip");
        // getView(null, parent) builds the preference's row directly, with nothing to recycle and
        // outside any preference screen.
        fields.addView(file.getView(null, fields), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        root.addView(fields);

        OppoClipBoard clipBoard = new OppoClipBoard(this, null);
        // The grid's single item comes from the same Rows adapter, so it is tagged "drag_view"
        // too.
        clipBoard.setClipAdpater(new Rows("Copied text"));
        root.addView(clipBoard);

        // Dialog windows are not in the screen's picture: their content is shown inline here.
        LinearLayout dialogs = new LinearLayout(this);
        OppoShortCutList shortCuts = new OppoShortCutList(this);
        // Items are keyed 1 and 2, each with a platform icon and a label.
        shortCuts.addShortCutItem(1, android.R.drawable.ic_menu_call, "Call");
        shortCuts.addShortCutItem(2, android.R.drawable.ic_menu_send, "Message");
        OppoNoTitleProgressDialog progress = new OppoNoTitleProgressDialog(this);
        progress.setMessage("Loading...");
        for (Dialog dialog : new Dialog[] {shortCuts, progress}) {
            // show() makes the dialog build its window and content, which findViewById can then
            // reach.
            dialog.show();
            ViewGroup content = dialog.findViewById(android.R.id.content);
            View view = content.getChildAt(0);
            // The view must leave the dialog's content frame before it is added elsewhere, because
            // addView throws for a view that still has a parent.
            content.removeView(view);
            // The dialog is dismissed once its view is taken, so only that content appears on the
            // screen, side by side in the dialogs row.
            dialog.dismiss();
            dialogs.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(dialogs);

        setContentView(root);
    }
}
