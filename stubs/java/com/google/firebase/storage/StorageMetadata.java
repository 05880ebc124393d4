package com.google.firebase.storage;

/** Replacement for Firebase Storage (stubs/): what is known of a stored object. */
public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
