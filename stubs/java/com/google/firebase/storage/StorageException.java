// Stand-in for Firebase Storage's StorageException: why an upload or a download URL failed.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    public StorageException(String message) {
        super(message);
    }
}
