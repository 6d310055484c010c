// Stand-in for Firebase Authentication's FirebaseAuth: phone-number sign-in kept in memory, no
// network. The codes PhoneAuthProvider "sends" are held here by verification id, and a phone
// number always signs in as the same uid (derived from the number).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private FirebaseUser user;
    // verification id -> {phone number, code sent}
    final Map<String, String[]> sent = new HashMap<>();
    final PhoneAuthProvider provider = new PhoneAuthProvider(this);

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        user = null;
    }

    public void setLanguageCode(String languageCode) {
        // The stand-in's SMS is a log line, so there is no language to choose.
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String[] s = sent.get(credential.verificationId);
        if (s == null || !s[1].equals(credential.smsCode)) {
            result.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        } else {
            user = new FirebaseUser(uidOf(s[0]));
            result.setResult(new AuthResult());
        }
        return result.getTask();
    }

    private static String uidOf(String phone) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(phone.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
