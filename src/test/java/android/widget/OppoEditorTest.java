/*
 * Drives a real TextView inside a live Activity, with its private mEditor replaced by an
 * OppoEditor through reflection and native graphics so text is measured and laid out. touch builds
 * events in view coordinates with screen-based raw ones, and idle moves the main looper's fake
 * clock forward, which decides whether gestures count as taps, double taps or long presses. Tests
 * reach private controller state, such as mPanel and the handle views, by reflection. They cover
 * caret placement, selection by gesture and by handle drag, the insertion and selection panels'
 * buttons and clipboard history, panel placement, per-field edit flags and where the caret is
 * drawn at the end of a line.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The editing jobs through a TextView whose editor is an OppoEditor, set the way the maker's
 * TextView did it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OppoEditorTest {
    /**
     * tv and oe always name the field under test; a test may point both at a new field.
     */
    private Activity activity;
    private FrameLayout root;
    private TextView tv;
    private OppoEditor oe;

    @Before
    public void setUp() throws Exception {
        // Builds the activity through setup so the window is resumed and visible before any field
        // is added.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        tv = field(300, 300, true);
        // The cast holds only because field replaced mEditor with an OppoEditor.
        oe = (OppoEditor) tv.getEditorForTesting();
    }

    /**
     * Adds a 60 px tall field at topMargin top holding editable "hello world"; with oppoEditor
     * false the field keeps its stock Editor for comparison.
     */
    private TextView field(int top, int width, boolean oppoEditor) throws Exception {
        TextView field = new TextView(activity);
        if (oppoEditor) {
            // The swap happens right after construction, before input type, movement method or
            // text are set, so all of that setup runs against the OppoEditor.
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            editor.set(field, new OppoEditor(field));
        }
        field.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setText("hello world", TextView.BufferType.EDITABLE);
        field.setFocusableInTouchMode(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, 60);
        params.topMargin = top;
        root.addView(field, params);
        // The editor compares tap times with the last tap up, which starts at 0.
        idle(2000);
        return field;
    }

    private void idle(long millis) {
        // Advancing the clock runs delayed messages such as long-press callbacks that fall due
        // within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The looper runs no frames here: a frame's pre-draw pass lets the handles follow the text.
        root.getViewTreeObserver().dispatchOnPreDraw();
        // A second idle runs work the pre-draw listeners posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends an event at view coordinates (x, y) to target, with screen coordinates as raw ones. */
    private void touch(View target, int action, float x, float y) {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        // The event is built at screen coordinates so its raw x and y are screen ones;
        // offsetLocation then shifts only the local x and y back to view coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + location[0], y + location[1], 0);
        // Marks the event as a finger on a touchscreen rather than a mouse.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        event.offsetLocation(-location[0], -location[1]);
        target.dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can be recycled as soon as it returns.
        event.recycle();
    }

    /**
     * The 500 ms pause after lifting is longer than the 100 ms gap doubleTapAt leaves, so two
     * tapAt calls in a row count as separate taps.
     */
    private void tapAt(int offset) {
        touch(tv, MotionEvent.ACTION_DOWN, xOf(offset), 20);
        touch(tv, MotionEvent.ACTION_UP, xOf(offset), 20);
        idle(500);
    }

    /**
     * A short 100 ms gap before the second tap makes the pair a double tap.
     */
    private void doubleTapAt(int offset) {
        touch(tv, MotionEvent.ACTION_DOWN, xOf(offset), 20);
        touch(tv, MotionEvent.ACTION_UP, xOf(offset), 20);
        idle(100);
        tapAt(offset);
    }

    /**
     * Holds the finger down for 1000 ms so the long press fires; the caller moves or lifts
     * afterwards.
     */
    private void longPressAt(int offset) {
        touch(tv, MotionEvent.ACTION_DOWN, xOf(offset), 20);
        idle(1000);
    }

    private float xOf(int offset) {
        // Adds 1 px so the touch lands just inside the character rather than on its leading edge;
        // offset 0 with no padding gives x = 1.
        return tv.getLayout().getPrimaryHorizontal(offset) + tv.getTotalPaddingLeft() + 1;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private OppoCursorController.FloatPanelViewController panel(OppoCursorController controller)
            throws Exception {
        // Uses the controller's runtime class, so mPanel must be declared on that class itself;
        // getDeclaredField does not search superclasses.
        return get(controller, controller.getClass(), "mPanel");
    }

    private void click(OppoCursorController controller, int buttonId) throws Exception {
        // performClick returns true only if a click listener ran, so a button without one fails
        // here.
        assertTrue(panel(controller).getElement(buttonId).performClick());
        idle(500);
    }

    private boolean shown(OppoCursorController controller, int id) throws Exception {
        // INVISIBLE and GONE both count as hidden.
        return panel(controller).getElement(id).getVisibility() == View.VISIBLE;
    }

    private void select(int start, int end) {
        // Stopping any current mode first makes startTextSelectionMode start afresh on the new
        // range.
        oe.stopTextSelectionMode();
        Selection.setSelection((Spannable) tv.getText(), start, end);
        assertTrue(oe.startTextSelectionMode());
        idle(500);
    }

    private ClipData clip() {
        // Null when nothing has been put on the clipboard yet.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    }

    @Test
    public void tapPlacesCaretAndSecondTapOnItOpensInsertionPanel() {
        OppoCursorController insertion = oe.getOppoInsertionController();
        tapAt(3);
        assertEquals(3, tv.getSelectionStart());
        // The first tap only moves the caret.
        assertFalse(insertion.isShowing());
        // The field's first return to an offset only arms the panel.
        tapAt(3);
        // After returning to 3 once, a tap at a new offset still only moves the caret; the second
        // tap at 8 then opens the panel.
        tapAt(8);
        assertEquals(8, tv.getSelectionStart());
        assertFalse(insertion.isShowing());
        tapAt(8);
        assertEquals(8, tv.getSelectionStart());
        assertTrue(insertion.isShowing());
    }

    @Test
    public void longPressShowsMagnifierAndCaretFollowsFinger() {
        longPressAt(2);
        OppoMagnifierController magnifier = oe.getMagnifierController();
        assertTrue(magnifier.isMagnifierShowing());
        assertEquals(2, tv.getSelectionStart());
        // While the finger stays down, moving it drags the caret with the magnifier still shown;
        // lifting hides the magnifier and leaves the caret where the finger stopped.
        touch(tv, MotionEvent.ACTION_MOVE, xOf(8), 20);
        assertEquals(8, tv.getSelectionStart());
        assertTrue(magnifier.isMagnifierShowing());
        touch(tv, MotionEvent.ACTION_UP, xOf(8), 20);
        assertFalse(magnifier.isMagnifierShowing());
        assertEquals(8, tv.getSelectionStart());
    }

    @Test
    public void longPressSelectsAllWithFlagAndLongPressInsideSelectionEndsIt() {
        oe.setEditFlag(OppoEditorHelper.FLAG_DISABLE_MAGNIFIER
                | OppoEditorHelper.FLAG_ALL_SELECTED_WHEN_LONGPRESS);
        // With the magnifier off and this flag, a long press selects the whole text, 0 to 11 for
        // "hello world".
        longPressAt(2);
        touch(tv, MotionEvent.ACTION_UP, xOf(2), 20);
        idle(500);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(11, tv.getSelectionEnd());
        assertTrue(oe.getOppoSelectionController().isShowing());
        // A second long press inside the selection clears it and hides the selection controller.
        longPressAt(4);
        touch(tv, MotionEvent.ACTION_UP, xOf(4), 20);
        idle(500);
        assertFalse(tv.hasSelection());
        assertFalse(oe.getOppoSelectionController().isShowing());
    }

    @Test
    public void longPressWithoutMagnifierOpensInsertionPanel() {
        oe.setEditFlag(OppoEditorHelper.FLAG_DISABLE_MAGNIFIER);
        // The earlier tap focuses the field and places a caret, so the long press opens the
        // insertion panel instead of selecting.
        tapAt(2);
        longPressAt(6);
        touch(tv, MotionEvent.ACTION_UP, xOf(6), 20);
        idle(500);
        assertFalse(tv.hasSelection());
        assertTrue(oe.getOppoInsertionController().isShowing());
    }

    @Test
    public void doubleTapSelectsWordHandlesNeverCrossAndTapEndsSelection() throws Exception {
        // The first tap focuses the field; the double tap then selects the word under it, "hello"
        // at 0 to 5.
        tapAt(2);
        doubleTapAt(2);
        OppoCursorController selection = oe.getOppoSelectionController();
        assertEquals(0, tv.getSelectionStart());
        assertEquals(5, tv.getSelectionEnd());
        assertTrue(selection.isShowing());

        OppoCursorController.OppoHandleView end = get(selection, selection.getClass(), "mEndHandle");
        OppoCursorController.OppoHandleView start = get(selection, selection.getClass(), "mStartHandle");
        assertTrue(end.isShowing());
        assertTrue(start.isShowing());
        drag(end, xOf(9));
        assertEquals(0, tv.getSelectionStart());
        assertEquals(9, tv.getSelectionEnd());
        // Dragged past the start, the end handle stops one character after it.
        drag(end, xOf(0) - 20);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(1, tv.getSelectionEnd());
        // Dragging the start handle to 10 with the end at 7 stops it at 6, one character before
        // the end, mirroring the end handle's limit.
        drag(end, xOf(7));
        drag(start, xOf(10));
        assertEquals(6, tv.getSelectionStart());
        assertEquals(7, tv.getSelectionEnd());

        // Positions reached just before lifting are dropped when the handle rested before them.
        int[] hotspot = new int[2];
        end.getHotspotLocationOnScreen(hotspot);
        int[] window = new int[2];
        end.getLocationOnScreen(window);
        int[] view = new int[2];
        tv.getLocationOnScreen(view);
        // A y 5 px below the hotspot stays inside the handle, measured in the handle window's
        // coordinates.
        float y = hotspot[1] + 5 - window[1];
        touch(end, MotionEvent.ACTION_DOWN, hotspot[0] - window[0], y);
        // The view-relative x plus the view's screen x, minus the handle's screen x, turns it into
        // handle-local x.
        touch(end, MotionEvent.ACTION_MOVE, xOf(9) + view[0] - window[0], y);
        // The handle rests at 9; the move to 11 and the immediate lift are dropped, so the end
        // stays at 9.
        idle(500);
        touch(end, MotionEvent.ACTION_MOVE, xOf(11) + view[0] - window[0], y);
        touch(end, MotionEvent.ACTION_UP, xOf(11) + view[0] - window[0], y);
        assertEquals(9, tv.getSelectionEnd());

        // A single tap elsewhere ends the selection and hides the controller.
        tapAt(2);
        assertFalse(tv.hasSelection());
        assertFalse(selection.isShowing());
    }

    @Test
    public void doubleTapSelectsWholeFieldOfNumberOrAddressTypeAndWholeLink() {
        tv.setInputType(InputType.TYPE_CLASS_PHONE);
        tv.setText("555 123 4567", TextView.BufferType.EDITABLE);
        idle(500);
        // In a phone field the double tap selects the whole text, spaces included, 0 to 12.
        doubleTapAt(5);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(12, tv.getSelectionEnd());

        // Each case stops the selection mode so the next double tap starts a new one.
        oe.stopTextSelectionMode();
        tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        tv.setText("joe.bloggs@example.com", TextView.BufferType.EDITABLE);
        idle(500);
        // In an email field the whole 22-character address is selected even though it contains
        // dots and an at sign.
        doubleTapAt(14);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(22, tv.getSelectionEnd());

        oe.stopTextSelectionMode();
        tv.setInputType(InputType.TYPE_CLASS_TEXT);
        SpannableStringBuilder text = new SpannableStringBuilder("Call the front desk now");
        // The link spans "the front desk", offsets 5 to 19; a double tap at 11, inside "front",
        // selects the whole span rather than the word.
        text.setSpan(new URLSpan("tel:5551234567"), 5, 19, 0);
        tv.setText(text, TextView.BufferType.EDITABLE);
        idle(500);
        doubleTapAt(11);
        assertEquals(5, tv.getSelectionStart());
        assertEquals(19, tv.getSelectionEnd());
    }

    /** Drags a handle from its hotspot to the view's x coordinate toX, lifting after a pause. */
    private void drag(OppoCursorController.OppoHandleView handle, float toX) {
        int[] hotspot = new int[2];
        handle.getHotspotLocationOnScreen(hotspot);
        int[] view = new int[2];
        tv.getLocationOnScreen(view);
        int[] window = new int[2];
        handle.getLocationOnScreen(window);
        float y = hotspot[1] + 5 - window[1];
        touch(handle, MotionEvent.ACTION_DOWN, hotspot[0] - window[0], y);
        touch(handle, MotionEvent.ACTION_MOVE, toX + view[0] - window[0], y);
        idle(500);
        touch(handle, MotionEvent.ACTION_UP, toX + view[0] - window[0], y);
        idle(500);
    }

    @Test
    public void selectionPanelCopiesCutsAndPastesKeepingThreeClips() throws Exception {
        tv.requestFocus();
        select(0, 5);
        OppoCursorController selection = oe.getOppoSelectionController();
        // No clip yet: paste hides with the separator before it.
        assertTrue(shown(selection, oppo.R.id.copyIcon));
        assertTrue(shown(selection, oppo.R.id.cutIcon));
        assertFalse(shown(selection, oppo.R.id.pasteIcon));
        assertTrue(shown(selection, oppo.R.id.switchIMMIcon));
        assertTrue(shown(selection, oppo.R.id.floatPanelSeparator1));
        assertFalse(shown(selection, oppo.R.id.floatPanelSeparator2));
        assertTrue(shown(selection, oppo.R.id.floatPanelSeparator3));

        // Copying shows a toast, collapses the selection to its end at 5 and hides the panel.
        click(selection, oppo.R.id.copyIcon);
        assertEquals("hello", clip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(5, tv.getSelectionStart());
        assertEquals(5, tv.getSelectionEnd());
        assertFalse(selection.isShowing());

        select(6, 11);
        click(selection, oppo.R.id.copyIcon);
        select(0, 1);
        click(selection, oppo.R.id.copyIcon);
        select(1, 2);
        click(selection, oppo.R.id.copyIcon);
        // After four copies the clip holds three items, newest first, so the oldest, "hello", has
        // been dropped.
        ClipData history = clip();
        assertEquals(3, history.getItemCount());
        assertEquals("e", history.getItemAt(0).getText().toString());
        assertEquals("h", history.getItemAt(1).getText().toString());
        assertEquals("world", history.getItemAt(2).getText().toString());

        select(0, 6);
        // Cutting "hello " leaves "world", puts the cut text first in the clip and leaves the
        // caret at 0.
        click(selection, oppo.R.id.cutIcon);
        assertEquals("world", tv.getText().toString());
        assertEquals("hello ", clip().getItemAt(0).getText().toString());
        assertEquals(0, tv.getSelectionEnd());

        select(1, 3);
        assertTrue(shown(selection, oppo.R.id.pasteIcon));
        // Paste replaces "or" in "world" with only the newest item, "hello ", giving "whello ld";
        // older history items are not inserted.
        click(selection, oppo.R.id.pasteIcon);
        assertEquals("whello ld", tv.getText().toString());

        // The input-method switcher button changes no text.
        click(selection, oppo.R.id.switchIMMIcon);
        assertEquals("whello ld", tv.getText().toString());
    }

    @Test
    public void insertionPanelSelectsWordSelectsAllAndPastes() throws Exception {
        OppoCursorController insertion = oe.getOppoInsertionController();
        tapAt(2);
        // With the caret inside "hello", the select button selects that word, 0 to 5, and shows
        // the selection controller.
        click(insertion, oppo.R.id.selectIcon);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(5, tv.getSelectionEnd());
        assertTrue(oe.getOppoSelectionController().isShowing());

        tapAt(8);
        click(insertion, oppo.R.id.selectAllIcon);
        assertEquals(0, tv.getSelectionStart());
        assertEquals(11, tv.getSelectionEnd());
        assertTrue(oe.getOppoSelectionController().isShowing());

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "big "));
        tapAt(6);
        // Paste inserts at the caret at 6: "hello " + "big " + "world".
        click(insertion, oppo.R.id.pasteIcon);
        assertEquals("hello big world", tv.getText().toString());
    }

    @Test
    public void pasteIntoUnfocusedFieldReplacesAllText() throws Exception {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "pasted"));
        // The field has never requested focus, which is the case this test covers.
        assertFalse(tv.isFocused());
        click(oe.getOppoInsertionController(), oppo.R.id.pasteIcon);
        assertEquals("pasted", tv.getText().toString());
    }

    @Test
    public void panelSitsAboveAnchorOrFlipsBelowWithArrowUpAndClampsLeft() throws Exception {
        tv.requestFocus();
        select(6, 11);
        idle(1000);
        OppoCursorController selection = oe.getOppoSelectionController();
        View panelView = (View) panel(selection).getElement(oppo.R.id.copyIcon).getParent();
        WindowManager.LayoutParams above = (WindowManager.LayoutParams) panelView.getRootView().getLayoutParams();
        int[] anchor = new int[2];
        selection.computePanelPosition(anchor);
        // For a field 300 px down, the panel's bottom edge sits at or above the anchor's y, and
        // the room on the anchor side is bottom padding.
        assertTrue(above.y + panelView.getHeight() <= anchor[1]);
        assertTrue(panelView.getPaddingBottom() > 0);
        assertEquals(0, panelView.getPaddingTop());
        // Near the left edge the panel starts at 0 rather than off screen.
        select(0, 1);
        idle(1000);
        selection.computePanelPosition(anchor);
        // The anchor's x lies closer to the edge than half the panel's width, so centring the
        // panel on it would start left of 0; x is clamped to 0 instead.
        assertTrue(anchor[0] < panelView.getWidth() / 2);
        assertEquals(0, ((WindowManager.LayoutParams) panelView.getRootView().getLayoutParams()).x);

        // A field at the very top leaves no room above, so its panel goes below the anchor with
        // top padding; reassigning tv and oe makes the helpers act on the new field.
        TextView top = field(0, 300, true);
        oe = (OppoEditor) top.getEditorForTesting();
        tv = top;
        tv.requestFocus();
        select(6, 11);
        idle(1000);
        selection = oe.getOppoSelectionController();
        panelView = (View) panel(selection).getElement(oppo.R.id.copyIcon).getParent();
        WindowManager.LayoutParams below = (WindowManager.LayoutParams) panelView.getRootView().getLayoutParams();
        selection.computePanelPosition(anchor);
        assertTrue(below.y > anchor[1]);
        assertTrue(panelView.getPaddingTop() > 0);
    }

    @Test
    public void selectionActionModeStartsOnSelectedText() {
        // The tap focuses the field, and the action mode starts once a non-empty range is
        // selected.
        tapAt(2);
        Selection.setSelection((Spannable) tv.getText(), 0, 5);
        assertTrue(oe.startSelectionActionMode());
    }

    @Test
    public void editFlagsSwitchFeaturesPerField() {
        oe.setEditFlag(OppoEditorHelper.FLAG_DISABLE_TOOLBAR
                | OppoEditorHelper.FLAG_DISABLE_SELECTION_TOOLBAR);
        // Disabling the toolbar and selection toolbar also reports the insert toolbar off, while
        // the magnifier and input-method switcher stay on.
        assertTrue(oe.isMagnifierEnabled());
        assertFalse(oe.isToolbarEnabled());
        assertFalse(oe.isSelectionToolbarEnabled());
        assertFalse(oe.isInsertToolbarEnabled());
        assertTrue(oe.isImSwitcherEnabled());
        assertFalse(oe.isAllTextSelected());
        oe.setEditFlag(OppoEditorHelper.FLAG_DISABLE_IMESWITCHER
                | OppoEditorHelper.FLAG_ALL_SELECTED_WHEN_LONGPRESS);
        // After the second call the switcher is off, long press selects all, and the toolbar is
        // still reported off.
        assertFalse(oe.isImSwitcherEnabled());
        assertTrue(oe.isAllTextSelected());
        assertFalse(oe.isToolbarEnabled());
        // Without the toolbar a double tap starts no selection mode.
        tapAt(2);
        doubleTapAt(2);
        assertFalse(tv.hasSelection());
    }

    @Test
    public void caretAtEndOfOverWideLineIsDrawnBackByDimen() throws Exception {
        // Both fields are 100 px wide and placed at different heights; only the second uses an
        // OppoEditor.
        TextView stock = field(100, 100, false);
        TextView wide = field(200, 100, true);
        for (TextView field : new TextView[] {stock, wide}) {
            // One 500 px wide image makes a line wider than the view, ending on a whole pixel.
            ColorDrawable image = new ColorDrawable(0xff00ff00);
            image.setBounds(0, 0, 500, 20);
            SpannableStringBuilder text = new SpannableStringBuilder("x");
            text.setSpan(new ImageSpan(image), 0, 1, 0);
            field.setText(text, TextView.BufferType.EDITABLE);
            Selection.setSelection((Spannable) field.getText(), 1);
        }
        idle(500);
        // Recomputes the caret in both fields after layout so their drawables' bounds can be
        // compared.
        stock.getEditorForTesting().updateCursorPosition();
        wide.getEditorForTesting().updateCursorPosition();
        int shift = activity.getResources().getDimensionPixelOffset(oppo.R.dimen.oppo_cursor_end_offset);
        assertTrue(shift > 0);
        // The OppoEditor caret is drawn oppo_cursor_end_offset pixels left of the stock one: with
        // a stock left edge of L, the wide field's is L minus that offset.
        assertEquals(stock.getEditorForTesting().getCursorDrawable().getBounds().left - shift,
                wide.getEditorForTesting().getCursorDrawable().getBounds().left);
    }
}
