/*
 * One test checks that OppoEmptyBottle sets its message text and runs its frame animation only
 * after startAnim. Switching to the deep colour style gives the message the deep colour and
 * replaces the image's drawable, and startAnim then runs only the new drawable while the old one
 * stays stopped.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import oppo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class OppoEmptyBottleTest {

    @Test
    public void bottleAnimatesAndDeepStyleSwapsImageAndColour() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        OppoEmptyBottle bottle = new OppoEmptyBottle(context);
        context.setContentView(bottle);
        ImageView image = (ImageView) bottle.findViewById(R.id.iv_bottle);
        TextView message = (TextView) bottle.findViewById(R.id.tv_message);

        bottle.setMessage("Nothing here");
        assertEquals("Nothing here", message.getText().toString());
        // The first drawable is kept so the test can later show that the deep style replaced it
        // and that it no longer runs.
        AnimationDrawable white = (AnimationDrawable) image.getDrawable();
        assertFalse(white.isRunning());
        bottle.startAnim();
        assertTrue(white.isRunning());

        bottle.useDeepColorStyle(true);
        assertEquals(context.getColor(R.color.oppo_empty_bottle_deep_color), message.getCurrentTextColor());
        assertNotSame(white, image.getDrawable());
        bottle.startAnim();
        assertFalse(white.isRunning());
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
    }
}
