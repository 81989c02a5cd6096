/*
 * Keeps one PopupWindow whose content view redraws the text view, scaled by ZOOM around a source
 * point. Each show or move converts the source to the text view's own coordinates, places the
 * window over the anchor, opens or repositions it, and invalidates the content so it draws the new
 * spot. hide dismisses the window. The overloads without a source pass the anchor as the source.
 */
package android.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * The magnified view of a TextView shown while pressing: a small window above an anchor point
 * that shows the text around a source point enlarged. Both points are in screen coordinates.
 * @hide
 */
public class OppoTextViewMagnifier {
    private static final float ZOOM = 1.5f;
    private final TextView mTextView;
    private final PopupWindow mWindow;
    private final int[] mLocation = new int[2];
    private float mSourceX, mSourceY;

    public OppoTextViewMagnifier(TextView textView) {
        mTextView = textView;
        final float density = textView.getResources().getDisplayMetrics().density;
        View content = new View(textView.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The text view drawn enlarged, with the source point in the middle.
                canvas.drawColor(Color.WHITE);
                // Scaling about the centre and then shifting so the source lands on the centre
                // keeps the source point fixed in the middle while everything around it is
                // enlarged 1.5 times.
                canvas.scale(ZOOM, ZOOM, getWidth() / 2f, getHeight() / 2f);
                canvas.translate(getWidth() / 2f - mSourceX, getHeight() / 2f - mSourceY);
                mTextView.draw(canvas);
            }
        };
        // Software drawing keeps the text view's own display lists out of this window.
        content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 100 by 48 dp, which is 200 by 96 px at density 2.
        mWindow = new PopupWindow(content, Math.round(100 * density), Math.round(48 * density));
        // With clipping off, the window can sit partly beyond the screen edge when the anchor is
        // near it.
        mWindow.setClippingEnabled(false);
    }

    public void show(int x, int y, boolean useAnimation) {
        show(x, y, x, y, useAnimation);
    }

    /** The window appears at once; useAnimation is accepted for the callers' sake. */
    public void show(int x, int y, int sourceX, int sourceY, boolean useAnimation) {
        move(x, y, sourceX, sourceY);
    }

    public void move(int x, int y) {
        move(x, y, x, y);
    }

    /**
     * Enlarges the text at (sourceX, sourceY). The window is centred on x, its bottom edge half a
     * line above y, so the line at the anchor stays in sight.
     */
    public void move(int x, int y, int sourceX, int sourceY) {
        mTextView.getLocationOnScreen(mLocation);
        // The source is made relative to the text view, the frame that onDraw works in.
        mSourceX = sourceX - mLocation[0];
        mSourceY = sourceY - mLocation[1];
        final int left = x - mWindow.getWidth() / 2;
        // Example at density 2 with a 40 px line: anchor (500, 800) gives left 500 - 100 = 400 and
        // top 800 - 20 - 96 = 684.
        final int top = y - mTextView.getLineHeight() / 2 - mWindow.getHeight();
        if (mWindow.isShowing()) {
            // -1 for width and height keeps the window's current size.
            mWindow.update(left, top, -1, -1);
        } else {
            mWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, left, top);
        }
        // The content is redrawn even when only the source has moved.
        mWindow.getContentView().invalidate();
    }

    public void hide() {
        mWindow.dismiss();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }
}
