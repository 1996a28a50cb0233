// Stand-in for Firebase Instance ID: there is no Firebase backend here, so the push token is made
// on the device (a random UUID) the first time it is asked for and kept in SharedPreferences, so
// it stays the same across calls and restarts. The app's Context is the running Application
// (android.app.ActivityThread.currentApplication(), read by reflection), or else the one handed
// in by FirebaseInstanceIdService / FirebaseMessagingService; with neither, getToken() is null,
// as the real one is before a token exists.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static Context attachedContext;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Gives a Context for when the running Application cannot be read; the services call it.
     */
    public static synchronized void attach(Context context) {
        if (context != null) {
            attachedContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized String getToken() {
        Context context = findContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The running Application is looked up on every call rather than kept, so a new Application
     * (a new process, or a new test) is never served from an old one's preferences.
     */
    private static Context findContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception e) {
            // Not reachable on this platform: fall back to the attached Context.
        }
        synchronized (FirebaseInstanceId.class) {
            return attachedContext;
        }
    }
}
