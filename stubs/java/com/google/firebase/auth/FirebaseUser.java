package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Firebase Authentication (stubs/): a user signed in by phone number. */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String phoneNumber;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String phoneNumber, String displayName) {
        this.auth = auth;
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No photo: sign-in by phone gives none. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.getDisplayName() != null) displayName = request.getDisplayName();
        auth.save(this);
        return Tasks.forResult(null);
    }
}
