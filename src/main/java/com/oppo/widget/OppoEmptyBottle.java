/*
 * Builds a vertical, horizontally centred layout from an inflated image and message text, showing
 * a bottle animation with light and dark styles. Every image set is read back from the image view
 * and cast to AnimationDrawable, so only animation drawables are accepted; any other drawable
 * throws ClassCastException. The drawable is cached for startAnim, which restarts whichever
 * animation is currently shown.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oppo.R;

public class OppoEmptyBottle extends LinearLayout {
	private ImageView iv;
	private TextView mMessage;
	private AnimationDrawable animationDrawable;

	public OppoEmptyBottle(Context context) {
		super(context);

		initOppoEmptyBottle(context);
	}

	public OppoEmptyBottle(Context context, AttributeSet attrs) {
		super(context, attrs);

		initOppoEmptyBottle(context);
	}

	public OppoEmptyBottle(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		
		initOppoEmptyBottle(context);
	}

	private void initOppoEmptyBottle(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		inflate(context, R.layout.oppo_empty_bottle, this);
		// The image view must be looked up before setImage on the next line, which dereferences
		// it.
		iv = (ImageView) findViewById(R.id.iv_bottle);
		setImage(R.drawable.bottle_white_empty_animation);
		mMessage = (TextView) findViewById(R.id.tv_message);
		
		// Set after the super constructor, so this top padding replaces any padding given by XML
		// attributes, and left, right and bottom padding become zero.
		final int paddingtop = getResources().getDimensionPixelSize(R.dimen.oppo_empty_bottPaddingTop);
	    this.setPadding(0, paddingtop, 0, 0);
	}

	public void setImage(int resId) {
		setImage(getResources().getDrawable(resId));
	}

	public void setImage(Drawable drawable) {
		iv.setImageDrawable(drawable);
		// Cached here so startAnim can stop the animation that was showing before it starts the
		// current one.
		animationDrawable = (AnimationDrawable) iv.getDrawable();
	}

	public void setMessage(int id) {
		setMessage(getResources().getString(id));
	}

	public void setMessage(String msg) {
		mMessage.setText(msg);
	}

	/**
	 * change sytle if useDeepColor is true, use dark style.
	 * 
	 * @param useDeepColor true for the dark style, false for the light style
	 */
	public void useDeepColorStyle(boolean useDeepColor) {
		int color = 0;
		// The image and text colour are switched together so the message matches the bottle's
		// style; a later setTextColor call overrides this colour.
		if (useDeepColor) {
			setImage(R.drawable.bottle_black_empty_animation);
			color = getResources().getColor(R.color.oppo_empty_bottle_deep_color);
		} else {
			setImage(R.drawable.bottle_white_empty_animation);
			color = getResources().getColor(R.color.oppo_empty_bottle_color);
		}
		mMessage.setTextColor(color);
	}

	public void setTextColor(int color) {
		mMessage.setTextColor(color);
	}

	public void startAnim() {
		if (animationDrawable != null) {
			// Stopping first makes start run the animation from its first frame, even if it was
			// already running.
			animationDrawable.stop();
		}
		animationDrawable = (AnimationDrawable) iv.getDrawable();
		animationDrawable.start();
	}
}
