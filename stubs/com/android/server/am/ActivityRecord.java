package com.android.server.am;

/**
 * Stand-in for the Android 4.x activity stack entry, which SDK 35 no longer has here: the two
 * fields the stack helper reads.
 */
final class ActivityRecord {

    String packageName;

    boolean isHomeActivity;
}
