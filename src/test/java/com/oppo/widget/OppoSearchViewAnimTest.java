package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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
    private final List<String> mCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(OppoStyleActivity.class).setup().get();
        mSearch = new OppoSearchViewAnim(mActivity);
        mActivity.setContentView(mSearch);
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

        back.performClick();
        mSearch.findViewById(R.id.search_action_search).performClick();
        mSearch.changeButtonStyle();
        idle(1000);
        assertTrue(mActivity.getActionBar().isShowing());
        assertEquals(List.of("shown", "back", "search", "hidden"), mCalls);
    }

    @Test
    public void withoutTheBarAnimationTheStylesStillSwitch() {
        mSearch.setDoActionBarAnim(false);
        mSearch.changeSearchStyle();
        idle(1000);
        mSearch.changeButtonStyle();
        idle(1000);
        assertEquals(List.of("shown", "hidden"), mCalls);
        assertTrue(mActivity.getActionBar().isShowing());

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
        header.setQueryHint("");
        assertEquals("Find", hint.getHint().toString());
        header.setQueryHint("Look");
        assertEquals("Look", hint.getHint().toString());
        View plate = header.findViewById(R.id.id_search_view_anim_plate);
        Object light = plate.getBackground();
        header.setThemeOppoBlack(true);
        assertNotSame(light, plate.getBackground());
    }
}
