package com.android.internal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.OppoActionBarContextView;
import com.android.internal.widget.OppoScrollingTabContainerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoActionBarImplTest {

    private OppoActionBarActivity activity;
    private OppoActionBarImpl bar;
    private View container;
    private View content;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(OppoActionBarActivity.class).setup().get();
        activity.setContentView(new View(activity));
        idle(100);
        bar = (OppoActionBarImpl) activity.getActionBar();
        container = activity.findViewById(com.android.internal.R.id.action_bar_container);
        content = activity.findViewById(android.R.id.content);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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
        final float[] lowest = {0};
        ValueAnimator watch = ValueAnimator.ofFloat(0, 1);
        watch.addUpdateListener(a -> lowest[0] = Math.min(lowest[0], content.getTranslationY()));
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
        assertEquals(-height, lowest[0], 0.5f);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(List.of("hide start", "hide end"), events);

        lowest = watchContent();
        bar.show();
        idle(500);
        assertEquals(-height, lowest[0], 0.5f);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(List.of("hide start", "hide end", "show start", "show end"), events);
    }
}
