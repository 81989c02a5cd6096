package com.oppo.example;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.android.internal.app.OppoActionBarActivity;
import com.oppo.model.ms4d.OppoSeatEffect;
import com.oppo.text.OppoEmoticonWatcher;
import com.oppo.widget.Oppo3DSeatView;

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
        // The page-turn view (a surface: blank in this picture) and beside it a page mid-curl,
        // drawn by its engine: red front page, blue next page, grey fold.
        LinearLayout pages = new LinearLayout(this);
        int pageHeight = (int) (96 * getResources().getDisplayMetrics().density);
        Oppo3DSeatView seatView = new Oppo3DSeatView(this);
        pages.addView(seatView, new LinearLayout.LayoutParams(0, pageHeight, 1));
        Bitmap front = Bitmap.createBitmap(pageHeight * 3 / 4, pageHeight, Bitmap.Config.ARGB_8888);
        front.eraseColor(Color.RED);
        Bitmap back = front.copy(Bitmap.Config.ARGB_8888, true);
        back.eraseColor(Color.BLUE);
        OppoSeatEffect curl = new OppoSeatEffect(new Scroller(this), front.getWidth(), pageHeight);
        curl.setBitmap(front, back);
        curl.startFlip(front.getWidth() * 0.6f, pageHeight * 0.7f);
        Bitmap curled = Bitmap.createBitmap(front.getWidth(), pageHeight, Bitmap.Config.ARGB_8888);
        curl.draw(new Canvas(curled));
        ImageView curlView = new ImageView(this);
        curlView.setImageBitmap(curled);
        pages.addView(curlView, new LinearLayout.LayoutParams(front.getWidth(), pageHeight));
        root.addView(pages);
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
