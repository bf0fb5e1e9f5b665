/*
 * Persists one login session as three strings in the private preferences file "session" and sends
 * the user to LoginActivity when there is none. createLoginSession writes all keys in one apply.
 * isLoggedIn and checkLogin look only at the id key. logoutUser wipes the whole file before
 * reopening the login screen.
 */
package com.evrevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrevik.views.LoginActivity;

/**
 * Keeps the login session (email, phone id and the token sent at login) in SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_NAME = "email";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String email, String id, String token) {
        // Passing a null value to putString removes that key, so a null id leaves isLoggedIn false
        // even though email and token are stored.
        pref.edit().putString(KEY_NAME, email).putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
    }

    public boolean isLoggedIn() {
        // Only the id key decides; email or token may still be missing while this returns true.
        return pref.contains(KEY_ID);
    }

    public String getName() {
        // Each getter gives null when its key is absent, for example right after logoutUser.
        return pref.getString(KEY_NAME, null);
    }

    public String getId() {
        return pref.getString(KEY_ID, null);
    }

    public String getBearerToken() {
        return pref.getString(KEY_TOKEN, null);
    }

    /**
     * Opens the login screen when no session exists.
     */
    public void checkLogin() {
        if (!isLoggedIn()) {
            startLoginActivity();
        }
    }

    public void logoutUser() {
        // clear drops every key in the file, not just these three; apply updates the in-memory
        // copy at once, so isLoggedIn is already false when the login screen starts.
        pref.edit().clear().apply();
        startLoginActivity();
    }

    private void startLoginActivity() {
        Intent i = new Intent(context, LoginActivity.class);
        // A new task without the screens of the session
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
