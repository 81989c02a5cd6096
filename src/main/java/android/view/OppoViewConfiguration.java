/*
 * Supplies view gesture and scroll thresholds scaled to the display. get() builds one instance per
 * display density from the context's resources and caches it in a static SparseArray keyed by
 * density times 100. The private constructor converts dp constants to pixels, rounding to nearest.
 * Scroll distances get an extra 1.5x factor on xlarge screens. Static getters return unscaled
 * timeouts and the raw fling velocity.
 */
package android.view;

import android.app.AppGlobals;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public class OppoViewConfiguration {

    /**
     * These constants are in milliseconds (timeouts) or dp (distances and velocity); only the
     * deprecated constructor uses them without scaling.
     */
    private static final int TAP_TIMEOUT = 180;

    /**
     * Only the deprecated constructor uses this value; the context constructor reads touch slop
     * from a framework dimension resource instead.
     */
    private static final int TOUCH_SLOP = 8;

    private static final int MINIMUM_FLING_VELOCITY = 50;

    private static final int OVERSCROLL_DISTANCE = 120;

    private static final int OVERFLING_DISTANCE = 120;

    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 500;

    private final int mMinimumFlingVelocity;

    private final int mTouchSlop;

    private final int mOverscrollDistance;

    private final int mOverflingDistance;

    @Deprecated
    public OppoViewConfiguration() {
        mMinimumFlingVelocity = MINIMUM_FLING_VELOCITY;
        mTouchSlop = TOUCH_SLOP;
        mOverscrollDistance = OVERSCROLL_DISTANCE;
        mOverflingDistance = OVERFLING_DISTANCE;
    }

    /**
     * <p>Creates a new configuration for the specified context. The configuration depends on
     * various parameters of the context, like the dimension of the display or the density of
     * the display.</p>
     *
     * @param context The application context used to initialize this view configuration.
     *
     * @see #get(android.content.Context)
     * @see android.util.DisplayMetrics
     */
    private OppoViewConfiguration(Context context) {
        // Worked example at density 2.0 on a normal screen: fling velocity is (int)(50 * 2 + 0.5)
        // = 100 and overscroll is 240. On an xlarge screen the distances use 3.0, so overscroll
        // becomes 360.
        final Resources res = context.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        final Configuration config = res.getConfiguration();

        final float density = metrics.density;
        float sizeAndDensity;
        // Only overscroll and overfling distances use this size factor; fling velocity scales by
        // density alone.
        if (config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            sizeAndDensity = density * 1.5f;
        } else {
            sizeAndDensity = density;
        }

        mMinimumFlingVelocity = (int) (MINIMUM_FLING_VELOCITY * density + 0.5f);
        mOverscrollDistance = (int) (OVERSCROLL_DISTANCE * sizeAndDensity + 0.5f);
        mOverflingDistance = (int) (OVERFLING_DISTANCE * sizeAndDensity + 0.5f);
        // Touch slop dimension from the vendor framework resources
        mTouchSlop = res.getDimensionPixelSize(201655353);
    }

    /**
     * Because entries are keyed only by density, two contexts with equal density but different
     * screen sizes share whichever instance was built first.
     */
    static final SparseArray<OppoViewConfiguration> sConfigurations =
                                 new SparseArray<OppoViewConfiguration>(2);

    public static OppoViewConfiguration get(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates, so a density of 2.625 gives the key 262.
        final int density = (int) (100.0f * metrics.density);
        OppoViewConfiguration configuration = sConfigurations.get(density);
        if (configuration == null) {
            configuration = new OppoViewConfiguration(context);
            sConfigurations.put(density, configuration);
        }

        return configuration;
    }

    /**
     * Reads the core setting on every call and falls back to 500 ms when it is unset.
     */
    public static int getLongPressTimeout() {
        return AppGlobals.getIntCoreSetting(
                Settings.Secure.LONG_PRESS_TIMEOUT, DEFAULT_LONG_PRESS_TIMEOUT);
    }

    public static int getTapTimeout() {
        return TAP_TIMEOUT;
    }

    public int getScaledTouchSlop() {
        return mTouchSlop;
    }

    /**
     * Returns the unscaled 50 dp value; use the instance getter for pixels.
     */
    @Deprecated
    public static int getMinimumFlingVelocity() {
        return MINIMUM_FLING_VELOCITY;
    }

    public int getScaledMinimumFlingVelocity() {
        return mMinimumFlingVelocity;
    }

    public int getScaledOverscrollDistance() {
        return mOverscrollDistance;
    }

    public int getScaledOverflingDistance() {
        return mOverflingDistance;
    }

}
