package com.google.firebase.iid;

/** Stand-in for Firebase Instance ID (stubs/): this install's messaging token. */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
