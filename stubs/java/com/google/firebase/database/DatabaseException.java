package com.google.firebase.database;

/** Replacement for the Realtime Database client (stubs/): a value that can't be stored or read. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
