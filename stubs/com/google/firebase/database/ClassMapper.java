// Stand-in for Firebase Realtime Database (a server): converts between model objects and the stored tree
// (String, Boolean, Long, Double and key-sorted maps). Objects are read through their public getters and
// fields and written back through their public setters and fields (a field of the same name is the last
// resort); property names come from the getter/setter name without get/is/set, first capitals lowered.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class ClassMapper {
    /** Integer keys first in numeric order, then the others in string order. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final Map<Class<?>, Map<String, Accessor>> WRITERS = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- object -> tree ----

    /** The tree form of a value; null for null and for empty maps/lists. */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putChild(node, (String) entry.getKey(), toTree(entry.getValue()));
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                int length = java.lang.reflect.Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    items.add(java.lang.reflect.Array.get(value, i));
                }
            }
            for (int i = 0; i < items.size(); i++) {
                putChild(node, String.valueOf(i), toTree(items.get(i)));
            }
        } else {
            for (Map.Entry<String, Object> entry : readBean(value).entrySet()) {
                putChild(node, entry.getKey(), toTree(entry.getValue()));
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        Store.checkKey(key);
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Map<String, Object> readBean(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getReturnType() == void.class
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = propertyName(name.substring(3));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = propertyName(name.substring(2));
                }
                if (property != null && !values.containsKey(property)) {
                    values.put(property, method.invoke(bean));
                }
            }
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !values.containsKey(field.getName())) {
                    values.put(field.getName(), field.get(bean));
                }
            }
            if (values.isEmpty()) {
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                                && !field.isSynthetic() && !values.containsKey(field.getName())) {
                            field.setAccessible(true);
                            values.put(field.getName(), field.get(bean));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to read " + type.getName() + ": " + e, e);
        }
        return values;
    }

    /** "FirstName" -> "firstName", "URL" -> "url", "Is_read" -> "is_read". */
    static String propertyName(String rest) {
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- tree -> plain Java (getValue()) ----

    /** Maps become HashMaps, maps keyed 0..n-1 become ArrayLists. */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<?, ?> node = (Map<?, ?>) tree;
        boolean isList = true;
        int index = 0;
        for (Object key : node.keySet()) {
            Integer i = intKey((String) key);
            if (i == null || i != index++) {
                isList = false;
                break;
            }
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : node.values()) {
                list.add(toPlain(child));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    // ---- tree -> typed object (getValue(Class)) ----

    @SuppressWarnings("unchecked")
    static <T> T convert(Object tree, Class<T> type) {
        return (T) convert(tree, (Type) type);
    }

    static Object convert(Object tree, Type type) {
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return convert(tree, upper.length > 0 ? upper[0] : Object.class);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (tree == null) {
                return null;
            }
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(tree, args.length == 2 ? args[1] : Object.class);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                Collection<Object> out = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
                for (Object child : children(tree)) {
                    out.add(convert(child, args.length == 1 ? args[0] : Object.class));
                }
                return out;
            }
            return convert(tree, raw);
        }
        if (!(type instanceof Class)) {
            return toPlain(tree);
        }
        Class<?> c = (Class<?>) type;
        if (tree == null) {
            return primitiveDefault(c);
        }
        if (c == Object.class) {
            return toPlain(tree);
        }
        if (c == String.class) {
            if (tree instanceof String) {
                return tree;
            }
            throw failed(tree, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (tree instanceof Boolean) {
                return tree;
            }
            throw failed(tree, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(tree instanceof Number)) {
                throw failed(tree, c);
            }
            Number n = (Number) tree;
            if (c == int.class || c == Integer.class) {
                return n.intValue();
            } else if (c == long.class || c == Long.class) {
                return n.longValue();
            } else if (c == double.class || c == Double.class || c == Number.class) {
                return n.doubleValue();
            } else if (c == float.class || c == Float.class) {
                return n.floatValue();
            } else if (c == short.class || c == Short.class) {
                return n.shortValue();
            } else if (c == byte.class || c == Byte.class) {
                return n.byteValue();
            }
            throw failed(tree, c);
        }
        if (c == Character.class || c == char.class) {
            if (tree instanceof String && ((String) tree).length() == 1) {
                return ((String) tree).charAt(0);
            }
            throw failed(tree, c);
        }
        if (c.isEnum()) {
            if (tree instanceof String) {
                for (Object constant : c.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(tree)) {
                        return constant;
                    }
                }
            }
            throw failed(tree, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            return toMap(tree, Object.class);
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object child : children(tree)) {
                out.add(toPlain(child));
            }
            return out;
        }
        if (c.isArray()) {
            List<Object> items = children(tree);
            Object array = java.lang.reflect.Array.newInstance(c.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                java.lang.reflect.Array.set(array, i, convert(items.get(i), c.getComponentType()));
            }
            return array;
        }
        if (!(tree instanceof Map)) {
            throw failed(tree, c);
        }
        return toBean((Map<?, ?>) tree, c);
    }

    private static Map<String, Object> toMap(Object tree, Type valueType) {
        if (!(tree instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + tree.getClass());
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
            out.put((String) entry.getKey(), convert(entry.getValue(), valueType));
        }
        return out;
    }

    private static List<Object> children(Object tree) {
        if (tree instanceof Map) {
            return new ArrayList<Object>(((Map<?, ?>) tree).values());
        }
        throw new DatabaseException("Expected a List while deserializing, but got a " + tree.getClass());
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument "
                    + "constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName() + ": " + e, e);
        }
        Map<String, Accessor> writers = writers(c);
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            Accessor accessor = writers.get(((String) entry.getKey()).toLowerCase(Locale.US));
            if (accessor != null) {
                accessor.set(bean, convert(entry.getValue(), accessor.type()));
            }
        }
        return bean;
    }

    private static Map<String, Accessor> writers(Class<?> c) {
        Map<String, Accessor> cached = WRITERS.get(c);
        if (cached != null) {
            return cached;
        }
        Map<String, Accessor> writers = new HashMap<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    String key = field.getName().toLowerCase(Locale.US);
                    if (!writers.containsKey(key) || Modifier.isPublic(modifiers)) {
                        field.setAccessible(true);
                        writers.put(key, new FieldAccessor(field));
                    }
                }
            }
        }
        for (Method method : c.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && name.startsWith("set") && name.length() > 3
                    && method.getParameterTypes().length == 1) {
                writers.put(propertyName(name.substring(3)).toLowerCase(Locale.US), new SetterAccessor(method));
            }
        }
        WRITERS.put(c, writers);
        return writers;
    }

    private static Object primitiveDefault(Class<?> c) {
        if (!c.isPrimitive()) {
            return null;
        }
        if (c == boolean.class) {
            return false;
        }
        if (c == char.class) {
            return '\0';
        }
        return convert(0L, c);
    }

    private static DatabaseException failed(Object tree, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + tree.getClass().getName()
                + " to " + c.getName());
    }

    private interface Accessor {
        Type type();

        void set(Object bean, Object value);
    }

    private static final class FieldAccessor implements Accessor {
        private final Field field;

        FieldAccessor(Field field) {
            this.field = field;
        }

        @Override
        public Type type() {
            return field.getGenericType();
        }

        @Override
        public void set(Object bean, Object value) {
            try {
                field.set(bean, value);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not set " + field + ": " + e, e);
            }
        }
    }

    private static final class SetterAccessor implements Accessor {
        private final Method method;

        SetterAccessor(Method method) {
            this.method = method;
        }

        @Override
        public Type type() {
            return method.getGenericParameterTypes()[0];
        }

        @Override
        public void set(Object bean, Object value) {
            try {
                method.invoke(bean, value);
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not call " + method + ": " + e, e);
            }
        }
    }
}
