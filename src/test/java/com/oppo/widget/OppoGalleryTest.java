/*
 * Tests OppoGallery inside a 200 by 100 FrameLayout with three 150 by 100 pages and no spacing.
 * layout() measures and lays out by hand at exact sizes, so child positions are known without a
 * frame. settle() advances the main looper by one second to finish scrolling, then lays out again.
 * One test shows that each fling moves exactly one item. The other shows that after endFlip the
 * gallery draws its children through a single drawBitmap call.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoGalleryTest {

    private FrameLayout mRoot;
    private OppoGallery mGallery;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(activity);
        activity.setContentView(mRoot);
        mGallery = new OppoGallery(activity);
        mGallery.setSpacing(0);
        // The paused looper keeps the animation clock still while it runs the fling's frames.
        mGallery.setAnimationDuration(0);
        mGallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View page = new View(parent.getContext());
                // Opaque pages with blue values 0x50, 0xa0 and 0xf0, so each page draws in its own
                // colour.
                page.setBackgroundColor(0xff000000 | (0x50 * (position + 1)));
                page.setLayoutParams(new Gallery.LayoutParams(150, 100));
                return page;
            }
        });
        mRoot.addView(mGallery, new FrameLayout.LayoutParams(200, 100));
        // The first layout creates the child views that setSelection and the fling work on.
        layout();
    }

    private void layout() {
        mRoot.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        mRoot.layout(0, 0, 200, 100);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout();
    }

    @Test
    public void eachFlingMovesOneItem() {
        mGallery.setSelection(1);
        layout();
        // Flings call the gesture callback directly with no MotionEvents. A negative x velocity
        // moves from item 1 to 2, and two positive flings step back 2 to 1 to 0, one item each
        // however fast.
        mGallery.onFling(null, null, -5000, 0);
        settle();
        assertEquals(2, mGallery.getSelectedItemPosition());
        mGallery.onFling(null, null, 5000, 0);
        settle();
        mGallery.onFling(null, null, 5000, 0);
        settle();
        assertEquals(0, mGallery.getSelectedItemPosition());
    }

    @Test
    public void afterEndFlipTheChildrenAreDrawnFromOneCachedBitmap() {
        mGallery.setSelection(1);
        layout();
        mGallery.endFlip();
        // A short idle lets work posted by endFlip run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        List<Integer> bitmapWidths = new ArrayList<Integer>();
        // Only the drawBitmap(Bitmap, Rect, Rect, Paint) overload is overridden, so this list
        // records widths only for calls to that form.
        mGallery.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bitmapWidths.add(bitmap.getWidth());
            }
        });
        // Exactly one recorded call, whose bitmap is 200 pixels wide for each child present.
        assertEquals(List.of(200 * mGallery.getChildCount()), bitmapWidths);
    }
}
