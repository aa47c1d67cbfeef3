// Stand-in for the Firebase Realtime Database service, for this build: the whole database is one
// in-memory tree held by this process (a new Application instance, as each Robolectric test
// makes, starts a fresh tree). At first use the tree is filled with the records that only a
// back office writes, read from datos.json beside this file. Listeners receive their events on
// the main looper: once when they are added and then after each write at, below or above their
// location that changes what they see.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    private static Object app;
    private static TreeMap<String, Object> root;
    private static List<Reg> regs;
    private static Handler main;
    /** A path the rules refuse, with all below it (FirebaseDatabase.refuse); a new app instance clears it. */
    private static String refused;

    static final class Reg {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object last;
        boolean active = true;

        Reg(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    private static void check() {
        Object a = ActivityThread.currentApplication();
        if (root != null && a == app) return;
        app = a;
        refused = null;
        regs = new ArrayList<>();
        main = new Handler(Looper.getMainLooper());
        try (InputStream in = Repo.class.getResourceAsStream("datos.json")) {
            root = new TreeMap<>(KEYS);
            Object data = fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            if (data != null) root.putAll((Map<String, Object>) data);
        } catch (Exception e) {
            throw new IllegalStateException("datos.json: " + e, e);
        }
    }

    private static Object fromJson(Object j) throws Exception {
        if (j == JSONObject.NULL) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        if (j instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) j).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(((JSONObject) j).get(k)));
            }
        } else if (j instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) j).length(); i++) m.put(String.valueOf(i), fromJson(((JSONArray) j).get(i)));
        } else {
            return Mapper.toInternal(j);
        }
        return Mapper.toInternal(m);
    }

    static Integer intKey(String k) {
        if (!k.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static String join(String base, String path) {
        StringBuilder b = new StringBuilder(base);
        // Segments are not checked for the characters Firebase forbids in keys ('.', '#', '$',
        // '[', ']'), where the real client throws; empty segments from doubled, leading or
        // trailing slashes are dropped.
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    private static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object childOf(Object node, String path) {
        for (String s : split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    private static Object node(String path) {
        if (path.equals(".info") || path.startsWith(".info/")) {
            return childOf(Collections.singletonMap(".info", Collections.singletonMap("connected", true)), path);
        }
        return childOf(root, path);
    }

    private static Object copy(Object n) {
        if (!(n instanceof Map)) return n;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) n).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static void put(String path, Object value) {
        String[] s = split(path);
        if (s.length == 0) {
            // A non-map value written at the root leaves the tree empty here, whereas Firebase
            // stores a plain value at the root.
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>(KEYS);
            return;
        }
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> m = root;
        for (int i = 0; i < s.length - 1; i++) {
            chain.add(m);
            Object n = m.get(s[i]);
            if (!(n instanceof TreeMap)) {
                if (value == null) return;
                n = new TreeMap<String, Object>(KEYS);
                m.put(s[i], n);
            }
            m = (TreeMap<String, Object>) n;
        }
        if (value == null) m.remove(s[s.length - 1]);
        else m.put(s[s.length - 1], value);
        for (int i = s.length - 2; i >= 0 && m.isEmpty(); i--) {
            chain.get(i).remove(s[i]);
            m = chain.get(i);
        }
    }

    /** Writes each path's stored value (null removes it), then tells the listeners. */
    static synchronized void write(Map<String, Object> values) {
        check();
        // Paths are written in the map's order even when one lies below another, so the later
        // entry wins; Firebase's updateChildren rejects overlapping paths instead.
        for (Map.Entry<String, Object> e : values.entrySet()) put(e.getKey(), e.getValue());
        changed(values.keySet());
    }

    /** Time-ordered unique keys: 8 characters of milliseconds, then 12 random ones (counted up within one millisecond). */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean same = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!same) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    /** What a query sees now: a copy of the node, or for an ordered or filtered query its children in query order. */
    static synchronized Object result(Query q) {
        check();
        Object n = node(q.path);
        if (!q.filtered()) return copy(n);
        if (!(n instanceof Map)) return null;
        List<Map.Entry<String, Object>> es = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) n).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> en = (Map.Entry<String, Object>) e;
            if (q.inRange(en)) es.add(en);
        }
        es.sort(q::compare);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es) out.put(e.getKey(), copy(e.getValue()));
        return out.isEmpty() ? null : out;
    }

    static synchronized void refuse(String path) {
        check();
        refused = path;
    }

    static synchronized boolean refuses(String path) {
        check();
        return refused != null && (path.equals(refused) || path.startsWith(refused + "/"));
    }

    static synchronized void listen(Query q, ValueEventListener value, ChildEventListener child, boolean once) {
        check();
        if (refuses(q.path)) {
            DatabaseError e = new DatabaseError(-3, "Permission denied");
            main.post(() -> { if (value != null) value.onCancelled(e); else child.onCancelled(e); });
            return;
        }
        Reg r = new Reg(q, value, child);
        if (!once) regs.add(r);
        deliver(r, true);
    }

    static synchronized void unlisten(Object listener) {
        check();
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            // Registrations are matched by listener alone, so this removes the listener from every
            // query it was added to, not only from the query removeEventListener was called on, as
            // Firebase does.
            if (r.value == listener || r.child == listener) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** Child events go out before value events, as Firebase raises them. */
    private static void changed(Collection<String> paths) {
        List<Reg> order = new ArrayList<>();
        for (Reg r : regs) if (r.child != null) order.add(r);
        for (Reg r : regs) if (r.value != null) order.add(r);
        for (Reg r : order) {
            for (String p : paths) {
                String q = r.query.path;
                if (q.isEmpty() || p.isEmpty() || p.equals(q) || p.startsWith(q + "/") || q.startsWith(p + "/")) {
                    deliver(r, false);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Reg r, boolean first) {
        Object now = result(r.query);
        DatabaseReference ref = r.query.getRef();
        if (r.value != null) {
            if (!first && Objects.equals(now, r.last)) return;
            r.last = now;
            DataSnapshot snap = new DataSnapshot(ref, now);
            main.post(() -> {
                if (r.active) r.value.onDataChange(snap);
            });
            return;
        }
        Map<String, Object> old = r.last == null ? Collections.emptyMap() : (Map<String, Object>) r.last;
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        r.last = cur;
        List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> r.child.onChildRemoved(s));
            }
        }
        String prev = null;
        // Only added, changed and removed events are raised; onChildMoved is never called here,
        // even when a change moves a child within the query order, which Firebase would report.
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            String before = prev;
            if (!old.containsKey(e.getKey())) events.add(() -> r.child.onChildAdded(s, before));
            else if (!Objects.equals(old.get(e.getKey()), e.getValue())) events.add(() -> r.child.onChildChanged(s, before));
            prev = e.getKey();
        }
        if (events.isEmpty()) return;
        main.post(() -> {
            for (Runnable e : events) if (r.active) e.run();
        });
    }
}
