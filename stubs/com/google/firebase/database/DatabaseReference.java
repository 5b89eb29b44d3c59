// Stand-in for the Firebase Realtime Database SDK, which no registry here serves:
// a path in the in-memory database.
package com.google.firebase.database;

/**
 * Stores values synchronously in a shared path-keyed map; Firebase's real setValue is asynchronous
 * and returns a Task.
 */
public final class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    public void setValue(Object value) {
        synchronized (database.values) {
            if (value instanceof ServerValue) {
                Object old = database.values.get(path);
                long base = old instanceof Number ? ((Number) old).longValue() : 0L;
                database.values.put(path, base + ((ServerValue) value).delta);
            } else {
                database.values.put(path, value);
            }
        }
    }
}
