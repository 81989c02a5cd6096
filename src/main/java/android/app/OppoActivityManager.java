/*
 * Asks the application's ActivityManager for at most one running task and returns that task's top
 * activity; get(0) throws IndexOutOfBoundsException when the returned list is empty.
 */
package android.app;

import android.content.ComponentName;

/**
 * The maker's activity-manager client: answers which activity is on top.
 */
public class OppoActivityManager {

    public OppoActivityManager() {
    }

    /** The component of the top activity of the top task. */
    public ComponentName getTopActivityComponentName() {
        ActivityManager am = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        return am.getRunningTasks(1).get(0).topActivity;
    }
}
