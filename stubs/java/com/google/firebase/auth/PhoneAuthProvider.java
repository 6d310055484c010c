// Stand-in for Firebase Authentication's PhoneAuthProvider. No SMS is sent: each verification
// makes a fresh random 6-digit code and writes it to the log (tag "PhoneAuthProvider",
// "SMS to <number>: <code>"), which is this stand-in's SMS. Callbacks come on the main thread
// and stop once the given activity is destroyed.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final FirebaseAuth auth;
    private final Random random = new SecureRandom();

    PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return FirebaseAuth.getInstance().provider;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * The resend token is ignored here, unlike Firebase, which uses it to force a resend; every
     * call makes a new verification id and code.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            final FirebaseException e = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect.");
            post(activity, 0, () -> callbacks.onVerificationFailed(e));
            return;
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        final String verificationId = id.toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        auth.sent.put(verificationId, new String[]{phoneNumber, code});
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code);
        post(activity, 0, () -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        post(activity, unit.toMillis(timeout), () -> callbacks.onCodeAutoRetrievalTimeOut(verificationId));
    }

    private static void post(final Activity activity, long delay, final Runnable call) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isDestroyed()) {
                call.run();
            }
        }, delay);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
