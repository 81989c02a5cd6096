/*
 * Decides whether a holiday mode is in effect right now and whether a phone number belongs to the
 * chosen contact group. It reads name/value rows from a content provider's states table. For
 * contacts it queries either the platform contacts provider or the provider's own contacts table.
 * isHolidayMode gathers the enabled flag, the always flag and the start and end times, then hands
 * them to isTimeCompare. isHolidayModeContacts reads the group setting and sends the number to one
 * lookup helper. Every public check runs fresh queries, and nothing is cached between calls.
 */
package com.android.server;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;

public class HolidayMode {
    private static final String TAG = "HolidayMode";
    public static final String AUTHORITY = "com.oppo.holidaymode.db.HolidayModeProvider";
    public static final String CONTACTS_TABLE_NAME = "holidaymode_contacts";
    public static final String STATES_TABLE_NAME = "holidaymode_states";
    public static final String INCOMING_CALL_TABLE_NAME = "holidaymode_incoming_call";
    public static final Uri CONTENT_URI_CONTACTS = Uri.parse("content://" + AUTHORITY
            + "/" + CONTACTS_TABLE_NAME);
    public static final Uri CONTENT_URI_STATES = Uri.parse("content://" + AUTHORITY
            + "/" + STATES_TABLE_NAME);
    public static final Uri CONTENT_URI_INCOMING_CALL = Uri.parse("content://" + AUTHORITY
            + "/" + INCOMING_CALL_TABLE_NAME);

    public static final String ID = BaseColumns._ID;
    public static final String CONTACTS_ID = "cts_id";
    public static final String CONTACTS_NAME = "name";
    public static final String CONTACTS_NUMBER = "number";
    public static final String STATES_NAME = "name";
    public static final String STATES_VALUE = "value";
    /**
     * These are row names stored in the STATES_NAME column. The two flag rows are read with
     * Boolean.valueOf, and the start and end rows are compared as text by isTimeCompare.
     */
    public static final String STATES_HOLIDAY_MODE = "states_holiday_mode";
    public static final String STATES_HOLIDAY_MODE_ALWAYS = "states_holiday_mode_always";
    public static final String STATES_HOLIDAY_MODE_TIME_START = "states_holiday_mode_time_start";
    public static final String STATES_HOLIDAY_MODE_TIME_END = "states_holiday_mode_time_end";
    public static final String STATES_HOLIDAY_MODE_CONTACTS_GROUP = "states_holiday_mode_contacts_group";
    /**
     * These are the accepted values of the contacts-group row. isHolidayModeContacts matches them
     * exactly, including case.
     */
    public static final String CONTACTS_NONE = "none";
    public static final String CONTACTS_MY_COLLECTION = "my collection";
    public static final String CONTACTS_ALL = "all";
    public static final String CONTACTS_USER_DEFINED = "user defined";
    /**
     * These are the bounds for windows that wrap past midnight. "24:00" sorts after every
     * zero-padded time that hour 0-23 and minute 0-59 can produce.
     */
    public static final String TIME_24_00 = "24:00";
    public static final String TIME_00_00 = "00:00";

    public static final String[] PROJECTION_CONTACTS = new String[] {
        ID,
        CONTACTS_ID,
        CONTACTS_NAME,
        CONTACTS_NUMBER,
    };

    /**
     * Callers read this cursor by index, with name at 1 and value at 2. Reordering the entries
     * breaks isHolidayMode.
     */
    public static final String[] PROJECTION_STATES = new String[] {
        ID,
        STATES_NAME,
        STATES_VALUE,
    };

