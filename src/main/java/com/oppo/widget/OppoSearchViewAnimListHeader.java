/*
 * Inflates a fixed search header with a hint text and a background plate. The hint comes from the
 * standard hint attribute in XML or from setQueryHint, and an empty value keeps the layout's own
 * hint. setThemeOppoBlack only ever sets one fixed background on the plate.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import oppo.R;

public class OppoSearchViewAnimListHeader extends LinearLayout {
	private TextView mSearchText;
	private View mSearchPlate;

	public OppoSearchViewAnimListHeader(Context context) {
		this(context, null);
	}

	public OppoSearchViewAnimListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(201917509, this, true);
		mSearchText = (TextView) findViewById(R.id.id_search_view_anim_hint);
		mSearchPlate = findViewById(R.id.id_search_view_anim_plate);
		// Reads the platform TextView hint attribute from this view's XML attributes; the typed
		// array is recycled once the hint is read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				com.android.internal.R.styleable.TextView, 0, 0);
		CharSequence query = a.getText(com.android.internal.R.styleable.TextView_hint);
		if (!TextUtils.isEmpty(query)) {
			mSearchText.setHint(query);
		}
		a.recycle();
	}

	/**
	 * A null or empty hint is ignored, so this method cannot clear an existing hint.
	 */
	public void setQueryHint(CharSequence query) {
		if (!TextUtils.isEmpty(query)) {
			mSearchText.setHint(query);
		}
	}

	/**
	 * False leaves the current plate background as it is and does not restore an earlier one.
	 */
	public void setThemeOppoBlack(boolean isEnable) {
		if (isEnable) {
			mSearchPlate
					.setBackgroundResource(201852040);
		}
	}
}
