/*
 * Stand-in for cn.trinea.android.common.util.PreferencesUtils (Trinea android-common library),
 * which no registry here serves. Only the members the app calls; the values live in the app's
 * SharedPreferences, so they survive a restart.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "trinea_android_common";

    /**
     * Null when the key has no value.
     */
    public static String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * True when the value was written.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
