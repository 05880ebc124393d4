package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the Realtime Database client (stubs/): turns objects into the stored tree and
 * back. The tree holds String, Long, Double, Boolean and TreeMap children in key order; a list is
 * kept as children "0", "1", ...; null and empty nodes don't exist.
 */
final class ValueMapper {
    private ValueMapper() { }

    /** Keys that are 32-bit integers come first, by value; then the others, as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Public fields and getters by name, as the real client stores an object. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(node, String.valueOf(e.getKey()), toTree(e.getValue()));
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(node, String.valueOf(i++), toTree(item));
        } else {
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    put(node, f.getName(), toTree(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read " + f, e);
                }
            }
            for (Method m : value.getClass().getMethods()) {
                String property = propertyOfGetter(m);
                if (property == null) continue;
                try {
                    put(node, property, toTree(m.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Can't read " + m, e);
                }
            }
        }
        // A bean with no readable properties gives null here, so the value is deleted, where the
        // real client throws for such a class.
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object child) {
        if (child != null) node.put(key, child);
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) rest = name.substring(3);
        else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) rest = name.substring(2);
        else return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** A deep copy of a tree, with plain maps: what DataSnapshot.getValue() gives. */
    static Object copy(Object tree) {
        if (!(tree instanceof Map)) return tree;
        // Children keyed 0, 1, ... come back as a map here; the real client gives a List for such
        // array-like data.
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) copy.put((String) e.getKey(), copy(e.getValue()));
        return copy;
    }

    /** Reads a tree onto a type: public fields and setters by name, numbers to int or long. */
    static Object fromTree(Object tree, Type type) {
        Class<?> raw = rawClass(type);
        if (tree == null) return null;
        if (raw == Object.class) return copy(tree);
        if (raw == String.class) {
            if (tree instanceof String) return tree;
            throw cantConvert(tree, raw);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (tree instanceof Boolean) return tree;
            throw cantConvert(tree, raw);
        }
        if (tree instanceof Number) {
            Number n = (Number) tree;
            // Out-of-range values wrap here through intValue, where the real client throws.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
        }
        // A stored enum name fails here when read onto its enum type, which the real client reads
        // back as the constant.
        if (!(tree instanceof Map)) throw cantConvert(tree, raw);
        Map<?, ?> node = (Map<?, ?>) tree;
        if (List.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object child : node.values()) list.add(fromTree(child, typeArgument(type, 0)));
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : node.entrySet()) map.put((String) e.getKey(), fromTree(e.getValue(), typeArgument(type, 1)));
            return map;
        }
        return toBean(node, raw);
    }

    private static Object toBean(Map<?, ?> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : node.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setterOf(type, key);
                if (setter != null) {
                    setter.invoke(bean, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = type.getField(key);
                    if (!Modifier.isStatic(f.getModifiers())) f.set(bean, fromTree(e.getValue(), f.getGenericType()));
                } catch (NoSuchFieldException ignored) {
                    // The real client also skips properties that the class doesn't have.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make " + type.getName() + " from the stored value", e);
        }
    }

    private static Method setterOf(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : type.getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    private static DatabaseException cantConvert(Object tree, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + tree.getClass().getName() + " to " + type.getName());
    }
}
