/*
 * Shows and moves the on-screen handles and the floating button panel that a text view uses for
 * caret placement and text selection. The static factory builds an insertion controller, which
 * owns one caret handle, or a selection controller, which owns a start and an end handle; each
 * controller also owns a panel popup placed from handle coordinates. While a handle is shown it is
 * subscribed to the editor as a position listener, so every layout or scroll change recomputes its
 * place from the text layout. During a drag, a handle turns raw touch coordinates into a text
 * offset and writes the new selection back through the editor. The controllers route touches
 * coming from the text view and from the handles, hide the panel while a drag runs and bring it
 * back when the finger lifts.
 */
package android.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Base for both controllers. As a touch-mode listener it hides everything once the view tree
 * leaves touch mode. The touch-offset hooks below are no-ops with fixed defaults, and only the
 * selection controller overrides them.
 */
public abstract class OppoCursorController implements ViewTreeObserver.OnTouchModeChangeListener {
    
    public static final int INSERT_CURSOR_TYPE = 1;
    public static final String LOG_TAG = "OppoCursorController";
    public static final int MAX_CLIP_DATA_NUMBER = 3;
    public static final int SELECT_CURSOR_TYPE = 2;
    protected Context mContext;
    protected OppoEditor mEditor;
    protected TextView mTextView;
    
    OppoCursorController(OppoEditor editor, Context context)
    {
        super();
        mEditor = editor;
        mContext = context;
        mTextView = mEditor.textview();
    }
    
    /**
     * Returns null for any type other than INSERT_CURSOR_TYPE or SELECT_CURSOR_TYPE, so callers
     * must check the result.
     */
    static OppoCursorController create(OppoEditor editor, Context context, int type)
    {
        OppoCursorController controller = null;
        if(type == INSERT_CURSOR_TYPE)
            controller = new InsertionPointCursorController(editor, context);
        else
            if(type == SELECT_CURSOR_TYPE)
                controller = new SelectionModifierCursorController(editor, context);
        return controller;
    }
    
    /**
     * The long packs two ints, the start in the high 32 bits and the end in the low 32 bits. For
     * example, 0x0000000A00000014 gives a start of 10 and an end of 20. Casting the masked low
     * half back to int keeps negative values, so an all-ones low half reads as -1.
     */
    private static int extractRangeEndFromLong(long range)
    {
        return (int)(0xffffffffL & range);
    }
    
    /**
     * The unsigned shift moves the high half down with no sign extension before the int cast. The
     * handle touch code uses this to read the parent X position, and the low half to read the
     * parent Y.
     */
    private static int extractRangeStartFromLong(long range)
    {
        return (int)(range >>> 32);
    }
    
    public FloatPanelViewController createFloatPanelViewController(int layoutId)
    {
        return new FloatPanelViewController(this, layoutId);
    }
    
    public abstract void hide();
    
    public boolean isSelectionStartDragged()
    {
        return false;
    }
    
    public abstract boolean isShowing();
    
    /**
     * Coordinates are local to the text view. The bounds are inclusive, so a touch exactly on the
     * right or bottom edge still counts as inside.
     */
    protected boolean isOutside(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        return x < 0.0F || x > (float)mTextView.getWidth() || y < 0.0F || y > (float)mTextView.getHeight();
    }
    
    public void onDetached()
    {
    }
    
    public abstract boolean onHandleTouchEvent(OppoHandleView handleView, MotionEvent event);
    
    public abstract boolean onTouchEvent(MotionEvent event);
    
    public void onTouchModeChanged(boolean isInTouchMode)
    {
        if(!isInTouchMode)
            hide();
    }
    
    /**
     * Builds the handle view for a type and links it back to the controller that will receive its
     * touches. The insertion handle uses one drawable for both text directions and starts
     * invisible. The start and end handles each get a pair of drawables and pick one per text
     * direction in updateDrawable. An unknown type logs an error and returns null.
     */
    OppoHandleView initHandleView(OppoEditor editor, int type, OppoCursorController controller)
    {
        OppoHandleView handleView = null;
        if(type == OppoHandleView.HANDLE_INSERT)
        {
            Drawable drawableIns = mContext.getResources().getDrawable(201851961);
            handleView = new InsertionHandleView(editor, drawableIns);
            handleView.setVisibility(View.INVISIBLE);
        } else
        {
            Drawable drawableLtr = mContext.getResources().getDrawable(201851959);
            Drawable drawableRtl = mContext.getResources().getDrawable(201851960);
            if(type == OppoHandleView.HANDLE_START)
                handleView = new SelectionStartHandleView(editor, drawableLtr, drawableRtl);
            else
            if(type == OppoHandleView.HANDLE_END)
                handleView = new SelectionEndHandleView(editor, drawableRtl, drawableLtr);
        }
        if(handleView == null)
            Log.e(LOG_TAG, "Failed to init handle view.");
        else
        {
            handleView.setCursorController(controller);
            handleView.setType(type);
        }
        return handleView;
    }
    
    /**
     * The defaults here report no tracked touch: the minimum offset is -1 and the maximum is 0.
     * The selection controller replaces these with offsets recorded from real touches.
     */
    public void resetTouchOffsets()
    {
    }
    
    public void setMinMaxOffset(int offset)
    {
    }

    public int getMaxTouchOffset()
    {
        return 0;
    }

    public int getMinTouchOffset()
    {
        return -1;
    }
    
    public abstract void show();
    
    public abstract void updatePosition();
    
    /**
     * Returns a screen Y for the panel. The panel uses it in place of the position above the text
     * when that position would overlap the status bar.
     */
    public abstract int computePanelPositionOnBottom();
    /**
     * Fills position with the screen X and Y the panel is centred on and hangs above.
     */
    public abstract void computePanelPosition(int[] position);
    
    /**
     * Inner class, so it shares the outer controller's context and text view. It hosts an inflated
     * panel view in its own sub-panel popup window that uses the platform's text-select-handle
     * style. Callers show it, hide it, toggle its buttons and re-place it from the controller's
     * anchor.
     */
    public class FloatPanelViewController{
        private OppoCursorController mController;
        private OppoFloatPanelView mContent;
        private PopupWindow mContainer;
        private Display mDisplay;
        private int mStatusBarHeight;
        private int[] mPos;

