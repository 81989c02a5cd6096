/*
 * Tests the maker's window factory. A context themed with the maker's style gets the maker's phone
 * window, whose decor holds the maker's context bar, uses the maker's action bar in overlay mode,
 * and can add a hidden mask image on top. A starting window gets a simpler screen built around a
 * view stub. Plain contexts fall back to the platform's window, context view and standalone action
 * mode. The checks search the decor tree by class with find().
 */
package com.android.internal.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.internal.app.RecordingModeCallback;
import com.android.internal.view.OppoStandaloneActionMode;
import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.ActionBarOverlayLayout;
import com.android.internal.widget.OppoActionBarContextView;
import com.android.internal.widget.OppoActionBarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoPhoneWindowTest {

    /**
     * Plain application context without the maker's theme; each factory returns platform classes
     * for it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same context wrapped in the maker's theme, which makes the factories return the maker's
     * classes.
     */
    private final Context styled = new ContextThemeWrapper(app, oppo.R.style.Theme_Oppo);

    /**
     * Depth-first search that returns the first view of the given type, checking the root itself
     * first and then children in index order, or null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void titledActionBarWindowGetsTheMakersScreenWithoutMask() {
        PhoneWindow window = OppoPhoneWindow.newInstance(styled);
        assertTrue(window instanceof OppoPhoneWindow);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        assertNotNull(find(decor, OppoActionBarContextView.class));
        assertNotNull(decor.findViewById(android.R.id.content));
        // Without the mask theme, no mask view is added.
        assertNull(decor.findViewById(oppo.R.id.userMaskView));
    }

    @Test
    public void overlayWindowGetsTheMakersScreenInOverlayMode() {
        PhoneWindow window = OppoPhoneWindow.newInstance(styled);
        // The feature is requested before getDecorView, because the decor is built from the
        // features requested at that point.
        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        View root = window.getDecorView().findViewById(com.android.internal.R.id.decor_content_parent);
        assertTrue(((ActionBarOverlayLayout) root).isInOverlayMode());
        assertTrue(root.findViewById(com.android.internal.R.id.action_bar) instanceof OppoActionBarView);
    }

    @Test
    public void maskThemeAddsTheHiddenUserMaskOnTop() {
        Context masked = new ContextThemeWrapper(app, oppo.R.style.Theme_Oppo_UserMask);
        ViewGroup decor = (ViewGroup) OppoPhoneWindow.newInstance(masked).getDecorView();
        // The mask is the decor's last child, so it is drawn above the content, and it starts
        // hidden.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(last instanceof ImageView);
        assertEquals(oppo.R.id.userMaskView, last.getId());
        assertEquals(View.GONE, last.getVisibility());
        assertNotNull(find(decor, OppoActionBarContextView.class));
    }

    @Test
    public void startingWindowGetsTheSimpleScreen() {
        PhoneWindow window = OppoPhoneWindow.newInstance(styled);
        // Setting the type before the decor is built selects the simple starting-window screen.
        // That screen holds a stub for the action mode bar, and since the stub is never inflated,
        // no context bar exists.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_STARTING);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        ViewStub stub = find(decor, ViewStub.class);
        assertEquals(201917512, stub.getLayoutResource());
        assertEquals(com.android.internal.R.id.action_mode_bar_stub, stub.getId());
        assertNull(find(decor, OppoActionBarContextView.class));
    }

    @Test
    public void unstyledContextsGetThePlatformClasses() {
        assertFalse(OppoPhoneWindow.newInstance(app) instanceof OppoPhoneWindow);
        assertSame(ActionBarContextView.class, OppoPhoneWindow.newActionBarContextView(app).getClass());
        // For an unstyled context the factory gives the platform's standalone mode, and
        // setActionModeLayout leaves the stub's layout unchanged. For a styled context it swaps in
        // the maker's layout.
        ActionMode mode = OppoPhoneWindow.newActionMode(app, new ActionBarContextView(app), new RecordingModeCallback(new ArrayList<>()), true);
        assertSame(StandaloneActionMode.class, mode.getClass());
        ViewStub stub = new ViewStub(app, 17);
        OppoPhoneWindow.setActionModeLayout(stub);
        assertEquals(17, stub.getLayoutResource());
        OppoPhoneWindow.setActionModeLayout(stub = new ViewStub(styled, 17));
        assertEquals(201917512, stub.getLayoutResource());
    }

    @Test
    public void standaloneActionModeFinishAnimatesItsBarAway() {
        ActionBarContextView view = OppoPhoneWindow.newActionBarContextView(styled);
        assertTrue(view instanceof OppoActionBarContextView);
        List<String> calls = new ArrayList<>();
        ActionMode mode = OppoPhoneWindow.newActionMode(styled, view, new RecordingModeCallback(calls), true);
        assertTrue(mode instanceof OppoStandaloneActionMode);
        // The bar is made visible so that finish has a shown bar to animate away. After 500 ms the
        // bar is gone and the callback has been destroyed exactly once.
        view.setVisibility(View.VISIBLE);
        mode.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(List.of("destroy"), calls);
    }
}
