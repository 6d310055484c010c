// Stand-in for Cloud Firestore's FieldValue: markers that a write replaces with the server's doing
// (delete() removes the field, serverTimestamp() becomes the java.util.Date of the write,
// increment(n) adds n to the stored whole number, or sets n when the field holds none).
package com.google.firebase.firestore;

public class FieldValue {

    static final FieldValue DELETE = new FieldValue();
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();
    final Long increment;

    private FieldValue() {
        increment = null;
    }

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
