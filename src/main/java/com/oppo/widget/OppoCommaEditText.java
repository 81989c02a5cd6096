package com.oppo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-autocomplete field whose completed comma-separated items are drawn as background "chips"
 * through ImageSpans laid over their text.
 */
public class OppoCommaEditText extends
		OppoMultiAutoCompleteTextView {
	static final String TAG = "OppoCommaEditText";

	static final boolean DEBUG = false;
	static final boolean TEST_DEBUG = false;

	/**
	 * Called when an item is closed by a comma. Returning true keeps it as a chip, and text
	 * appended to replace changes what the chip shows. Returning false deletes the item's text.
	 */
	public interface OnVaildeItemListener {
		boolean OnVailde(CharSequence item, int start, int end, StringBuffer replace);
	}

	private Context mContext = null;
	private Drawable mCommaBg = null;
	final static int ID_COMMA_BG = 201851936;

	private Bitmap.Config mConfig = null;
	private int mMinWidth = 0;
	private int mMinHeight = 0;

	private Rect mPaddingRect = new Rect(0, 0, 0, 0);
	private TextPaint mTextPaint = null;
	private Paint.FontMetricsInt mFontMetrics = null;

	private int mMax = 11;
	private int mLineHeight = 0;
	private int mBitmapHeight = 0;
	private int mTextHeight = 0;
	private MultiAutoCompleteTextView.Tokenizer mTokenizer = null;

	private OnVaildeItemListener mOnVaildeItemListener = null;
	private ItemChecker mItemChecker = null;

	public OppoCommaEditText(Context context) {
		this(context, null);
	}

	public OppoCommaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOppoComma(context);
	}

	public void setOnVaildeItemListener(OnVaildeItemListener listener) {
		mOnVaildeItemListener = listener;
	}

	public void setMaxLength(int max) {
		mMax = max;
	}

	 
	protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter) {
	    // Only insertions are checked; deletions leave tracked items unchanged.
	    if (mItemChecker != null && lengthAfter > 0) {// item checking
			mItemChecker.updateItemCheckSpans(start, start + lengthAfter);
		}
	}

	private void initOppoComma(Context context) {
		mContext = context;
		// Suggestions appear after the first typed character.
		setThreshold(1);

		mCommaBg = getResources().getDrawable(ID_COMMA_BG);
		// An opaque background allows a 16-bit bitmap; any transparency needs ARGB_8888.
		mConfig = (mCommaBg.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		mCommaBg.getPadding(mPaddingRect);
		mMinWidth = mCommaBg.getIntrinsicWidth();
		mMinHeight = mCommaBg.getIntrinsicHeight();
		setMinHeight(mMinHeight);

		mTextPaint = getPaint();
		mFontMetrics = mTextPaint.getFontMetricsInt();
		mLineHeight = getLineHeight();

		// Each chip is one text line tall plus the background's vertical padding.
		mBitmapHeight = mLineHeight + mPaddingRect.top + mPaddingRect.bottom;
		mTextHeight = mPaddingRect.top
				+ (mLineHeight - (mFontMetrics.bottom - mFontMetrics.top)) / 2
				- mFontMetrics.top;

		mTokenizer = new OppoCommaTokenizer();
		setTokenizer(mTokenizer);

		mItemChecker = new ItemChecker();
	}

	private void setImageSpan(CharSequence text, int start, int end,
			CharSequence show) {
		Editable edit = (Editable) text;

		ImageSpan span = new ImageSpan(mContext, getCommaBitmap(show));

		edit.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Text longer than mMax is cut to mMax characters and followed by "..."; null yields "".
	 * Example: with mMax 11, 15 characters become 14.
	 */
	private String getShowText(CharSequence text) {
		String str = "";
		String strOmi = "...";

		if (text != null) {
			if (text.length() > mMax) {
				str += text.subSequence(0, mMax) + strOmi;
			} else {
				str = text.toString();
			}
		}

		return str;
	}

	private Bitmap getCommaBitmap(CharSequence text) {
		Drawable drawable = mCommaBg;
		if (drawable != null) {
			String showText = getShowText(text);
			int textWidth = (int) mTextPaint.measureText(showText);

			// Background is at least as wide as its intrinsic width; narrower text is centered
			final int pWidth = Math.max(mMinWidth, (mPaddingRect.left + textWidth + mPaddingRect.right));
			
			int nOffsetX = 0;
			// Example: min width 100, padding 10 and 10, text 50 gives a 100-wide chip with the
			// text offset by (100-70)/2 = 15.
			if((mPaddingRect.left + textWidth + mPaddingRect.right) < mMinWidth){
				nOffsetX = (mMinWidth - ((mPaddingRect.left + textWidth + mPaddingRect.right))) / 2;
			}

			Bitmap bitmap = Bitmap.createBitmap(pWidth, mBitmapHeight, mConfig);
			Canvas canvas = new Canvas(bitmap);

			drawable.setBounds(0, 0, pWidth, mBitmapHeight);
			drawable.draw(canvas);
			// Moves the origin to the left padding and the baseline, so drawText at y 0 sits on
			// the baseline.
			canvas.translate(mPaddingRect.left, mTextHeight);
			canvas.drawText(showText, 0, showText.length(), nOffsetX, 0,
					mTextPaint);

			return bitmap;
		}

		return null;
	}

	private void removeItem(int start, int end) {// for item error
		Editable editable = getText();
		editable.replace(start, end, "");
	}

	/**
	 * Tracks the ranges of items still being typed, using marker spans in the editable text.
	 */
	private class ItemChecker {// for item checking
		private List<ItemParser> mItemParser = new ArrayList<ItemParser>();

		/**
		 * An insertion that touches a tracked item closes that item only if the inserted text
		 * holds an ASCII or full-width comma; otherwise it changes nothing. An insertion touching
		 * no item starts a new tracked item.
		 */
		public void updateItemCheckSpans(int start, int end) {
			boolean outside;
			boolean bVailde = false;
			CharSequence show = null;
			Editable editable = getText();

			// check Exist
			int size = mItemParser.size();
			for (int i = 0; i < size; i++) {
				ItemParser itemparser = mItemParser.get(i);
				int showStart = itemparser.getSpanStart();
				int showEnd = itemparser.getSpanEnd();
				// The comparisons are strict, so an insertion right at an item's edge counts as
				// touching it.
				outside = (end < showStart) || (start > showEnd);
				if (!outside) {
					String input = editable.subSequence(start, end).toString();
					if (input.contains(",") || (input.contains("，"))) {
						show = itemparser.getShowCharSequence();
						StringBuffer replace = new StringBuffer("");
						if (mOnVaildeItemListener != null) {
							bVailde = mOnVaildeItemListener.OnVailde(show, showStart, showEnd, replace);
						}
						// Tracking stops before the text is edited, and the loop returns at once,
						// so removing the item mid-iteration is harmless.
						itemparser.finish();
						mItemParser.remove(itemparser);
						if (bVailde) {
							if (!replace.toString().equals("")) {
								show = replace.toString();
							}
							setImageSpan(editable, showStart, showEnd, show);
						} else {
							// With no listener, bVailde stays false, so every closed item is
							// deleted.
							removeItem(showStart, showEnd);
						}
					}
					return;
				}
			}
			// new Add
			ItemParser itemParser = new ItemParser();
			itemParser.init(start, end);
			mItemParser.add(itemParser);
		}

		private class ItemParser {// used like replace the function of editing
									// spans
			private Object mRange = new Object();

			public CharSequence getShowCharSequence() {
				Editable editable = getText();
				int anchor = editable.getSpanStart(mRange);
				int caret = editable.getSpanEnd(mRange);
				if (anchor < caret)
					return editable.subSequence(anchor, caret - 1);
				return "wrong";
			}

			public int getSpanStart() {
				return getText().getSpanStart(mRange);
			}

			public int getSpanEnd() {
				return getText().getSpanEnd(mRange);
			}

			public void init(int start, int end) {
				getText().setSpan(mRange, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			public void parse() {
			}

			public void finish() {
				getText().removeSpan(mRange);
			}

			public boolean isBegin() {
				return getText().getSpanStart(mRange) < 0;
			}
		}
	}
	
	private class OppoCommaTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		 /**
	     * From character position <code>cursor</code> in <code>text</code>,
	     * scan in the appropriate direction for a token terminator, and return
	     * the beginning of the token containing the cursor.
	     *
	     * The beginning of the token that contains the cursor is a character
	     * offset on the same side of the cursor as the separators are.
	     */
	    public int findTokenStart(CharSequence text, int cursor) {
	        int i = cursor;

	        // Only the ASCII comma separates tokens here, and leading spaces are skipped.
	        while (i > 0 && text.charAt(i - 1) != ',') {
	            i--;
	        }

	        while (i < cursor && text.charAt(i) == ' ') {
	            i++;
	        }

	        return i;
	    }
	    
	    /**
	     * From character position <code>cursor</code> in <code>text</code>,
	     * scan in the appropriate direction for a token terminator, and return
	     * the end of the token containing the cursor.
		
	     * The end of the token that contains the cursor is a character offset
	     * on the same side of the cursor as the separators are.
	     */
	    public int findTokenEnd(CharSequence text, int cursor) {
	        int i = cursor;
	        int len = text.length();

	        while (i < len) {
	            if (text.charAt(i) == ',') {
	                return i;
	            } else {
	                i++;
	            }
	        }
	        return len;
	    }
	    
	    /**
	     * Returns <code>text</code>, modified, if necessary, to ensure that
	     * it ends with a token terminator (for example a space or comma).
	     * The modification, if any, is performed by tacking a copy of the
	     * terminator string on to the end.
	     */
	    public CharSequence terminateToken(CharSequence text) {
	        // Trailing spaces are ignored when looking for a comma. When a comma is needed, it is
	        // appended after them, and existing spans are copied onto the result.
	        int i = text.length();

	        while (i > 0 && text.charAt(i - 1) == ' ') {
	            i--;
	        }

	        if (i > 0 && text.charAt(i - 1) == ',') {
	            return text;
	        } else {
	            if (text instanceof Spanned) {
	                SpannableString sp = new SpannableString(text + ",");
	                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
	                                        Object.class, sp, 0);
	                return sp;
	            } else {
	                return text + ",";
	            }
	        }
	    }
	}
}
