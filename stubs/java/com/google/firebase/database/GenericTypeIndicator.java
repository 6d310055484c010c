// Stand-in for Firebase Realtime Database's GenericTypeIndicator. GeoFire subclasses it in
// getLocationValue, so the JVM's verifier needs the type to load GeoFire, whose setLocation the
// app calls; nothing reads a value through it.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
