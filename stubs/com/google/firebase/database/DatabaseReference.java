// Stand-in for Firebase Realtime Database (not served): a path in the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /** null removes. */
    public void setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
    }

    /** Lasting listener: the current value, then each change. */
    public void addValueEventListener(ValueEventListener l) {
        FirebaseDatabase.getInstance().listen(path, l, true);
    }

    /** Ends a lasting listener. */
    public void removeEventListener(ValueEventListener l) {
        FirebaseDatabase.getInstance().unlisten(l);
    }

    /** Single answer with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener l) {
        FirebaseDatabase.getInstance().listen(path, l, false);
    }

    /** A new child with a unique, time-ordered key. */
    public DatabaseReference push() {
        // Keys here are a dash and 16 hex digits built from the clock, while Firebase push IDs are
        // 20 characters that mix time with random bits.
        return child(FirebaseDatabase.getInstance().key());
    }

    /** The last path part. */
    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
