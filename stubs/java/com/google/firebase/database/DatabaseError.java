// Stand-in for Firebase Realtime Database's DatabaseError: a code and a message. The in-memory
// database raises none itself; geofire makes one from an exception of a listener.
package com.google.firebase.database;

public class DatabaseError {

    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the database threw an exception: " + e.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
