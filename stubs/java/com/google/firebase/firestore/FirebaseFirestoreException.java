// Stand-in for Cloud Firestore's FirebaseFirestoreException, with the codes this store gives.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND,
        UNAVAILABLE
    }

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
    }
}