    /**
     * Returns the value of the contacts-group row. It returns null when the provider gives no
     * cursor, the row is missing or its value is null. Only the first matching row is read.
     */
    private static String getContactsGroup(Context context) {
        Cursor cursor = null;
        String selection = HolidayMode.STATES_NAME + " = '" + HolidayMode.STATES_HOLIDAY_MODE_CONTACTS_GROUP + "'";
        String[] projection = new String[] {
            HolidayMode.STATES_VALUE,
        };
        // The resolver can return null, for example when no provider answers the authority. That
        // case skips to the final return null.
        cursor = context.getContentResolver().query(
                HolidayMode.CONTENT_URI_STATES,
                projection,
                selection,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    Log.i(TAG, "qvn isContactsGroup "+" value = " + value);
                    if(value != null){
                        return value;
                    }
                }
            } finally {
                if (cursor != null) {
                   cursor.close();
                   cursor = null;
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when a starred phone entry has data1 exactly equal to number. A null
     * cursor, no rows, or a different stored string all give true. String.valueOf turns a null
     * number into the text "null", so the query still runs.
     */
    private static boolean isMyCollection(Context context, String number){
        Cursor cursor = null;
        
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                  new String[] {"data1"},
                                                  "starred =  1 AND data1 = ?",
                                                  new String[] {String.valueOf(number)},
                                                  null);
        if(cursor == null) {
            return true;
        } else {
            try {
                if(cursor.moveToFirst()){
                    String strNumber = cursor.getString(0);
                    Log.i(TAG, "qvn isContactsGroup " +" strNumber = " + strNumber);
                    // Only the first returned row is checked, and the match is an exact,
                    // case-sensitive string comparison.
                    if(strNumber.equals(number)){
                        return false;
                    } else {
                        return true;
                    }
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return true;
    }

    /**
     * Follows the same rule as isMyCollection but over every phone entry, starred or not. It
     * returns false when any contact has data1 equal to number, and true otherwise.
     */
    private static boolean isContactsAll(Context context, String number){
        Cursor cursor = null;

        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                  new String[] {"data1"},
                                                  "data1 = ?",
                                                  new String[] {String.valueOf(number)},
                                                  null);
        if(cursor == null) {
            return true;
        } else {
            try {
                if(cursor.moveToFirst()){
                    String strNumber = cursor.getString(0);
                    Log.i(TAG, "qvn isContactsAll " +" strNumber = " + strNumber);
                    if(strNumber.equals(number)){
                        return false;
                    } else {
                        return true;
                    }
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return true;
    }

    /**
     * Follows the same pattern against the provider's own contacts table, matching its number
     * column instead of the platform contacts data.
     */
    private static boolean isContactsUserDefined(Context context, String number){
        Cursor cursor = null;

        cursor = context.getContentResolver().query(CONTENT_URI_CONTACTS,
                                                  new String[] {HolidayMode.CONTACTS_NUMBER},
                                                  HolidayMode.CONTACTS_NUMBER + " = ?",
                                                  new String[] {String.valueOf(number)},
                                                  null);
        if(cursor == null) {
            return true;
        } else {
            try {
                if(cursor.moveToFirst()){
                    String strNumber = cursor.getString(0);
                    Log.i(TAG, "qvn isContactsUserDefined " +" strNumber = " + strNumber);
                    if(strNumber.equals(number)){
                        return false;
                    } else {
                        return true;
                    }
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the mode is on and either the always flag is set or the current local
     * HH:mm lies within [StartTime, EndTime], inclusive. A missing start or end time returns false
     * even when always is set, because this null check runs first. Comparison is lexicographic, so
     * stored times must be zero-padded HH:mm.
     */
    private static boolean isTimeCompare(boolean HolidayModeStates,boolean HolidayModeAlwaysStates,
                        String StartTime,String EndTime){
        if(StartTime == null || EndTime == null) {
            return false;
        }
        if(HolidayModeStates){
            if(HolidayModeAlwaysStates){
                return true;
            }

            // setToNow uses the device's current time zone. Padding turns hour 9 and minute 5 into
            // "09:05", so string order matches clock order.
            Time t = new Time();
            t.setToNow();
            int hour = t.hour;
            int minute = t.minute;
            String timeString = getTimeFormat(hour) + ":" + getTimeFormat(minute);
            Log.i(TAG, "qvn timeCompare timeString = " + timeString);

            // This branch handles a same-day window. With start "08:00" and end "18:00", "12:30"
            // gives true and "19:00" gives false; both ends are included.
            if(EndTime.compareTo(StartTime) > 0){
                Log.i(TAG, "qvn timeCompare EndTime.compareTo(StartTime) > 0");
                if(timeString.compareTo(StartTime) >= 0 && timeString.compareTo(EndTime) <= 0){
                    return true;
                } else {
                    return false;
                }
            } else if(EndTime.compareTo(StartTime) < 0){
                // This branch handles a window that wraps past midnight. With start "22:00" and
                // end "06:00", "23:15" matches the first test, "05:30" matches the second, and
                // "12:00" gives false. Equal start and end times match neither branch and fall
                // through to false.
                Log.i(TAG, "qvn timeCompare EndTime.compareTo(StartTime) < 0");
                if(timeString.compareTo(StartTime) >= 0 && timeString.compareTo(TIME_24_00) <= 0){
                    return true;
                } else if(timeString.compareTo(TIME_00_00) >= 0 && timeString.compareTo(EndTime) <= 0){
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Gives values 0 to 9 a leading zero, so 7 becomes "07" while 45 stays "45". This matches the
     * two-digit form of the stored times.
     */
    private static String getTimeFormat(int time){
        String string = null;
        if(time < 10) {
            string ="0" + String.valueOf(time);
        } else {
            string = String.valueOf(time);
        }
        return string;
    }

    /**
     * Reads the screen state from PowerManager at call time, with nothing cached.
     */
    public static boolean isScreenOn(Context context){
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        Log.i(TAG, "qvn isScreenOn = " + isScreenOn);
        return isScreenOn;
    }

    /**
     * Loads every states row and keeps the last value seen for each recognised name, ignoring any
     * other names. When rows are absent, the flags stay false and the times stay null, which makes
     * the result false.
     */
    public static boolean isHolidayMode(Context context){
        Cursor cursor = null;
        String StartTime = null;
        String EndTime = null;
        boolean HolidayModeStates = false;
        boolean HolidayModeAlwaysStates = false;

        cursor = context.getContentResolver().query(
                HolidayMode.CONTENT_URI_STATES,
                HolidayMode.PROJECTION_STATES,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // moveToFirst only guards against an empty cursor. Each row is then visited by
                    // absolute position from 0 to getCount() - 1.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String name = cursor.getString(1);
                        String value = cursor.getString(2);
                        if(name.equals(HolidayMode.STATES_HOLIDAY_MODE)){
                            // Boolean.valueOf is true only for "true", ignoring case. Null or any
                            // other text gives false.
                            HolidayModeStates = Boolean.valueOf(value);
                        } else if(name.equals(HolidayMode.STATES_HOLIDAY_MODE_ALWAYS)){
                            HolidayModeAlwaysStates = Boolean.valueOf(value);
                        } else if(name.equals(HolidayMode.STATES_HOLIDAY_MODE_TIME_START)){
                            StartTime = value;
                        } else if(name.equals(HolidayMode.STATES_HOLIDAY_MODE_TIME_END)){
                            EndTime = value;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                   cursor.close();
                   cursor = null;
                }
            }
        }
        Log.i(TAG, "qvn isHolidayMode "+" HolidayModeStates = " + HolidayModeStates);
        Log.i(TAG, "qvn isHolidayMode "+" HolidayModeAlwaysStates = " + HolidayModeAlwaysStates);
        Log.i(TAG, "qvn isHolidayMode "+" StartTime = " + StartTime);
        Log.i(TAG, "qvn isHolidayMode "+" EndTime = " + EndTime);
        if(isTimeCompare(HolidayModeStates, HolidayModeAlwaysStates, StartTime, EndTime)){
            return true;
        }
        return false;
    }

    /**
     * Chooses the lookup from the stored group. "none", a null group and unrecognised values
     * return true without querying contacts. The other three groups return false only when the
     * number is found in that group. For example, group "all" with a number saved in any contact
     * gives false.
     */
    public static boolean isHolidayModeContacts(Context context, String number){
        boolean isContactsGroup;
        String contactsGroup = getContactsGroup(context);
        if(CONTACTS_NONE.equals(contactsGroup)){
            Log.i(TAG, "qvn isHolidayModeContacts = true");
            return true;
        } else if(CONTACTS_MY_COLLECTION.equals(contactsGroup)){
            isContactsGroup = isMyCollection(context, number);
        } else if(CONTACTS_ALL.equals(contactsGroup)){
            isContactsGroup = isContactsAll(context, number);
        } else if(CONTACTS_USER_DEFINED.equals(contactsGroup)){
            isContactsGroup = isContactsUserDefined(context, number);
        } else {
            Log.i(TAG, "qvn isHolidayModeContacts = true");
            isContactsGroup = true;
        }
        return isContactsGroup;
    }
}
