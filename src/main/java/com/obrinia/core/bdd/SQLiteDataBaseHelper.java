/*
 * Keeps offline geofencing data in one SQLite file across three tables: points of interest, zones,
 * and the notifications tied to zones. It reads and writes rows by text id. Points and zones share
 * the place columns built by one helper. Each kind has an insert that fails on an existing id and
 * an update that fails on a missing one, so code storing a row it may already hold can read it
 * with the matching get method and choose insert on null, update otherwise. Notification rows also
 * store when they were last shown, written and read back in one fixed date pattern.
 */
package com.obrinia.core.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device's copy of what the geofences need when no network is there: the points of interest,
 * the zones that trigger offline notifications, and those notifications, each with the zones it
 * belongs to (ids in one string, "3 7 ") and the last time it was shown.
 */
public class SQLiteDataBaseHelper extends SQLiteOpenHelper {

    /**
     * The database is stored under this file name; changing it opens a new empty database rather
     * than the existing one.
     */
    private static final String DATABASE_NAME = "geofencing.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops all three tables, so
     * every stored row, last display times included, is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Public so other code can name the tables; the same names are used in every query here.
     */
    public static final String TABLE_POI = "poi_v2";
    public static final String TABLE_ZONE = "zone_offline";
    public static final String TABLE_NOTIF = "notification_offline";

    /** How the last display time of a notification is stored. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** One stored offline notification. */
    public static class NotificationOffline {
        public String id;
        public String subject;
        public String message;
        public String subjectEn;
        public String messageEn;
        /** When it was last shown, or null if never. */
        public Date lastShown;
        /** How long, in hours, it is not shown again after being shown. */
        public int dureeExclusion;
        /**
         * Holds the ids of the zones it belongs to, each followed by a space, as in "3 7 ".
         * getNotificationsOfZone only finds a zone whose id carries that trailing space.
         */
        public String zones;
    }

    public SQLiteDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is TEXT and the primary key in every table, so a second insert with the same id
        // fails, and ids sort as text.
        db.execSQL("CREATE TABLE " + TABLE_POI + " (id TEXT PRIMARY KEY, latitude REAL, longitude REAL, label TEXT, "
                + "radius INTEGER, last_notification TEXT, description TEXT)");
        // Zones keep the same five place columns as points of interest, without last_notification
        // or description.
        db.execSQL("CREATE TABLE " + TABLE_ZONE + " (id TEXT PRIMARY KEY, latitude REAL, longitude REAL, label TEXT, radius INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIF + " (id TEXT PRIMARY KEY, subject TEXT, message TEXT, subject_en TEXT, "
                + "message_en TEXT, last_shown TEXT, duree_exclusion INTEGER, zones TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates: any version change rebuilds the empty schema through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF);
        onCreate(db);
    }

    /** The row of that id, or null when there is none. */
    private ContentValues row(String table, String id) {
        // Every column is read with getString, so numbers come back as text (radius 50 as "50")
        // and NULL columns as null values. The try block closes the cursor on every path.
        try (Cursor cursor = getReadableDatabase().query(table, null, "id = ?", new String[]{id}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.put(cursor.getColumnName(i), cursor.getString(i));
            }
            return values;
        }
    }

    /**
     * Shared by the point and zone writes, which is why both tables keep the same place columns
     * under the same names.
     */
    private static ContentValues place(String id, float latitude, float longitude, String label, int radius) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("label", label);
        values.put("radius", radius);
        return values;
    }

    /** The stored point of interest, or null. */
    public ContentValues getPoiV2(String id) {
        return row(TABLE_POI, id);
    }

    public boolean insertDataTablePoiv2(String id, float latitude, float longitude, String label, int radius, Date lastNotification, String description) {
        ContentValues values = place(id, latitude, longitude, label, radius);
        // A null date is stored as NULL; any other date is written in DATE_FORMAT, like
        // last_shown.
        values.put("last_notification", lastNotification == null ? null : format(lastNotification));
        values.put("description", description);
        // insert returns -1 on failure, such as an id already present, so true means a new row was
        // added.
        return getWritableDatabase().insert(TABLE_POI, null, values) != -1;
    }

    public boolean updatePoiV2(String id, float latitude, float longitude, String label, int radius, String description) {
        // last_notification is not in these values, so an update keeps whatever value is stored.
        ContentValues values = place(id, latitude, longitude, label, radius);
        values.put("description", description);
        // update returns the number of rows changed. With id as the primary key, that is 1, or 0
        // when no row has that id, giving false.
        return getWritableDatabase().update(TABLE_POI, values, "id = ?", new String[]{id}) > 0;
    }

