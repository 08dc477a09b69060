// Stand-in for Firebase Realtime Database (not served): one in-memory tree per process, listeners answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Method;
import java.util.*;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Object data; // holds the root under the key "" (paths are "" + "/a/b")
    private final List<Object[]> listeners = new ArrayList<>(); // {path, listener, last value given}
    private long lastKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference("/" + path);
    }

    synchronized Object read(String path) {
        Object n = data;
        for (String s : path.split("/")) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return plain(n);
    }

    synchronized void write(String path, Object value) {
        data = put(data, path.split("/"), 0, plain(value));
        for (Object[] e : listeners)
            if ((e[0] + "/").startsWith(path + "/") || (path + "/").startsWith(e[0] + "/")) post(e, read((String) e[0]));
    }

    synchronized void listen(String path, ValueEventListener l, boolean lasting) {
        Object[] e = {path, l, this}; // this: nothing given yet
        if (lasting) listeners.add(e);
        post(e, read(path)); // the value when asked, as the service answers from its own thread
    }

    synchronized void unlisten(ValueEventListener l) {
        // Drops the listener from every path it was added at, while Firebase removes it only from
        // the reference the call is made on.
        listeners.removeIf(e -> e[1] == l);
    }

    synchronized String key() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis() << 10);
        return String.format("-%016x", lastKey);
    }

    private void post(Object[] e, Object x) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Objects.equals(x, e[2])) return;
            e[2] = x;
            ((ValueEventListener) e[1]).onDataChange(new DataSnapshot(x));
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object n, String[] s, int i, Object v) {
        if (i == s.length) return v;
        Map<String, Object> m = n instanceof Map ? (Map<String, Object>) n : new TreeMap<>();
        Object c = put(m.get(s[i]), s, i + 1, v);
        if (c == null) m.remove(s[i]); else m.put(s[i], c);
        return m.isEmpty() ? null : m;
    }

    // Copy as plain data: Long, Double, String, Boolean, lists, maps; beans by their getters; nulls left out.
    static Object plain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(plain(o));
            return l.isEmpty() ? null : l;
        }
        Map<String, Object> m = new TreeMap<>();
        if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), plain(e.getValue()));
        else for (Method g : v.getClass().getMethods()) {
            String n = g.getName();
            int k = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
            if (k > 0 && n.length() > k && g.getParameterCount() == 0 && g.getDeclaringClass() != Object.class) {
                try { m.put(name(n.substring(k)), plain(g.invoke(v))); } catch (ReflectiveOperationException x) { throw new RuntimeException(x); }
            }
        }
        m.values().removeIf(Objects::isNull);
        return m.isEmpty() ? null : m;
    }

    static String name(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
