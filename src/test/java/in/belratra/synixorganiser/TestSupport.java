package in.belratra.synixorganiser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the main looper, sign-in through the auth stand-in, and screen text. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The code the auth stand-in "sent" by SMS: the last six characters of its last log line. */
    static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    /** Signs phone in through the auth stand-in's own API and returns the uid. */
    static String signIn(String phone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, host,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], lastSmsCode()));
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** A Firestore document by its path, "collection/document/collection/document...". */
    static DocumentReference ref(String path) {
        String[] part = path.split("/");
        DocumentReference doc = FirebaseFirestore.getInstance().collection(part[0]).document(part[1]);
        for (int i = 2; i < part.length; i += 2) {
            doc = doc.collection(part[i]).document(part[i + 1]);
        }
        return doc;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sets the document at path to the given fields. */
    static void put(String path, Object... keysAndValues) {
        ref(path).set(map(keysAndValues));
        idle();
    }

    /** The fields of the document at path, null when it does not exist. */
    static Map<String, Object> data(String path) {
        return ref(path).get().getResult().getData();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** A signed-in organiser whose profile is cached: status 1 and "close" true, as login leaves them. */
    static String signedInOrganiser(String phone) {
        String uid = signIn(phone);
        prefs().edit().putInt("status", 1).putBoolean("close", true).putString("phone", phone).commit();
        return uid;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
