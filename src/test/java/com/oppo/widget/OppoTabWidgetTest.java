/*
 * Builds a tab host whose tab strip is the widget under test. The host has three content views and
 * three tabs whose indicators are a label, a label with an icon, and a bare view, and the strip is
 * measured, laid out and drawn once. Touches go straight to the widget's onTouchEvent at tab
 * centres. Drawing is checked with a Canvas that captures drawText and with drawables that log
 * their own draw calls.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oppo.example.OppoStyleActivity;

import java.util.ArrayList;
import java.util.List;

import oppo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoTabWidgetTest {

    private OppoTabHost mHost;
    private OppoTabWidget mTabs;
    private final List<Integer> mSelections = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(OppoStyleActivity.class).setup().get();
        mHost = new OppoTabHost(activity);
        mTabs = new OppoTabWidget(activity);
        mTabs.setId(android.R.id.tabs);
        mHost.addView(mTabs);
        for (int i = 0; i < 3; i++) {
            TextView content = new TextView(activity);
            // Ids 100 to 102 are the ids each tab's setContent names below.
            content.setId(100 + i);
            mHost.addView(content);
        }
        activity.setContentView(mHost);
        mHost.setup();
        mHost.addTab(mHost.newTabSpec("a").setIndicator("A").setContent(100));
        mHost.addTab(mHost.newTabSpec("b").setIndicator("B", new ColorDrawable(0xff0000ff)).setContent(101));
        mHost.addTab(mHost.newTabSpec("c").setIndicator(new View(activity)).setContent(102));
        // A zero spec is UNSPECIFIED mode with size 0, so the widget picks its own size.
        // createBitmap below throws if that size is zero.
        mTabs.measure(0, 0);
        mTabs.layout(0, 0, mTabs.getMeasuredWidth(), mTabs.getMeasuredHeight());
        mTabs.draw(new Canvas(Bitmap.createBitmap(mTabs.getMeasuredWidth(), mTabs.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, int tab) {
        // Centre of the given tab, assuming three equal widths: with a width of 300, tab 1 gives x
        // = 150. y is half the height, and both event times are 0.
        float x = mTabs.getMeasuredWidth() * (tab + 0.5f) / 3;
        mTabs.onTouchEvent(MotionEvent.obtain(0, 0, action, x, mTabs.getMeasuredHeight() / 2f, 0));
    }

    @Test
    public void touchingATabSelectsItAndShowsItsContent() {
        assertEquals(3, mTabs.getTabCount());
        assertTrue(mTabs.getMeasuredHeight() > 0);
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_UP, 1);

        // Down and up on the middle tab select it, so its content shows and the first tab's
        // content is gone.
        assertEquals(1, mHost.getCurrentTab());
        assertEquals(View.VISIBLE, mHost.findViewById(101).getVisibility());
        assertEquals(View.GONE, mHost.findViewById(100).getVisibility());
    }

    @Test
    public void secondFingerStopsTheHighlightFromFollowingMoves() {
        mTabs.setOppoTabSelectionListener((index, fromTouchUp) -> mSelections.add(index));
        touch(MotionEvent.ACTION_DOWN, 0);
        // The second finger's down carries pointer index 1 in the action's upper bits, so its
        // masked action is POINTER_DOWN. After it, the move to tab 2 and the cancel must select
        // nothing more; only the first down on tab 0 is reported.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_CANCEL, 2);
        assertEquals(List.of(0), mSelections);
    }

    @Test
    public void drawsTheHighlightIconOfTheFocusedTabAndEachLabelAtItsSize() {
        List<Drawable> drawn = new ArrayList<Drawable>();
        Drawable normal = new Recording(drawn);
        Drawable highlight = new Recording(drawn);
        mTabs.removeAllOppoTabSpec();
        mTabs.addSimpleOppoTabSpec(mTabs.newSimpleOppoTabSpec("t").setTabLabel("Text"));
        mTabs.addSimpleOppoTabSpec(mTabs.newSimpleOppoTabSpec("i").setTabLabel("Icon").setTabIcon(normal, normal));
        mTabs.addSimpleOppoTabSpec(mTabs.newSimpleOppoTabSpec("f").setTabLabel("Focus").setTabIcon(normal, highlight));
        mTabs.updateTabLabel("t", "Words");
        // The new specs change the content, so the widget is measured again before drawing.
        mTabs.requestLayout();
        mTabs.measure(0, 0);
        mTabs.setCurrentTab(2);

        List<String> labels = new ArrayList<String>();
        List<Float> sizes = new ArrayList<Float>();
        // drawText is overridden only to record each label and its paint size, so nothing is
        // painted.
        mTabs.draw(new Canvas(Bitmap.createBitmap(mTabs.getMeasuredWidth(), mTabs.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                sizes.add(paint.getTextSize());
            }
        });

        assertEquals(List.of("Words", "Icon", "Focus"), labels);
        float onlyText = mTabs.getResources().getDimensionPixelSize(R.dimen.oppo_tab_only_text_size);
        float withIcon = mTabs.getResources().getDimensionPixelSize(R.dimen.oppo_tab_label_size);
        // The text-only tab uses the only-text size and the icon tabs use the label size. The
        // pixel sizes are ints widened to float to match Paint's text size.
        assertEquals(List.of(onlyText, withIcon, withIcon), sizes);
        // Tab i uses one object for both of its icons and tab f is current, so exactly the normal
        // icon and then the highlight are drawn. The text tab draws no icon.
        assertEquals(List.of(normal, highlight), drawn);
    }

    private static class Recording extends ColorDrawable {
        private final List<Drawable> mDrawn;

        Recording(List<Drawable> drawn) {
            super(0xff00ff00);
            mDrawn = drawn;
        }

        @Override
        public void draw(Canvas canvas) {
            // Records itself instead of painting, so the list shows which drawables were drawn and
            // in what order.
            mDrawn.add(this);
        }
    }
}
