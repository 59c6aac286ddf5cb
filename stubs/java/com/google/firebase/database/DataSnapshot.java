// Stand-in for Firebase Realtime Database, which is not served here (see FirebaseDatabase): a node
// as it stood when the event was raised. The tree is copied on write, so it never changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * A String, Long, Boolean or Double; an ArrayList for a node whose keys are 0 to n; else a Map.
     */
    public Object getValue() {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new HashMap<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object value = new DataSnapshot(entry.getValue()).getValue();
            children.put((String) entry.getKey(), value);
            if (entry.getKey().equals(String.valueOf(list.size()))) {
                list.add(value);
            }
        }
        return list.size() == children.size() ? list : children;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts, so a mismatched type throws ClassCastException and no object is built from a
        // map; Firebase converts numbers and maps children onto a class.
        return valueType.cast(getValue());
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.get(node, FirebaseDatabase.split(path)));
    }

    /** In key order: whole-number keys first, by value, then the others. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }
}
