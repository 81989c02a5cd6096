/*
 * Extends the stock text Editor with its own insertion and selection handle controllers, a
 * magnifier and a floating panel of edit buttons (copy, cut, paste, select, select all, input
 * method switch), all switched on or off by bits in mEditFlags that use the OppoEditorHelper
 * constants. Touch input goes first to onTouchEvent, which lets the selection controller consume
 * it; touch up then moves the caret and shows the insertion handle, a long press goes through
 * performLongClick, and a quick second tap goes through startTextSelectionModeIfDoubleTap. These
 * paths share mIsInTextSelectionMode, mLongPressed and the inherited mDiscardNextActionUp, which
 * decides whether the next tap up ends selection mode. Controllers are created on first use and
 * register as touch-mode listeners, and prepareCursorControllers drops them once the host
 * disallows them. A pre-draw PositionListener reports the view's window position to handles that
 * subscribe to it.
 */
package android.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.method.WordIterator;
import android.text.style.SuggestionSpan;
import android.text.style.URLSpan;
import android.util.FloatMath;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An Editor that adds extra editing features (cursor controllers, magnifier and a floating
 * edit panel) on text in a TextView.
 * @hide
 */
public class OppoEditor extends Editor {
    private static final String TAG = "OppoEditor";
    private Context mContext;
    /**
     * Pixel distance that updateCursorPosition pulls the caret left; it is read once in the
     * constructor from a dimension resource.
     */
    private int mCursorOffset;
    //Handle of select text in text selection mode.
    private Drawable mSelectHandleLeft, mSelectHandleRight, mSelectHandleCenter;
    /**
     * Set only by startTextSelectionMode and cleared only by stopTextSelectionMode;
     * needInsertPanel, performLongClick and the paste and select actions depend on it.
     */
    private boolean mIsInTextSelectionMode = false;

    /**
     * Flag of functions to disable in some edit box.
     * @see OppoEditorHelper
     */
    private int mEditFlags = 0;

    /**
     * Whether the TextView has an OnTouchListener.
     */
    private boolean mHasOnTouchListener = false;

    //Set on long press, cleared on touch up.
    private boolean mLongPressed = false;

    /**
     * OppoCursorController for manage cursor only
     */
    OppoCursorController mOppoInsertionCursorController;

    /**
     * OppoCursorController for manage text selection
     */
    OppoCursorController mOppoSelectionCursorController;
    /**
     * Created by getMagnifierController on first use, and set back to null in
     * prepareCursorControllers when hasMagnifierController turns false.
     */
    private OppoMagnifierController mMagnifierController;
    private final TextView mTextView;
    /**
     * Delayed call posted by onTouchUpEvent; onTouchEventWrap removes it on the next touch event,
     * so a second tap inside the double-tap timeout cancels it.
     */
    private Runnable mShowSuggestionRunnable;
    /**
     * Created on first use by getPositionListener; onScrollChanged marks it only if it already
     * exists.
     */
    private PositionListener mPositionListener;

    /**
     * Keeps its own reference to the TextView and its Context for the controllers, and reads the
     * caret shift from the view's resources once.
     */
    OppoEditor(TextView textView) {
        super(textView);
        mTextView = textView;
        mContext = mTextView.getContext();
        mCursorOffset = mTextView.getResources().getDimensionPixelOffset(201655345);
    }

    /**
     * @see android.widget.Editor#onAttachedToWindow()
     */
    @Override
    void onAttachedToWindow() {
        // Only controllers that already exist are registered again; a controller created later
        // registers itself in its getter. The selection controller's touch offsets are reset so
        // that a tap from before the attach is not reused by selectCurrentWord or
        // getLastTapPosition.
        final ViewTreeObserver observer = mTextView.getViewTreeObserver();

        if (mOppoInsertionCursorController != null) {
            observer.addOnTouchModeChangeListener(mOppoInsertionCursorController);
        }

        if (mOppoSelectionCursorController != null) {
            mOppoSelectionCursorController.resetTouchOffsets();
            observer.addOnTouchModeChangeListener(mOppoSelectionCursorController);
        }

        super.onAttachedToWindow();
    }

    /**
     * @see android.widget.Editor#onDetachedFromWindow()
     */
    @Override
    void onDetachedFromWindow() {
        // Each existing controller is detached before the superclass does its own detach work.
        if (mOppoInsertionCursorController != null) {
            mOppoInsertionCursorController.onDetached();
        }

        if (mOppoSelectionCursorController != null) {
            mOppoSelectionCursorController.onDetached();
        }

        super.onDetachedFromWindow();
    }

    /**
     * @see android.widget.Editor#prepareCursorControllers()
     */
    @Override
    void prepareCursorControllers() {
        // The superclass runs first, so the hasInsertionController and hasSelectionController
        // checks below see the state it has just recomputed.
        super.prepareCursorControllers();

        // A controller the host no longer allows is detached and dropped; if it is allowed again
        // later, the getters create a fresh one.
        if (!hasInsertionController() && mOppoInsertionCursorController != null) {
            mOppoInsertionCursorController.onDetached();
            mOppoInsertionCursorController = null;
        }

        if (!hasSelectionController() && mOppoSelectionCursorController != null) {
            mOppoSelectionCursorController.onDetached();
            mOppoSelectionCursorController = null;
        }

        // The magnifier needs no detach, so dropping the reference is enough.
        if (!hasMagnifierController()) {
            mMagnifierController = null;
        }
    }

