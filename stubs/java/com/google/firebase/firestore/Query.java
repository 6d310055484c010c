// Stand-in for Cloud Firestore's Query: the documents directly in one collection whose fields
// equal the given values, in document id order.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;

    Query(FirebaseFirestore db, String path, List<Object[]> filters) {
        this.db = db;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, FirebaseFirestore.value(value)});
        return new Query(db, path, more);
    }

    public Task<QuerySnapshot> get() {
        return db.read(this::snapshot);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this::snapshot, listener);
    }

    /** The listener is removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(final Activity activity, EventListener<QuerySnapshot> listener) {
        final ListenerRegistration registration = addSnapshotListener(listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    registration.remove();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        return registration;
    }

    private QuerySnapshot snapshot() {
        synchronized (db) {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            String prefix = path + "/";
            for (Map.Entry<String, Map<String, Object>> e : db.docs.subMap(prefix, prefix + '\uffff').entrySet()) {
                String id = e.getKey().substring(prefix.length());
                if (id.indexOf('/') < 0 && matches(e.getValue())) {
                    found.add(new QueryDocumentSnapshot(id, e.getValue()));
                }
            }
            return new QuerySnapshot(found);
        }
    }

    private boolean matches(Map<String, Object> doc) {
        for (Object[] f : filters) {
            // Each filter field is looked up as one top-level key, so a name such as "a.b" matches
            // only a field literally called that, unlike Firestore, which reads it as the field b
            // inside the map a.
            if (!doc.containsKey((String) f[0]) || !Objects.equals(doc.get((String) f[0]), f[1])) {
                return false;
            }
        }
        return true;
    }
}
