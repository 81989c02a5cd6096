package com.oppo.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.oppo.model.ms4d.OppoSeatEffect;
import com.oppo.text.OppoEmoticonWatcher;
import com.oppo.widget.Oppo3DSeatView;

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
        // end of issue 6

        // issue 7
        // end of issue 7

        // issue 8
        // end of issue 8

        // issue 9
        // end of issue 9

        setContentView(root);
    }
}
