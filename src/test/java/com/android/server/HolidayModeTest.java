/*
 * Tests how HolidayMode decides on quiet mode and on which callers it lets through, using two
 * in-memory providers registered under HolidayMode.AUTHORITY and "com.android.contacts". Each test
 * writes rows straight into a provider's database, either with setState or with direct inserts. It
 * then moves the clock with setClock and asks HolidayMode for its answer, so HolidayMode reads
 * only what the test has just seeded. setUp pins the default time zone to UTC, so the hour and
 * minute given to setClock are the wall-clock time HolidayMode sees.
 */
package com.android.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayModeTest {

    /** A provider whose tables are named by the last segment of the uri, kept in memory. */
    public static class TableProvider extends ContentProvider {
        /**
         * The provider's own database, left package-visible so tests can seed and replace rows
         * directly without going through a ContentResolver.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database with no backing file, so every provider starts with
            // empty tables; both instances create all three tables even though each authority uses
            // only some of them.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE holidaymode_states (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE holidaymode_contacts (_id INTEGER PRIMARY KEY, cts_id INTEGER, name TEXT, number TEXT)");
            db.execSQL("CREATE TABLE phones (data1 TEXT, starred INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table name is taken from the uri's last segment, so a query on a uri ending in
            // "phones" reads the phones table; grouping and having are always null.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is discarded and the incoming uri is returned unchanged.
            db.insert(uri.getLastPathSegment(), null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates always report zero rows changed and touch nothing.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Context context;
    private TableProvider states;
    private TableProvider contacts;

    @Before
    public void setUp() {
        // setClock builds epoch milliseconds from an hour and minute, so with UTC as the default
        // zone, day * 86400000 plus 12:30 reads back as 12:30 local time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Two separate instances are created, each with its own database, so states and contacts
        // never share rows.
        states = Robolectric.setupContentProvider(TableProvider.class, HolidayMode.AUTHORITY);
        contacts = Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
    }

    private void setState(String name, String value) {
        // Deleting by name first keeps at most one row per name, so a later setState replaces the
        // value instead of adding a duplicate.
        states.db.delete("holidaymode_states", "name = ?", new String[] {name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        states.db.insert("holidaymode_states", null, values);
    }

    /**
     * Starts at 0 for each test instance, so the first setClock lands on day 1.
     */
    private int day;

    /** The clock only moves forward, so each setting lands on the next day. */
    private void setClock(int hour, int minute) {
        // Advancing the day before each setting keeps time increasing even when the hour goes
        // down; the second call setClock(17, 1) gives 2 * 86400000 + 1021 * 60000 = 234060000 ms.
        day++;
        SystemClock.setCurrentTimeMillis(day * 86400000L + (hour * 60L + minute) * 60 * 1000);
    }

    @Test
    public void quietModeFollowsTheSwitchAlwaysFlagAndTimeWindow() {
        // With no state rows at all the mode is off.
        assertFalse(HolidayMode.isHolidayMode(context));
        setState(HolidayMode.STATES_HOLIDAY_MODE_TIME_START, "09:00");
        setState(HolidayMode.STATES_HOLIDAY_MODE_TIME_END, "17:00");
        setClock(12, 30);
        // A window alone does not enable the mode: 12:30 lies inside 09:00–17:00, but
        // STATES_HOLIDAY_MODE is not yet set.
        assertFalse(HolidayMode.isHolidayMode(context));

        setState(HolidayMode.STATES_HOLIDAY_MODE, "true");
        assertTrue(HolidayMode.isHolidayMode(context));
        setClock(17, 1);
        // 17:01 is one minute past the 17:00 end, so the window check alone turns the mode off.
        assertFalse(HolidayMode.isHolidayMode(context));
        setState(HolidayMode.STATES_HOLIDAY_MODE_ALWAYS, "true");
        // The always flag keeps the mode on outside the window.
        assertTrue(HolidayMode.isHolidayMode(context));
    }

    @Test
    public void quietWindowMayCrossMidnight() {
        setState(HolidayMode.STATES_HOLIDAY_MODE, "true");
        setState(HolidayMode.STATES_HOLIDAY_MODE_TIME_START, "22:00");
        setState(HolidayMode.STATES_HOLIDAY_MODE_TIME_END, "06:00");
        // With a 22:00–06:00 window, 23:30 is after the start and 05:00 is before the end, so both
        // count as inside; 12:00 is in neither part.
        setClock(23, 30);
        assertTrue(HolidayMode.isHolidayMode(context));
        setClock(5, 0);
        assertTrue(HolidayMode.isHolidayMode(context));
        setClock(12, 0);
        assertFalse(HolidayMode.isHolidayMode(context));
    }

    @Test
    public void onlyNumbersOfTheChosenGroupAreLetThrough() {
        ContentValues phone = new ContentValues();
        phone.put("data1", "5551234");
        phone.put("starred", 1);
        // The phones table marks 5551234 as starred and 5550000 as not starred.
        contacts.db.insert("phones", null, phone);
        phone.put("data1", "5550000");
        phone.put("starred", 0);
        contacts.db.insert("phones", null, phone);
        ContentValues own = new ContentValues();
        own.put("number", "5559999");
        // 5559999 exists only in the holidaymode_contacts list, not in phones.
        states.db.insert("holidaymode_contacts", null, own);

        // No group chosen, or "none": every number is held back (true).
        assertTrue(HolidayMode.isHolidayModeContacts(context, "5551234"));
        setState(HolidayMode.STATES_HOLIDAY_MODE_CONTACTS_GROUP, HolidayMode.CONTACTS_NONE);
        assertTrue(HolidayMode.isHolidayModeContacts(context, "5551234"));

        setState(HolidayMode.STATES_HOLIDAY_MODE_CONTACTS_GROUP, HolidayMode.CONTACTS_MY_COLLECTION);
        // With the collection group chosen, only the starred number is let through (false); the
        // unstarred one is still held back.
        assertFalse(HolidayMode.isHolidayModeContacts(context, "5551234"));
        assertTrue(HolidayMode.isHolidayModeContacts(context, "5550000"));

        setState(HolidayMode.STATES_HOLIDAY_MODE_CONTACTS_GROUP, HolidayMode.CONTACTS_ALL);
        // With all contacts chosen, any number in phones passes, but a number found only in
        // holidaymode_contacts does not.
        assertFalse(HolidayMode.isHolidayModeContacts(context, "5550000"));
        assertTrue(HolidayMode.isHolidayModeContacts(context, "5559999"));

        setState(HolidayMode.STATES_HOLIDAY_MODE_CONTACTS_GROUP, HolidayMode.CONTACTS_USER_DEFINED);
        // The user-defined group is the reverse: its own listed number passes, while the starred
        // phones number is held back.
        assertFalse(HolidayMode.isHolidayModeContacts(context, "5559999"));
        assertTrue(HolidayMode.isHolidayModeContacts(context, "5551234"));

        assertTrue(HolidayMode.isScreenOn(context));
    }
}
