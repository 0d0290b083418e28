package zenberia.info.worldstreetview.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * Every key lives in the shared "STREETVIEW" file, opened in private mode. A missing key
     * returns null.
     */
    public static String getPref(Context context, String key) {
        SharedPreferences localPrefs = context.getSharedPreferences("STREETVIEW", Context.MODE_PRIVATE);
        return localPrefs.getString(key, null);
    }

    public static void putPref(Context context, String key, String value) {
        SharedPreferences localPrefs = context.getSharedPreferences("STREETVIEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localPrefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the caller until the value is saved.
        editor.commit();
    }

}
