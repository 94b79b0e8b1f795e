package idn.dewa.wlb2c.betcoin.storage.navigation;

import android.database.sqlite.SQLiteDatabase;

/**
 * The navigation store: one table for the menu's pages.
 */
public class NavigationDb {

    /**
     * Runs when the database is first made. AUTOINCREMENT keeps ids from being reused after rows
     * are deleted.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table navigation (_id integer primary key autoincrement, page text)");
    }

    /**
     * Version 1 is the only schema, so there is no step to apply yet.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
