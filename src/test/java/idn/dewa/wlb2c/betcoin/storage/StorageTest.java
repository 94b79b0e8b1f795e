/*
 * Robolectric tests that drive BTCNDB against real SQLite files in the test application and check
 * its results. The tests cover the shared notification, count, user and fingerprint tables, the
 * per-user notification tables and the tables DatabaseHelper creates. FireBaseMessaging's static
 * user calls pick whose rows the getters return. JUnit builds a new instance for each test method,
 * so each test gets its own app and BTCNDB. The helpers count, notification and ids keep the
 * assertions to one line each.
 */
package idn.dewa.wlb2c.betcoin.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import idn.dewa.wlb2c.betcoin.google.FireBaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 14 to 17: the messaging user, BTCNDB's two databases and DatabaseHelper's betcoin.db. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The same application context goes to BTCNDB and to every per-user call, so they all work on
     * one set of database files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BTCNDB store = new BTCNDB(app);

    /**
     * The cursor is closed after its row count is read, so repeated queries in a test don't leave
     * cursors open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The message ID and image URL are built from the title, so each title gives a distinct row.
     * The date's last digit is the title's length: "a" gives 2026-12-01 and "bb" gives 2026-12-02,
     * which is what is checked further down.
     */
    private long notification(String target, String title) {
        return store.insertData("m-" + title, target, title, "isi " + title, "<p>" + title + "</p>", "0", "",
                "info", "https://img.example/" + title + ".png", "pesan", "0", "2026-12-0" + title.length());
    }

    /**
     * Keeps column 0 of each row, which is the numeric id, so paging order can be compared as a
     * list.
     */
    private static List<String> ids(List<String[]> rows) {
        List<String> ids = new ArrayList<>();
        for (String[] row : rows) {
            ids.add(row[0]);
        }
        return ids;
    }

    @Test
    public void messagingUserChoosesWhoseRowsAreRead() {
        // The service is created through Robolectric's lifecycle, and its binder must not be null,
        // before its static user methods are called.
        assertNotNull(Robolectric.buildService(FireBaseMessaging.class).create().get().onBind(new Intent()));
        notification("budi", "a");
        notification("sari", "bb");
        // An empty target goes in next to the two named ones. After the switch to Budi, the test
        // expects two of the three rows to be read.
        notification("", "ccc");
        store.insertUser("Budi");
        store.insertCount(4, "BUDI");

        FireBaseMessaging.getUser("Budi");
        assertEquals(2, count(store.getData()));
        assertEquals(1, count(store.getUser()));
        assertEquals(1, count(store.getCount()));

        // After the user changes to SARI, the Budi user row and the BUDI count row are no longer
        // returned.
        FireBaseMessaging.getLastUser("SARI");
        assertEquals(2, count(store.getData()));
        assertEquals(0, count(store.getUser()));
        assertEquals(0, count(store.getCount()));
    }

    @Test
    public void perUserTablesPageCountAndMarkRead() throws Exception {
        store.CreateNotifDb(app, "budi");
        assertTrue(store.isNotifEmpty(app, "budi"));
        assertEquals(0, store.getlastidnotif(app, "budi"));
        for (int id = 1; id <= 3; id++) {
            store.InsertNotif(app, "budi", id, "Judul " + id, "Isi " + id, "1", "https://x.example/" + id, "msg-" + id);
        }
        // A second create call on a table that already has rows must leave the three rows in
        // place.
        store.CreateNotifDb(app, "budi");

        assertEquals(3, store.getlastidnotif(app, "budi"));
        assertFalse(store.isNotifEmpty(app, "budi"));
        // Rows come newest first. A page of 2 gives ids 3 and 2, and nextNotif with offset 2 gives
        // the remaining id 1.
        assertEquals(java.util.Arrays.asList("3", "2"), ids(store.readNotif(app, "budi", 2)));
        assertEquals(java.util.Arrays.asList("1"), ids(store.nextNotif(app, "budi", 2, 2)));
        assertArrayEquals(new String[]{"Judul 2", "Isi 2", "1", "https://x.example/2"}, store.loadnotif(app, "budi", 2));

        store.readednotif(app, "budi", 2);
        assertEquals(2, store.CountNotif(app, "budi"));
        assertEquals(3, store.CountAllNotif(app, "budi"));
        // In newest-first order, index 1 is id 2, and its sixth field must now read "1".
        assertEquals("1", store.readNotif(app, "budi", 3).get(1)[5]);
    }

    @Test
    public void perUserTablesRefuseARepeatedMessageAndStaySeparate() throws Exception {
        store.CreateNotifDb(app, "budi");
        store.CreateNotifDb(app, "sari");
        store.InsertNotif(app, "budi", 1, "a", "b", "0", "", "same");
        try {
            // This call reuses messageID "same", so it must throw SQLException and leave one row.
            store.InsertNotif(app, "budi", 2, "a", "b", "0", "", "same");
            fail("a repeated messageID was stored");
        } catch (android.database.SQLException expected) {
            // messageID is unique
        }
        assertEquals(1, store.CountAllNotif(app, "budi"));
        assertTrue(store.isNotifEmpty(app, "sari"));
    }

    @Test
    public void notificationsReadMarkGetAndDelete() {
        long first = notification("budi", "a");
        long second = notification("budi", "bb");

        Cursor loaded = store.loadnotification(first);
        assertTrue(loaded.moveToFirst());
        assertEquals("a", loaded.getString(loaded.getColumnIndex("title")));
        loaded.close();
        // Marking one row read reports 1 changed row, and marking all reports both rows.
        assertEquals(1, store.readnotification(first, "1"));
        assertEquals(2, store.readallnotification("1"));

        ContentValues row = store.get(second);
        assertEquals(Long.valueOf(second), row.getAsLong("id"));
        assertEquals("bb", row.getAsString("title"));
        assertEquals("isi bb", row.getAsString("message"));
        assertEquals("https://img.example/bb.png", row.getAsString("imageurl"));
        assertEquals("2026-12-02", row.getAsString("date"));
        // An unknown id gives an empty ContentValues, not null. The delete checks below rely on
        // this.
        assertEquals(0, store.get(999).size());

        store.delete(second);
        assertEquals(0, store.get(second).size());
        store.deleteAll();
        assertEquals(0, store.get(first).size());
    }

    @Test
    public void countsUsersAndFingerprints() {
        long countId = store.insertCount(5, "Budi");
        store.insertCount(1, "");
        FireBaseMessaging.getUser("budi");
        assertEquals(1, store.updateCount(countId, 7, "BUDI"));
        Cursor counts = store.getCount();
        assertTrue(counts.moveToFirst());
        assertEquals(7, counts.getInt(counts.getColumnIndex("count")));
        counts.close();
        assertEquals(1, count(store.getCountNull()));

        store.insertUser("Budi");
        store.insertUser("Sari");
        assertEquals(2, count(store.getAllUser()));

        long print = store.insertFingerprint("Budi", "rahasia", "0", "pixel");
        // The long row id is narrowed to int because updateFingerprint takes an int.
        assertEquals(1, store.updateFingerprint((int) print, "BUDI", "1"));
        Cursor prints = store.getUserFingerPrint("BUDI");
        assertTrue(prints.moveToFirst());
        assertEquals("1", prints.getString(prints.getColumnIndex("status")));
        prints.close();

        // These calls are only checked not to throw.
        store.openDatabase();
        store.close();
    }

    @Test
    public void databaseHelperBuildsBothStores() {
        // The query checks sqlite_master for the five tables. A count of 5 means all of them
        // exist.
        Cursor tables = new DatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?, ?, ?, ?)",
                new String[]{"notification", "count", "user", "fingerprint", "navigation"});
        assertEquals(5, count(tables));
    }
}
