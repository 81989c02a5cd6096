/*
 * Shows a magnifier over a text view and moves the cursor to follow the finger beneath it. The
 * editor feeds touches to onTouchEvent. On ACTION_DOWN it keeps a copy of the event and, if the
 * editor has no touch listener of its own, registers this object as the view's listener. show()
 * then places the cursor from that stored event and opens the magnifier. While the magnifier is
 * up, each MOVE goes through positionCursor, which computes an anchor in view coordinates, and
 * moveMagnifier, which converts it to screen coordinates. UP and CANCEL hide the magnifier, clear
 * the cached offset and remove the listener.
 */
package android.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class OppoMagnifierController implements View.OnTouchListener {

	public static final String LOG_TAG = "OppoMagnifierController";
    
    private Context mContext;
    /**
     * Magnifier anchor in view-local pixels, written only by positionCursor and read by show() and
     * the MOVE handlers.
     */
    private int mCurX, mCurY;
    private final TextView mTextView;
    private OppoTextViewMagnifier mMagnifier;
    private final OppoEditor mOppoEditor;
    
    private boolean mMagnifierEnabled = true;
    /**
     * Text offset that mCurX was last snapped to; -1 means none, so the next in-bounds
     * positionCursor recomputes X from the layout.
     */
    private int mCurOffset = -1;
    /**
     * True while this object is the view's OnTouchListener. MOVE, UP and CANCEL are then handled
     * in onTouch, and onTouchEvent skips them so the same event is not handled twice.
     */
    private boolean mHasOnTouchListener = false;
    
    /**
     * Copy of the last ACTION_DOWN. While it is null, show() does nothing.
     */
    private MotionEvent mDownMotionEvent;
    
    public OppoMagnifierController(Context context, OppoEditor editor) {
        mTextView = editor.textview();
        mOppoEditor = editor;
        mContext = context;
    }
    
    /**
     * Created lazily on first use; the lock keeps concurrent callers from building two magnifiers.
     */
    private synchronized OppoTextViewMagnifier getMagnifier() {
        if (mMagnifier == null) {
            mMagnifier = new OppoTextViewMagnifier(mTextView);
        }
        return mMagnifier;
    }
    
    public void show() {
        if (mDownMotionEvent == null) {
            return;
        }
        positionCursor(mDownMotionEvent);
        // The anchor is the snapped cursor point from positionCursor; the source is the raw touch
        // point, so the content shown comes from under the finger.
        showMagnifier(mCurX, mCurY, 
                Math.round(mDownMotionEvent.getX()), Math.round(mDownMotionEvent.getY()), true);
    }
    
    private void showMagnifier(int anchorX, int anchorY, boolean useAnimation) {
        if (!mOppoEditor.isMagnifierEnabled()) {
            return;
        }
        int coordinates[] = new int[2];
        mTextView.getLocationOnScreen(coordinates);
        getMagnifier().show(anchorX + coordinates[0], anchorY + coordinates[1], useAnimation);
        // Keeps a scrolling parent from taking over the drag while the magnifier is visible.
        mTextView.getParent().requestDisallowInterceptTouchEvent(true);
    }
    
    private boolean showMagnifier(int anchorX, int anchorY, int sourceX, int sourceY, boolean useAnimation) {
        if (!mOppoEditor.isMagnifierEnabled()) {
            return false;
        }
        
        int coordinates[] = new int[2];
        mTextView.getLocationOnScreen(coordinates);
        
        int viewX = coordinates[0];
        int viewY = coordinates[1];
        getMagnifier().show(anchorX + viewX, anchorY + viewY, sourceX + viewX, sourceY + viewY, useAnimation);
        mTextView.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
    
    private void moveMagnifier(int anchorX, int anchorY) {
        if(!mOppoEditor.isMagnifierEnabled()) {
            return;
        }
        int coordinates[] = new int[2];
        mTextView.getLocationOnScreen(coordinates);
        getMagnifier().move(anchorX + coordinates[0], anchorY + coordinates[1]);
    }

    private void moveMagnifier(int anchorX, int anchorY, int sourceX, int sourceY) {
        if (!mOppoEditor.isMagnifierEnabled()) {
            return;
        }
        int coordinates[] = new int[2];
        mTextView.getLocationOnScreen(coordinates);
        
        int viewX = coordinates[0];
        int viewY = coordinates[1];
        getMagnifier().move(anchorX + viewX, anchorY + viewY, sourceX + viewX, sourceY + viewY);
    }    
    
    public void hideMagnifier() {
        if(!mOppoEditor.isMagnifierEnabled()) {
            return;
        }
        if(mMagnifier != null) {
            mMagnifier.hide();
        }
    }

    public boolean isMagnifierShowing() {
        if(!mOppoEditor.isMagnifierEnabled()) {
            return false;
        }
        if(mMagnifier != null) {
            return mMagnifier.isShowing();
        }
        return false;
    }
    
    /**
     * Finds the line from the touch Y and the offset from X, moves the selection there, then picks
     * the anchor. A touch outside the view's bounds anchors at the raw point. Otherwise Y is the
     * centre of the line; for example lineTop 40, lineBottom 80, paddingTop 10 and scrollY 0 give
     * 60 + 10 = 70.
     */
    private void positionCursor(MotionEvent ev) {
        if (mTextView.getLayout() == null) return;
        
        if (ev != null && mTextView != null) {
            
            int line = OppoTextViewHelper.getLineNumber(mTextView, ev.getY());
            int offset = OppoTextViewHelper.getOffsetByLine(mTextView, line, ev.getX());
            
            // While the selecting meta state is on and the text is not empty, the selection is
            // extended from its current start; otherwise it collapses to a cursor at offset.
            if ((mTextView.getText() != null && mTextView.length() > 0) && (MetaKeyKeyListener.getMetaState(mTextView.getText(), MetaKeyKeyListener.META_SELECTING) != 0)) {
                Selection.setSelection((Spannable) mTextView.getText(),
                        mTextView.getSelectionStart(), offset);
            } else {
                Selection.setSelection((Spannable) mTextView.getText(), offset);
            }

            boolean isTouchOutSide = isOutside(ev);
            if (isTouchOutSide) {
                mCurX = Math.round(ev.getX());
                mCurY = Math.round(ev.getY());
            } else {
                Layout layout = mTextView.getLayout();
                int offX = Math.round(layout.getPrimaryHorizontal(offset));
                int lineTop = layout.getLineTop(line);
                int lineBottom = layout.getLineBottom(line);
                // The line's right edge moved into view coordinates so it can be compared with the
                // raw touch X.
                float lineRight = layout.getLineRight(line)
                        + mTextView.getTotalPaddingLeft()
                        - mTextView.getScrollX();
                if (ev.getX() > lineRight) {
                    mCurX = Math.round(ev.getX());
                } else if (offset != mCurOffset) {
                    mCurX = offX + mTextView.getTotalPaddingLeft() - mTextView.getScrollX();
                    mCurOffset = offset;
                }
                mCurY = Math.round((lineTop + lineBottom) / 2.0f) + mTextView.getTotalPaddingTop() - mTextView.getScrollY();
            }
            
        } else {
            Log.d(LOG_TAG, "mTextView==" + mTextView);
            Log.d(LOG_TAG, "event==" + ev);
        }
    }
    
    private boolean isOutside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The edges count as inside: x equal to the width is not outside.
        if (x < 0 || x > mTextView.getWidth() || y < 0 || y > mTextView.getHeight()) {
            return true;
        }
        return false;
    }
    
    /**
     * Clears the anchor and offset and recycles the stored down event before dropping it.
     */
    private void reset() {
        if (mTextView.getDefaultEditable()) {
            hideMagnifier();
        }
        mCurX = 0;
        mCurY = 0;
        mCurOffset = -1;
        if(mDownMotionEvent != null) {
            mDownMotionEvent.recycle();
        }
        mDownMotionEvent = null;
    }

    /**
     * Always returns false, so the view's own touch handling still runs.
     */
    public boolean onTouchEvent(MotionEvent event) {
        
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if(mDownMotionEvent != null) {
                mDownMotionEvent.recycle();
            }
            // A copy is kept because the event passed in belongs to the dispatcher and may be
            // reused after this call returns.
            mDownMotionEvent = MotionEvent.obtain(event);
            // The listener is registered only when the editor has none, so an existing listener is
            // never replaced.
            if(!mOppoEditor.hasOnTouchListener()) {
                mTextView.setOnTouchListener(this);
                mHasOnTouchListener = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // When this object is the listener, UP is handled in onTouch, which also unregisters
            // it.
            if (mHasOnTouchListener) {
                break;
            }
            hideMagnifier();
            mCurOffset = -1;
            mDownMotionEvent = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (isMagnifierShowing() && !mHasOnTouchListener) {
                positionCursor(event);
                moveMagnifier(mCurX, mCurY,
                        Math.round(event.getX()), Math.round(event.getY()));
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            if (mHasOnTouchListener) {
                break;
            }
            hideMagnifier();
            mCurOffset = -1;
            break;
        }
        return false;
    }

    /**
     * Returns false so the TextView still gets every event after this listener runs. UP and CANCEL
     * unregister the listener, putting back the state from before ACTION_DOWN.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
            hideMagnifier();
            if (mHasOnTouchListener) {
                mTextView.setOnTouchListener(null);
                mHasOnTouchListener = false;
            }
            mCurOffset = -1;
            mDownMotionEvent = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (isMagnifierShowing()) {
                positionCursor(event);
                moveMagnifier(mCurX, mCurY,
                        Math.round(event.getX()), Math.round(event.getY()));
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            hideMagnifier();
            if (mHasOnTouchListener) {
                mTextView.setOnTouchListener(null);
                mHasOnTouchListener = false;
            }
            mCurOffset = -1;
            break;
        }
        return false;
    }
}
