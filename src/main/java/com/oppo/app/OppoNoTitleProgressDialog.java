/*
 * Progress dialog without a title that shows a single message line. onCreate builds the window
 * from mLayoutId or a default layout and finds the message view. show then applies any message set
 * before creation, along with the background, falling back to default resources when the inherited
 * ids are not positive.
 */
package com.oppo.app;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

public class OppoNoTitleProgressDialog extends OppoDialog {

	public OppoNoTitleProgressDialog(Context context) {
		super(context);
	}

	public OppoNoTitleProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	private TextView mMessageView = null;
	private CharSequence mMessage;
	private Window mWindow;
	private static final String TAG = "OppoNoTitileProgressDialog";

	protected void onCreate(Bundle savedInstanceState) {
		mWindow = getWindow();
		// Must come before any content is set on the window, or the platform rejects the feature
		// request.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		if (mLayoutId > 0) {
			setContentView(mLayoutId);
		} else {
			mWindow.setContentView(201917460);
		}
		mMessageView = (TextView) mWindow.findViewById(201458720);
	}

	public void show() {

		// On its first call super.show() creates the dialog, so mWindow and mMessageView are set
		// before the lines below use them.
		super.show();

		if (null != mMessage) {
			mMessageView.setText(mMessage);
		}

		if (mBackgroundResId > 0) {
			mWindow.setBackgroundDrawableResource(mBackgroundResId);
		} else {
			mWindow.setBackgroundDrawableResource(201850943);
		}

	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// The search key is consumed here and never reaches the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	public void setMessage(int resid) {
		setMessage(getContext().getResources().getText(resid));
	}

	public CharSequence getMessage() {

		if (mMessageView != null) {
			return mMessageView.getText();
		}
		return mMessage;
	}

	public TextView getTextView() {
		if (null != mMessageView) {
			return mMessageView;
		} else {
			return null;
		}
	}

}
