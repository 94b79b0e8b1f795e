/*
 * Stores app notifications and related records in two SQLite files. Methods taking a Context and
 * username open "BTCNDB-1.db" directly, work on a per-user table named notif_<username>, and close
 * the file before returning. CreateNotifDb must run before the other methods for that user. The
 * remaining methods go through SimpleSQLiteOpenHelper over "notification.db", whose schema
 * NotificationDb.onCreate builds on first open, and use the notification, count, user and
 * fingerprint tables. The static userid, set by getUser(String), filters getData, getCount and
 * getUser(), and methods returning a Cursor leave it for the caller to close.
 */
package idn.dewa.wlb2c.betcoin.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import idn.dewa.wlb2c.betcoin.storage.notification.NotificationDb;

import java.util.ArrayList;
import java.util.List;

public class BTCNDB {

    public static final int DATABASE_VERSION = 0;
    public static final String DATABASE_NAME = "BTCNDB-1.db";

    /**
     * Lower-cased username set by getUser(String); being static, it is shared by every instance
     * and bound as the filter value in getData, getCount and getUser().
     */
    static String userid;

    /**
     * Set by openDatabase and also by the helper's onCreate; close() closes this handle, so
     * openDatabase has to come first.
     */
    SQLiteDatabase dbase;
    private SQLiteOpenHelper _openHelper;
    /**
     * Last database opened by the Context-based methods; each one reassigns and closes it, so
     * between calls it holds a closed handle.
     */
    private SQLiteDatabase db;

