/*
 * Checks that the emoticon watcher, added as a text listener, turns emoticon text typed into an
 * EditText into image spans, and that it sets the EditText's IME and line-spacing options. Spans
 * are checked by drawing: assertSpan renders the expected drawable and the matching span into
 * separate bitmaps and compares their centre pixels.
 */
package com.oppo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OppoEmoticonWatcherTest {

    @Test
    public void typedEmoticonsBecomeSpansOfTheirOwnDrawables() {
        Context context = RuntimeEnvironment.getApplication();
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new OppoEmoticonWatcher(editText));

        editText.append("hi :) and ");
        editText.append("T_T!");

        Editable text = editText.getText();
        OppoEmoticonWatcher.OppoEmoticonSpan[] spans =
                text.getSpans(0, text.length(), OppoEmoticonWatcher.OppoEmoticonSpan.class);
        // The first append is ten characters, so ':)' sits at 3..5 and 'T_T' at 10..13; the
        // trailing '!' is outside both spans.
        assertEquals(2, spans.length);
        assertSpan(context, text, spans, 3, 5, oppo.R.drawable.oppo_emoticon_00);
        assertSpan(context, text, spans, 10, 13, oppo.R.drawable.oppo_emoticon_19);

        assertTrue((editText.getImeOptions() & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0);
        assertEquals(1.1f, editText.getLineSpacingMultiplier(), 0.001f);
    }

    /** Draws the span and the expected drawable and compares their centre pixels. */
    private static void assertSpan(Context context, Editable text,
            OppoEmoticonWatcher.OppoEmoticonSpan[] spans, int start, int end, int drawableId) {
        Drawable expected = context.getResources().getDrawable(drawableId);
        int width = expected.getIntrinsicWidth();
        int height = expected.getIntrinsicHeight();
        // Without bounds the drawable draws into an empty rectangle and the bitmap would stay
        // blank.
        expected.setBounds(0, 0, width, height);
        Bitmap want = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        expected.draw(new Canvas(want));

        for (OppoEmoticonWatcher.OppoEmoticonSpan span : spans) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) {
                Paint paint = new Paint();
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // getSize must give exactly the drawable's intrinsic width, the room the span
                // takes on the line.
                assertEquals(width, span.getSize(paint, text, start, end, fm));
                Bitmap got = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Top is 0, the baseline y is -ascent and the bottom is the drawable's height,
                // matching the bitmap the expected drawable was drawn into.
                span.draw(new Canvas(got), text, start, end, 0, 0, -fm.ascent, height, paint);
                assertEquals(want.getPixel(width / 2, height / 2), got.getPixel(width / 2, height / 2));
                return;
            }
        }
        // Reached when no span has exactly these bounds, even if one covers an overlapping range.
        throw new AssertionError("no span at " + start + ".." + end);
    }
}
