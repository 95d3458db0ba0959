/*
 * Replacement for Firebase's DataSnapshot: an unchanging view of one node of the database
 * replacement (see FirebaseDatabase), with its children in Firebase's key order.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        String normalized = FirebaseDatabase.normalize(path);
        return new DataSnapshot(normalized.substring(normalized.lastIndexOf('/') + 1), FirebaseDatabase.get(value, normalized));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * The node as a String, Integer, Long, Double or Boolean, or as an object of the given class
     * filled through its setters, one for each child it has a setter for; null where there is no
     * node.
     */
    public <T> T getValue(Class<T> valueType) {
        // Only setters are filled, unlike Firebase, which also fills public fields; a failed
        // conversion throws IllegalArgumentException here, not DatabaseException.
        return value == null ? null : (T) convert(value, valueType);
    }

    private static Object convert(Object node, Class<?> type) {
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (!(node instanceof Map) || type == String.class || type == Boolean.class) {
            if (type.isPrimitive() ? type == boolean.class && node instanceof Boolean : type.isInstance(node)) {
                return node;
            }
            throw new IllegalArgumentException("cannot convert " + node.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
        try {
            Object object = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1) continue;
                Object child = ((Map<?, ?>) node).get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (child != null) method.invoke(object, convert(child, method.getParameterTypes()[0]));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make a " + type.getSimpleName(), e);
        }
    }
}
