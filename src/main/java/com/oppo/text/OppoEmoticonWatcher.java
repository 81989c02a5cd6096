/*
 * Turns emoticon text typed into a TextView into inline images. The constructor loads lookup
 * strings and a regex from string resources, and pairs each lookup string with a drawable id by
 * index. On each text change, onTextChanged scans only the inserted characters with the regex and
 * records the matches in the shared mEmoList through updateEmoItem. For each match it looks up a
 * drawable with findDrawableId and attaches an OppoEmoticonSpan, which draws the image in place of
 * the matched characters.
 */
package com.oppo.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches a TextView's text and replaces emoticon text with drawable spans.
 */
public class OppoEmoticonWatcher implements TextWatcher {
    private final TextView mTextView;
    private ArrayList<OppoEmoData> mEmoList = new ArrayList<OppoEmoData>();
    private final Pattern mEmoPattern;
    private final Resources mResources;
    private final String[] mEmoStrings;
    private final int[] mEmoDrawableIds;


    public OppoEmoticonWatcher(TextView textView) {
        mTextView = textView;
        // onInitWatcher runs before mResources and the tables are assigned, so it and any override
        // may use only mTextView.
        onInitWatcher();

        mResources = mTextView.getContext().getResources();

        // Index i here pairs with index i of mEmoDrawableIds. Both tables hold 20 entries and must
        // keep the same length and order.
        mEmoStrings = new String[] {
        		mResources.getString(201589772),
        		mResources.getString(201589773),
        		mResources.getString(201589774),
        		mResources.getString(201589775),
        		mResources.getString(201589776),
        		mResources.getString(201589777),
        		mResources.getString(201589778),
        		mResources.getString(201589779),
        		mResources.getString(201589780),
        		mResources.getString(201589781),
        		mResources.getString(201589782),
        		mResources.getString(201589783),
        		mResources.getString(201589784),
        		mResources.getString(201589785),
        		mResources.getString(201589786),
        		mResources.getString(201589787),
        		mResources.getString(201589788),
        		mResources.getString(201589789),
        		mResources.getString(201589790),
        		mResources.getString(201589791),
        };

        // Builds one capturing group of 20 alternatives joined by "|". The resource text goes in
        // unquoted, so any regex metacharacters in it act as syntax. At a given position, the
        // first listed alternative that matches wins.
        mEmoPattern = Pattern.compile(
                "(" + mResources.getString(201589792) + "|" +
                      mResources.getString(201589793) + "|" +
                      mResources.getString(201589794) + "|" +
                      mResources.getString(201589795) + "|" +
                      mResources.getString(201589796) + "|" +
                      mResources.getString(201589797) + "|" +
                      mResources.getString(201589798) + "|" +
                      mResources.getString(201589799) + "|" +
                      mResources.getString(201589800) + "|" +
                      mResources.getString(201589801) + "|" +
                      mResources.getString(201589802) + "|" +
                      mResources.getString(201589803) + "|" +
                      mResources.getString(201589804) + "|" +
                      mResources.getString(201589805) + "|" +
                      mResources.getString(201589806) + "|" +
                      mResources.getString(201589807) + "|" +
                      mResources.getString(201589808) + "|" +
                      mResources.getString(201589809) + "|" +
                      mResources.getString(201589810) + "|" +
                      mResources.getString(201589811) + ")");

        mEmoDrawableIds = new int[] {
        		201851968,
        		201851987,
        		201851969,
        		201851970,
        		201851971,
        		201851972,
        		201851973,
        		201851974,
        		201851975,
        		201851976,
        		201851977,
        		201851978,
        		201851979,
        		201851980,
        		201851981,
        		201851982,
        		201851983,
        		201851984,
        		201851985,
        		201851986,
        };
    }

    /**
     * Draws a drawable, whose bounds the caller has already set, in place of the matched
     * characters. The font metrics passed to the first getSize call are kept, and draw later uses
     * them to place the image vertically.
     */
    public class OppoEmoticonSpan extends ReplacementSpan {
        private static final String TAG = "OppoEmoticonSpan";
        private final Drawable mDrawable;
        private Paint.FontMetricsInt mFontMetricsInt = null;

