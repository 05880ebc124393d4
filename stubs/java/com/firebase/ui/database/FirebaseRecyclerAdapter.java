package com.firebase.ui.database;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for FirebaseUI's list adapter (stubs/): while it listens, it keeps the query's children
 * in key order and tells the RecyclerView of each child added, changed or removed.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot data) {
            update(data);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.removeEventListener(listener);
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        snapshots.clear();
        notifyDataSetChanged();
    }

    private void update(DataSnapshot data) {
        List<DataSnapshot> now = new ArrayList<>();
        for (DataSnapshot child : data.getChildren()) now.add(child);
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (indexOf(now, snapshots.get(i).getKey()) < 0) {
                snapshots.remove(i);
                notifyItemRemoved(i);
            }
        }
        // What is left of the old children is in the same key order as the new ones.
        for (int i = 0; i < now.size(); i++) {
            DataSnapshot child = now.get(i);
            if (i < snapshots.size() && snapshots.get(i).getKey().equals(child.getKey())) {
                if (!Objects.equals(snapshots.get(i).getValue(), child.getValue())) {
                    snapshots.set(i, child);
                    notifyItemChanged(i);
                }
            } else {
                snapshots.add(i, child);
                notifyItemInserted(i);
            }
        }
    }

    private static int indexOf(List<DataSnapshot> list, String key) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getKey().equals(key)) return i;
        return -1;
    }

    @NonNull
    public T getItem(int position) {
        // Parses the child on every call, giving a new object each time; FirebaseUI's adapter
        // caches parsed items until that child changes.
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    public void onError(@NonNull DatabaseError error) {
        Log.w("FirebaseRecyclerAdapter", error.toException());
    }
}
