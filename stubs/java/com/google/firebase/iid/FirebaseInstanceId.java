// Stand-in for Firebase Instance ID's FirebaseInstanceId: the install's messaging token, a random
// string made on first use and kept in the FirebaseApp Context's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /**
     * Always returns a token at once, made on this device on the first call, while Firebase
     * Instance ID's getToken can return null until a token has been fetched from its servers.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = app.getApplicationContext()
                .getSharedPreferences("firebase-iid-standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
