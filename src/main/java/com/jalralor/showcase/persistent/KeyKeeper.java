/*
 * Reads the show key from the private KeyKeeper preferences, empty when none is stored;
 * getInstance builds a new wrapper on every call.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyKeeper {
    private final SharedPreferences preferences;

    private KeyKeeper(Context context) {
        preferences = context.getSharedPreferences("KeyKeeper", Context.MODE_PRIVATE);
    }

    public static KeyKeeper getInstance(Context context) {
        return new KeyKeeper(context);
    }

    public String getShowKey() {
        return preferences.getString("show_key", "");
    }
}
