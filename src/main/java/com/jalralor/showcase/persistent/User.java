/*
 * Reports the logged_in flag kept in the private User preferences, false until something stores
 * it.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

public class User {
    private final SharedPreferences preferences;

    public User(Context context) {
        preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }
}
