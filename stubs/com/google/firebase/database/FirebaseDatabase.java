/*
 * Replacement for the Firebase Realtime Database client, which no registry here serves. The whole
 * tree lives in this process: it is read at getInstance() from the JSON file that the system
 * property "biskit.database" names (an empty tree without it), and DatabaseReference.setValue
 * changes it as the server's writers would. Listeners are called on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /**
     * Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    /** A TreeMap in KEY_ORDER for an inner node, else a String, Number or Boolean; null when empty. */
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    private FirebaseDatabase(String file) {
        if (file == null) return;
        try {
            root = toTree(new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue());
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("cannot read the database file " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase(System.getProperty("biskit.database"));
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /**
     * Any characters are kept, unlike Firebase, which rejects '.', '#', '$', '[' and ']' in a
     * path.
     */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return sb.toString();
    }

    static Object get(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        root = with(root, path.isEmpty() ? new String[0] : path.split("/"), 0, toTree(value));
        for (Listening listening : listenings) {
            // Every listener on, above or below the path is called again even when its value is
            // unchanged, unlike Firebase.
            if (within(listening.path, path) || within(path, listening.path)) deliver(listening);
        }
    }

    /** Whether the node at path is the one at ancestor or below it. */
    private static boolean within(String ancestor, String path) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    /** A copy of node with the value put at path; the old tree stays as its snapshots saw it. */
    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        Listening listening = new Listening(path, listener, keep);
        if (keep) listenings.add(listening);
        deliver(listening);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening listening = it.next();
            if (listening.path.equals(path) && listening.listener == listener) it.remove();
        }
    }

    private void deliver(final Listening listening) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (FirebaseDatabase.this) {
                    if (listening.keep && !listenings.contains(listening)) return;
                    value = get(root, listening.path);
                }
                String key = listening.path.isEmpty() ? null : listening.path.substring(listening.path.lastIndexOf('/') + 1);
                listening.listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }

    /** JSON objects and maps become nodes, JSON arrays nodes keyed "0", "1", …; JSON null removes. */
    private static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(node, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) putChild(node, String.valueOf(i), ((JSONArray) value).opt(i));
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putChild(node, String.valueOf(entry.getKey()), entry.getValue());
        } else {
            return value;
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Listening {
        final String path;
        final ValueEventListener listener;
        final boolean keep;

        Listening(String path, ValueEventListener listener, boolean keep) {
            this.path = path;
            this.listener = listener;
            this.keep = keep;
        }
    }
}
