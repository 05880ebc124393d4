package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Authentication (stubs/): sign-in services are not rebuilt. It keeps the
 * signed-in user on the device, as the real client does, so the user stays signed in across
 * starts until signOut.
 */
public class FirebaseAuth {
    private final SharedPreferences store;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        store = app.getApplicationContext().getSharedPreferences("firebase_auth", 0);
        String phone = store.getString("phone", null);
        if (phone != null) currentUser = new FirebaseUser(this, phone, store.getString("name", null));
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        store.edit().clear().apply();
    }

    /** What the stand-in phone sign-in does once the number is confirmed. */
    public FirebaseUser signInWithPhoneNumber(String phoneNumber) {
        currentUser = new FirebaseUser(this, phoneNumber, null);
        save(currentUser);
        return currentUser;
    }

    void save(FirebaseUser user) {
        store.edit().putString("phone", user.getPhoneNumber()).putString("name", user.getDisplayName()).apply();
    }
}
