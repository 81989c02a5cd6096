/*
 * Robolectric tests of OppoNoTitleProgressDialog shown over a real Activity. The first test shows
 * a message, then checks that the window has no title, that the text view carries the message and
 * that the window has a background. It then checks that a later setMessage updates both the stored
 * message and the view, and that a search key press is consumed without closing the dialog. The
 * second test sets a layout and a background before show() and checks that the shown dialog uses
 * them.
 */
package com.oppo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoNoTitleProgressDialogTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own Activity;
     * setup() drives it through its lifecycle so a dialog can attach to it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsTheMessageWithoutTitleAndKeepsItCurrent() {
        OppoNoTitleProgressDialog dialog = new OppoNoTitleProgressDialog(activity);
        dialog.setMessage("Loading");
        dialog.show();

        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("Loading", dialog.getTextView().getText().toString());
        assertNotNull(dialog.getWindow().getDecorView().getBackground());

        dialog.setMessage("Almost done");
        assertEquals("Almost done", dialog.getMessage().toString());
        assertEquals("Almost done", dialog.getTextView().getText().toString());

        // True means the dialog consumed the search key; the next assertion shows that consuming
        // it did not dismiss the dialog.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void subclassUsesTheLayoutAndBackgroundGivenToTheBase() {
        OppoNoTitleProgressDialog dialog = new OppoNoTitleProgressDialog(activity);
        // Both values are set before show(), and the assertions below check them on the shown
        // dialog.
        dialog.setLayoutId(android.R.layout.simple_list_item_1);
        dialog.setBackgroundResourse(android.R.drawable.dialog_frame);
        dialog.show();

        // getLayoutId takes an int argument; with 0 it returns the layout id set above.
        assertEquals(android.R.layout.simple_list_item_1, dialog.getLayoutId(0));
        assertEquals(android.R.drawable.dialog_frame, dialog.getBackgroundResourse());
        assertTrue(dialog.findViewById(android.R.id.text1) instanceof TextView);
        // The framework layout holds only android.R.id.text1, and getTextView gives null for it.
        assertNull(dialog.getTextView());
    }
}
