// Stand-in for Firebase Realtime Database's value mapping, for this build: turns what the app
// writes (beans through public getters and fields, Maps, Lists, Strings, numbers, Booleans) into
// the stored tree of Strings, Longs, Doubles, Booleans and key-ordered maps, and turns stored
// values back into plain Java values or into the app's classes (no-argument constructor, then
// setters or fields named as the keys; numbers convert between int, long, double and float).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    /** App value to stored value; null (or an empty map) means "no value". */
    static Object toInternal(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                put(m, (String) e.getKey(), e.getValue());
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object v : (Collection<?>) o) put(m, String.valueOf(i++), v);
        } else if (o.getClass().isArray() || o instanceof Character) {
            throw new DatabaseException("Serializing " + o.getClass().getSimpleName() + " is not supported, please use Lists instead");
        } else {
            Class<?> c = o.getClass();
            try {
                // Annotations such as @Exclude and @PropertyName are not read here: every public
                // no-argument getter becomes a property under its decapitalized name, whereas
                // Firebase's mapper skips or renames members so annotated.
                for (Method g : c.getMethods()) {
                    String n = g.getName();
                    if (g.getParameterCount() != 0 || Modifier.isStatic(g.getModifiers()) || g.isBridge()
                            || g.getDeclaringClass() == Object.class || g.getReturnType() == void.class) continue;
                    boolean bool = g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class;
                    String p = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                            : n.startsWith("is") && n.length() > 2 && bool ? n.substring(2) : null;
                    if (p != null) put(m, propertyName(p), g.invoke(o));
                }
                for (Field f : c.getFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || hasIgnoreCase(m, f.getName())) continue;
                    put(m, f.getName(), f.get(o));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + c.getName() + ": " + e);
            }
        }
        // A class with no serializable properties gives null here, so writing it removes the
        // location, whereas Firebase throws when it finds no properties to serialize on a class.
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object v = toInternal(value);
        if (v != null) m.put(key, v);
    }

    private static boolean hasIgnoreCase(Map<String, Object> m, String key) {
        for (String k : m.keySet()) if (k.equalsIgnoreCase(key)) return true;
        return false;
    }

    /** "getNombre" gives "nombre", "getURL" gives "url": the leading capitals become lower case. */
    static String propertyName(String p) {
        char[] c = p.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** Stored value to plain Java: maps with keys 0..n (mostly filled) become Lists, like Firebase. */
    static Object toPublic(Object raw) {
        if (!(raw instanceof Map)) return raw;
        Map<?, ?> m = (Map<?, ?>) raw;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = Repo.intKey((String) k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> l = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : m.entrySet()) l.set(Integer.parseInt((String) e.getKey()), toPublic(e.getValue()));
            return l;
        }
        HashMap<String, Object> h = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) h.put((String) e.getKey(), toPublic(e.getValue()));
        return h;
    }

    static Object convert(Object raw, Type type) {
        if (raw == null) return null;
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (c == Object.class) return toPublic(raw);
        if (c == String.class) {
            if (raw instanceof String) return raw;
        } else if (c == Boolean.class || c == boolean.class) {
            if (raw instanceof Boolean) return raw;
        } else if (c == Integer.class || c == int.class || c == Long.class || c == long.class
                || c == Double.class || c == double.class || c == Float.class || c == float.class) {
            if (raw instanceof Number) {
                Number n = (Number) raw;
                if (c == Integer.class || c == int.class) {
                    if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                        throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
                    }
                    return n.intValue();
                }
                if (c == Long.class || c == long.class) return n.longValue();
                if (c == Float.class || c == float.class) return n.floatValue();
                return n.doubleValue();
            }
        } else if (c.isEnum()) {
            if (raw instanceof String) return enumValue(c, (String) raw);
        } else if (raw instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) raw;
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
            if (Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), args == null ? Object.class : args[1]));
                return out;
            }
            if (Collection.class.isAssignableFrom(c)) {
                Object p = toPublic(m);
                List<Object> out = new ArrayList<>();
                for (Object v : p instanceof List ? (List<?>) p : m.values()) {
                    out.add(v == null ? null : convert(v, args == null ? Object.class : args[0]));
                }
                return out;
            }
            return bean(m, c);
        }
        throw new DatabaseException("Can't convert object of type " + raw.getClass().getName() + " to type " + c.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        return Enum.valueOf((Class) c, name);
    }

    private static Object bean(Map<?, ?> m, Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            // Stored keys that match no setter or field are skipped without notice here, whereas
            // Firebase logs a warning for each, or throws when the class is marked
            // @ThrowOnExtraProperties.
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String key = (String) e.getKey();
                Method s = setter(c, key);
                if (s != null) {
                    s.invoke(o, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = field(c, key);
                if (f != null) {
                    f.setAccessible(true);
                    f.set(o, convert(e.getValue(), f.getGenericType()));
                }
            }
            return o;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + c.getName() + ": " + e);
        }
    }

    private static Method setter(Class<?> c, String key) {
        for (Method s : c.getMethods()) {
            String n = s.getName();
            if (n.startsWith("set") && n.length() > 3 && s.getParameterCount() == 1
                    && !Modifier.isStatic(s.getModifiers()) && propertyName(n.substring(3)).equals(key)) return s;
        }
        return null;
    }

    private static Field field(Class<?> c, String key) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(key) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) return f;
            }
        }
        return null;
    }
}
