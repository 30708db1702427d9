package com.ixvinor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's one private preferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "app_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