        public OppoEmoticonSpan(Drawable d) {
            mDrawable = d;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                int start, int end, float x,
                int top, int y, int bottom, Paint paint) {
            canvas.save();

            int base_top;
            // baseline is the distance from the line top to the text baseline. Comparing it with
            // the stored metrics shows which metrics the layout used for this line.
            int baseline = y - top;
            if (baseline == -mFontMetricsInt.ascent) {
                base_top = 0;
            } else if (baseline == -mFontMetricsInt.top) {
                // When the line was laid out with its extra top padding, the image is shifted down
                // by the gap between top and ascent. For example, ascent -20 and top -24 give
                // base_top 4, so the image starts 4 px below the line top.
                base_top = mFontMetricsInt.ascent - mFontMetricsInt.top;
            } else {
                base_top = 0;
                Log.w(TAG, "drawText FontMetricsInt has been changed!");
            }

            canvas.translate(x, top + base_top);
            mDrawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                int start, int end,
                Paint.FontMetricsInt fm) {
            Rect rect = mDrawable.getBounds();

            if (mFontMetricsInt == null) {
                // Only the first metrics object is kept, and later calls do not replace it. fm is
                // never modified, so the line height stays as the surrounding text sets it.
                mFontMetricsInt = fm;
            }

            // The bounds start at left 0, so right equals the width. An intrinsic width of 48
            // gives a 48 px advance.
            return rect.right;
        }
    }

    /**
     * Compares the whole string exactly, case-sensitively, in table order. Returns 0 when no entry
     * matches.
     */
    private int findDrawableId(CharSequence cs) {
        int size = mEmoStrings.length;
        String str = cs.toString();

        for (int i = 0; i < size; i++) {
            if (str.compareTo(mEmoStrings[i]) == 0) {
                return mEmoDrawableIds[i];
            }
        }

        return 0;
    }

    protected void onInitWatcher() {
        // Set Input Method Editor options: no extract UI and no fullscreen mode.
        mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // Slightly widen the text line spacing
        mTextView.setLineSpacing(0f, 1.1f);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Holds one regex match, with offsets relative to the scanned sequence, not to the whole text.
     */
    protected class OppoEmoData {
        public int mStart = 0;
        public int mEnd = 0;
        public int mDrawableId = 0;
        public String mStr = "";

        @Override
        public String toString() {
            return mStr + " from:" + mStart + " to:" + mEnd;
        }
    }

    private void updateEmoItem(CharSequence s) {
        // The list is cleared on every call, so it holds only the current scan's matches, which
        // onTextChanged reads right after.
        mEmoList.clear();

        String string = new String(s.toString());

        Matcher m = mEmoPattern.matcher(string);

        while (m.find()) {
            OppoEmoData emoData = new OppoEmoData();
            emoData.mStart = m.start();
            emoData.mEnd = m.end();
            emoData.mStr = m.group();
            emoData.mDrawableId = this.findDrawableId(emoData.mStr);
            mEmoList.add(emoData);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the count newly inserted characters are scanned, so text already present is not
        // re-spanned. An emoticon formed only by joining new text with old text is not matched.
        CharSequence emojiSequence = s.subSequence(start, (start + count));
        SpannableStringBuilder text;

        // The cast requires the TextView to hold a SpannableStringBuilder, which lets spans be set
        // directly on the live text.
        text = (SpannableStringBuilder) s;
        updateEmoItem(emojiSequence);

        for (int i = 0; i < mEmoList.size(); i++) {
            OppoEmoData emoData = mEmoList.get(i);
            Drawable d = mResources.getDrawable(emoData.mDrawableId);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            OppoEmoticonSpan span = new OppoEmoticonSpan(d);
            // Match offsets are relative to the inserted range, so start is added: a match at 2..4
            // in text inserted at 5 spans 7..9. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at
            // either edge outside the span.
            text.setSpan(span, start + emoData.mStart, start + emoData.mEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
