// Stand-in for Firebase Realtime Database (a server): turns model objects into the database's plain tree
// and back, as big as the app's models (Message: String, int, boolean properties) need.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

final class ClassMapper {
    private ClassMapper() {
    }

    /** To String, Boolean, Long, Double or an unmodifiable sorted Map (beans by getters and public fields). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) ((Number) value).longValue() : (Object) d;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Annotations are not read. The library skips @Exclude members and renames properties
            // by @PropertyName, while this stub uses every public getter and field under its own
            // name.
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && m.getParameterTypes().length == 0
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                    put(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), invoke(m, value));
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        put(node, f.getName(), f.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : Collections.unmodifiableMap(node);
    }

    private static void put(TreeMap<String, Object> node, String key, Object child) {
        Object tree = toTree(child);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException("could not call " + m, e);
        }
    }

    /** From the tree to plain values, or to a bean made by its no-arg constructor and filled by setters or public fields. */
    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> c) {
        if (tree == null) {
            return null;
        }
        if (c == Object.class || c.isInstance(tree)) {
            return (T) tree;
        }
        if (c == String.class) {
            return (T) String.valueOf(tree);
        }
        if (tree instanceof Number) {
            Number n = (Number) tree;
            if (c == int.class || c == Integer.class) {
                // intValue wraps silently, so 3000000000 gives -1294967296. The library throws a
                // DatabaseException for a value out of int range.
                return (T) Integer.valueOf(n.intValue());
            }
            if (c == long.class || c == Long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (c == double.class || c == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (c == float.class || c == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
        }
        if (tree instanceof Boolean && c == boolean.class) {
            return (T) tree;
        }
        if (!(tree instanceof Map)) {
            // Conversion failures throw IllegalArgumentException here, where the library throws
            // DatabaseException.
            throw new IllegalArgumentException("can't convert " + tree + " to " + c.getName());
        }
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                set(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't make " + c.getName(), e);
        }
    }

    /**
     * A property with no matching setter or public field is dropped silently. The library logs a
     * warning for it.
     */
    private static void set(Object bean, String property, Object tree) throws IllegalAccessException {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                invoke(m, bean, fromTree(tree, m.getParameterTypes()[0]));
                return;
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (f.getName().equals(property)) {
                f.set(bean, fromTree(tree, f.getType()));
                return;
            }
        }
    }
}
