// Stand-in for Firebase Realtime Database (not served): a copy of the value at a path.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        try {
            return (T) as(value, type);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // Numbers to the asked type; a map to a bean through its no-arg constructor and setters.
    private static Object as(Object v, Class<?> c) throws ReflectiveOperationException {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
        }
        // Only setters are used here, while Firebase's own mapper also fills public fields and
        // honours @PropertyName.
        if (!(v instanceof Map) || c.isAssignableFrom(Map.class)) return v;
        Object b = c.getConstructor().newInstance();
        for (Method s : c.getMethods()) {
            String n = s.getName();
            Object x = n.length() > 3 && n.startsWith("set") && s.getParameterCount() == 1 ? ((Map<?, ?>) v).get(FirebaseDatabase.name(n.substring(3))) : null;
            if (x != null) s.invoke(b, as(x, s.getParameterTypes()[0]));
        }
        return b;
    }
}
