// Stand-in for Firebase Realtime Database's Query: a view of the in-memory tree at one path.
// Listeners get the current value at once and again after each write that changes it, on the
// main thread.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase db;
    final String[] path;

    Query(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.attach(new Registration(listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        post(listener, db.get(path));
    }

    private void post(final ValueEventListener listener, final Object node) {
        db.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(getRef(), node));
            }
        });
    }

    final class Registration {
        private final ValueEventListener listener;
        private Object last;

        Registration(ValueEventListener listener) {
            this.listener = listener;
        }

        // Called by the database with its lock held, on attaching and after each write.
        void start() {
            last = db.get(path);
            post(listener, last);
        }

        void refresh() {
            Object now = db.get(path);
            if (last == null ? now == null : last.equals(now)) return;
            last = now;
            post(listener, now);
        }
    }
}
