package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the Realtime Database (stubs/): the server can't be had, so its one tree of
 * values lives in this process, seeded from firebase-database.json beside these classes. Writes
 * apply at once; listeners hear of them later, on the main thread.
 */
public class FirebaseDatabase {
    static final String SEED = "/firebase-database.json";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private TreeMap<String, Object> root = ValueMapper.newNode();
    /**
     * One entry per listener object: adding it at a second path replaces the first, and removing
     * it works from any reference, while the real client keeps each location's listeners apart.
     */
    private final Map<ValueEventListener, String> listeners = new IdentityHashMap<>(); // to their paths
    private long lastPushTime;
    private long pushCount;

    private FirebaseDatabase() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IOException(SEED + " is missing");
            Object seed = fromJson(new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue());
            if (seed instanceof TreeMap) root = castNode(seed);
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Can't read the database's first tree", e);
        }
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().get(FirebaseDatabase.class, app -> new FirebaseDatabase());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.matches(".*[.#$\\[\\]].*"))
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String part : parts(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    /** Replaces the value at path; null deletes it, and parents left empty go too. */
    synchronized void set(String path, Object value) {
        Object tree = ValueMapper.toTree(value);
        String[] parts = parts(path);
        if (parts.length == 0) {
            root = tree instanceof TreeMap ? castNode(tree) : ValueMapper.newNode();
        } else {
            List<TreeMap<String, Object>> chain = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (int i = 0; i < parts.length - 1; i++) {
                chain.add(node);
                Object child = node.get(parts[i]);
                if (!(child instanceof TreeMap)) {
                    if (tree == null) { node = null; break; }
                    child = ValueMapper.newNode();
                    node.put(parts[i], child);
                }
                node = castNode(child);
            }
            if (node != null) {
                if (tree == null) node.remove(parts[parts.length - 1]);
                else node.put(parts[parts.length - 1], tree);
                for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    chain.get(i).remove(parts[i]);
                    node = chain.get(i);
                }
            }
        }
        for (Map.Entry<ValueEventListener, String> l : listeners.entrySet())
            if (related(l.getValue(), path)) deliver(l.getValue(), l.getKey(), true);
    }

    synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return String.format(java.util.Locale.ENGLISH, "-%013d-%06d", lastPushTime, ++pushCount);
    }

    synchronized void addListener(String path, ValueEventListener listener, boolean keep) {
        if (keep) listeners.put(listener, path);
        deliver(path, listener, keep);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /** Later, on the main thread, with the value as it is then. */
    private void deliver(final String path, final ValueEventListener listener, final boolean onlyWhileListening) {
        // Only onDataChange is ever called here; the real client calls onCancelled when a read is
        // refused, which this tree never does.
        mainThread.post(() -> {
            DataSnapshot snapshot;
            synchronized (FirebaseDatabase.this) {
                if (onlyWhileListening && !listeners.containsKey(listener)) return;
                snapshot = new DataSnapshot(keyOf(path), get(path));
            }
            listener.onDataChange(snapshot);
        });
    }

    void post(Runnable r) {
        mainThread.post(r);
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castNode(Object node) {
        return (TreeMap<String, Object>) node;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            TreeMap<String, Object> node = ValueMapper.newNode();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(o.get(key)));
            }
            return node;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            TreeMap<String, Object> node = ValueMapper.newNode();
            for (int i = 0; i < a.length(); i++) node.put(String.valueOf(i), fromJson(a.get(i)));
            return node;
        }
        return ValueMapper.toTree(json);
    }
}
