/*
 * Boolean flags shared by the activities and receivers, kept in the app's "preference" file.
 */
package com.mivivik.bosemmstaging.Utils;

import android.content.Context;

public class Preference {

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
