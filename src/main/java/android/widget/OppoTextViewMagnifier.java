package android.widget;

/**
 * The magnified view of a TextView shown while pressing: a window that enlarges the text around a
 * source point and sits above an anchor point, both in screen coordinates. Built on Magnifier,
 * which takes view coordinates.
 * @hide
 */
public class OppoTextViewMagnifier {
    private final TextView mTextView;
    private final Magnifier mMagnifier;
    private final int[] mLocation = new int[2];
    private boolean mShowing;

    public OppoTextViewMagnifier(TextView textView) {
        mTextView = textView;
        mMagnifier = new Magnifier(textView);
    }

    public void show(int x, int y, boolean useAnimation) {
        show(x, y, x, y, useAnimation);
    }

    /** Magnifier has no show animation; useAnimation is accepted for the callers' sake. */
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
        mMagnifier.show(sourceX - mLocation[0], sourceY - mLocation[1], x - mLocation[0],
                y - mLocation[1] - (mTextView.getLineHeight() + mMagnifier.getHeight()) / 2f);
        mShowing = true;
    }

    public void hide() {
        mMagnifier.dismiss();
        mShowing = false;
    }

    public boolean isShowing() {
        return mShowing;
    }
}
