// Stand-in for Firebase Storage's StorageReference: a path naming one object, stored as the file
// <files dir>/storage-standin/<path>. The download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {

    final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder s = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (part.isEmpty()) continue;
            if (s.length() > 0) s.append('/');
            s.append(part);
        }
        return new StorageReference(storage, s.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, null, uri);
    }

    /**
     * The Task is already complete when it is returned here, whereas Firebase Storage completes it
     * later, after a network request.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        File f = file();
        if (f.isFile()) {
            result.setResult(Uri.fromFile(f));
        } else {
            result.setException(new StorageException("Object does not exist at location " + getPath() + "."));
        }
        return result.getTask();
    }
}
