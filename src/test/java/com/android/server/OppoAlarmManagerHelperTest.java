/*
 * Checks how OppoAlarmManagerHelper stretches wakeup alarm intervals and trigger times to fixed
 * steps, and which alarms it leaves alone. setUp turns on the "oppo.align.time" system feature
 * before init, so the helper starts with alignment enabled. alarmOf builds a broadcast
 * PendingIntent whose creator package is the given name, and the helper's package lists are
 * matched against that name. The step lengths and package lists are read by the helper itself; the
 * test only asserts the results.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class OppoAlarmManagerHelperTest {
    private static final long MINUTE = 60 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.align.time", true);
        OppoAlarmManagerHelper.init(app);
    }

    /**
     * The request code and the action both come from the package name, so PendingIntents for
     * different packages are never merged into one.
     */
    private PendingIntent alarmOf(String pkg) {
        PendingIntent pi = PendingIntent.getBroadcast(app, pkg.hashCode(), new Intent(pkg),
                PendingIntent.FLAG_IMMUTABLE);
        // Setting the creator package is what lets the helper see which app owns the alarm.
        shadowOf(pi).setCreatorPackage(pkg);
        return pi;
    }

    @Test
    public void alignsWakeupAlarmsToTheStepFromTheFilterFile() {
        PendingIntent plain = alarmOf("com.plain.app");
        // A 7-minute interval rounds up to the 10-minute step, and an exact 10 minutes stays at
        // 10.
        assertEquals(10 * MINUTE, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, 7 * MINUTE, plain));
        assertEquals(10 * MINUTE, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, 10 * MINUTE, plain));
        // A trigger of 63 minutes plus 1 ms rounds up to the next 5-minute mark, 65 minutes.
        assertEquals(65 * MINUTE, OppoAlarmManagerHelper.alignTriggerTime(
                AlarmManager.RTC_WAKEUP, 63 * MINUTE + 1, plain));
        // Black-listed packages take the longer step, 20 minutes in the file.
        assertEquals(40 * MINUTE, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, 21 * MINUTE, alarmOf("com.black.app")));

        // isFilterRemovePackage answers from the same list the helper read at init.
        assertTrue(OppoAlarmManagerHelper.isFilterRemovePackage("com.removed.app"));
        assertFalse(OppoAlarmManagerHelper.isFilterRemovePackage("com.plain.app"));
    }

    @Test
    public void leavesExemptAlarmsAlone() {
        long interval = 7 * MINUTE;
        // Non-wakeup RTC alarms, packages on the white and keyed lists, and the calling uid 1234
        // all keep the original 7 minutes.
        assertEquals(interval, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC, interval, alarmOf("com.plain.app")));
        assertEquals(interval, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, interval, alarmOf("com.white.app")));
        assertEquals(interval, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, interval, alarmOf("com.keyed.app")));

        ShadowBinder.setCallingUid(1234);
        assertEquals(interval, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, interval, alarmOf("com.plain.app")));
        // Resetting the uid makes the later calls count as ordinary again.
        ShadowBinder.reset();

        // The top activity's package is exempt only once the screen has been seen on.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.top.app", "com.top.app.Main");
        // The shadowed task list makes com.top.app the top activity.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        assertEquals(10 * MINUTE, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, interval, alarmOf("com.top.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the queued ACTION_SCREEN_ON broadcast to registered
        // receivers before the next check runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(interval, OppoAlarmManagerHelper.alignInterval(
                AlarmManager.RTC_WAKEUP, interval, alarmOf("com.top.app")));
    }
}
