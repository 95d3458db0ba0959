/*
 * Replacement for Firebase's DatabaseReference: a path in the database replacement (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    /** Delivers the current value, then again after each change at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /**
     * The server's side, as the bus and notice writers change the data: puts a JSONObject,
     * JSONArray, Map, String, Number or Boolean at this path; null removes the node.
     */
    public void setValue(Object value) {
        // The tree changes at once and no Task is returned, unlike Firebase.
        database.write(path, value);
    }
}
