package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Replacement for the Realtime Database client (stubs/): told of the value at a path. */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
