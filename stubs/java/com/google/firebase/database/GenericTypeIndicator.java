// Stand-in for Firebase Realtime Database's GenericTypeIndicator: subclassed to name the type that
// DataSnapshot.getValue(GenericTypeIndicator) returns (the stand-in returns the plain value).
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
