package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Replacement for the Realtime Database client (stubs/): a path in the tree. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        String child = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A child with a new key, unique and later in key order than every key pushed before. */
    public DatabaseReference push() {
        // Keys here are "-", 13 time digits, "-" and a 6-digit count, unlike the real client's
        // 20-character push IDs.
        return child(database.pushKey());
    }

    public String getKey() {
        return FirebaseDatabase.keyOf(path);
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        database.set(path, value);
        // Completes at once; the real task waits for the server.
        done.setResult(null);
        return done.getTask();
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.set(path, value);
        database.post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }
}
