/*
 * Stores string values in one private preferences file that all screens share. Writes use apply,
 * so a read right after sees the new value while the disk write finishes in the background.
 */
package idn.dewa.wlb2c.betcoin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    private static final String PREF_NAME = "BETCOIN_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
