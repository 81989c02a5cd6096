/*
 * Adds nothing to MultiAutoCompleteTextView; each constructor passes straight to the platform's.
 * Completing several entries needs a tokenizer, such as OppoTokenizer, set with setTokenizer.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * The maker's multi-autocomplete field, the base of its recipients field OppoCommaEditText.
 */
public class OppoMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    public OppoMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public OppoMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
