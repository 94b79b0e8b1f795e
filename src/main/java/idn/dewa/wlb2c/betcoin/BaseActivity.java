/*
 * Base for the app's screens that share one options menu. Picking notification, setting or deposit
 * stores that page's path under CURRENT_PAGE and then calls the subclass's updateWebview; picking
 * chat passes the stored USERNAME to livechat. Subclasses must call setContext before any menu
 * pick or preference write, since every preference access here goes through mContext.
 */
package idn.dewa.wlb2c.betcoin;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.betcoin.enumCol.BottomNaviItem;
import idn.dewa.wlb2c.betcoin.utils.PreferenceConnector;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until setContext runs. Both updateSharedPref and the chat item read preferences through
     * it, so both fail on a null context.
     */
    protected Context mContext;

    protected void setContext(Context context) {
        mContext = context;
    }

    protected void updateSharedPref(String key, String value) {
        PreferenceConnector.writeString(mContext, key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_notif) {
            openPage(BottomNaviItem.NOTIFICATION);
        } else if (id == R.id.menu_setting) {
            openPage(BottomNaviItem.SETTING);
        } else if (id == R.id.menu_deposit) {
            openPage(BottomNaviItem.DEPOSIT);
        } else if (id == R.id.menu_chat) {
            BrowseActivity.ba.livechat(PreferenceConnector.readString(mContext, "USERNAME", ""));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The path is saved first so that it is already stored when updateWebview runs. EMPTY's path
     * is the empty string.
     */
    private void openPage(BottomNaviItem page) {
        updateSharedPref("CURRENT_PAGE", page.toString());
        updateWebview();
    }

    protected void setBottomNaviMenu() {
        // Makes Android call onCreateOptionsMenu again, which rebuilds the menu.
        invalidateOptionsMenu();
    }

    protected abstract void updateWebview();

    protected abstract void logout();
}
