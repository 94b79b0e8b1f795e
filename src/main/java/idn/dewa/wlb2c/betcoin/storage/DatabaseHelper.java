/*
 * Manages betcoin.db at schema version 1, passing creation and upgrades to NotificationDb and then
 * NavigationDb, in that order.
 */
package idn.dewa.wlb2c.betcoin.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.betcoin.storage.navigation.NavigationDb;
import idn.dewa.wlb2c.betcoin.storage.notification.NotificationDb;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "betcoin.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NotificationDb.onCreate(db);
        NavigationDb.onCreate(db);
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION; both parts get both version numbers
     * to choose their own steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NotificationDb.onUpdate(db, oldVersion, newVersion);
        NavigationDb.onUpdate(db, oldVersion, newVersion);
    }
}
