// Stand-in for Firebase Storage's FirebaseStorage: objects are kept as files under
// <files dir>/storage-standin of the FirebaseApp's Context (one instance per FirebaseApp), no
// network.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    private final FirebaseApp app;
    final Context context;
    final File root;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
        this.root = new File(context.getFilesDir(), "storage-standin");
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