    /** The stored zone, or null. */
    public ContentValues getZoneOffline(String id) {
        return row(TABLE_ZONE, id);
    }

    public boolean insertDataTableZoneOffline(String id, float latitude, float longitude, String label, int radius) {
        return getWritableDatabase().insert(TABLE_ZONE, null, place(id, latitude, longitude, label, radius)) != -1;
    }

    public boolean updateZoneOffline(String id, float latitude, float longitude, String label, int radius) {
        return getWritableDatabase().update(TABLE_ZONE, place(id, latitude, longitude, label, radius), "id = ?", new String[]{id}) > 0;
    }

    /** The stored notification, or null; its last display time is read back as a date. */
    public NotificationOffline getNotificationsOfflines(String id) throws ParseException {
        try (Cursor cursor = getReadableDatabase().query(TABLE_NOTIF, null, "id = ?", new String[]{id}, null, null, null)) {
            // Only the first row is read, since the primary key allows no second one.
            return cursor.moveToFirst() ? notification(cursor) : null;
        }
    }

    /** The stored notifications that belong to that zone. */
    public List<NotificationOffline> getNotificationsOfZone(String zoneId) throws ParseException {
        List<NotificationOffline> found = new ArrayList<>();
        // zones is a list of ids each followed by a space, e.g. "3 7 ": " 3 7 " holds " 3 ".
        try (Cursor cursor = getReadableDatabase().query(TABLE_NOTIF, null, "(' ' || zones) LIKE ?",
                new String[]{"% " + zoneId + " %"}, null, null, "id")) {
            // Rows come ordered by id as text, so "10" precedes "9". With zones "3 7 ", zoneId 7
            // matches because " 3 7 " holds " 7 ", while zones "13 " never matches zoneId 3.
            while (cursor.moveToNext()) {
                found.add(notification(cursor));
            }
        }
        return found;
    }

    private static NotificationOffline notification(Cursor cursor) throws ParseException {
        NotificationOffline n = new NotificationOffline();
        n.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        n.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        n.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        n.subjectEn = cursor.getString(cursor.getColumnIndexOrThrow("subject_en"));
        n.messageEn = cursor.getString(cursor.getColumnIndexOrThrow("message_en"));
        String lastShown = cursor.getString(cursor.getColumnIndexOrThrow("last_shown"));
        // Parsed with the same pattern and locale that format uses, both in the device's default
        // time zone, so a value written on the device reads back to the same moment. Text in
        // another form throws ParseException to the caller.
        n.lastShown = lastShown == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(lastShown);
        n.dureeExclusion = cursor.getInt(cursor.getColumnIndexOrThrow("duree_exclusion"));
        n.zones = cursor.getString(cursor.getColumnIndexOrThrow("zones"));
        return n;
    }

    private static ContentValues notificationValues(String id, String subject, String message, String subjectEn, String messageEn,
                                                    int dureeExclusion, String zones) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("subject", subject);
        values.put("message", message);
        values.put("subject_en", subjectEn);
        values.put("message_en", messageEn);
        values.put("duree_exclusion", dureeExclusion);
        values.put("zones", zones);
        return values;
    }

    public boolean insertDataTableNotifOffline(String id, String subject, String message, String subjectEn, String messageEn,
                                               Date lastShown, int dureeExclusion, String zones) {
        ContentValues values = notificationValues(id, subject, message, subjectEn, messageEn, dureeExclusion, zones);
        // A null date stores NULL, which notification reads back as a null lastShown, meaning
        // never shown.
        values.put("last_shown", lastShown == null ? null : format(lastShown));
        return getWritableDatabase().insert(TABLE_NOTIF, null, values) != -1;
    }

    /** Changes the texts, exclusion and zones; the last display time stays. */
    public boolean updateNotifOffline(String id, String subject, String message, String subjectEn, String messageEn,
                                      int dureeExclusion, String zones) {
        ContentValues values = notificationValues(id, subject, message, subjectEn, messageEn, dureeExclusion, zones);
        return getWritableDatabase().update(TABLE_NOTIF, values, "id = ?", new String[]{id}) > 0;
    }

    /** Records when the notification was shown. */
    public void setNotifOfflineShown(String id, Date shown) {
        ContentValues values = new ContentValues();
        values.put("last_shown", format(shown));
        // The count that update returns is ignored, so an unknown id changes nothing and reports
        // nothing.
        getWritableDatabase().update(TABLE_NOTIF, values, "id = ?", new String[]{id});
    }

    private static String format(Date date) {
        // A new formatter is made on each call because a SimpleDateFormat instance keeps mutable
        // state and is not meant to be shared between threads.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }
}
