// Stand-in for Firebase Realtime Database's Query, for this build: ordering (by key or by a
// child), range filters (startAt/endAt/equalTo, with Firebase's order of types: null, false,
// true, numbers, strings, objects) and listeners over the in-memory tree of Repo.java.
package com.google.firebase.database;

import java.util.Map;

public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1;
    final String path;
    int order = BY_KEY;
    String orderPath;
    Object start, end;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.order = order;
        q.orderPath = orderPath;
        q.start = start;
        q.end = end;
        return q;
    }

    /**
     * A second orderByChild or orderByKey just replaces the order here, whereas Firebase throws
     * when orderBy calls are combined on one query.
     */
    public Query orderByChild(String path) {
        Query q = copy();
        q.order = BY_CHILD;
        q.orderPath = path;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.order = BY_KEY;
        return q;
    }

    /**
     * A later startAt, endAt or equalTo silently overwrites an earlier bound here, whereas
     * Firebase throws when a start or end bound is set twice or equalTo is combined with either.
     */
    private Query range(Object from, Object to) {
        Query q = copy();
        if (from != null) q.start = from;
        if (to != null) q.end = to;
        return q;
    }

    public Query startAt(double value) {
        return range(value, null);
    }

    public Query endAt(double value) {
        return range(null, value);
    }

    public Query equalTo(String value) {
        return range(value, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.unlisten(listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    boolean filtered() {
        return order != BY_KEY || start != null || end != null;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return Repo.childOf(e.getValue(), orderPath);
    }

    private int compareTo(Map.Entry<String, Object> e, Object bound) {
        return order == BY_KEY ? Repo.KEYS.compare(e.getKey(), String.valueOf(bound)) : compareValues(sortValue(e), bound);
    }

    boolean inRange(Map.Entry<String, Object> e) {
        return (start == null || compareTo(e, start) >= 0) && (end == null || compareTo(e, end) <= 0);
    }

    int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        int c = order == BY_KEY ? 0 : compareValues(sortValue(a), sortValue(b));
        return c != 0 ? c : Repo.KEYS.compare(a.getKey(), b.getKey());
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }
}
