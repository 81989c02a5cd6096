/*
 * Tests the page-curl effect behind Oppo3DSeatView and the static geometry it draws with. The view
 * test drives touch callbacks on a 720 x 1280 surface. It pumps the main looper on a fake clock
 * until the turn-end callback fires. The other tests build an OppoSeatEffect around a Scroller
 * directly and check the fold points from getCalcPoints, the corner that startFlip picks, where
 * each animation sends the scroller and which bitmap draw shows where. Native graphics mode lets
 * the pixels drawn be read back.
 */
package com.oppo.model.ms4d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.widget.Scroller;

import com.oppo.widget.Oppo3DSeatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OppoSeatEffectTest {
    /**
     * A full page of one colour, the size the effect is built for.
     */
    private static Bitmap page(int color) {
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A drag from the bottom-right corner and a release turn the page and report endFilp. */
    @Test
    public void dragAndReleaseTurnThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Oppo3DSeatView view = new Oppo3DSeatView(activity);
        activity.setContentView(view);
        // Reports a 720 x 1280 surface to the view, as a created surface would.
        Shadow.<ShadowSurfaceView>extract(view).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        List<String> ends = new ArrayList<>();
        // Each turn end is recorded as "<turn> <moved>".
        view.setOppoBookViewCallBack((turn, moved) -> ends.add(turn + " " + moved));

        view.onDown(600, 1200);
        view.onDrag(300, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.mBookEffect.isTop());
        view.mBookEffect.setBitmap(page(Color.RED), page(Color.BLUE));
        view.mBookEffect.draw(new Canvas(page(0))); // the frame the surface would show
        view.onTouchUp(300, 1000);
        // Runs one main-looper task per 16 ms of fake time, for at most 100 frames, until a turn
        // end is reported.
        for (int i = 0; i < 100 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        assertEquals(List.of("true false"), ends);

        // a press during a turn stops it and reports the move
        view.onTurnNextPage(1000);
        // Two tasks let the next-page turn get under way before the press.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(view.isPageTurnning());
        view.onDown(600, 1200);
        assertTrue(ends.get(1).endsWith(" true"));
        assertFalse(view.isPageTurnning());
    }

    /** The fold of a corner drag, from the native geometry. */
    @Test
    public void foldPointsOfACornerDrag() {
        // The first pair is the midpoint of the touch (520, 1080) and the corner (720, 1280). The
        // curves start at x 420 on the bottom edge and y 980 on the right edge. Each start lies
        // half the control point's distance from the corner beyond the control points at 520 and
        // 1080.
        float[] f = OppoSeatEffect.getCalcPoints(520, 1080, 720, 1280, 2, 0, 720, 1280);
        assertArrayEquals(new float[] {620, 1180, 1280, 520, 1280, 420, 720, 1080, 980, 720},
                java.util.Arrays.copyOf(f, 10), 1e-3f);
        // The distance from the touch to the corner is 200 * sqrt(2) = 282.843.
        assertEquals(282.843f, f[10], 1e-3f);
        // f[15] and f[16] hold the touch point in use, here unchanged at x 520.
        assertEquals(520f, f[15], 0f);

        // the curve start would leave the page: the touch is pulled back toward the corner
        f = OppoSeatEffect.getCalcPoints(100, 300, 720, 1280, 2, 0, 720, 1280);
        // For (100, 300) the curve start f[5] would fall left of x 0, so the touch moves toward
        // the corner until that start sits at 0.
        assertTrue(f[15] > 100 && f[16] > 300);
        assertEquals(0f, f[5], 0.5f);
        // unless animating
        f = OppoSeatEffect.getCalcPoints(100, 300, 720, 1280, 2, 1, 720, 1280);
        assertEquals(100f, f[15], 0f);
        assertTrue(f[5] < 0);

        // a touch on the corner's own edge folds vertically
        f = OppoSeatEffect.getCalcPoints(400, 1280, 720, 1280, 2, 0, 720, 1280);
        // On the bottom edge the midpoint is (560, 1280), and the curve starts half of 720 - 560
        // further left, at 480.
        assertEquals(480f, f[5], 1e-3f);
        assertEquals(0f, f[8], 0f);

        // ends of the two curves: where T-(X1,Y1) and T-(X2,Y2) meet the line of curve starts
        float[] p = OppoSeatEffect.getCalcInsectionPoint(720, 420, 980, 1280, 720, 520, 1080, 1080, 520, 1280);
        assertArrayEquals(new float[] {620, 1080, 520, 1180}, java.util.Arrays.copyOf(p, 4), 1e-3f);
    }

    /** Corner choice: mode 1 always folds a right corner, mode 0 the nearest. */
    @Test
    public void cornerFollowsMode() {
        OppoSeatEffect effect = new OppoSeatEffect(new Scroller(Robolectric.buildActivity(Activity.class).get()), 720, 1280);
        // Before setMode is called the effect is in mode 1.
        effect.startFlip(100, 100);
        assertTrue(effect.isTop()); // top-right corner in mode 1
        effect.setMode(0);
        effect.startFlip(100, 100);
        assertFalse(effect.isTop()); // top-left corner
        effect.startFlip(100, 1200);
        // isTop is true for the top-right and bottom-left corners and false for the top-left and
        // bottom-right ones.
        assertTrue(effect.isTop());  // bottom-left
    }

    /** Turn animations: where the scroller takes the touch, and whether the page turns. */
    @Test
    public void turnAnimationsEndPoints() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Scroller scroller = new Scroller(activity);
        OppoSeatEffect effect = new OppoSeatEffect(scroller, 720, 1280);
        effect.startFlip(500, 1000); // right half, bottom-right corner
        assertTrue(effect.startAnimation(activity, 300));
        // A full turn sends the touch one page width past the left edge, to (-720, 1280), and
        // startAnimation returns true.
        assertEquals(-720, scroller.getFinalX());
        assertEquals(1280, scroller.getFinalY());
        assertFalse(effect.startBackAnimation(activity, 300));
        // Turning back stops 2 pixels short of the corner, at (718, 1278), and startBackAnimation
        // returns false.
        assertEquals(718, scroller.getFinalX());
        assertEquals(1278, scroller.getFinalY());
        effect.startLastAnimation(activity, 300);
        // The last-page animation starts from (-720, 1180), a page width off the left, not from
        // the touch.
        assertEquals(-720, scroller.getStartX());
        assertEquals(1180, scroller.getStartY());
        effect.startNextAnimation(activity, 300);
        assertEquals(720, scroller.getStartX());
        assertEquals(-720, scroller.getFinalX());
        assertEquals(1230, scroller.getFinalY());
        assertTrue(effect.isAnimation());
        effect.abortAnimation();
        assertTrue(effect.doAnimation());
    }

    /** The front page stays outside the fold, the next page shows at the lifted corner. */
    @Test
    public void drawShowsFrontAndBackPages() {
        OppoSeatEffect effect = new OppoSeatEffect(new Scroller(Robolectric.buildActivity(Activity.class).get()), 720, 1280);
        effect.setBitmap(page(Color.RED), page(Color.BLUE));
        effect.startFlip(500, 1000);
        Bitmap out = page(0);
        effect.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(Color.BLUE, out.getPixel(715, 1275));
        // startFlip sets the current point to the touch.
        assertEquals(500f, effect.getCurrentX(), 0f);
    }
}
