/*
 * Static lookups of device-tuned 3D scroll and render values; each call reads the context's
 * resources afresh, so callers may cache the result.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.TypedValue;

import oppo.R;

/**
 * Per-device tuning of the 3D widgets, read from the framework resources.
 */
public class Oppo3DConfiguration {
    public static boolean getScenePreViewTapScrollFastMode(Context context) {
        return context.getResources().getBoolean(R.bool.oppo_3d_scene_tap_scroll_fast_mode);
    }

    public static float getScenePreViewTrackScrollFastStep(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows resource references; getFloat reads the value as a plain float,
        // not scaled by density, unlike the slop below, which getDimensionPixelSize converts to
        // whole pixels.
        context.getResources().getValue(R.dimen.oppo_3d_scene_track_scroll_fast_step, value, true);
        return value.getFloat();
    }

    public static int getScenePreViewTrackScrollFastSlop(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.oppo_3d_scene_track_scroll_fast_slop);
    }

    public static int getScenePreViewRenderDelay(Context context) {
        return context.getResources().getInteger(R.integer.oppo_3d_scene_render_delay);
    }
}
