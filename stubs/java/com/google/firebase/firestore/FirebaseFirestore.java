// Stand-in for Cloud Firestore's FirebaseFirestore: an in-memory store of documents (path ->
// fields), one per app process, with snapshot listeners called on the main thread. Reads fail
// with UNAVAILABLE while the device has no connected network; writes always apply.
package com.google.firebase.firestore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private final FirebaseApp app;
    // document path ("users/u1", "users/u1/pen/tutl") -> its fields
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Watch<?>> watches = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    interface Source<T> {
        T read();
    }

    synchronized <T> Task<T> read(Source<T> source) {
        TaskCompletionSource<T> result = new TaskCompletionSource<>();
        ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, every read fails here, unlike Firestore, which answers from its local cache
        // when the data is held there.
        if (network == null || !network.isConnected()) {
            result.setException(new FirebaseFirestoreException(
                    "Failed to get document because the client is offline.", FirebaseFirestoreException.Code.UNAVAILABLE));
        } else {
            result.setResult(source.read());
        }
        return result.getTask();
    }

    /** set (merge false, update false), set with merge, or update (merge true, update true). */
    synchronized Task<Void> write(String path, Map<?, ?> data, boolean merge, boolean update) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        Map<String, Object> old = docs.get(path);
        if (update && old == null) {
            result.setException(new FirebaseFirestoreException("No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND));
            return result.getTask();
        }
        Map<String, Object> doc = merge && old != null ? new HashMap<>(old) : new HashMap<String, Object>();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            if (e.getValue() == FieldValue.DELETE) {
                if (!merge) {
                    throw new IllegalArgumentException("FieldValue.delete() can only be used with update() "
                            + "and set() with SetOptions.merge()");
                }
                doc.remove((String) e.getKey());
            } else if (e.getValue() instanceof FieldValue && ((FieldValue) e.getValue()).increment != null) {
                Object had = doc.get(e.getKey());
                long by = ((FieldValue) e.getValue()).increment;
                // A stored Double is replaced by n here rather than added to, unlike Firestore,
                // which adds the two as doubles.
                doc.put((String) e.getKey(), had instanceof Long ? (Long) had + by : by);
            } else {
                // Dotted keys are stored here as one field name, while Firestore's update() treats
                // them as paths into nested maps.
                doc.put((String) e.getKey(), value(e.getValue()));
            }
        }
        docs.put(path, doc);
        changed();
        // The task succeeds at once, even offline, unlike Firestore, whose write task completes
        // only when the server confirms the write.
        result.setResult(null);
        return result.getTask();
    }

    synchronized Task<Void> delete(String path) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        docs.remove(path);
        changed();
        result.setResult(null);
        return result.getTask();
    }

    /** Whole numbers become Long, other numbers Double, serverTimestamp() the current Date. */
    static Object value(Object v) {
        if (v == FieldValue.SERVER_TIMESTAMP) {
            return new Date();
        } else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        } else if (v instanceof Number) {
            return ((Number) v).doubleValue();
        } else if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put((String) e.getKey(), value(e.getValue()));
            }
            return m;
        } else if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) {
                l.add(value(o));
            }
            return l;
        }
        // Any other object is stored as is here, while Firestore would map a custom class to its
        // fields.
        return v;
    }

    synchronized <T> ListenerRegistration listen(Source<T> source, EventListener<T> listener) {
        Watch<T> watch = new Watch<>(source, listener);
        watches.add(watch);
        watch.check(true);
        return watch;
    }

    private void changed() {
        for (Watch<?> watch : new ArrayList<>(watches)) {
            watch.check(false);
        }
    }

    private class Watch<T> implements ListenerRegistration {
        private final Source<T> source;
        private final EventListener<T> listener;
        private T last;
        private boolean active = true;

        Watch(Source<T> source, EventListener<T> listener) {
            this.source = source;
            this.listener = listener;
        }

        void check(boolean first) {
            final T now = source.read();
            if (!first && Objects.equals(now, last)) {
                return;
            }
            last = now;
            main.post(() -> {
                if (active) {
                    listener.onEvent(now, null);
                }
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                watches.remove(this);
            }
        }
    }
}