    /**
     * Hides the selection cursor controller, if any.
     */
    public void hideSelectionModifierCursorController() {
        // Only hides an existing controller and never creates one, so calling it before any
        // selection is cheap.
        if (mOppoSelectionCursorController != null) {
            mOppoSelectionCursorController.hide();
        }
    }

    /**
     * Hides the insertion cursor controller, if any.
     */
    @Override
    void hideInsertionPointCursorController() {
        // Hides both the superclass's insertion handle and this editor's own one.
        super.hideInsertionPointCursorController();
        if (mOppoInsertionCursorController != null) {
            mOppoInsertionCursorController.hide();
        }
    }

    /**
     * @see android.widget.Editor#hideCursorAndSpanControllers()
     */
    @Override
    void hideCursorAndSpanControllers() {
        super.hideCursorAndSpanControllers();

        // The superclass does not know about this editor's selection controller, so it is hidden
        // here as well.
        hideSelectionModifierCursorController();
    }

    /**
     * Runs on touch up. It ends the long-press state, hides all handles, puts the caret under the
     * finger and then either schedules the suggestion replacement or shows the insertion handle.
     */
    void onTouchUpEvent(MotionEvent event) {
        //clear longpressed state when touch up
        mLongPressed = false;

        // This is read before hideCursorAndSpanControllers() and the selection change. When focusing selected
        // all text, the cursor is not moved, so the full selection stays.
        final boolean selectAllGotFocus = mSelectAllOnFocus && mTextView.didTouchFocusSelect();
        // Handles are hidden before the caret moves, so none is left at the old position.
        hideCursorAndSpanControllers();
        CharSequence text = mTextView.getText();

        // With empty text the caret is not moved and no handle is shown.
        if (!selectAllGotFocus && text.length() > 0) {
            // Move cursor
            final int offset = mTextView.getOffsetForPosition(event.getX(), event.getY());
            Selection.setSelection((Spannable) text, offset);
            if (mSpellChecker != null) {
                // When the cursor moves, the word that was typed may need spell check
                mSpellChecker.onSelectionChanged();
            }
            // When the input method is about to go full screen, the extracted view shows the text,
            // so neither the suggestion replacement nor a handle is started.
            if (!extractedTextModeWillBeStarted()) {
                if (isCursorInsideEasyCorrectionSpan()) {
                    // Cursor moved inside an EasyCorrectionSpan, which should be updated by
                    // the now older suggestions.
                    mShowSuggestionRunnable = new Runnable() {

                        public void run() {
                            replace();
                        }
                    };
                    // The delay equals the double-tap timeout, so a double tap that lands inside a
                    // correction span reaches onTouchEventWrap and cancels this before replace
                    // runs.
                    mTextView.postDelayed(mShowSuggestionRunnable, ViewConfiguration.getDoubleTapTimeout());
                } else if (hasInsertionController()) {
                    // Reached only for a caret outside an easy-correction span; the getter creates
                    // the controller if needed.
                    getOppoInsertionController().show();
                }
            }
        }
    }

    /**
     * Starts the superclass's selection action mode. The result is true when that mode is running
     * or when full-screen extraction will take over, and false when a mode already exists, text
     * cannot be selected, focus is refused or no word can be selected.
     */
    boolean startSelectionActionMode() {
        if (getTextActionMode() != null) {
            // Selection action mode is already started
            return false;
        }

        if (!canSelectText() || !mTextView.requestFocus()) {
            Log.w("TextView", "TextView does not support text selection. Action mode cancelled.");
            return false;
        }

        // If there is no selection, selectCurrentWord picks one from the touch offsets recorded by
        // this editor's selection controller.
        if (!mTextView.hasSelection() && !selectCurrentWord()) {
            // No selection and cannot select a word
            return false;
        }

        final boolean willExtract = extractedTextModeWillBeStarted();

        // Do not start the action mode when extracted text will show up full screen, which would
        // immediately hide the newly created action bar.
        if (!willExtract) {
            startActionModeInternal(TextActionMode.SELECTION);
        }

        // Extraction counts as a start, because the extracted view takes over the selection.
        final boolean selectionStarted = getTextActionMode() != null || willExtract;
        if (selectionStarted && !mTextView.isTextSelectable() && mShowSoftInputOnFocus) {
            // Show the IME to be able to replace text, except when selecting non editable text.
            final InputMethodManager imm = InputMethodManager.peekInstance();
            if (imm != null) {
                imm.showSoftInput(mTextView, 0, null);
            }
        }

        return selectionStarted;
    }

