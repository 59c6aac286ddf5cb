// Stand-in for Firebase Realtime Database, which is not served here and whose server can't be had:
// one in-memory tree for the whole process, shared by every reference, as the server's is by both
// phones. Each write raises the value listeners at, under or above its path; their events are
// posted to the main looper in write order, each with the node as it stood after that write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Whole-number keys first, by value, then the others. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean indexA = a.matches("0|[1-9][0-9]{0,8}"), indexB = b.matches("0|[1-9][0-9]{0,8}");
            if (indexA && indexB) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return indexA == indexB ? a.compareTo(b) : (indexA ? -1 : 1);
        }
    };

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Maps of children and leaves; a write copies the maps on its path, so no node changes. */
    private Object root;
    private final List<List<String>> listenerPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Takes any path text as given, splitting on slashes; Firebase itself rejects paths containing
     * '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The stored form of a value: a leaf, a sorted map of children, or null for none. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == (long) number ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(children, String.valueOf(i), toNode(list.get(i)));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), toNode(entry.getValue()));
            }
        } else {
            // Any other object is stored through its getters: getPuntos() becomes "puntos".
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get-prefixed methods are read here, so is-prefixed getters and public
                // fields are left out, unlike Firebase, which stores both.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && !Modifier.isStatic(method.getModifiers()) && !name.equals("getClass")) {
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    try {
                        putChild(children, key, toNode(method.invoke(value)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object child) {
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        putChild(copy, path.get(depth), put(copy.get(path.get(depth)), path, depth + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    /** The node at path below node, or null. */
    static Object get(Object node, List<String> path) {
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    void write(List<String> path, Object node) {
        root = put(root, path, 0, node);
        // Raises every listener on the write's path even when the stored value is unchanged;
        // Firebase raises a value event only when the data there changes.
        for (int i = 0; i < listeners.size(); i++) {
            List<String> listened = listenerPaths.get(i);
            int shorter = Math.min(listened.size(), path.size());
            if (listened.subList(0, shorter).equals(path.subList(0, shorter))) {
                raise(listened, listeners.get(i));
            }
        }
    }

    void listen(List<String> path, ValueEventListener listener) {
        listenerPaths.add(path);
        listeners.add(listener);
        raise(path, listener);
    }

    /** The listener gets no more events here, not even those already posted. */
    void unlisten(List<String> path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && listenerPaths.get(i).equals(path)) {
                listeners.remove(i);
                listenerPaths.remove(i);
            }
        }
    }

    private void raise(List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(get(root, path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
