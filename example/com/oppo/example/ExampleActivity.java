package com.oppo.example;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ArrowKeyMovementMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.text.OppoEmoticonWatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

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
        // The maker's TextView created its editor as an OppoEditor; SDK 35's does not, so it is set here.
        TextView oppoEditorField = new TextView(this, null, android.R.attr.editTextStyle);
        try {
            Constructor<?> oppoEditor = Class.forName("android.widget.OppoEditor")
                    .getDeclaredConstructor(TextView.class);
            oppoEditor.setAccessible(true);
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            editor.set(oppoEditorField, oppoEditor.newInstance(oppoEditorField));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        oppoEditorField.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        oppoEditorField.setInputType(InputType.TYPE_CLASS_TEXT);
        oppoEditorField.setText("Edited by OppoEditor", TextView.BufferType.EDITABLE);
        root.addView(oppoEditorField);
        // end of issue 7

        // issue 8
        // end of issue 8

        // issue 9
        // end of issue 9

        setContentView(root);
    }
}
