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
    public void a(ValueEventListener l) {
        FirebaseDatabase.getInstance().listen(path, l, true);
    }

    /** Ends a lasting listener. */
    public void removeEventListener(ValueEventListener l) {
        FirebaseDatabase.getInstance().unlisten(l);
    }

    /** Single answer with the current value. */
    public void b(ValueEventListener l) {
        FirebaseDatabase.getInstance().listen(path, l, false);
    }

    /** Push: a new child with a unique, time-ordered key. */
    public DatabaseReference a() {
        return child(FirebaseDatabase.getInstance().key());
    }

    /** Key (last path part). */
    public String c() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
