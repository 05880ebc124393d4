package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/** Stand-in for FirebaseUI's sign-in (stubs/): the result that the sign-in screen hands back. */
public class IdpResponse implements Serializable {
    static final String EXTRA = "extra_idp_response";

    private final String phoneNumber;
    private final FirebaseUiException error;

    IdpResponse(String phoneNumber, FirebaseUiException error) {
        this.phoneNumber = phoneNumber;
        this.error = error;
    }

    /** Null when the screen gave no result, as when the user backed out. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : (IdpResponse) resultIntent.getSerializableExtra(EXTRA);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
