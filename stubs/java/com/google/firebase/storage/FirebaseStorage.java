package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Replacement for Firebase Storage (stubs/): the service can't be had, so each object's bytes are
 * kept as a file under a local folder, the system property firebase.storage.dir, by default
 * firebase-storage in the temporary folder.
 */
public class FirebaseStorage {
    final File folder;

    private FirebaseStorage() {
        folder = new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.getInstance().get(FirebaseStorage.class, app -> new FirebaseStorage());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    /** gs://bucket/path: the bucket is this folder. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// URL: " + url);
        int slash = url.indexOf('/', 5);
        return getReference(slash < 0 ? "" : url.substring(slash + 1));
    }
}
