// Stand-in for Firebase Realtime Database's Query: a view of the in-memory tree at one path,
// optionally only the children whose value at orderByChild's path lies between startAt and endAt
// (values compare by type first: null, booleans, numbers, strings, then objects). Listeners get
// the current view at once and again after each write that changes it, on the main thread.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase db;
    final String[] path;
    private final String[] orderBy;
    private final String start, end;

    Query(FirebaseDatabase db, String[] path, String[] orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.attach(new Registration(listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.attach(new Registration(listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.attach(new Registration(listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.detach(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.detach(listener);
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, DatabaseReference.append(new String[0], childPath), null, null);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    private Object view() {
        Object node = db.get(path);
        if (orderBy == null || !(node instanceof Map)) return node;
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object v = FirebaseDatabase.at(e.getValue(), orderBy, 0);
            if ((start == null || compare(v, start) >= 0) && (end == null || compare(v, end) <= 0)) {
                kept.put((String) e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    private static int compare(Object v, String s) {
        int rank = v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
        return rank != 3 ? rank - 3 : ((String) v).compareTo(s);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    final class Registration {
        final Object listener;
        private final boolean once;
        boolean active = true;
        private Object last;

        Registration(Object listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        // Called by the database with its lock held, on attaching and after each write.
        void start() {
            last = view();
            post(null, last);
            if (once) db.detach(this);
        }

        void refresh() {
            Object now = view();
            if (last == null ? now == null : last.equals(now)) return;
            Object before = last;
            last = now;
            post(before, now);
        }

        private void post(final Object before, final Object now) {
            db.main.post(new Runnable() {
                @Override
                public void run() {
                    if (active || once) deliver(before, now);
                }
            });
        }

        private void deliver(Object before, Object now) {
            DatabaseReference ref = getRef();
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, now));
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> old = children(before), current = children(now);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!current.containsKey(e.getKey())) {
                    l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : current.entrySet()) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                if (!old.containsKey(e.getKey())) {
                    l.onChildAdded(s, previous);
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    l.onChildChanged(s, previous);
                }
                previous = e.getKey();
            }
        }
    }
}