    /**
     * Check whether the returned position of a touch event is in a selected
     * piece of text.
     */
    boolean touchPositionIsInSelection() {
        // True only when both recorded touch offsets fall inside the half-open selection [start,
        // end). Example: selection 3..8, min 5 and max 7 give true, while max 8 gives false. A
        // collapsed selection always gives false, and a reversed one is swapped and written back
        // to the text first.
        int selectionStart = mTextView.getSelectionStart();
        int selectionEnd = mTextView.getSelectionEnd();

        if (selectionStart == selectionEnd) {
            return false;
        }

        if (selectionStart > selectionEnd) {
            int tmp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = tmp;
            Selection.setSelection((Spannable) mTextView.getText(), selectionStart,
                       selectionEnd);
        }

        OppoCursorController selectionController = getOppoSelectionController();
        int minOffset = selectionController.getMinTouchOffset();
        int maxOffset = selectionController.getMaxTouchOffset();

        if ((minOffset >= selectionStart) && (maxOffset < selectionEnd)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the min and max touch offsets of the selection controller packed in a long.
     */
    long getLastTouchOffsets() {
        // The min offset is packed into the high 32 bits and the max into the low 32 bits;
        // selectCurrentWord unpacks them again.
        OppoCursorController selectionController = getOppoSelectionController();
        final int minOffset = selectionController.getMinTouchOffset();
        final int maxOffset = selectionController.getMaxTouchOffset();
        return TextUtils.packRangeInLong(minOffset, maxOffset);
    }

    @Override
    void onFocusChanged(boolean focused, int direction) {
        super.onFocusChanged(focused, direction);

        // On focus loss the touch offsets are cleared, so a later word selection does not use a
        // tap made before focus left.
        if (focused == false && mOppoSelectionCursorController != null) {
            mOppoSelectionCursorController.resetTouchOffsets();
        }
    }

    /**
     * Returns the selection controller's min touch offset clamped to the text length, or -1 when
     * the controller does not exist or the offset is negative. Example: a text of 10 characters
     * and an offset of 14 give 10.
     */
    int getLastTapPosition() {
        // No need to create the controller
        if (mOppoSelectionCursorController != null) {
            final int lastTapPosition = mOppoSelectionCursorController.getMinTouchOffset();
            if (lastTapPosition >= 0) {
                // Safety check: clamp to the text length.
                if(lastTapPosition > mTextView.getText().length()){
                    return mTextView.getText().length();
                }
                return lastTapPosition;
            }
        }

        return -1;
    }

    /**
     * The selection controller sees the event first, but only when the toolbar flag is clear; if
     * it consumes the event, the method returns true at once and leaves the pending suggestion
     * call in place. Otherwise the suggestion call is cancelled, the touch-focus flags are reset
     * on ACTION_DOWN, and false is returned.
     */
    boolean onTouchEventWrap(final MotionEvent event) {
        if (hasSelectionController() && isToolbarEnabled()) {
            if (getOppoSelectionController().onTouchEvent(event)) {
                return true;
            }
        }

        if (mShowSuggestionRunnable != null) {
            mTextView.removeCallbacks(mShowSuggestionRunnable);
            mShowSuggestionRunnable = null;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset this state; it will be re-set if super.onTouchEvent
            // causes focus to move to the view.
            mTouchFocusSelected = false;
            mIgnoreActionUpEvent = false;
        }
        return false;
    }

    /**
     * With empty text and a non-empty hint, the caret's x is measured in the hint layout, so it
     * lines up with the hint shown.
     */
    private float getPrimaryHorizontal(Layout layout, Layout hintLayout, int offset) {
        if (TextUtils.isEmpty(layout.getText()) && hintLayout != null &&
            !TextUtils.isEmpty(hintLayout.getText())) {
            return hintLayout.getPrimaryHorizontal(offset);
        } else {
            return layout.getPrimaryHorizontal(offset);
        }
    }

    /**
     * SDK 35 places its one caret; at the end of an over-wide line it is then drawn back by the
     * dimen read in the constructor.
     */
    @Override
    void updateCursorPosition() {
        super.updateCursorPosition();
        // No cursor drawable means nothing to draw, and the layout is not read.
        if (mTextView.mCursorDrawableRes == 0 || mDrawableForCursor == null) {
            return;
        }
        // The line and x are taken for the selection start, which is the offset the superclass
        // places its caret at.
        final Layout layout = mTextView.getLayout();
        final Layout hintLayout = mTextView.getHintLayout();
        final int offset = mTextView.getSelectionStart();
        final int line = layout.getLineForOffset(offset);

        final float primaryHorizontal = getPrimaryHorizontal(layout, hintLayout, offset);
        final int lineRight = (int) FloatMath.ceil(layout.getLineRight(line));
        // hspace is the content width: the view width minus the compound paddings on both sides.
        final int hspace = mTextView.getWidth() -
                mTextView.getCompoundPaddingLeft() - mTextView.getCompoundPaddingRight();
        // Shift the caret only when the line is wider than the content area and the caret sits
        // exactly at the line's right edge after truncating to int. Example: lineRight 500, hspace
        // 400 and primaryHorizontal 500.0 draw the caret at 500 - mCursorOffset; at 499.6 it is not
        // shifted.
        if (lineRight - hspace > 0 && (int) primaryHorizontal == lineRight) {
            // copyBounds returns a copy, so the shifted rectangle has to be set back on the
            // drawable to take effect.
            final Rect bounds = mDrawableForCursor.copyBounds();
            bounds.offset(-mCursorOffset, 0);
            mDrawableForCursor.setBounds(bounds);
        }
    }

    /**
     * Insertion handle controller, created lazily.
     */
    OppoCursorController getOppoInsertionController() {
        // Returns null when the host disallows insertion handles; onTouchUpEvent and
        // performLongClick check hasInsertionController or hasMagnifierController before using it.
        if (!hasInsertionController()) {
            return null;
        }

        if (mOppoInsertionCursorController == null) {
            mOppoInsertionCursorController = OppoCursorController.create(this, mContext, OppoCursorController.INSERT_CURSOR_TYPE);

            // Add listener so that it will be always notified of any
            // width change and gets to hide itself.
            ViewTreeObserver observer = mTextView.getViewTreeObserver();
            observer.addOnTouchModeChangeListener(mOppoInsertionCursorController);
        }

        return mOppoInsertionCursorController;
    }

    /**
     * Selection controller, created lazily.
     */
    OppoCursorController getOppoSelectionController() {
        // Returns null when selection is disallowed. Callers that use the result directly, such as
        // getLastTouchOffsets and touchPositionIsInSelection, rely on selection being allowed.
        if (!hasSelectionController()) {
            return null;
        }

        if (mOppoSelectionCursorController == null) {
            mOppoSelectionCursorController = OppoCursorController.create(this, mContext, OppoCursorController.SELECT_CURSOR_TYPE);

            // Add listener so that it will be always notified of any width change and gets to hide.
            final ViewTreeObserver observer = mTextView.getViewTreeObserver();
            observer.addOnTouchModeChangeListener(mOppoSelectionCursorController);
        }

        return mOppoSelectionCursorController;
    }

    /**
     * Gives the controllers access to the TextView this editor serves.
     */
    TextView textview() {
        return mTextView;
    }

    /**
     * Returns the attribute id itself and not a resolved style; the caller resolves it against a
     * theme.
     */
    int getSelectHandleWindowStyle() {
        return android.R.attr.textSelectHandleWindowStyle;
    }

    /**
     * Subscriptions go through the shared PositionListener, which is created on the first call.
     */
    void removePositionListenerSubscriber(TextViewPositionListener listener) {
        getPositionListener().removeSubscriber(listener);
    }

    void addPositionListenerSubscriber(TextViewPositionListener listener, boolean positionChange) {
        getPositionListener().addSubscriber(listener, positionChange);
    }

    /**
     * Packs the last window x into the high 32 bits and y into the low 32 bits, in the same layout
     * as getLastTouchOffsets.
     */
    long getPositionListenerPosition() {
        int x = getPositionListener().getPositionX();
        int y = getPositionListener().getPositionY();
        return TextUtils.packRangeInLong(x, y);
    }

    void setTextSelectionWrap(int start, int end) {
        Selection.setSelection((Spannable) mTextView.getText(), start, end);
    }

    /**
     * Each handle drawable is loaded once from the TextView's resource id and then cached, so
     * later calls return the same object.
     */
    Drawable getSelectHandleCenterRes() {
        if (mSelectHandleCenter == null) {
            mSelectHandleCenter = mContext.getResources().getDrawable(
                        mTextView.mTextSelectHandleRes);
        }
        return mSelectHandleCenter;
    }

    Drawable getSelectHandleLeftRes() {
        if (mSelectHandleLeft == null) {
            mSelectHandleLeft = mContext.getResources().getDrawable(
                    mTextView.mTextSelectHandleLeftRes);
        }
        return mSelectHandleLeft;
    }

    Drawable getSelectHandleRightRes() {
        if (mSelectHandleRight == null) {
            mSelectHandleRight = mContext.getResources().getDrawable(
                    mTextView.mTextSelectHandleRightRes);
        }
        return mSelectHandleRight;
    }

    /**
     * Returns one Boolean per button id, in the order given, using getButtonShowHides. Editability
     * is read once for all buttons. Example: copy and paste ids on non-editable text give
     * [canCopy(), false].
     */
    ArrayList<Boolean> getFloatPanelShowHides(int[] buttons) {
        ArrayList<Boolean> showHides = new ArrayList<Boolean>();
        final Boolean isTextEditable = mTextView.isTextEditable();
        for (int button : buttons) {
            showHides.add(getButtonShowHides(isTextEditable, button));
        }
        return showHides;
    }

    /**
     * The insert panel appears only outside selection mode, with the insert toolbar enabled, and
     * only when there is text or a long press is in progress; the long-press case lets it appear
     * on an empty field.
     */
    boolean needInsertPanel() {
        return !mIsInTextSelectionMode && isInsertToolbarEnabled()
                && (mTextView.getText().length() != 0 || mLongPressed);
    }

    /**
     * A second tap starts selection mode when it comes within the double-tap timeout of the
     * previous tap up, lands on a line's text and lies within touch slop of the first tap. Squared
     * distances are compared to avoid a square root. Example: slop 8 with deltas 3 and 4 gives 25,
     * which is below 64.
     */
    void startTextSelectionModeIfDoubleTap(long previousTapUpTime, float x, float y,
            float previousX, float previousY) {
        final long duration = SystemClock.uptimeMillis() - previousTapUpTime;
        if (duration <= ViewConfiguration.getDoubleTapTimeout() && isPositionOnText(x, y)) {
            final float deltaX = x - previousX;
            final float deltaY = y - previousY;
            final float distanceSquared = deltaX * deltaX + deltaY * deltaY;
            final ViewConfiguration viewConfiguration = ViewConfiguration.get(mTextView.getContext());
            final int touchSlop = viewConfiguration.getScaledTouchSlop();
            // Second tap close enough to the first one: start selection mode.
            if (distanceSquared < touchSlop * touchSlop && startTextSelectionMode()) {
                // This keeps the coming tap up from reaching stopTextSelectionMode through
                // onTapUpEvent.
                mDiscardNextActionUp = true;
            }
        }
    }

    /**
     * Hides only this editor's insertion controller; the superclass's handle is left alone, unlike
     * in hideInsertionPointCursorController.
     */
    void hideInsertionPointCursorControllerWrap() {
        if (mOppoInsertionCursorController != null) {
            mOppoInsertionCursorController.hide();
        }
    }

    /**
     * Selection needs an allowed selection controller and at least one character.
     */
    private boolean canSelectText() {
        return hasSelectionController() && mTextView.getText().length() != 0;
    }

    /**
     * Decides whether one floating-panel button is shown. A SecurityException thrown by any of
     * these checks is logged and the button is hidden.
     */
    boolean getButtonShowHides(boolean isTextEditable, int id) {
        try {
            final TransformationMethod tm = mTextView.getTransformationMethod();
            final boolean isPasswordText = tm instanceof PasswordTransformationMethod;

            switch (id) {
            case oppo.R.id.copyIcon:
                return mTextView.canCopy();
            case oppo.R.id.cutIcon:
                return isTextEditable && mTextView.canCut();
            case oppo.R.id.pasteIcon:
                return isTextEditable && mTextView.canPaste();
            case oppo.R.id.selectIcon:
            case oppo.R.id.selectAllIcon:
                // Select and select all need the selection toolbar, non-empty selectable text and
                // no password transformation.
                return isSelectionToolbarEnabled() ?
                    (canSelectText() && !isPasswordText) : false;
            case oppo.R.id.switchIMMIcon:
                return isImSwitcherEnabled() ? true : false;
            }
            // Ids not listed above are hidden.
            return false;

        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    /**
     * A plain tap up ends selection mode. The long-press and double-tap paths set
     * mDiscardNextActionUp so that the tap ending their gesture keeps the mode.
     */
    void onTapUpEvent() {
        if (!mDiscardNextActionUp) {
            // Stop the text selection mode if the current tap not happens after a
            // long press event or inside the selected text area.
             stopTextSelectionMode();
        }
    }

    /**
     * Leaves text selection mode, collapsing the selection to its end.
     */
    void stopTextSelectionMode() {
        // Collapses the selection to a caret at its end offset and hides the selection handles;
        // nothing happens when the mode is off.
        if (mIsInTextSelectionMode) {
            Selection.setSelection((Spannable) mTextView.getText(),
                                   mTextView.getSelectionEnd());
            if (mOppoSelectionCursorController != null) {
                mOppoSelectionCursorController.hide();
            }
            mIsInTextSelectionMode = false;
        }
    }

    /**
     * Returns true only when the mode is newly entered and false when it is already on. It has the
     * same preconditions as startSelectionActionMode, but shows this editor's selection handles
     * instead of an action mode.
     */
    boolean startTextSelectionMode() {
        if (!mIsInTextSelectionMode) {
            if (!hasSelectionController()) {
                return false;
            }

            if (!canSelectText() || !mTextView.requestFocus()) {
                return false;
            }

            if (!mTextView.hasSelection() && !selectCurrentWord()) {
                // No selection and cannot select a word.
                return false;
            }
            // The controller is shown before the flag is set; a failed precondition above leaves
            // the flag false.
            getOppoSelectionController().show();
            mIsInTextSelectionMode = true;
            return true;
        }
        return false;
    }
    /**
     * Replaces the fixed range [mMin, mMax) with the text of the clicked TextView, leaves
     * selection mode and tells the controller. The controller must be an
     * InsertionPointCursorController or the cast throws.
     */
    private class PastePanelOnClickListener implements View.OnClickListener {
        private OppoCursorController mController;
        private int mMin;
        private int mMax;
        PastePanelOnClickListener(OppoCursorController cc, int min, int max) {
            mController = cc;
            mMin = min;
            mMax = max;
        }
        public void onClick(View v) {
            TextView t = (TextView) v;
            mTextView.replaceText_internal(mMin, mMax, t.getText());
            stopTextSelectionMode();
            ((OppoCursorController.InsertionPointCursorController)mController).onClipBoardPanelClick();
        }
    }

    /**
     * Works on the whole text when the view is unfocused; otherwise it uses the selection, ordered
     * and clamped at 0. Example: selStart 7 and selEnd 2 give 2..7, and an unfocused view with 12
     * characters gives 0..12.
     */
    void handleFloatPanelClick(View v, OppoCursorController cc) {
        final int id = v.getId();
        int endOffset = mTextView.length();
        int startOffset = 0;
        if (mTextView.isFocused()) {
            final int selStart = mTextView.getSelectionStart();
            final int selEnd = mTextView.getSelectionEnd();

            startOffset = Math.max(0, Math.min(selStart, selEnd));
            endOffset = Math.max(0, Math.max(selStart, selEnd));
        }
        // The clipboard is read once before the switch; paste uses its first item coerced to text.
        ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clip.getPrimaryClip();
        switch (id) {
            case oppo.R.id.pasteIcon:
                if (!isHandleEditAction(OppoEditorHelper.Paste_ACTION)) {
                    // Only a non-empty first clip item is pasted. The caret moves to the range end
                    // first, then the range is replaced and selection mode ends.
                    if (null != data) {
                        CharSequence paste = null;
                        if (data.getItemCount() > 0)
                            paste = data.getItemAt(0).coerceToText(mContext);
                        if (paste != null
                                && paste.length() > 0) {
                            Selection.setSelection((Spannable) mTextView
                                    .getText(), endOffset);
                            mTextView.replaceText_internal(startOffset,
                                    endOffset, paste);
                            stopTextSelectionMode();
                        }
                    }
                }
                break;
            // The clip is stored through the selection controller before the range is deleted, so
            // the copied text comes from the range while it still exists. The controller must be a
            // SelectionModifierCursorController.
            case oppo.R.id.cutIcon:
                isHandleEditAction(OppoEditorHelper.CUT_ACTION);
                ((OppoCursorController.SelectionModifierCursorController)cc).addClipData(clip, data, mTextView.getTransformedText(startOffset, endOffset));
                stopTextSelectionMode();
                mTextView.deleteText_internal(startOffset, endOffset);
                Toast.makeText(mContext, mContext.getResources().getString(201590055),
                        Toast.LENGTH_SHORT).show();
                break;
            // Same clip storage as cut, but the text is kept and only the selection collapses to
            // its end.
            case oppo.R.id.copyIcon:
                ((OppoCursorController.SelectionModifierCursorController)cc).addClipData(clip, data,
                        mTextView.getTransformedText(startOffset, endOffset));
                stopTextSelectionMode();
                isHandleEditAction(OppoEditorHelper.COPY_ACTION);
                Toast.makeText(mContext, mContext.getResources().getString(201590055),
                        Toast.LENGTH_SHORT).show();
                break;
            // Shows the system input method picker when an InputMethodManager instance exists.
            case oppo.R.id.switchIMMIcon:
                final InputMethodManager imm = InputMethodManager.peekInstance();
                if (imm != null) {
                    imm.showInputMethodPicker();
                }
                break;
            // With no current selection, startTextSelectionMode selects the word at the recorded
            // touch offsets.
            case oppo.R.id.selectIcon:
                if (hasSelectionController() && startTextSelectionMode()) {
                    getOppoSelectionController().show();
                }
                break;
            // The whole text is selected before the mode starts, so startTextSelectionMode skips
            // the word lookup. If the mode is already on, the selection still widens but show is
            // skipped.
            case oppo.R.id.selectAllIcon:
                if (hasSelectionController()) {
                    Selection.setSelection((Spannable) mTextView.getText(), 0,
                              mTextView.length());
                    if (startTextSelectionMode()) {
                        getOppoSelectionController().show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Whether the magnifier controller can be used.
     */
    boolean hasMagnifierController() {
        // The magnifier needs its flag clear and both handle controllers allowed, which also makes
        // the getters on the long-press path non-null.
        return isMagnifierEnabled()
                && hasInsertionController() && hasSelectionController();
    }

    OppoMagnifierController getMagnifierController() {
        if (!hasMagnifierController()) {
            return null;
        }

        if (mMagnifierController == null) {
            mMagnifierController = new OppoMagnifierController(mContext, this);
        }

        return mMagnifierController;
    }

    // Called when the TextView has performed the longPressed action.
    public boolean performLongClick(boolean handled) {
        // The incoming value is ignored; the result is decided here.
        handled = false;
        // Stays true until touch up, so needInsertPanel lets the panel appear on empty text during
        // the press.
        mLongPressed = true;
        // Magnifier path: end selection mode, hide both handles, show the magnifier, then show the
        // insertion handle again alongside it.
        if (hasMagnifierController()) {
            stopTextSelectionMode();
            getOppoSelectionController().hide();
            getOppoInsertionController().hide();
            getMagnifierController().show();
            getOppoInsertionController().show();
            mDiscardNextActionUp = true;
            handled = true;
        }

        if (!handled) {
            // A long press inside the current selection only ends selection mode.
            if (mIsInTextSelectionMode && touchPositionIsInSelection()) {
                stopTextSelectionMode();
                handled = true;
            } else {
                stopTextSelectionMode();
                boolean needVibrate = false;
                // With this flag a long press selects all and enters selection mode, and haptic feedback fires
                // only if that succeeds.
                if (isAllTextSelected()) {
                    if (isToolbarEnabled()) {
                        // select all text, then enter text selection mode
                        Selection.setSelection((Spannable) mTextView.getText(), 0,
                                mTextView.length());
                        handled = startTextSelectionMode();
                        needVibrate = handled;
                    }
                } else {
                    if (isInsertToolbarEnabled()
                            && hasInsertionController()) {
                        getOppoInsertionController().show();
                        // The insertion handle path sets the discard flag but leaves handled
                        // false, so the caller still sees the long press as not handled.
                        mDiscardNextActionUp = true;	
                    }
                }
                if (needVibrate) {
                    mTextView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }

            }
        }
        // Any handled path also discards the next tap up, so onTapUpEvent keeps the state just
        // set.
        if (handled) {
            mDiscardNextActionUp = true;
        }
        return handled;
    }

    /**
     * Flags can only be added; nothing here clears one. Example: setEditFlag(2) then
     * setEditFlag(8) gives 10, which disables the toolbar and so both sub-toolbars too.
     */
    public void setEditFlag(int flag) {
        mEditFlags |= flag;
    }

    public boolean isMagnifierEnabled() {
        // Each check tests its own bit. The selection and insert toolbars also need the general
        // toolbar bit clear. Example: mEditFlags 6 (2|4) disables the toolbar and the selection toolbar
        // but not the magnifier.
        return !((mEditFlags & OppoEditorHelper.FLAG_DISABLE_MAGNIFIER)
                == OppoEditorHelper.FLAG_DISABLE_MAGNIFIER);
    }

    public boolean isToolbarEnabled() {
        return !((mEditFlags & OppoEditorHelper.FLAG_DISABLE_TOOLBAR)
                == OppoEditorHelper.FLAG_DISABLE_TOOLBAR);
    }

    public boolean isSelectionToolbarEnabled() {
        return isToolbarEnabled()
                && !((mEditFlags & OppoEditorHelper.FLAG_DISABLE_SELECTION_TOOLBAR)
                        == OppoEditorHelper.FLAG_DISABLE_SELECTION_TOOLBAR);
    }

    public boolean isInsertToolbarEnabled() {
        return isToolbarEnabled()
                && !((mEditFlags & OppoEditorHelper.FLAG_DISABLE_INSERT_TOOLBAR)
                        == OppoEditorHelper.FLAG_DISABLE_INSERT_TOOLBAR);
    }

    /**
     * Reads only its own bit; the general toolbar bit does not affect it.
     */
    public boolean isImSwitcherEnabled() {
        return !((mEditFlags & OppoEditorHelper.FLAG_DISABLE_IMESWITCHER)
                == OppoEditorHelper.FLAG_DISABLE_IMESWITCHER);
    }

    /**
     * Reads the long-press select-all bit; it does not inspect the current selection.
     */
    public boolean isAllTextSelected() {
        return ((mEditFlags & OppoEditorHelper.FLAG_ALL_SELECTED_WHEN_LONGPRESS)
                == OppoEditorHelper.FLAG_ALL_SELECTED_WHEN_LONGPRESS);
    }

    /**
     * Only stores the value; hasOnTouchListener reads it back.
     */
    public void setHasOnTouchListener(boolean hasListener) {
        mHasOnTouchListener = hasListener;
    }

    public boolean hasOnTouchListener() {
        return mHasOnTouchListener;
    }

    /**
     * The maker's TextView let an app claim a paste, cut or copy (the OppoEditorHelper action
     * codes). A stock TextView claims none, so the editor does each action itself.
     */
    private boolean isHandleEditAction(int action) {
        // Paste runs its own insertion only when this returns false.
        return false;
    }

    /** The maker's TextView called onTouchEventWrap in place of Editor.onTouchEvent. */
    @Override
    public void onTouchEvent(MotionEvent event) {
        onTouchEventWrap(event);
    }

    /**
     * SDK 35's version reads the touch offsets of its own selection controller, which stays idle
     * here; this one keeps the host's rules on the offsets that this editor recorded.
     */
    @Override
    boolean selectCurrentWord() {
        // Password fields, and number, phone, date/time, URI, email and filter inputs select all
        // text. Other text selects the word covering the recorded touch offsets, a whole link if
        // one lies under them, or else a single character. Example: "hello world" touched at 7
        // selects 6..11, "world".
        if (!canSelectText()) {
            return false;
        }
        final int klass = mTextView.getInputType() & InputType.TYPE_MASK_CLASS;
        final int variation = mTextView.getInputType() & InputType.TYPE_MASK_VARIATION;
        if (mTextView.hasPasswordTransformationMethod() || klass == InputType.TYPE_CLASS_NUMBER
                || klass == InputType.TYPE_CLASS_PHONE || klass == InputType.TYPE_CLASS_DATETIME
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
            return mTextView.selectAllText();
        }
        final long lastTouchOffsets = getLastTouchOffsets();
        final int minOffset = TextUtils.unpackRangeStartFromLong(lastTouchOffsets);
        final int maxOffset = TextUtils.unpackRangeEndFromLong(lastTouchOffsets);
        // A negative offset, for example after the offsets were reset, or one past the text length
        // makes the selection fail.
        if (minOffset < 0 || maxOffset > mTextView.length()) {
            return false;
        }
        final Spanned text = (Spanned) mTextView.getText();
        final URLSpan[] urlSpans = text.getSpans(minOffset, maxOffset, URLSpan.class);
        final WordIterator wordIterator = getWordIterator();
        wordIterator.setCharSequence(mTextView.getText(), minOffset, maxOffset);
        int selectionStart = wordIterator.getBeginning(minOffset);
        int selectionEnd = wordIterator.getEnd(maxOffset);
        if (urlSpans.length > 0) {
            // A link under the touch is selected whole.
            selectionStart = text.getSpanStart(urlSpans[0]);
            selectionEnd = text.getSpanEnd(urlSpans[0]);
        } else if (selectionStart == BreakIterator.DONE || selectionEnd == BreakIterator.DONE
                || selectionStart == selectionEnd) {
            // Not on a word: the character under the touch.
            selectionStart = Math.min(minOffset, mTextView.length() - 1);
            selectionEnd = selectionStart + 1;
        }
        Selection.setSelection((Spannable) mTextView.getText(), selectionStart, selectionEnd);
        // True only when a non-empty range was set.
        return selectionEnd > selectionStart;
    }

    private boolean extractedTextModeWillBeStarted() {
        final InputMethodManager imm = InputMethodManager.peekInstance();
        // True only when the input method is in full-screen mode and this view is not itself the
        // extracted view.
        return !mTextView.isInExtractedMode() && imm != null && imm.isFullscreenMode();
    }

    private boolean isCursorInsideEasyCorrectionSpan() {
        final SuggestionSpan[] spans = ((Spannable) mTextView.getText()).getSpans(
                mTextView.getSelectionStart(), mTextView.getSelectionEnd(), SuggestionSpan.class);
        for (SuggestionSpan span : spans) {
            // Any suggestion span overlapping the selection with the easy-correct bit counts.
            if ((span.getFlags() & SuggestionSpan.FLAG_EASY_CORRECT) != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isPositionOnText(float x, float y) {
        final Layout layout = mTextView.getLayout();
        if (layout == null) {
            return false;
        }
        // The x coordinate is converted into layout space before it is compared with the edges of
        // the line under y.
        final int line = mTextView.getLineAtCoordinate(y);
        x = mTextView.convertToLocalHorizontalCoordinate(x);
        return x >= layout.getLineLeft(line) && x <= layout.getLineRight(line);
    }

    /** A handle that follows the TextView's position in its window. */
    interface TextViewPositionListener {
        /**
         * Gets the TextView's window position and whether that position changed or the view
         * scrolled since the previous draw.
         */
        void updatePosition(int parentPositionX, int parentPositionY,
                boolean parentPositionChanged, boolean parentScrolled);
    }

    private PositionListener getPositionListener() {
        if (mPositionListener == null) {
            mPositionListener = new PositionListener();
        }
        return mPositionListener;
    }

    /**
     * Marks the scroll so that the next pre-draw notifies every subscriber.
     */
    @Override
    void onScrollChanged() {
        super.onScrollChanged();
        if (mPositionListener != null) {
            mPositionListener.mScrollHasChanged = true;
        }
    }

    /**
     * Before each draw, tells its subscribers where the TextView sits in its window and whether
     * it moved or scrolled; subscribers that can move are told on every draw.
     */
    private class PositionListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * The LinkedHashMap keeps notification in subscription order; each value is the
         * subscriber's canMove flag.
         */
        private final Map<TextViewPositionListener, Boolean> mSubscribers =
                new LinkedHashMap<TextViewPositionListener, Boolean>();
        private final int[] mTempCoords = new int[2];
        private int mPositionX, mPositionY;
        /**
         * Starts true, so the pre-draw before the first real update counts as a move.
         */
        private boolean mPositionHasChanged = true;
        private boolean mScrollHasChanged;

        /**
         * The first subscriber takes the current position and registers the pre-draw listener.
         * Adding a listener that is already present only replaces its canMove flag.
         */
        void addSubscriber(TextViewPositionListener listener, boolean canMove) {
            if (mSubscribers.isEmpty()) {
                updatePosition();
                mTextView.getViewTreeObserver().addOnPreDrawListener(this);
            }
            mSubscribers.put(listener, canMove);
        }

        /**
         * The pre-draw listener is removed only when a present subscriber was removed and none
         * remain.
         */
        void removeSubscriber(TextViewPositionListener listener) {
            if (mSubscribers.remove(listener) != null && mSubscribers.isEmpty()) {
                mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        int getPositionX() {
            return mPositionX;
        }

        int getPositionY() {
            return mPositionY;
        }

        @Override
        public boolean onPreDraw() {
            // Iterates over a copy, so a subscriber may unsubscribe during its callback. The
            // scroll flag is cleared after every notification, and returning true lets the draw go
            // ahead.
            updatePosition();
            for (Map.Entry<TextViewPositionListener, Boolean> subscriber
                    : new ArrayList<Map.Entry<TextViewPositionListener, Boolean>>(mSubscribers.entrySet())) {
                if (mPositionHasChanged || mScrollHasChanged || subscriber.getValue()) {
                    subscriber.getKey().updatePosition(mPositionX, mPositionY,
                            mPositionHasChanged, mScrollHasChanged);
                }
            }
            mScrollHasChanged = false;
            return true;
        }

        private void updatePosition() {
            // Compares the new window coordinates with the previous ones before storing them, so
            // mPositionHasChanged covers exactly one draw.
            mTextView.getLocationInWindow(mTempCoords);
            mPositionHasChanged = mTempCoords[0] != mPositionX || mTempCoords[1] != mPositionY;
            mPositionX = mTempCoords[0];
            mPositionY = mTempCoords[1];
        }
    }
}
