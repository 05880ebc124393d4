package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Replacement for the Realtime Database client (stubs/): a copy of the value at a path. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return key;
    }

    /** Maps, strings, longs, doubles and booleans as stored; null for a missing node. */
    public Object getValue() {
        return ValueMapper.copy(value);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(ValueMapper.fromTree(value, type));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
        }
        return children;
    }
}
