// Stand-in for Firebase Authentication's AuthResult: what a successful sign-in's Task holds. The
// app reads the signed-in user from FirebaseAuth, so nothing is kept here.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