        public FloatPanelViewController(OppoCursorController controller, int layoutResID){
            super();
            mController = controller;
            mPos = new int[2];
            mContainer = new PopupWindow(mContext, null, android.R.attr.textSelectHandleWindowStyle);
            mContainer.setSplitTouchEnabled(true);
            mContainer.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContent = (OppoFloatPanelView)inflater.inflate(layoutResID, null);
            mContainer.setContentView(mContent);
            mContainer.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The status bar height serves as the top limit. A panel whose top would fall above it
            // is moved below the text instead.
            mStatusBarHeight = mContext.getResources().getDimensionPixelSize(201654299);
            mDisplay = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        /**
         * Centres the panel over the anchor and lifts it one text line above. For example, an
         * anchor of (300, 500), a 200x80 panel and a 40 px line give x = 200 and y = 500 - 80 - 40
         * = 380. If y ends up under the status bar, the arrow flag flips and y comes from the
         * controller's below-text position. xdiff is the arrow's offset inside the panel, which
         * starts at the centre (100 here).
         */
        private void updatePosition(){
            mController.computePanelPosition(mPos);
            int x = mPos[0] - mContent.getWidth()/2;
            int y = mPos[1] - mContent.getHeight() - mTextView.getLineHeight();
            if(y < mStatusBarHeight){
                mContent.setArrow(true);
                y = mController.computePanelPositionOnBottom();
            } else {
                mContent.setArrow(false);
            }

            int xdiff;
            int displayWidth = mDisplay.getWidth();
            xdiff = mContent.getWidth() / 2;
            // When the panel runs off the left edge, it is pinned at 0 and the arrow moves left by
            // the same amount. For example, x = -50 gives xdiff = 100 - 50 = 50. When it runs past
            // the right edge by some amount, the arrow moves right by that amount.
            if(x >= 0){
                if(x + mContent.getWidth() > displayWidth)
                    xdiff += x + mContent.getWidth() - displayWidth;
            } else {
                xdiff += x;
                x = 0;
            }
            mContent.setArrowPos(xdiff);
            mContainer.update(x, y, mContent.getWidth(), mContent.getHeight());
        }

        public View getElement(int resId) {
            return mContent.findViewById(resId);
         }

        public void hide() {
            mContainer.dismiss();
        }

        public boolean isShowing(){
            return mContainer.isShowing();
        }

        /**
         * The first placement uses the panel's current size and the text view's window.
         * updatePosition then runs at once to apply the arrow and the edge rules.
         */
        public void show(){
            mController.computePanelPosition(mPos);
            int dx = mPos[0] - mContent.getWidth() / 2;
            int dy = mPos[1] - mContent.getHeight() - mTextView.getLineHeight();
            mContainer.showAtLocation(mTextView, Gravity.NO_GRAVITY, dx, dy);
            updatePosition();
        }

        public void setButtonOnClickListener(int resId, android.view.View.OnClickListener listener) {
            View view = mContent.findViewById(resId);
            if(view != null)
                view.setOnClickListener(listener);
        }

        /**
         * A view's width and height stay 0 until it has been laid out. The posted pass runs after
         * the queued layout, so it repeats the calculation with the panel's real size.
         */
        public void showAndUpdatePositionAsync() {
            if (!isShowing()) {
                show();
            }

            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    updatePosition();
                 }
             });
        }

        public void showElement(int resId, boolean bShow){
            View view = mContent.findViewById(resId);
            if(view != null){
                if(bShow)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);
            }
        }

        /**
         * btnShowFlg holds one Boolean per entry of resIds, in the same order. separatorResIds[i -
         * 1] sits between button i - 1 and button i, so it needs at least resIds.length - 1
         * entries. A null flag throws when it is unboxed.
         */
        public void showHideButtons(int resIds[], int separatorResIds[], ArrayList btnShowFlg){
            showElement(resIds[0], (Boolean)btnShowFlg.get(0));
            boolean showSeparator;
            // showSeparator stays true until the first visible button is met, and no separator is
            // shown while it holds. For example, the flags [false, true, true, false] leave the
            // separators as hidden, shown, hidden.
            if(!(Boolean)btnShowFlg.get(0))
                showSeparator = true;
            else
                showSeparator = false;
            // a separator is shown before every visible button except the first visible one
            for(int i = 1; i < resIds.length; ++i){
                Boolean bShowButton = (Boolean)btnShowFlg.get(i);
                showElement(resIds[i], bShowButton);
                int separatorResId = separatorResIds[i - 1];
                boolean showSeparatorHere;
                if(!showSeparator && bShowButton)
                    showSeparatorHere = true;
                else
                    showSeparatorHere = false;
                showElement(separatorResId, showSeparatorHere);
                if(showSeparator && bShowButton)
                    showSeparator = false;
            }
        }
    }

    /**
     * A draggable handle drawn inside its own popup window. The editor calls updatePosition(int,
     * int, boolean, boolean) as a position listener to keep the handle on its text offset.
     * onTouchEvent turns drags into offsets through the subclass's updatePosition(float, float).
     * Subclasses decide which selection end they track, how an offset is written back and where
     * the drawable's hotspot lies.
     */
    abstract class OppoHandleView extends View
        implements OppoEditor.TextViewPositionListener {
        
        static final String TAG = "OppoHandleView";
        public static final int HANDLE_INSERT = 0;
        public static final int HANDLE_START = 1;
        public static final int HANDLE_END = 2;
        /**
         * Size of the ring buffer of recent offsets and their timestamps. filterOnTouchUp reads it
         * to undo offsets that were reached only in the last moments before the finger lifts.
         */
        private static final int HISTORY_SIZE = 5;
        private static final int TOUCH_UP_FILTER_DELAY_AFTER = 150;
        private static final int TOUCH_UP_FILTER_DELAY_BEFORE = 350;
        protected Drawable mDrawable;
        protected Drawable mDrawableLtr;
        protected Drawable mDrawableRtl;
        protected int mHotspotX;
        protected OppoEditor mEditor;
        protected TextView mTextView;
        private final PopupWindow mContainer;
        private OppoCursorController mCursorController;
        private boolean mIsDragging;
        private boolean mPositionHasChanged;
        private int mContainerX;
        private int mContainerY;
        private int mLastParentX;
        private int mLastParentY;
        private int mHandleRange;
        private int mNumberPreviousOffsets;
        private int mPositionX;
        private int mPositionY;
        private int mPreviousOffset;
        private int mPreviousOffsetIndex;
        private int mType;
        private float mIdealVerticalOffset;
        private float mTouchOffsetY;
        private float mTouchToWindowOffsetX;
        private float mTouchToWindowOffsetY;
        private final int[] mPreviousOffsets = new int[HISTORY_SIZE];
        private final long[] mPreviousOffsetsTimes = new long[HISTORY_SIZE];

        public OppoHandleView(OppoEditor editor,
                Drawable drawableLtr, Drawable drawableRtl) {
            super(editor.textview().getContext());
            mPreviousOffset = -1;
            mNumberPreviousOffsets = 0;
            mPreviousOffsetIndex = 0;
            mPositionHasChanged = true;
            mEditor = editor;
            mTextView = mEditor.textview();
            // Half of the dimension resource. inRecRange uses it as the horizontal hit tolerance
            // on each side of the hotspot.
            mHandleRange = (int)mTextView.getContext().getResources()
                    .getDimension(201655311) / 2;
            this.mContainer = new PopupWindow(mTextView.getContext(), null,
                    mEditor.getSelectHandleWindowStyle());
            mContainer.setSplitTouchEnabled(true);
            // Clipping is off so the handle popup may reach past the window edges when the text
            // sits near them.
            mContainer.setClippingEnabled(false);
            mContainer.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
            mContainer.setContentView(this);
            mDrawableLtr = drawableLtr;
            mDrawableRtl = drawableRtl;
            // updateDrawable must run before mDrawable is read below. The two offsets scale with
            // the handle height; a 40 px handle gives a touch offset of -12 and an ideal vertical
            // offset of 28.
            updateDrawable();
            int handleHeight = this.mDrawable.getIntrinsicHeight();
            this.mTouchOffsetY = -0.3F * handleHeight;
            this.mIdealVerticalOffset = 0.7F * handleHeight;
        }

        /**
         * The index moves forward before the write, so mPreviousOffsetIndex always points at the
         * newest entry. The count keeps growing, but readers cap it at HISTORY_SIZE.
         */
        private void addPositionToTouchUpFilter(int offset) {
            mPreviousOffsetIndex = (mPreviousOffsetIndex + 1) % HISTORY_SIZE;
            mPreviousOffsets[mPreviousOffsetIndex] = offset;
            mPreviousOffsetsTimes[mPreviousOffsetIndex] = SystemClock
                    .uptimeMillis();
            mNumberPreviousOffsets++;
        }

        /**
         * Walks back from the newest entry while entries are under 150 ms old; i ends as the count
         * of those recent entries. For example, at now = 1000 with entries stamped 980, 900 and
         * 500 (offsets 12, 11, 10), the walk stops at the 500 entry with i = 2. That entry is more
         * than 350 ms old, so the handle snaps back to offset 10. With no recent entry (i = 0), or
         * when every entry is recent, nothing changes.
         */
        private void filterOnTouchUp() {
            long now = SystemClock.uptimeMillis();
            int i = 0;
            int index = mPreviousOffsetIndex;
            int iMax = Math.min(mNumberPreviousOffsets, HISTORY_SIZE);
            do {
                if (i >= iMax
                        || now - mPreviousOffsetsTimes[index] >= TOUCH_UP_FILTER_DELAY_AFTER) {
                    break;
                }
                i++;
                index = (mPreviousOffsetIndex - i + HISTORY_SIZE) % HISTORY_SIZE;
            } while (true);
            
            if(i > 0 && i < iMax
                    && now - mPreviousOffsetsTimes[index] > TOUCH_UP_FILTER_DELAY_BEFORE){
                positionAtCursorOffset(mPreviousOffsets[index], false);
            }
        }

        /**
         * Called on touch down. It resets the history to a single entry, the offset the drag
         * starts from.
         */
        private void startTouchUpFilter(int offset) {
            mNumberPreviousOffsets = 0;
            addPositionToTouchUpFilter(offset);
        }

        protected boolean needShowHandle(){
            return true;
        }

        public float distance(float x, float y){
            return Math.abs((mContainerX + mHotspotX - x) * (mContainerY - y));
        }

        protected abstract int getHotspotX(Drawable drawable, boolean isRtlRun);

        abstract protected int getCurrentCursorOffset();

        protected abstract void updateSelection(int offset);

        public abstract void updatePosition(float x, float y);

        /**
         * Chooses the drawable from the text direction at the handle's current offset and
         * recomputes the hotspot to match. This needs a non-null layout; the constructor already
         * calls it.
         */
        protected void updateDrawable(){
            int offset = getCurrentCursorOffset();
            boolean isRtlRun = mTextView.getLayout().isRtlCharAt(offset);
            mDrawable = isRtlRun ? mDrawableRtl : mDrawableLtr;
            mHotspotX = getHotspotX(mDrawable, isRtlRun);
        }

        /**
         * Puts the handle's hotspot on the caret. For a caret at x = 120.0 with hotspot 20,
         * (int)(120.0 - 0.5 - 20) gives 99. Vertically the handle hangs from the bottom of the
         * caret's line. The viewport offsets turn layout coordinates into view coordinates. The
         * container position is then computed against the screen when bFixedPos is true, or
         * against the window when it is false.
         */
        protected void updatePositionXY(int offset, boolean bFixedPos){
            if(mTextView.getLayout() == null)
                return;
            int line = mTextView.getLayout().getLineForOffset(offset);
            mPositionX = (int)(mTextView.getLayout().getPrimaryHorizontal(offset) - 0.5F - mHotspotX);
            mPositionY = mTextView.getLayout().getLineBottom(line);
            mPositionX += mTextView.viewportToContentHorizontalOffset();
            mPositionY += mTextView.viewportToContentVerticalOffset();
            if(bFixedPos){
                int xy[] = new int[2];
                mTextView.getLocationOnScreen(xy);
                mContainerX = mPositionX + xy[0];
                mContainerY = mPositionY + xy[1];
            } else {
                int windowPos[] = new int[2];
                mTextView.getLocationInWindow(windowPos);
                mContainerX = windowPos[0] + mPositionX;
                mContainerY = windowPos[1] + mPositionY;
            }
        }

        /**
         * With no layout yet, the editor is asked to prepare its controllers and nothing moves.
         * Otherwise work is done only when the offset changed or the parent scrolled. That work
         * writes the selection, records the offset for the touch-up filter and recomputes the
         * coordinates. It also flags the change so the next listener update moves the popup.
         */
        public void positionAtCursorOffset(int offset, boolean parentScrolled){
            Layout layout = mTextView.getLayout();
            if(layout == null){
                mEditor.prepareCursorControllers();
                return;
            }
            boolean bChanged;
            if(offset != mPreviousOffset)
                bChanged = true;
            else
                bChanged = false;
            if(bChanged || parentScrolled){
                updateSelection(offset);
                addPositionToTouchUpFilter(offset);
                updatePositionXY(offset, false);
                mPreviousOffset = offset;
                mPositionHasChanged = true;
            }
        }

        public void setCursorController(OppoCursorController controller){
            mCursorController = controller;
        }

        /**
         * Reports the hotspot in whatever frame last set mContainerX and mContainerY: window
         * coordinates from updatePositionXY, or parent-relative ones from updatePosition. Y is the
         * line bottom, which is the top of the handle.
         */
        public void getHotspotLocationOnScreen(int location[]){
            location[0] = mContainerX + mHotspotX;
            location[1] = mContainerY;
        }

        /**
         * dismiss closes the popup but leaves the editor subscription in place. hide also
         * unsubscribes, so later layout changes stop moving the handle.
         */
        protected void dismiss(){
            mIsDragging = false;
            mContainer.dismiss();
            onDetached();
        }

        public void hide(){
            dismiss();
            mEditor.removePositionListenerSubscriber(this);
        }

        public void onDetached(){
        }

        void onHandleMoved(){
        }

        /**
         * Only closes the popup. The subscription stays, so a later listener update that reports a
         * change can show the handle again while it is visible.
         */
        public void invisible(){
            mContainer.dismiss();
        }

        public boolean isDragging(){
            return mIsDragging;
        }

        public boolean isShowing(){
            return mContainer.isShowing();
        }

        public void setType(int type){
            mType = type;
        }

        /**
         * Takes raw screen coordinates. The hit rectangle spans mHandleRange on each side of the
         * hotspot X and half the drawable height above and below the handle's vertical middle.
         * Both bounds are strict.
         */
        public boolean inRecRange(float x, float y){
            int height = mDrawableRtl.getIntrinsicHeight();
            int containerX = mContainerX + mHotspotX;
            int containerY = mContainerY + height / 2;
            boolean rangeFlag = false;
            if(Math.abs((float)containerX - x) < (float)mHandleRange){
                if(Math.abs((float)containerY - y) < (float)(height / 2))
                    rangeFlag = true;
             }
             return rangeFlag;
        }

        /**
         * A handle being dragged always counts as visible. During a batch edit it never does.
         * Otherwise the hotspot point is checked against the text view's visible area.
         */
        protected boolean isVisible(){
            if(mIsDragging)
                return true;
            if(mTextView.isInBatchEditMode())
                return false;
            int xy[] = new int[2];
            xy[0] = mHotspotX + mPositionX;
            xy[1] = mPositionY;
            return mTextView.isPositionVisible(xy[0], xy[1]);
        }

        /**
         * Setting mPreviousOffset to -1 makes positionAtCursorOffset treat the current offset as
         * new. That forces the selection write and the coordinate calculation even when the offset
         * has not moved.
         */
        public void show(){
            if(!isShowing()){
                mEditor.addPositionListenerSubscriber(this, true);
                mPreviousOffset = -1;
                positionAtCursorOffset(getCurrentCursorOffset(), false);
            }
        }

        /**
         * mLeft, mTop, mRight and mBottom are the view's own framework bounds, so the drawable
         * fills the measured handle size.
         */
        protected void onDraw(Canvas canvas){
            mDrawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
            mDrawable.draw(canvas);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            setMeasuredDimension(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

        /**
         * Listener callback. The offset is refreshed first, which re-applies it when the parent
         * scrolled. When the parent moved during a drag, the touch-to-window offsets shift by the
         * same delta so the finger keeps its spot on the handle. A handle that is still visible
         * has its popup shown or moved; width and height of -1 keep its size. A handle that is no
         * longer visible is dismissed.
         */
        public void updatePosition(int parentPositionX, int parentPositionY, boolean parentPositionChanged, boolean parentScrolled){
            positionAtCursorOffset(getCurrentCursorOffset(), parentScrolled);
            if(parentPositionChanged || mPositionHasChanged){
                if(mIsDragging){
                    if(parentPositionX != mLastParentX || parentPositionY != mLastParentY){
                        mTouchToWindowOffsetX += parentPositionX - mLastParentX;
                        mTouchToWindowOffsetY += parentPositionY - mLastParentY;
                        mLastParentX = parentPositionX;
                        mLastParentY = parentPositionY;
                    }
                    onHandleMoved();
                }
                if(isVisible()){
                    mContainerX = mPositionX + parentPositionX;
                    mContainerY = mPositionY + parentPositionY;
                    if(needShowHandle())
                        if(isShowing()){
                            mContainer.update(mContainerX, mContainerY, -1, -1);
                        } else {
                            mContainer.showAtLocation(mTextView, Gravity.NO_GRAVITY, mContainerX, mContainerY);
                        }
                } else {
                    if(isShowing())
                        dismiss();
                }
                mPositionHasChanged = false;
            } else {
                // When neither the parent nor the handle moved, the controller re-places its own
                // panel and handles instead.
                mCursorController.updatePosition();
            }
        }

        /**
         * The controller sees every handle touch first and may consume it; both controllers return
         * false, so the handle's own logic still runs. This method always returns true, so the
         * handle keeps receiving the whole gesture.
         */
        public boolean onTouchEvent(MotionEvent motionEvent){
            if(mCursorController.onHandleTouchEvent(this, motionEvent)){
                return true;
            }
            switch(motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Records where the finger sits relative to the handle, and the parent position
                // packed with X in the high half and Y in the low half. Both are needed to turn
                // later raw positions back into view coordinates.
                startTouchUpFilter(getCurrentCursorOffset());
                mTouchToWindowOffsetX = motionEvent.getRawX() - (float)mPositionX;
                mTouchToWindowOffsetY = motionEvent.getRawY() - (float)mPositionY;
                long parentPosition = mEditor.getPositionListenerPosition();
                mLastParentX = extractRangeStartFromLong(parentPosition);
                mLastParentY = extractRangeEndFromLong(parentPosition);
                mIsDragging = true;
                // falls through: the down position is handled like a move
            case MotionEvent.ACTION_MOVE:
                {
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    // Keeps the vertical gap between finger and handle from drifting away from the
                    // ideal. Below the ideal, the gap may only grow, up to the ideal; above it,
                    // the gap may only shrink, down to the ideal. For example, with an ideal of 28
                    // and a previous gap of 10, a current gap of 40 becomes 28, while a current
                    // gap of 5 stays at 10.
                    float previousVerticalOffset = mTouchToWindowOffsetY - (float)mLastParentY;
                    float currentVerticalOffset = (rawY - (float)mPositionY) - (float)mLastParentY;
                    float newVerticalOffset;
                    if(previousVerticalOffset < mIdealVerticalOffset){
                        newVerticalOffset = Math.min(currentVerticalOffset, mIdealVerticalOffset);
                        newVerticalOffset = Math.max(newVerticalOffset, previousVerticalOffset);
                    } else {
                        newVerticalOffset = Math.max(currentVerticalOffset, mIdealVerticalOffset);
                        newVerticalOffset = Math.min(newVerticalOffset, previousVerticalOffset);
                    }
                    mTouchToWindowOffsetY = newVerticalOffset + (float)mLastParentY;
                    // The probe point is the handle's start position plus the finger's travel,
                    // moved to the hotspot. It is shifted up by 30% of the handle height before
                    // the subclass maps it to an offset.
                    float x = (rawX - mTouchToWindowOffsetX) + (float)mHotspotX;
                    float y = (rawY - mTouchToWindowOffsetY) + mTouchOffsetY;
                    updatePosition(x, y);
                }
                break;
            // Only a normal lift runs the touch-up filter. A cancel ends the drag and keeps the
            // last offset.
            case MotionEvent.ACTION_UP:
                filterOnTouchUp();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * The caret handle. It follows the selection start, centres its hotspot on the drawable and
     * writes a collapsed selection at the chosen offset.
     */
    class InsertionHandleView extends OppoHandleView {
        protected static final int DELAY_BEFORE_HANDLE_FADES_OUT = 0xbb8;
        protected static final int DELAY_WHEN_HANDLE_INVISIBLE = 200;
        private Runnable mHider;

        public InsertionHandleView(OppoEditor editor, Drawable drawable) {
            super(editor, drawable, drawable);
        }

        private void removeHiderCallback() {
            if (mHider != null) {
                mTextView.removeCallbacks(mHider);
            }
        }

        protected void hideAfterDelay(int delayMilliseconds) {
        }

        public int getCurrentCursorOffset() {
            return mTextView.getSelectionStart();
        }

        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            return drawable.getIntrinsicWidth() / 2;
        }

        public void onDetached() {
            super.onDetached();
            removeHiderCallback();
        }

        void onHandleMoved() {
            super.onHandleMoved();
            removeHiderCallback();
        }

        public void show() {
            super.show();
            hideAfterDelay(DELAY_BEFORE_HANDLE_FADES_OUT);
        }

        public boolean onTouchEvent(MotionEvent ev) {
            boolean isOnTouchEvent = super.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
             case MotionEvent.ACTION_UP: 
             case MotionEvent.ACTION_CANCEL:
                hideAfterDelay(DELAY_BEFORE_HANDLE_FADES_OUT);
                break;
              default:
                break;
            }
            return isOnTouchEvent;
         }

        public void updatePosition(float x, float y) {
            positionAtCursorOffset(mTextView.getOffsetForPosition(x, y), false);
        }

        public void updateSelection(int offset) {
            mEditor.setTextSelectionWrap(offset, offset);
        }
    }

    /**
     * Handle for the selection start. For left-to-right text the hotspot sits 15/16 of the way
     * across the drawable, and for right-to-left text at 1/16. A 32 px drawable gives 30 or 2.
     */
    class SelectionStartHandleView extends OppoHandleView {
        public SelectionStartHandleView(OppoEditor editor, Drawable drawableLtr,
                Drawable drawableRtl) {
            super(editor, drawableLtr, drawableRtl);
        }

        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if (isRtlRun) {
                return drawable.getIntrinsicWidth() / 16;
            } else {
                return 15 * drawable.getIntrinsicWidth() / 16;
            }
        }

        public int getCurrentCursorOffset() {
            return mTextView.getSelectionStart();
        }

        /**
         * Public override of the view's configuration callback. It re-places this handle at its
         * offset and then asks the selection controller to re-place everything.
         */
        public void onConfigurationChanged(Configuration configuration) {
            positionAtCursorOffset(getCurrentCursorOffset(), false);
            mEditor.getOppoSelectionController().updatePosition();
        }

        /**
         * Keeps the start strictly before the end. With the end at 10, a drag to offset 12 gives
         * offset max(0, 9) = 9. With the end at 0, the offset stays 0.
         */
        public void updatePosition(float x, float y) {
            int offset = mTextView.getOffsetForPosition(x, y);

            int selectionEnd = mTextView.getSelectionEnd();
            if(offset >= selectionEnd)
                offset = Math.max(0, selectionEnd - 1);
            positionAtCursorOffset(offset, false);
        }

        /**
         * The drawable is refreshed because the text direction at the new start can differ from
         * the old one.
         */
        public void updateSelection(int offset) {
            mEditor.setTextSelectionWrap(offset, mTextView.getSelectionEnd());
            updateDrawable();
        }
    }

    /**
     * Handle for the selection end. Its hotspot fractions mirror the start handle's.
     */
    class SelectionEndHandleView extends OppoHandleView {
        public SelectionEndHandleView(OppoEditor editor, Drawable drawableLtr,
                Drawable drawableRtl) {
            super(editor, drawableLtr, drawableRtl);
        }

        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if(isRtlRun)
                return 15 * drawable.getIntrinsicWidth() / 16;
            else
                return drawable.getIntrinsicWidth() / 16;
        }

        public int getCurrentCursorOffset() {
            return mTextView.getSelectionEnd();
        }

        public void onConfigurationChanged(Configuration configuration) {
            positionAtCursorOffset(getCurrentCursorOffset(), false);
            mEditor.getOppoSelectionController().updatePosition();
        }

        /**
         * Keeps the end after the start but not past the text length. With the start at 5, a drag
         * to offset 3 gives 6. If the text is only 5 characters long it gives 5, which leaves an
         * empty selection that the controller's updatePosition then hides.
         */
        public void updatePosition(float x, float y) {
            int offset = mTextView.getOffsetForPosition(x, y);

            int selectionStart = mTextView.getSelectionStart();
            if(offset <= selectionStart)
                offset = Math.min(selectionStart + 1, mTextView.getText().length());
            positionAtCursorOffset(offset, false);
        }

        public void updateSelection(int offset) {
            mEditor.setTextSelectionWrap(mTextView.getSelectionStart(), offset);
            updateDrawable();
        }
    }
    
    /**
     * Selection controller with a start handle, an end handle and a panel. mMinTouchOffset and
     * mMaxTouchOffset keep the range of text offsets touched during a gesture. The previous tap
     * time and position feed double-tap detection. mTouchOnHandle is the handle that has captured
     * the current gesture. mHideInvisiblePanel remembers that the panel was closed only because
     * both handles scrolled out of view.
     */
    public static class SelectionModifierCursorController extends OppoCursorController{
        private int mMaxTouchOffset;
        private int mMinTouchOffset;
        private long mPreviousTapUpTime = 0L;
        private float mPreviousTapPositionX;
        private float mPreviousTapPositionY;
        private OppoHandleView mEndHandle;
        private OppoHandleView mStartHandle;
        private OppoHandleView mTouchOnHandle;
        private FloatPanelViewController mPanel;
        private boolean mIsShowing;
        private int mCoords[];
        private int mStartCoords[] = new int[2] ;
        private int mEndCoords[] = new int[2];
        private int mDownScrollX;
        
        boolean mHideInvisiblePanel;

        SelectionModifierCursorController(OppoEditor editor, Context context){
            super(editor, context);
            mCoords = new int[2];
            mHideInvisiblePanel = false;
            mStartHandle = initHandleView(mEditor, OppoHandleView.HANDLE_START, this);
            mEndHandle = initHandleView(mEditor, OppoHandleView.HANDLE_END, this);
            // All four panel buttons share one listener. The editor works out the action from the
            // clicked view, then the panel closes.
            mPanel = createFloatPanelViewController(201917487);
            android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener(){
                public void onClick(View view){
                    mEditor.handleFloatPanelClick(view, SelectionModifierCursorController.this);
                    mPanel.hide();
                }
            };
            mPanel.setButtonOnClickListener(201458765, onClickListener);
            mPanel.setButtonOnClickListener(201458766, onClickListener);
            mPanel.setButtonOnClickListener(201458767, onClickListener);
            mPanel.setButtonOnClickListener(201458770, onClickListener);
            resetTouchOffsets();
        }

        /**
         * The new clip holds the given text first, followed by at most two items of the old clip,
         * which caps it at three items. An old clip with four items keeps only its items 0 and 1.
         * With no old clip, the new clip holds just the text.
         */
        public void addClipData(ClipboardManager clipboard,ClipData oldClip, CharSequence text){
            if(oldClip == null){
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            } else {
                ClipData newClip = ClipData.newPlainText(null, text);
                int max = Math.min(oldClip.getItemCount(), 2);
                for(int k = 0; k < max; k++){
                    ClipData.Item item = oldClip.getItemAt(k);
                    newClip.addItem(item);
                }
                clipboard.setPrimaryClip(newClip);
            }
        }

        /**
         * During a batch edit nothing is shown and the controller stays marked as not showing. The
         * handles are shown before updatePosition so they have coordinates for the panel anchor.
         * The insertion controller is hidden, and then each button's visibility comes from the
         * editor's flags.
         */
        public void show(){
            mTouchOnHandle = null;
            if(mTextView.isInBatchEditMode())
                return;
            mIsShowing = true;
            mStartHandle.show();
            mEndHandle.show();
            updatePosition();
            mPanel.showAndUpdatePositionAsync();
            mEditor.hideInsertionPointCursorControllerWrap();
            int resIds[] = { 201458765, 201458766, 201458767, 201458770 };
            int separatorResIds[] = { 201458771, 201458772, 201458773 };
            ArrayList btnShowFlags = mEditor.getFloatPanelShowHides(resIds);
            mPanel.showHideButtons(resIds, separatorResIds, btnShowFlags);
        }

        /**
         * A negative or empty selection hides the controller. Passing true for parentScrolled
         * forces both handles to re-apply their offsets. When both handles are out of view, a
         * showing panel is closed and that is remembered. The panel comes back once either handle
         * is visible again.
         */
        public void updatePosition(){
            if(!isShowing())
                return;
            int selectionStart = mTextView.getSelectionStart();
            int selectionEnd = mTextView.getSelectionEnd();
            if(selectionStart < 0 || selectionEnd < 0)
                hide();
            else
            if(selectionStart == selectionEnd)
                hide();
            else {
                mStartHandle.positionAtCursorOffset(selectionStart, true);
                mEndHandle.positionAtCursorOffset(selectionEnd, true);
                if(!mStartHandle.isShowing() && !mEndHandle.isShowing()){
                    if(mPanel.isShowing()){
                        mPanel.hide();
                        mHideInvisiblePanel = true;
                    }
                } else {
                    if(mPanel.isShowing() || mHideInvisiblePanel){
                        mPanel.showAndUpdatePositionAsync();
                        mHideInvisiblePanel = false;
                    }
                }
            }
        }

        public boolean isShowing(){
            return mIsShowing;
        }

        /**
         * Closes the panel while a handle is dragged and shows it again on lift. Returning false
         * lets the handle run its own drag logic as well.
         */
        public boolean onHandleTouchEvent(OppoHandleView handleView, MotionEvent event){
            switch(event.getActionMasked()){
                default:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mPanel.isShowing())
                        mPanel.hide();
                    break;
                case MotionEvent.ACTION_UP:
                    mPanel.showAndUpdatePositionAsync();
                    break;
            }
            return false;
        }

        /**
         * Once a handle captures a gesture, every event goes to it until up or cancel, and the
         * parent is told not to intercept meanwhile so a scrolling container cannot take the drag.
         * A gesture is captured only by a down that lands on a handle's hit area while the
         * selection is showing. The magnifier and the insertion controller see every event
         * regardless.
         */
        public boolean onTouchEvent(MotionEvent event){
            boolean isOnTouchEvent = false;
            int action = event.getActionMasked();
            if(mTouchOnHandle != null){
                mTouchOnHandle.onTouchEvent(event);
                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchOnHandle = null;
                    if(mTextView.getParent() != null)
                        mTextView.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else
                if(isShowing() && action == MotionEvent.ACTION_DOWN){
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    boolean isOnStartHandle;
                    if(mStartHandle.inRecRange(rawX, rawY))
                        isOnStartHandle = true;
                    else
                        isOnStartHandle = false;

                    boolean isOnEndHandle;
                    if(mEndHandle.inRecRange(rawX, rawY))
                        isOnEndHandle = true;
                    else
                        isOnEndHandle = false;

                    // When both hit areas contain the touch, the handle with the smaller distance
                    // value takes it; on a tie, the start handle wins.
                    if(isOnStartHandle && isOnEndHandle){
                        OppoHandleView handleView;
                        if(mStartHandle.distance(rawX, rawY) > mEndHandle.distance(rawX, rawY))
                            handleView = mEndHandle;
                        else
                            handleView = mStartHandle;
                        mTouchOnHandle = handleView;
                    } else
                        if(isOnStartHandle)
                            mTouchOnHandle = mStartHandle;
                        else
                            if(isOnEndHandle)
                                mTouchOnHandle = mEndHandle;
                    if(mTouchOnHandle != null){
                        if(mTextView.getParent() != null)
                            mTextView.getParent().requestDisallowInterceptTouchEvent(true);
                        mTouchOnHandle.onTouchEvent(event);
                    }
                }
            // The return value comes from the magnifier alone. It stays false when no magnifier
            // exists.
            if(mEditor.hasMagnifierController())
                isOnTouchEvent = mEditor.getMagnifierController().onTouchEvent(event);
            if(mEditor.hasInsertionController() && mEditor.isToolbarEnabled())
                mEditor.getOppoInsertionController().onTouchEvent(event);
            switch(action){
            // A down collapses the touched range to the offset under the finger and records the
            // scroll position. The double-tap check compares this down with the previous up time
            // and the previous down position, which is then replaced with this one.
            case MotionEvent.ACTION_DOWN:
                {
                    float x = event.getX();
                    float y = event.getY();
                    mDownScrollX = mTextView.getScrollX();
                    mMaxTouchOffset = mTextView.getOffsetForPosition(x, y);
                    mMinTouchOffset = mMaxTouchOffset;
                if(mEditor.isSelectionToolbarEnabled())
                    mEditor.startTextSelectionModeIfDoubleTap(mPreviousTapUpTime, x, y, mPreviousTapPositionX, mPreviousTapPositionY);
                mPreviousTapPositionX = x;
                mPreviousTapPositionY = y;
                } 
                break;

            // A lift counts as a tap only when the horizontal scroll has not moved since the down.
            // The lift time is stored for the next double-tap check.
            case MotionEvent.ACTION_UP:
                int upScrollX = mTextView.getScrollX();
                if(upScrollX == mDownScrollX)
                    mEditor.onTapUpEvent();
                mPreviousTapUpTime = SystemClock.uptimeMillis();
                break;
            // Widens the touched range over all pointers, but only on hardware that reports
            // distinct multitouch. For example, a range of 20..20 with pointers at offsets 5 and
            // 30 becomes 5..30.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if(mContext.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct")){
                    int pointerCount = event.getPointerCount();
                    for(int index = 0; index < pointerCount; index++){
                        int offset = mTextView.getOffsetForPosition(event.getX(index), event.getY(index));
                        if(offset < mMinTouchOffset)
                            mMinTouchOffset = offset;
                        if(offset > mMaxTouchOffset)
                            mMaxTouchOffset = offset;
                    }
               }

               break;

            default:
             break;
            }
            return isOnTouchEvent;
        }

        public boolean isSelectionStartDragged(){
            return mStartHandle != null && mStartHandle.isDragging();
        }

        public void hide(){
            mStartHandle.hide();
            mEndHandle.hide();
            mPanel.hide();
            mIsShowing = false;
        }

        public int getMaxTouchOffset(){
            return mMaxTouchOffset;
        }

        public int getMinTouchOffset(){
            return mMinTouchOffset;
        }

        /**
         * Places the panel one margin below the end handle, but no lower than one margin below the
         * text view. For example, an end hotspot at 900 with a margin of 20 gives 920, while a
         * text view from 100 to 800 caps it at 820. With the end handle hidden, the result is the
         * text view's bottom edge.
         */
        public int computePanelPositionOnBottom(){
                mEndHandle.getHotspotLocationOnScreen(mEndCoords);
                mTextView.getLocationOnScreen(mCoords);
                int textviewBottom = mCoords[1] + mTextView.getHeight();
                int bottomMargin = mContext.getResources().getDimensionPixelSize(201655310);
                int endHandleBottom = bottomMargin + mEndCoords[1];
                if(mEndHandle.isShowing()){
                    textviewBottom += bottomMargin;
                    if(textviewBottom < endHandleBottom)
                        endHandleBottom = textviewBottom;
                    return endHandleBottom;
                } else {
                    return textviewBottom;
                }
        }

        /**
         * Handle coordinates are refreshed only while the start handle shows; otherwise the last
         * stored ones are reused. Y is the start handle's. On a single line, X is the midpoint
         * between the handles; 100 and 300 give 200. Across lines, X is the text view's screen
         * centre, or the start X if that is further right.
         */
        public void computePanelPosition(int location[]){
                if(mStartHandle.isShowing()){
                    mStartHandle.getHotspotLocationOnScreen(mStartCoords);
                    mEndHandle.getHotspotLocationOnScreen(mEndCoords);
                }
                location[1] = mStartCoords[1];
                if(mStartCoords[1] == mEndCoords[1]){
                    location[0] = (mStartCoords[0] + mEndCoords[0])/2;
                } else {
                    mTextView.getLocationOnScreen(mCoords);
                    location[0] = Math.max(mCoords[0] + mTextView.getWidth()/2, mStartCoords[0]);
                }
        }

        /**
         * A value of -1 marks that no touch has been recorded. setMinMaxOffset collapses the range
         * to one offset; the insertion controller uses it to pass its caret offset in when it
         * opens its panel.
         */
        public void resetTouchOffsets(){
            mMinTouchOffset = -1;
            mMaxTouchOffset = -1;
        }

        public void setMinMaxOffset(int offset){
            mMaxTouchOffset = offset;
            mMinTouchOffset = offset;
        }
    }// end of class SelectionModifierCursorController
    
    
    /**
     * Insertion controller with one caret handle and a panel. mTextOffset is the caret offset seen
     * at the last show or update. The down scroll values let a tap be told apart from a scroll.
     * mFocusedOnUp and mShowOnOneShot decide whether show() opens the panel.
     */
    public static class InsertionPointCursorController extends OppoCursorController{
        private final OppoHandleView mHandle;
        private FloatPanelViewController mPanel;
        private int[] mCoords;
        private int mDownScrollX;
        private int mDownScrollY;
        private long mPreviousDownTime;
        private int mTextOffset;
        boolean mShowOnOneShot;
        private boolean mFocusedOnUp;

        InsertionPointCursorController(OppoEditor editor, Context context){
            super(editor, context);
            mHandle = initHandleView(mEditor, OppoHandleView.HANDLE_INSERT, this);
            mPanel = createFloatPanelViewController(201917488);
            mCoords = new int[2];
            mShowOnOneShot = false;
            android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener(){
                public void onClick(View view){
                    mEditor.handleFloatPanelClick(view, InsertionPointCursorController.this);
                    mPanel.hide();
                }
            };
            mPanel.setButtonOnClickListener(201458768, onClickListener);
            mPanel.setButtonOnClickListener(201458769, onClickListener);
            mPanel.setButtonOnClickListener(201458767, onClickListener);
            mPanel.setButtonOnClickListener(201458770, onClickListener);
        }

        /**
         * The panel takes the handle's place: the handle popup closes but stays subscribed. The
         * selection controller's touch range is seeded with the caret offset.
         */
        private void showInsertionPanel(){
            mPanel.showAndUpdatePositionAsync();
            mHandle.invisible();
            mEditor.getOppoSelectionController().setMinMaxOffset(mTextOffset);
        }

        public void hide(){
            if(mPanel != null)
                mPanel.hide();
            if(mHandle != null)
                mHandle.hide();
        }

        public boolean isShowing(){
            boolean isShowingFlag = false;
            if(mHandle.isShowing() || mPanel.isShowing())
                isShowingFlag = true;
            return isShowingFlag;
        }

        /**
         * A lift from a press shorter than the tap timeout closes a showing panel. Any other lift
         * opens the panel when the editor asks for one. Moving the handle closes the panel.
         * Returning false lets the handle still drag.
         */
        public boolean onHandleTouchEvent(OppoHandleView handleView, MotionEvent motionEvent){
            switch(motionEvent.getActionMasked()){
            default:
                break;
            case MotionEvent.ACTION_MOVE:
                if(mPanel.isShowing())
                    mPanel.hide();
                mHandle.onHandleMoved();
                break;
            case MotionEvent.ACTION_UP:
                if(mPanel.isShowing() && SystemClock.uptimeMillis() - mPreviousDownTime <= ViewConfiguration.getTapTimeout())
                    mPanel.hide();
                else if(mEditor.needInsertPanel())
                    showInsertionPanel();
                break;
            case MotionEvent.ACTION_DOWN:
                mPreviousDownTime = SystemClock.uptimeMillis();
                break;
            }
            return false;
        }

        /**
         * Moving across the text view hides the handle and the panel while the panel shows. On
         * lift, the panel opens only if the selection controller is not showing, the lift is
         * inside the view, the view did not scroll and the editor asks for it. Focus at lift is
         * saved for show(). The scroll markers go back to 0 afterwards.
         */
        public boolean onTouchEvent(MotionEvent motionEvent){
            switch(motionEvent.getActionMasked()){
            default:
            break;
            case MotionEvent.ACTION_MOVE:
                if(mPanel.isShowing())
                    hide();
                break;
            case MotionEvent.ACTION_UP:
                int currentScrollX = mTextView.getScrollX();
                int currentScrollY = mTextView.getScrollY();
                boolean notScrolled = false;
                // notScrolled is true when neither scroll coordinate changed since the press, so the
                // panel opens only after a stationary tap inside the view.
                if(currentScrollY == mDownScrollY && currentScrollX == mDownScrollX)
                    notScrolled = true;
                mFocusedOnUp = mTextView.isFocused();
                int oldOffset = mTextView.getSelectionStart();
                int offset = mTextView.getOffsetForPosition(motionEvent.getX(), motionEvent.getY());
                boolean isShowing = mEditor.getOppoSelectionController().isShowing();
                boolean isOutsideFlag = isOutside(motionEvent);
                if(!isShowing && !isOutsideFlag && notScrolled && mEditor.needInsertPanel())
                    showInsertionPanel();
            mDownScrollX = 0;
            mDownScrollY = 0;
            break;

            case MotionEvent.ACTION_DOWN:
                 mDownScrollX = mTextView.getScrollX();
                 mDownScrollY = mTextView.getScrollY();
             break;
             }
            return false;
        }

        void onClipBoardPanelClick(){
        }

        /**
         * Recomputes the handle's window position from the current caret, even while the handle
         * popup is closed, so the panel anchor follows the caret.
         */
        public void computePanelPosition(int location[]){
            mHandle.updatePositionXY(mHandle.getCurrentCursorOffset(), false);
            mHandle.getHotspotLocationOnScreen(location);
        }

        public int computePanelPositionOnBottom(){
            mHandle.updatePositionXY(mHandle.getCurrentCursorOffset(), false);
            mHandle.getHotspotLocationOnScreen(mCoords);
            return mCoords[1];
        }

        /**
         * Refreshes the button visibility and closes the panel. The caret is compared with the
         * last offset before mTextOffset is updated. Only when the caret is unchanged and no
         * magnifier is showing is the panel opened or the handle hidden, depending on focus at the
         * last lift, the editor's request and mShowOnOneShot.
         */
        public void show(){
            int resIds[] = { 201458768, 201458769, 201458767, 201458770 };
            int separatorResIds[] = { 201458771, 201458772, 201458773 };
            ArrayList btnShowFlags = mEditor.getFloatPanelShowHides(resIds);
            mPanel.showHideButtons(resIds, separatorResIds, btnShowFlags);
            mPanel.hide();

            int selectionStart = mTextView.getSelectionStart();
            boolean caretUnchanged;
            // caretUnchanged is true when the caret has not moved since the previous show, or the text is
            // empty.
            if(selectionStart == mTextOffset || mTextView.length() <= 0)
                caretUnchanged = true;
            else
                caretUnchanged = false;
            mTextOffset = selectionStart;
            boolean magnifierHidden = false;
            if(mEditor.hasMagnifierController() && mEditor.getMagnifierController().isMagnifierShowing())
                magnifierHidden = false;
            else
                magnifierHidden = true;
            if(caretUnchanged && magnifierHidden){
                if(mFocusedOnUp && mEditor.needInsertPanel() && mShowOnOneShot)
                    showInsertionPanel();
                else
                    mHandle.hide();
                if(mShowOnOneShot)
                    mShowOnOneShot = false;
                mShowOnOneShot = true;
            }
        }

        /**
         * A negative caret offset hides everything. The handle is moved only while the panel is
         * closed, because the two are not shown together, and an open panel is re-placed.
         */
        public void updatePosition(){
            mTextOffset = mTextView.getSelectionStart();
            if(mTextOffset < 0){
                hide();
                return;
            }
            if(!mPanel.isShowing())
                mHandle.positionAtCursorOffset(mTextOffset, true);
            if(mPanel.isShowing())
                mPanel.showAndUpdatePositionAsync();
        }
    }

}
