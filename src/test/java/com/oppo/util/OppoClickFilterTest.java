/*
 * Checks the click filter's timing under Robolectric, where SystemClock.sleep advances the paused
 * clock at once; needFliter returns false for a click to let through and true for one to drop.
 */
package com.oppo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoClickFilterTest {

    @Test
    public void filtersClicksWithinSevenHundredMillisOfThePrevious() {
        OppoClickFilter filter = new OppoClickFilter("button");
        SystemClock.sleep(1000);
        assertFalse(filter.needFliter());

        SystemClock.sleep(700);
        // Exactly 700 ms is still filtered, so the window includes its bound.
        assertTrue(filter.needFliter());

        // The filtered click restarted the interval, so a click 701 ms after it passes.
        SystemClock.sleep(701);
        assertFalse(filter.needFliter());
    }
}
