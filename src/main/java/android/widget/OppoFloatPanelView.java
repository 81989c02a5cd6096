/*
 * Draws a flat body with its child buttons on top, and a triangular arrow in a strip of mArrowSize
 * pixels that padding reserves: above the body when the arrow points up, below it otherwise.
 * setArrow moves that padding and setArrowPos places the tip; both only trigger a redraw, and a
 * negative position centres the arrow.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Root of the floating edit panels: a row of buttons with an arrow that points at the anchor,
 * drawn under the row when the panel is above the anchor and over it when the panel is below.
 * @hide
 */
public class OppoFloatPanelView extends LinearLayout {
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private final int mArrowSize;
    private boolean mArrowUp;
    private int mArrowPos = -1;

    public OppoFloatPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, 16 px at density 2; the arrow's base is twice this wide.
        mArrowSize = Math.round(8 * context.getResources().getDisplayMetrics().density);
        mArrowPaint.setColor(0xff333333);
        setWillNotDraw(false);
        // Starts pointing down, with the strip under the body.
        setArrow(false);
    }

    /** true: the panel is below its anchor and the arrow points up. */
    public void setArrow(boolean arrowUp) {
        mArrowUp = arrowUp;
        // The strip's padding moves with the arrow, so the buttons never overlap it; the left and
        // right paddings keep their values.
        setPadding(getPaddingLeft(), arrowUp ? mArrowSize : 0, getPaddingRight(),
                arrowUp ? 0 : mArrowSize);
        invalidate();
    }

    /** x of the arrow tip from the panel's left edge, in pixels. */
    public void setArrowPos(int x) {
        mArrowPos = x;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The panel's body, then its buttons, then the arrow in the strip beside the body.
        int top = mArrowUp ? mArrowSize : 0;
        // The body fills the height minus the strip: with height 100 and arrow 16 it covers y 16
        // to 100 when up and 0 to 84 when down.
        canvas.drawRect(0, top, getWidth(), top + getHeight() - mArrowSize, mArrowPaint);
        super.dispatchDraw(canvas);
        // -1, the starting value, or any other negative value puts the tip at mid-width.
        int x = mArrowPos < 0 ? getWidth() / 2 : mArrowPos;
        // The base sits on the body's edge and the tip on the view's outer edge, so in the example
        // the up arrow spans y 16 to 0 and the down arrow 84 to 100.
        int base = mArrowUp ? mArrowSize : getHeight() - mArrowSize;
        int tip = mArrowUp ? 0 : getHeight();
        mArrow.reset();
        mArrow.moveTo(x - mArrowSize, base);
        mArrow.lineTo(x + mArrowSize, base);
        mArrow.lineTo(x, tip);
        mArrow.close();
        canvas.drawPath(mArrow, mArrowPaint);
    }
}
