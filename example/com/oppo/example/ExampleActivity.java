package com.oppo.example;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.internal.app.OppoActionBarActivity;
import com.oppo.text.OppoEmoticonWatcher;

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
        // The maker's TextView created its editor as an OppoEditor; SDK 35's does not, so it is set here.
        android.widget.TextView oppoEditorField =
                new android.widget.TextView(this, null, android.R.attr.editTextStyle);
        try {
            java.lang.reflect.Constructor<?> oppoEditor = Class.forName("android.widget.OppoEditor")
                    .getDeclaredConstructor(android.widget.TextView.class);
            oppoEditor.setAccessible(true);
            java.lang.reflect.Field editor = android.widget.TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            editor.set(oppoEditorField, oppoEditor.newInstance(oppoEditorField));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        oppoEditorField.setMovementMethod(android.text.method.ArrowKeyMovementMethod.getInstance());
        oppoEditorField.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        oppoEditorField.setText("Edited by OppoEditor", android.widget.TextView.BufferType.EDITABLE);
        root.addView(oppoEditorField);
        // end of issue 7

        // issue 8
        // end of issue 8

        // issue 9
        // end of issue 9

        setContentView(root);
    }
}
