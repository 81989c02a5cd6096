/*
 * Rounds the repeat interval and trigger time of wakeup alarms up to a fixed multiple, so alarms
 * from different callers fall on shared boundaries; exempt callers stay exact. init loads lists
 * and interval lengths from an XML file under the system root. Only when the device reports the
 * feature named by ALIGN_TIME_FEATURE_NAME does it turn alignment on and start tracking screen on
 * and off. alignInterval and alignTriggerTime first ask checkAlignPolicy whether to leave the
 * value alone, then use the longer black-list interval for black-listed target packages. All
 * configuration lives in static fields shared by every caller.
 */
package com.android.server;

import android.app.AlarmManager;
import android.app.OppoActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Slog;
import android.util.Xml;

import com.android.server.pm.PackageManagerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OppoAlarmManagerHelper {
    private static final String TAG = "OppoAlarmManagerHelper";
    /**
     * Stays false until init finds the feature. While it is false, both align methods return their
     * input unchanged.
     */
    private static boolean ALIGN_TIME_SWITCH = false;
    /**
     * Default lengths in milliseconds: 5 minutes here and 30 minutes below. ParsePackageXml can
     * replace either with a minute count from the file.
     */
    private static long ALIGN_INTERVAL = 1000*60*5;
    private static long ALIGN_INTERVAL_FOR_BLACK = 1000*60*30;
    private static final String ALIGN_TIME_FEATURE_NAME = "oppo.align.time";
    /**
     * These lists are filled by ParsePackageXml and only ever appended to. The uid list holds
     * decimal text, so lookups convert the int uid to a string first.
     */
    private static final ArrayList<String> mUidWhiteList = new ArrayList<String>();
    private static final ArrayList<String> mPkgWhiteList = new ArrayList<String>();
    private static final ArrayList<String> mPkgBlackList = new ArrayList<String>();
    private static final ArrayList<String> mKeyList = new ArrayList<String>();
    private static final ArrayList<String> mRemoveFilterPackagesList = new ArrayList<String>();
    /**
     * Written by the receiver when screen broadcasts arrive and read during alarm checks. It stays
     * false until the first screen broadcast after init, so the foreground-package exemption is
     * off until then.
     */
    private static boolean mScreenOn = false;

    private static BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mScreenOn = true;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mScreenOn = false;
            }
        }
    };

    /**
     * Parses the XML before checking the feature, so the filter list used by isFilterRemovePackage
     * is loaded even when alignment stays off. Each call parses again and appends to the lists.
     */
    public static void init(Context context) {
        ParsePackageXml();
        if(context.getPackageManager().hasSystemFeature(ALIGN_TIME_FEATURE_NAME)) {
            Slog.d(TAG, "OppoAlarmManagerHelper init hasSystemFeature " + ALIGN_TIME_FEATURE_NAME);
            ALIGN_TIME_SWITCH = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(mIntentReceiver, filter);
        }
    }

    /**
     * Rounds interval up to the next multiple of the chosen alignment length, leaving exact
     * multiples unchanged. With the 5-minute default, 420000 ms leaves a remainder of 120000,
     * giving 420000 - 120000 + 300000 = 600000 ms.
     */
    public static long alignInterval(int type, long interval, PendingIntent operation) {
        if(!ALIGN_TIME_SWITCH) {
            return interval;
        }

        if(checkAlignPolicy(type, operation)) {
            return interval;
        }

        long alignInterval = 0;
        if(IsPackageInBlackList(operation)) {
            alignInterval = ALIGN_INTERVAL_FOR_BLACK;
        } else {
            alignInterval = ALIGN_INTERVAL;
        }

        long overTime = interval % alignInterval;
        if(overTime != 0) {
            interval = interval - overTime + alignInterval;
            Slog.d(TAG, "alignInterval interval == " + interval);
        }

        return interval;
    }

    /**
     * Rounds the trigger time up to the next alignment boundary in wall-clock time. For
     * ELAPSED_REALTIME_WAKEUP, the boot moment in wall-clock milliseconds is added before the
     * modulo, so the boundaries line up with those of RTC_WAKEUP alarms. That offset is not kept
     * in the returned value.
     */
    public static long alignTriggerTime(int type, long triggerAtTime, PendingIntent operation) {
        if(!ALIGN_TIME_SWITCH) {
            return triggerAtTime;
        }

        if(checkAlignPolicy(type, operation)) {
            return triggerAtTime;
        }

        long alignInterval = 0;
        if(IsPackageInBlackList(operation)) {
            alignInterval = ALIGN_INTERVAL_FOR_BLACK;
        } else {
            alignInterval = ALIGN_INTERVAL;
        }

        long startupTime = 0;
        if(type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            startupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            Slog.d(TAG, "alignTriggerTime startupTime == " + startupTime);
        }

        // Example with RTC_WAKEUP and 5 minutes: a trigger 7 minutes past a boundary has overTime
        // 120000, so it moves 3 minutes later onto the next boundary.
        long overTime = (triggerAtTime + startupTime) % alignInterval;
        if(overTime != 0) {
            triggerAtTime = triggerAtTime - overTime + alignInterval;
            Slog.d(TAG, "alignTriggerTime triggerAtTime == " + triggerAtTime);
        }
        return triggerAtTime;
    }

    /**
     * Returns true when the value must be left exact. It checks alarm type first, then the calling
     * uid, then the target package, and stops at the first exemption.
     */
    private static boolean checkAlignPolicy(int type, PendingIntent operation) {
        if(checkAlarm(type)) {
            return true;
        }

        if(checkUid()) {
            return true;
        }

        if(checkPackage(operation)) {
            return true;
        }
        return false;
    }

    /**
     * Only the two wakeup types are aligned. Any other type returns true and is exempt.
     */
    private static boolean checkAlarm(int type) {
        if((type == AlarmManager.ELAPSED_REALTIME_WAKEUP)
            || (type == AlarmManager.RTC_WAKEUP)) {
            return false;
        }
        return true;
    }

    /**
     * getCallingUid gives the uid of the binder caller this thread is serving, or this process's
     * own uid outside a binder call.
     */
    private static boolean checkUid() {
        int uid = Binder.getCallingUid();
        if(inUidWhiteList(uid)) {
            return true;
        }
        return false;
    }

    /**
     * A null operation is exempt. A package is exempt when it is in front while the screen is on,
     * is white-listed, or contains any KeyArray entry as a substring. A null target package is
     * aligned.
     */
    private static boolean checkPackage(PendingIntent operation) {
        String pkgName = null;
        if(operation == null) {
            return true;
        }
        pkgName = operation.getTargetPackage();
        if(pkgName != null) {
            if(mScreenOn && IsPkgTopActivity(pkgName)) {
                return true;
            }
            if(inPackageNameWhiteList(pkgName)) {
                return true;
            }
            for(String key : mKeyList) {
                if(pkgName.contains(key)) {
                    return true;
                }
            }
            Slog.d(TAG, "checkPackage need align time pkg == " + pkgName);
        }
        return false;
    }

    /**
     * Any exception while reading the top activity, including a null component, leaves topPkgName
     * null and yields false.
     */
    private static boolean IsPkgTopActivity(String alarmPkgName) {
        String topPkgName = null;
        try {
            topPkgName = new OppoActivityManager().getTopActivityComponentName().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(topPkgName != null && topPkgName.equals(alarmPkgName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for an installed package that has FLAG_SYSTEM set and is not black-listed. It
     * asks the package manager snapshot for the current user with no flags.
     */
    private static boolean checkSystemApp(PackageManagerService pms, String pkgName) {
        PackageInfo pkgInfo = null;
        pkgInfo = pms.snapshotComputer().getPackageInfo(pkgName, 0L, UserHandle.myUserId());
        if ((pkgInfo != null) && (pkgInfo.applicationInfo != null)) {
            if ((pkgInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0) {
                if(inPackageNameBlackList(pkgName)) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            Slog.d(TAG, pkgName + " does not exits!");
            return false;
        }
    }

    /**
     * Black-listed target packages get ALIGN_INTERVAL_FOR_BLACK instead of ALIGN_INTERVAL. A null
     * operation or a null package counts as not black-listed.
     */
    private static boolean IsPackageInBlackList(PendingIntent operation) {
        String pkgName = null;
        if(operation == null) {
            return false;
        }
        pkgName = operation.getTargetPackage();
        if(pkgName != null) {
            if(inPackageNameBlackList(pkgName)) {
                Slog.d(TAG, "inPackageNameBlackList! need align time pkg == " + pkgName);
                return true;
            }
        }
        return false;
    }

    private static boolean inPackageNameWhiteList(String pkgName) {
        if(mPkgWhiteList == null || pkgName == null) {
            return false;
        }
        return mPkgWhiteList.contains(pkgName);
    }

    private static boolean inPackageNameBlackList(String pkgName) {
        if(mPkgBlackList == null || pkgName == null) {
            return false;
        }
        return mPkgBlackList.contains(pkgName);
    }

    private static boolean inUidWhiteList(int uid) {
        if(mUidWhiteList == null) {
            return false;
        }
        return mUidWhiteList.contains(Integer.toString(uid));
    }

    /**
     * Reads etc/alarm_filter_packages.xml from the system root. A missing file is logged and
     * leaves the lists untouched and the defaults in place. Each recognised start tag takes the
     * text of the event right after it, so the value must be the element's direct text.
     */
    public static void ParsePackageXml()
    {
        File permFile = new File(Environment.getRootDirectory(),
                    "etc/alarm_filter_packages.xml");
        FileReader permReader = null;
        try {
            permReader = new FileReader(permFile);
        } catch (FileNotFoundException e) {
            Slog.w(TAG, "Couldn't find or open alarm_filter_packages file " + permFile);
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(permReader);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("UidWhiteArray"))
                    {
                        eventType = parser.next();
                        mUidWhiteList.add(parser.getText());
                    }
                    else if (parser.getName().equals("PkgWhiteArray"))
                    {
                        eventType = parser.next();
                        mPkgWhiteList.add(parser.getText());
                    }
                    else if (parser.getName().equals("PkgBlackArray"))
                    {
                        eventType = parser.next();
                        mPkgBlackList.add(parser.getText());
                    }
                    else if (parser.getName().equals("FilterPackagesArray"))
                    {
                        eventType = parser.next();
                        mRemoveFilterPackagesList.add(parser.getText());
                    }
                    else if (parser.getName().equals("AlignInterval"))
                    {
                        eventType = parser.next();
                        // Converts minutes from the file to milliseconds, so "10" gives 600000. A
                        // non-numeric value throws NumberFormatException, which the catches below
                        // do not handle.
                        long alignInterval = 1000*60;
                        alignInterval *= Long.parseLong(parser.getText());
                        ALIGN_INTERVAL = alignInterval;
                    }
                    else if (parser.getName().equals("AlignIntervalForBlack"))
                    {
                        eventType = parser.next();
                        long alignIntervalForBlack = 1000*60;
                        alignIntervalForBlack *= Long.parseLong(parser.getText());
                        ALIGN_INTERVAL_FOR_BLACK = alignIntervalForBlack;
                    }
                    else if (parser.getName().equals("KeyArray"))
                    {
                        eventType = parser.next();
                        mKeyList.add(parser.getText());
                    }
                    break;
                default:
                    break;
                }
                // Advances past the text event consumed above, or past any other event.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
                Slog.w(TAG, "Got execption parsing permissions.", e);
        } catch (IOException e) {
                Slog.w(TAG, "Got execption parsing permissions.", e);
        } finally {
            try {
                if(permReader != null) {
                    permReader.close();
                }
            } catch (IOException e) {
                Slog.w(TAG, "Got execption close permReader.", e);
            }
        }
    }

    /**
     * Checks for an exact match against the FilterPackagesArray entries. The list is empty when
     * the file was missing or has not been parsed yet.
     */
    public static boolean isFilterRemovePackage(String pkg) {
        return mRemoveFilterPackagesList.contains(pkg);
    }
}
