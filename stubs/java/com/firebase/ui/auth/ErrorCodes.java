package com.firebase.ui.auth;

/** Stand-in for FirebaseUI's sign-in (stubs/): why a sign-in failed. */
public final class ErrorCodes {
    private ErrorCodes() { }

    public static final int NO_NETWORK = 1;
}