    public BTCNDB(Context context) {
        this._openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase() {
        dbase = _openHelper.getWritableDatabase();
    }

    public void close() {
        dbase.close();
    }

    /**
     * Quotes the table name as a backtick identifier, doubling any backtick inside the username so
     * it can't end the quote early; for example, ab`c becomes `notif_ab``c`. A null username gives
     * `notif_null` through String.valueOf.
     */
    private static String notifTable(String username) {
        return "`notif_" + String.valueOf(username).replace("`", "``") + "`";
    }

    /**
     * Returns the newest amount rows by id, as arrays of {id, title, content, isLink, LinkURI,
     * is_read, date}. Column 1 (messageID) is skipped. An empty table gives an empty list.
     */
    public List<String[]> readNotif(Context context, String username, int amount){
        // Opens the file directly rather than through _openHelper, creating the file if absent;
        // the user's table must already exist from CreateNotifDb.
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // LIMIT 0,amount means offset 0 and at most amount rows.
        Cursor js = db.rawQuery("SELECT * FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT 0," + amount + ";", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        js.moveToFirst();
        List<String[]> notifs = new ArrayList<String[]>();

        while (!js.isAfterLast()) {
            // Indexes follow the column order in CreateNotifDb: 0 id, 1 messageID (skipped), then
            // 2 title through 7 date.
            int sID = js.getInt(0);
            String title = js.getString(2);
            String content = js.getString(3);
            int isLink = js.getInt(4);
            String link = js.getString(5);
            int isRead = js.getInt(6);
            String date = js.getString(7);
            notifs.add(new String[]{Integer.toString(sID), title, content, Integer.toString(isLink), link, Integer.toString(isRead), date});
            js.moveToNext();
        }
        js.close();
        db.close();

        return notifs;
    }

    /**
     * Returns amount rows after the newest offset rows. For example, offset=20 and amount=10
     * returns the 21st to 30th newest rows.
     */
    public List<String[]> nextNotif(Context context, String username, int amount, int offset){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Logs the same statement that runs next, with offset and amount filled in.
        Log.d("MIME","SELECT * FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT " + offset + "," + amount + ";");
        Cursor js = db.rawQuery("SELECT * FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT " + offset + "," + amount + ";", null);
        js.moveToFirst();
        List<String[]> notifs = new ArrayList<String[]>();

            // Same row-to-array mapping as readNotif.
            while (!js.isAfterLast()){
                int sID = js.getInt(0);
                String title = js.getString(2);
                String content = js.getString(3);
                int isLink = js.getInt(4);
                String link = js.getString(5);
                int isRead = js.getInt(6);
                String date = js.getString(7);
                notifs.add(new String[]{Integer.toString(sID), title, content, Integer.toString(isLink), link, Integer.toString(isRead), date});
                js.moveToNext();
            }
        js.close();
        db.close();

        return notifs;
    }

    /**
     * Returns {title, content, isLink, LinkURI} for the row with this id, isLink in text form. The
     * row has to exist, because the values are read straight after moveToFirst.
     */
    public String[] loadnotif(Context context, String username, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM " + notifTable(username) + " WHERE `id` = " + id;
        Cursor js = db.rawQuery(sql,null);
        js.moveToFirst();
        String[] arr = new String[]{js.getString(0), js.getString(1), js.getString(2), js.getString(3) };
        js.close();
        db.close();
        return arr;
    }

    /**
     * Sets is_read to 1 for the row with this id, which CountNotif then no longer counts; an id
     * with no row changes nothing.
     */
    public void readednotif(Context context, String username, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "UPDATE " + notifTable(username) + " SET `is_read` = '1' WHERE `id` = " + id;
        db.execSQL(sql);
        db.close();
    }

    /**
     * Creates the user's table only if absent. id is the primary key and messageID is unique, so
     * InsertNotif throws on a repeated value of either; date takes the current time when no value
     * is given.
     */
    public void CreateNotifDb(Context context, String username){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS " + notifTable(username) + " (`id` int(255), `messageID` VARCHAR(255) not null unique ,`title` VARCHAR(255),`content` longtext,`isLink` int(2),`LinkURI` longtext, `is_read` int(2),`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (`id`));";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Counts unread rows: InsertNotif stores each new row with is_read 0, and readednotif sets it
     * to 1.
     */
    public int CountNotif(Context context, String username){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(username) + " WHERE `is_read` = '0'", null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    /**
     * Counts every row, read or not, since WHERE 1 matches all rows.
     */
    public int CountAllNotif(Context context, String username){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(username) + " WHERE 1", null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    /**
     * True when the table has no rows; a count can't be negative, so <= 0 means exactly zero.
     */
    public boolean isNotifEmpty(Context context, String username){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(username), null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        if(count <= 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the largest id, or 0 for an empty table. For example, with ids 3, 7 and 5 the
     * descending query with LIMIT 1 gives 7.
     */
    public int getlastidnotif(Context context, String username){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cur = db.rawQuery("SELECT count(*) FROM " + notifTable(username), null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        if(count <= 0){
            db.close();
            return 0;
        }else{
            String sql = "SELECT `id` FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor js = db.rawQuery(sql, null);
            js.moveToFirst();
            if(js == null) {
                return 0;
            }else{
                int id = js.getInt(0);
                js.close();
                db.close();
                return id;
            }
        }
    }

    /**
     * Adds one unread row with bound values. Each String goes through String.valueOf, so a null
     * argument is stored as the text "null", not SQL NULL. Date comes from the table default.
     */
    public void InsertNotif(Context context, String username, int iD, String title, String Content, String isLink, String uri, String MessageID) throws Exception {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "INSERT INTO " + notifTable(username) + " (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)";
        db.execSQL(sql, new Object[]{iD, String.valueOf(title), String.valueOf(Content), String.valueOf(isLink), String.valueOf(uri), String.valueOf(MessageID)});
        db.close();
    }

    /**
     * Returns notification rows whose target equals userid or is empty, newest date first. The
     * caller owns the cursor, and the database stays open for it.
     */
    public Cursor getData() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM notification WHERE target" + " = ? OR target = '' ORDER BY date DESC";
        // userid has to be set through getUser(String) before this call; it is logged and then
        // bound as the query argument.
        Log.e("userrrr", userid);

        Cursor cursor = db.rawQuery(sql, new String[]{userid});

        return cursor;
    }

    public Cursor getCount() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM count WHERE user" + " = ?";

        // String.valueOf turns an unset userid into the text "null", which is then the value
        // matched.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});

        return cursor;
    }

    /**
     * Matches only count rows whose user is the empty string.
     */
    public Cursor getCountNull() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM count WHERE user" + " = ''";

        Cursor cursor = db.rawQuery(sql, null);

        return cursor;
    }

    public Cursor getUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM user WHERE username" + " = ?";

        // insertUser stores usernames lower-cased, the same form getUser(String) gives userid, so
        // the two match.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});

        return cursor;
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        String sql = "SELECT * FROM user";

        Cursor cursor = db.rawQuery(sql, null);

        return cursor;
    }

    /**
     * Copies one notification row into a ContentValues under the keys id, title, message, imageurl
     * and date; for an unknown id it comes back empty. Unlike the Cursor methods, it closes the
     * database before returning.
     */
    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        ContentValues cv = new ContentValues();

        String sql = "select _id, title, body, imgntf, date from notification where _id = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            cv.put("id", cursor.getLong(0));
            cv.put("title", cursor.getString(1));
            cv.put("message", cursor.getString(2));
            cv.put("imageurl", cursor.getString(3));
            cv.put("date", cursor.getString(4));
        }

        cursor.close();
        db.close();
        return cv;
    }

    public Cursor getUserFingerPrint(String username){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) return null;

        // Lower-cases the username to match how insertFingerprint stores it.
        Cursor cursor = db.rawQuery("SELECT * FROM fingerprint WHERE username=?", new String[]{username.toLowerCase()});

        return cursor;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertFingerprint(String username, String password, String status, String device){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());
        cv.put("password", password);
        cv.put("status", status);
        cv.put("device", device);

        long rowid = db.insert("fingerprint", null, cv);

        db.close();
        return rowid;
    }

    /**
     * Changes only status, on the row matching both _id and the lower-cased username; returns the
     * number of rows changed, 0 when none match.
     */
    public long updateFingerprint(int id, String username, String status){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();

        Log.e("status", status);

        cv.put("status", status);

        long updated = db.update("fingerprint", cv, "_id="+id+" AND username=?", new String[]{username.toLowerCase()});

        db.close();
        return updated;
    }

    /**
     * Writes one notification row with the values as given; returns the new row id, or -1 on
     * failure.
     */
    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI, String type, String imgntf, String NotifMessage, String isRead, String notificationDate) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("target", target);
        cv.put("title", title);
        cv.put("body", body);
        cv.put("webbody", webbody);
        cv.put("isLink", isLink);
        cv.put("LinkURI", LinkURI);
        cv.put("type", type);
        // SQLite column names ignore case, so imgNtf names the same column that get reads as
        // imgntf.
        cv.put("imgNtf", imgntf);
        cv.put("NotifMessage", NotifMessage);
        cv.put("isRead", isRead);
        cv.put("date", notificationDate);

        long rowid = db.insert("notification", null, cv);

        db.close();
        return rowid;
    }

    /**
     * Lower-cases the user so getCount, which binds the lower-cased userid, can find the row.
     */
    public long insertCount(Integer count, String idUser) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("count", count);
        cv.put("user", idUser.toLowerCase());

        long rowid = db.insert("count", null, cv);

        db.close();
        return rowid;
    }

    public long insertUser(String username) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());

        long rowid = db.insert("user", null, cv);

        Log.e("userid", String.valueOf(rowid));

        db.close();
        return rowid;
    }

    /**
     * Writes _id and user back with the values already matched in the where clause, so only count
     * changes; returns the number of rows changed.
     */
    public long updateCount(long id, long count, String idUser) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("count", count);
        cv.put("user", idUser.toLowerCase());

        long rowid = db.update("count", cv, "_id="+id+" AND user=?", new String[]{idUser.toLowerCase()});

        db.close();
        return rowid;
    }

    /**
     * Returns every column of one notification row, leaving the database open for the caller's
     * cursor.
     */
    public Cursor loadnotification(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return null;

        Cursor cursor = db.rawQuery("SELECT * FROM notification WHERE _id = '"+id+"'", null);
        return cursor;
    }

    /**
     * Sets isRead on the row with this id to the given value; returns the number of rows changed,
     * 0 for an unknown id.
     */
    public long readnotification(long id, String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("isRead", isread);

        long i = db.update("notification", cv, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return i;
    }

    public long readallnotification(String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("isRead", isread);

        // A null where clause updates every notification row, whatever its target.
        long i = db.update("notification", cv, null, null);
        db.close();
        return i;
    }

    /**
     * Removes one notification row; an unknown id removes nothing.
     */
    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        db.delete("notification", "_id = ?", new String[] { String.valueOf(id) });
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;

        // A null where clause removes every notification row but keeps the table.
        db.delete("notification", null, null);
        db.close();
    }

    /**
     * Sets rather than reads: stores s lower-cased in the static userid used by getData, getCount
     * and getUser(); s must not be null.
     */
    public static void getUser(String s){
        userid = s.toLowerCase();
    }

    /**
     * Opens notification.db at schema version 1, separate from the file the Context-based methods
     * use.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

        SimpleSQLiteOpenHelper(Context context) {
            super(context, "notification.db", null, 1);
        }

        /**
         * Runs only when the file is first created: builds the schema through NotificationDb and
         * keeps the handle in dbase.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            NotificationDb.onCreate(db);
            dbase = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
