/*
 * Tests the action bar installed by the maker's activity style under Robolectric. The main looper
 * is idled by hand, so animations advance only when idle() runs. Tests attach animator listeners
 * that append to the shared events list and then assert its order. They cover hide and show moving
 * the content view, a split bar set in the manifest, queued before, with and after animators,
 * action modes, dialogs, the tab indicator and title padding. JUnit builds a new instance for each
 * test, so listeners and queued animators never carry over from one test to the next.
 */
package com.android.internal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.policy.OppoPhoneWindow;
import com.android.internal.widget.OppoActionBarContextView;
import com.android.internal.widget.OppoActionBarView;
import com.android.internal.widget.OppoScrollingTabContainerView;
import com.oppo.example.OppoStyleActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OppoActionBarImplTest {

    private OppoStyleActivity activity;
    private OppoActionBarImpl bar;
    private View container;
    private View content;
    /**
     * Log of "name start" and "name end" strings written by record(), in the order the animators
     * fire.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(OppoStyleActivity.class).setup().get();
        activity.setContentView(new View(activity));
        // Runs posted work for 100 ms so the container is laid out and has a height before tests
        // read it.
        idle(100);
        bar = (OppoActionBarImpl) activity.getActionBar();
        container = activity.findViewById(com.android.internal.R.id.action_bar_container);
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * Advances the main looper's clock by ms and runs every posted frame and animation step that
     * falls due in that time. Nothing animates between calls.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns a listener that logs start and end under the given name. A callback fired twice
     * would show up as a duplicate entry, which the exact-order checks catch.
     */
    private Animator.AnimatorListener record(final String name) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                events.add(name + " start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                events.add(name + " end");
            }
        };
    }

    /** An animator played with the bar that notes the lowest content offset it sees. */
    private float[] watchContent() {
        // A one-element array lets the lambda update the value. It starts at 0, so only offsets
        // below zero are recorded.
        final float[] lowest = {0};
        ValueAnimator watch = ValueAnimator.ofFloat(0, 1);
        watch.addUpdateListener(a -> lowest[0] = Math.min(lowest[0], content.getTranslationY()));
        // The watcher plays alongside the bar's own animation, so each of its frames samples the
        // content offset partway through the hide or show.
        bar.addWithAnimator(watch);
        return lowest;
    }

    @Test
    public void hideAndShowMoveTheContentAndTellTheListeners() {
        bar.addHideListener(record("hide"));
        bar.addShowListener(record("show"));
        int height = container.getHeight();
        assertTrue(height > 0);

        float[] lowest = watchContent();
        bar.hide();
        idle(500);
        // At its lowest point during the hide, the content is shifted up by the full container
        // height. Once the container is gone, the offset is reset to 0.
        assertEquals(-height, lowest[0], 0.5f);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(List.of("hide start", "hide end"), events);

        lowest = watchContent();
        bar.show();
        idle(500);
        // On show the content starts a full bar height up and slides back to 0, so its lowest
        // offset is again -height.
        assertEquals(-height, lowest[0], 0.5f);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(List.of("hide start", "hide end", "show start", "show end"), events);
    }

    /** An Activity of the maker's style with two menu items that always show as actions. */
    public static class SplitActivity extends OppoStyleActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add("one").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("two").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }
    }

    @Test
    public void splitBarFromTheManifestSlidesOutAndBackWithTheBar() {
        // The activity is registered with split-when-narrow UI options before it is built, so the
        // built activity reads them from its activity info. The two always-shown items give the
        // split bar its content.
        ActivityInfo info = new ActivityInfo();
        info.name = SplitActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.uiOptions = ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        activity = Robolectric.buildActivity(SplitActivity.class).setup().get();
        idle(100);
        bar = (OppoActionBarImpl) activity.getActionBar();
        View split = activity.findViewById(com.android.internal.R.id.split_action_bar);
        assertEquals(View.VISIBLE, split.getVisibility());
        int height = split.getHeight();
        assertTrue(height > 0);

        bar.hide();
        idle(500);
        // The split bar slides down by its own height, the opposite way to the top bar, and is
        // gone once the hide ends.
        assertEquals(height, split.getTranslationY(), 0.5f);
        assertEquals(View.GONE, split.getVisibility());

        bar.show();
        idle(500);
        assertEquals(0f, split.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, split.getVisibility());
    }

    @Test
    public void queuedAnimatorsRunBeforeWithAndAfterTheBarOnce() {
        ValueAnimator before = ValueAnimator.ofFloat(0, 1);
        before.addListener(record("before"));
        ValueAnimator with = ValueAnimator.ofFloat(0, 1);
        with.addListener(record("with"));
        ValueAnimator after = ValueAnimator.ofFloat(0, 1);
        after.addListener(record("after"));
        // During the hide below, the queued animators play in before, with, after order around the
        // bar's own animation, and the hide end comes last.
        bar.addBeforeAnimators(List.of(before));
        bar.addWithAnimator(with);
        bar.addAfterAnimator(after);
        bar.addHideListener(record("hide"));

        bar.hide();
        idle(2000);
        // Where the hide start falls relative to the queued animators is not checked, so it is
        // dropped before the order assert.
        events.remove("hide start");
        assertEquals(List.of("before start", "before end", "with start", "with end", "after start", "after end",
                "hide end"), events);

        events.clear();
        bar.show();
        idle(2000);
        // The hide used up the queue, so the show plays none of the queued animators, and no
        // listener logs anything.
        assertTrue(events.isEmpty());
    }

    @Test
    public void stoppingTheAnimationsEndsARunningHide() {
        bar.addHideListener(record("hide"));
        bar.hide();
        // Turning animations off during a hide ends it at once: the container is gone and the
        // listener has received its end without any idling.
        bar.setShowHideAnimationEnabled(false);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(List.of("hide start", "hide end"), events);
    }

    @Test
    public void dialogsGetTheMakersBarOnlyWhenStyled() {
        // A dialog with the maker's theme and window gets the maker's bar, while a plain Holo
        // dialog gets the stock WindowDecorActionBar.
        Dialog styled = new Dialog(activity, oppo.R.style.Theme_Oppo);
        // The maker's Dialog took its window from OppoPhoneWindow.newInstance.
        ReflectionHelpers.setField(styled, "mWindow", OppoPhoneWindow.newInstance(styled.getContext()));
        assertTrue(OppoActionBarImpl.newInstance(styled) instanceof OppoActionBarImpl);
        assertSame(WindowDecorActionBar.class,
                OppoActionBarImpl.newInstance(new Dialog(activity.getApplication(), android.R.style.Theme_Holo_Light)).getClass());
    }

    @Test
    public void hiddenWindowHidesAtOnce() {
        bar.addHideListener(record("hide"));
        // Once the window is invisible, hide skips the animation and only the end callback fires,
        // with no start.
        bar.onWindowVisibilityChanged(View.INVISIBLE);
        bar.hide();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(List.of("hide end"), events);
    }

    @Test
    public void actionModeStartsAndFinishesOnce() {
        final List<String> calls = new ArrayList<>();
        ActionMode.Callback callback = new RecordingModeCallback(calls);
        View contextView = activity.findViewById(com.android.internal.R.id.action_context_bar);
        assertTrue(contextView instanceof OppoActionBarContextView);

        // Starting a mode stores it in mActionMode, and the context bar is visible once the
        // animation has run.
        ActionMode mode = bar.startActionMode(callback);
        idle(500);
        assertSame(mode, bar.mActionMode);
        assertEquals(View.VISIBLE, contextView.getVisibility());

        // Starting a second mode while one is running destroys the first before creating the
        // second, which gives create, destroy, create. Finishing the replaced first mode
        // afterwards adds nothing.
        ActionMode second = bar.startActionMode(callback);
        mode.finish();
        assertEquals(List.of("create", "destroy", "create"), calls);
        // A second finish on the same mode is ignored, so destroy is logged once, mActionMode is
        // cleared and the context bar hides.
        second.finish();
        second.finish();
        idle(500);
        assertEquals(List.of("create", "destroy", "create", "destroy"), calls);
        assertNull(bar.mActionMode);
        assertEquals(View.GONE, contextView.getVisibility());
    }

    @Test
    public void aModeOnAShowingBarPlaysTheQueuedAnimatorsAndTellsTheListeners() {
        bar.addShowListener(record("show"));
        bar.addHideListener(record("hide"));
        ValueAnimator with = ValueAnimator.ofFloat(0, 1);
        with.addListener(record("with"));
        bar.addWithAnimator(with);
        // On a showing bar, starting a mode plays the queued with-animator alongside a show pass,
        // and finishing the mode runs a hide pass. The container stays visible because the bar
        // itself was never hidden.
        ActionMode mode = bar.startActionMode(new RecordingModeCallback(new ArrayList<>()));
        idle(500);
        assertEquals(List.of("with start", "show start", "with end", "show end"), events);

        events.clear();
        mode.finish();
        idle(500);
        assertEquals(List.of("hide start", "hide end"), events);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void pagerScrollMovesTheTabIndicatorInTabMode() throws ReflectiveOperationException {
        // After switching to tab mode, the bar's tab strip field is replaced by reflection with
        // the maker's tab container. addTab then fills that container, and strip below is its row
        // of tab views.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The maker's host made the styled tab strip where SDK 35 makes the stock one.
        OppoScrollingTabContainerView tabs = new OppoScrollingTabContainerView(activity);
        Field field = WindowDecorActionBar.class.getDeclaredField("mTabScrollView");
        field.setAccessible(true);
        field.set(bar, tabs);
        for (String text : new String[] {"one", "two", "three"}) {
            bar.addTab(bar.newTab().setText(text).setTabListener(new TabListener()));
        }
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);

        // Scrolled from page 1 by 0.6 of a page. Once the scroll state goes idle (0), the third
        // tab, at index 2, is the selected one.
        bar.updateAnimateTab(1, 0.6f, 60);
        bar.updateScrollState(0);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // Outside tab mode these updates leave the tabs untouched, so tab 0 is not selected even
        // though page 0 was reported.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.updateAnimateTab(0, 0f, 0);
        bar.updateScrollState(0);
        assertFalse(strip.getChildAt(0).isSelected());
    }

    /**
     * No-op listener, because a tab cannot be added without one.
     */
    private static class TabListener implements ActionBar.TabListener {
        public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

        public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

        public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }
    }

    @Test
    public void titleShowsUpArrowOrPadding() {
        View barView = activity.findViewById(com.android.internal.R.id.action_bar);
        assertTrue(barView instanceof OppoActionBarView);
        TextView titleText = barView.findViewById(com.android.internal.R.id.action_bar_title);
        assertEquals(activity.getTitle(), titleText.getText());
        View title = (View) titleText.getParent();
        // With home-as-up set but home hidden, the title shows its own up arrow and has no left
        // padding. With neither flag, the arrow goes and the title gets a start padding read from
        // resources. Showing home removes that padding again.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.VISIBLE, activity.findViewById(com.android.internal.R.id.up).getVisibility());
        assertEquals(0, title.getPaddingLeft());

        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(View.GONE, activity.findViewById(com.android.internal.R.id.up).getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(201655322), title.getPaddingLeft());

        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        assertEquals(0, title.getPaddingLeft());

        // With home shown the arrow is the home view's, as on the stock bar.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.VISIBLE, activity.findViewById(com.android.internal.R.id.up).getVisibility());
    }
}
