/*
 * Checks that OppoPreviewUtils.setPreviewRes leaves a view's background unset while the activity
 * theme lacks the preview style, and gives it a background once OppoPreviewTheme has been applied
 * to that theme.
 */
package com.oppo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoPreviewUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rootTakesThePreviewBackgroundOfTheTheme() {
        View root = new View(activity);
        OppoPreviewUtils.setPreviewRes(activity, root, "oppo.app");
        assertNull(root.getBackground());

        // applyStyle with force true overrides attributes already in the theme, so the second call
        // reads the preview theme's values.
        activity.getTheme().applyStyle(oppo.R.style.OppoPreviewTheme, true);
        OppoPreviewUtils.setPreviewRes(activity, root, "oppo.app");
        assertNotNull(root.getBackground());
    }
}
