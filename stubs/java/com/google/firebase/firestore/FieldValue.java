// Stand-in for Cloud Firestore's FieldValue: markers that a write replaces with the server's doing
// (delete() removes the field, serverTimestamp() becomes the java.util.Date of the write).
package com.google.firebase.firestore;

public class FieldValue {

    static final FieldValue DELETE = new FieldValue();
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
