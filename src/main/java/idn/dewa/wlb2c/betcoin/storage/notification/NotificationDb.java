package idn.dewa.wlb2c.betcoin.storage.notification;

import android.database.sqlite.SQLiteDatabase;

/**
 * The notification store: the notification, count, user and fingerprint tables.
 */
public class NotificationDb {

    public static void onCreate(SQLiteDatabase db) {
        // Every column but _id is text, so flags such as isRead and the date are stored and
        // compared as strings.
        db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
        // A count is tied to a user by name, not by user._id.
        db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
        db.execSQL("create table user (_id integer primary key autoincrement, username text)");
        db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
    }

    /**
     * Version 1 is the only schema, so there is no step to apply yet.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
