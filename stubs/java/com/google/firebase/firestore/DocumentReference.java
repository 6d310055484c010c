// Stand-in for Cloud Firestore's DocumentReference: one document path in the in-memory store.
// Its sub-collections are separate documents, untouched by writes to it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return db.read(this::snapshot);
    }

    /** Replaces the whole document. */
    public Task<Void> set(Object data) {
        return db.write(path, (Map<?, ?>) data, false, false);
    }

    /** With SetOptions.merge(), keeps the fields not given. */
    public Task<Void> set(Object data, SetOptions options) {
        return db.write(path, (Map<?, ?>) data, true, false);
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return db.write(path, data, true, true);
    }

    public Task<Void> delete() {
        return db.delete(path);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(this::snapshot, listener);
    }

    private DocumentSnapshot snapshot() {
        synchronized (db) {
            return new DocumentSnapshot(getId(), db.docs.get(path));
        }
    }
}
