/*
 * Tests a search widget set as an activity's content with the activity's action bar attached,
 * advancing the paused main looper by fixed spans so that its animations run to their end. The
 * back, search and animation-end callbacks all append to one list, so each assertion checks both
 * which callbacks fired and their order. The last test builds the list header from an attribute
 * set and checks its hint and its plate background.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.example.OppoStyleActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import oppo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OppoSearchViewAnim with the maker's action bar, and OppoSearchViewAnimListHeader. */
@RunWith(RobolectricTestRunner.class)
public class OppoSearchViewAnimTest {

    private OppoStyleActivity mActivity;
    private OppoSearchViewAnim mSearch;
    /**
     * Callback log in firing order. JUnit makes a new test instance for each method, so the log
     * starts empty in every test.
     */
    private final List<String> mCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(OppoStyleActivity.class).setup().get();
        mSearch = new OppoSearchViewAnim(mActivity);
        mActivity.setContentView(mSearch);
        // Runs the main looper for 100 ms, so anything posted while the content was set has run
        // before the bar is attached and the listeners are set.
        idle(100);
        mSearch.setActionBar(mActivity.getActionBar());
        mSearch.setOnClickHomebackListener(() -> mCalls.add("back"));
        mSearch.setOnClickBtnSearchListener(() -> mCalls.add("search"));
        mSearch.setOnAnimationListener(new OppoSearchViewAnim.OnAnimationListener() {
            public void onShowAnimationEnd() {
                mCalls.add("shown");
            }

            public void onHideAnimationEnd() {
                mCalls.add("hidden");
            }
        });
    }

    /**
     * Advances the main looper's clock by the given span and runs every task due by then. The
     * tests idle 1000 ms after each style change, so its animation must end within that span for
     * the end callback to be logged.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void searchStyleHidesTheActionBarAndButtonStyleShowsIt() {
        View back = mSearch.findViewById(R.id.search_action_back);
        mSearch.changeSearchStyle();
        idle(1000);
        assertFalse(mActivity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(List.of("shown"), mCalls);

        // Both clicks log at once, so they fall between the show and hide ends in the expected
        // list.
        back.performClick();
        mSearch.findViewById(R.id.search_action_search).performClick();
        mSearch.changeButtonStyle();
        idle(1000);
        assertTrue(mActivity.getActionBar().isShowing());
        assertEquals(List.of("shown", "back", "search", "hidden"), mCalls);
    }

    @Test
    public void withoutTheBarAnimationTheStylesStillSwitch() {
        View dim = new View(mActivity);
        dim.setVisibility(View.GONE);
        mActivity.addContentView(dim, new ViewGroup.LayoutParams(10, 10));
        mSearch.setForeground(dim);
        mSearch.setPaddingRight(10);
        // Even with the bar animation off, both end callbacks must fire exactly once and the bar
        // must end up showing.
        mSearch.setDoActionBarAnim(false);
        mSearch.changeSearchStyle();
        idle(1000);
        mSearch.changeButtonStyle();
        idle(1000);
        assertEquals(List.of("shown", "hidden"), mCalls);
        assertTrue(mActivity.getActionBar().isShowing());
        // The button look as the animated path leaves it: the plate slid left by the back button
        // and its margin, the search icon by the right padding.
        View plate = mSearch.findViewById(R.id.oppo_search);
        assertEquals(-40f, plate.getTranslationX(), 0f);
        assertEquals(-10f, mSearch.findViewById(R.id.search_action_search).getTranslationX(), 0f);
        // Nothing stays queued on the bar to play with a plain hide: a slide-in would move the
        // plate, a fade-out would leave the dimming clear.
        mActivity.getActionBar().hide();
        idle(1000);
        assertEquals(-40f, plate.getTranslationX(), 0f);
        assertEquals(1f, dim.getAlpha(), 0f);

        // With the show animation off, the back button is checked without any idling, so the style
        // change must take effect synchronously.
        mSearch.setShowAnimationEnabled(false);
        mSearch.changeSearchStyle();
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.search_action_back).getVisibility());
    }

    @Test
    public void listHeaderTakesItsHintFromXmlOrCode() {
        OppoSearchViewAnimListHeader header = new OppoSearchViewAnimListHeader(mActivity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.hint, "Find").build());
        TextView hint = (TextView) header.findViewById(R.id.id_search_view_anim_hint);
        assertEquals("Find", hint.getHint().toString());
        // An empty hint is ignored, and the hint from XML stays.
        header.setQueryHint("");
        assertEquals("Find", hint.getHint().toString());
        header.setQueryHint("Look");
        assertEquals("Look", hint.getHint().toString());
        View plate = header.findViewById(R.id.id_search_view_anim_plate);
        Object light = plate.getBackground();
        // The dark theme must give the plate a different background object; only identity is
        // compared, not looks.
        header.setThemeOppoBlack(true);
        assertNotSame(light, plate.getBackground());
    }
}
