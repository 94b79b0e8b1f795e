package idn.dewa.wlb2c.betcoin.google;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import idn.dewa.wlb2c.betcoin.storage.BTCNDB;

/**
 * The messaging service that BrowseActivity starts and binds. It keeps the user whose
 * notifications BTCNDB reads.
 */
public class FireBaseMessaging extends Service {

    /**
     * A plain Binder gives a bound client the connection only, with no methods to call.
     */
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Both static methods pass the name straight to BTCNDB.getUser and differ only in when they
     * are called.
     */
    public static void getUser(String username) {
        BTCNDB.getUser(username);
    }

    /**
     * Called on logout: the user who logged out stays the one whose notifications are read.
     */
    public static void getLastUser(String username) {
        BTCNDB.getUser(username);
    }
}
