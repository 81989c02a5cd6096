package com.oppo.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.app.OppoNoTitleProgressDialog;
import com.oppo.preference.OppoFilePreference;
import com.oppo.text.OppoEmoticonWatcher;
import com.oppo.widget.OppoClipBoard;
import com.oppo.widget.OppoClipListView;
import com.oppo.widget.OppoCommaEditText;
import com.oppo.widget.OppoMultiListView;
import com.oppo.widget.OppoShortCutList;

/**
 * The example: one screen that shows the project's widgets and editing parts.
 */
public class ExampleActivity extends Activity {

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
        // end of issue 6

        // issue 7
        // end of issue 7

        // issue 8
        // end of issue 8

        // issue 9
        // Rows of the clip lists and the clipboard grid: a text that is its own "drag_view" handle;
        // rows of the card list carry their place in the group as "positionInfo".
        class Rows extends ArrayAdapter<String> {
            Rows(String... texts) {
                super(ExampleActivity.this, 0, texts);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                row.setPadding(12, 6, 12, 6);
                row.setTag("drag_view");
                if (parent instanceof OppoMultiListView) {
                    ContentValues place = new ContentValues();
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
        lists.addView(clipList, new LinearLayout.LayoutParams(0, 150, 1));
        getTheme().applyStyle(oppo.R.style.OppoMultiListTheme, true);
        OppoMultiListView cards = new OppoMultiListView(this);
        cards.setAdapter(new Rows("First card", "Middle card", "Last card"));
        lists.addView(cards, new LinearLayout.LayoutParams(0, 150, 1));
        root.addView(lists);

        LinearLayout fields = new LinearLayout(this);
        OppoCommaEditText recipients = new OppoCommaEditText(this);
        recipients.setOnVaildeItemListener((item, start, end, replace) -> item.toString().contains("@"));
        recipients.append("ann@example.com");
        recipients.append(",");
        fields.addView(recipients, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        OppoFilePreference file = new OppoFilePreference(this);
        file.setTitle("Backup file");
        file.setSummary("/sdcard/backup.zip");
        fields.addView(file.getView(null, fields), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        root.addView(fields);

        OppoClipBoard clipBoard = new OppoClipBoard(this, null);
        clipBoard.setClipAdpater(new Rows("Copied text"));
        root.addView(clipBoard);

        // Dialog windows are not in the screen's picture: their content is shown inline here.
        LinearLayout dialogs = new LinearLayout(this);
        OppoShortCutList shortCuts = new OppoShortCutList(this);
        shortCuts.addShortCutItem(1, android.R.drawable.ic_menu_call, "Call");
        shortCuts.addShortCutItem(2, android.R.drawable.ic_menu_send, "Message");
        OppoNoTitleProgressDialog progress = new OppoNoTitleProgressDialog(this);
        progress.setMessage("Loading...");
        for (Dialog dialog : new Dialog[] {shortCuts, progress}) {
            dialog.show();
            ViewGroup content = dialog.findViewById(android.R.id.content);
            View view = content.getChildAt(0);
            content.removeView(view);
            dialog.dismiss();
            dialogs.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(dialogs);
        // end of issue 9

        setContentView(root);
    }
}
