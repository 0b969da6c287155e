/*
 * Wraps one private SharedPreferences file in a process-wide instance that init must create before
 * any get; until then get returns null.
 */
package com.rallavik.huangjinkuaixun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the phone of the logged-in user, empty when logged out.
 */
public class HjPreference {

    private static HjPreference instance;
    private final SharedPreferences preferences;

    private HjPreference(Context context) {
        preferences = context.getSharedPreferences("hj_preference", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so the instance outlives any activity that called init;
        // calling init again replaces the instance.
        instance = new HjPreference(context.getApplicationContext());
    }

    public static HjPreference get() {
        return instance;
    }

    public String getPhone() {
        // A phone never set reads as empty, the same as logged out.
        return preferences.getString("phone", "");
    }

    public void setPhone(String phone) {
        // apply updates the in-memory values at once and writes to disk later, so getPhone sees
        // the new phone straight away.
        preferences.edit().putString("phone", phone).apply();
    }
}
