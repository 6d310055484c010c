/*
 * Drives phone sign-in from the launcher: MainActivity starts get_started, whose button fades in,
 * and that button starts login. In login, a ten-digit number sends an SMS code and entering the
 * code in the pin view signs in. A number marked isOrganiser in UserExist leads to MainActivity,
 * and any other number leads to userData for sign-up. The helpers chain as openLogin, then verify,
 * then type, and signUpScreen joins all three. Sign-up tests fill userData and check the users and
 * UserExist documents, the encrypted cashback and the prefs.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.data;
import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.idleFor;
import static in.belratra.synixorganiser.TestSupport.prefs;
import static in.belratra.synixorganiser.TestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.scottyab.aescrypt.AESCrypt;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in and organiser sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Pops one intent the activity started and returns its target class name, or null when none
     * remain.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Pops started intents until one targets cls and discards the others on the way. It throws
     * AssertionError when the queue runs out first.
     */
    private static Intent started(Activity a, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static login openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        Activity start = Robolectric.buildActivity(get_started.class, started(main, get_started.class)).setup().get();
        Button go = start.findViewById(R.id.getstartedd);
        // The button starts fully transparent and is fully opaque once 4000 ms of looper time have
        // passed.
        assertEquals(0f, go.getAlpha(), 0f);
        idleFor(4000);
        assertEquals(1f, go.getAlpha(), 0f);
        go.performClick();
        login l = Robolectric.buildActivity(login.class, started(start, login.class)).setup().get();
        idle();
        // Drains intents left over from startup, so later next(l) calls see only what sign-in
        // starts.
        while (next(l) != null) {
        }
        return l;
    }

    /**
     * Enters the number without country code and clicks verify. The pin view is taken from the
     * dialog that click shows, then the looper runs so the code is sent. For example, 9800000010
     * is saved as +919800000010.
     */
    private static Pinview verify(login l, String number) {
        ((EditText) l.findViewById(R.id.num)).setText(number);
        l.findViewById(R.id.verifyB).performClick();
        Pinview pin = ShadowDialog.getLatestDialog().findViewById(R.id.pinview);
        idle();
        return pin;
    }

    /**
     * Writes one character into each child EditText of the Pinview in order, then idles so the
     * code is checked.
     */
    private static void type(Pinview pin, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        idle();
    }

    @Test
    public void organiserSignsInWithTheSmsCodeAndReachesMain() {
        // Signs in once to create the uid for this number, then signs out. The login flow starts
        // signed out and must land on the same uid.
        String uid = TestSupport.signIn("+919800000010");
        FirebaseAuth.getInstance().signOut();
        put("UserExist/+919800000010", "isOrganiser", true);
        put("users/" + uid, "Oname", "Ravi", "OprofileUri", "p.jpg");
        login l = openLogin();
        Pinview pin = verify(l, "9800000010");
        assertEquals("+919800000010", prefs().getString("phone", null));
        assertEquals("OTP Sent", ShadowToast.getTextOfLatestToast());
        type(pin, TestSupport.lastSmsCode());
        assertEquals(MainActivity.class.getName(), next(l));
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertEquals(1, prefs().getInt("status", 0));
        assertTrue(prefs().getBoolean("close", false));
        assertEquals("p.jpg", prefs().getString("dp", null));
        // Sign-in stores the device's current messaging token in the user document.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), data("users/" + uid).get("Otoken"));
        assertEquals("Ravi", data("users/" + uid).get("Oname"));
    }

    @Test
    public void numberNotMarkedOrganiserGoesToUserData() {
        put("UserExist/+919800000011", "isOrganiser", false);
        login l = openLogin();
        // A number marked false goes to sign-up, and so does a number with no UserExist document
        // at all.
        type(verify(l, "9800000011"), TestSupport.lastSmsCode());
        assertEquals(userData.class.getName(), next(l));
        FirebaseAuth.getInstance().signOut();
        type(verify(l, "9800000012"), TestSupport.lastSmsCode());
        assertEquals(userData.class.getName(), next(l));
    }

    @Test
    public void emptyNumberBadNumberAndWrongCodeAreRefused() {
        login l = openLogin();
        // A click with an empty field shows an error and saves no phone.
        l.findViewById(R.id.verifyB).performClick();
        idle();
        assertTrue(TestSupport.screen(l).contains("EMPTY FIELD"));
        assertNull(prefs().getString("phone", null));

        verify(l, "98abc");
        assertTrue(TestSupport.screen(l).contains("Invalid Phone Number!"));

        Pinview pin = verify(l, "9800000013");
        String code = TestSupport.lastSmsCode();
        // Keeps the first five characters and swaps the last digit for 0 or 9, so the code always
        // differs. For example, 123459 becomes 123450.
        type(pin, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(l));

        ConnectivityManager cm = (ConnectivityManager) l.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the code is correct, but the document read fails. Firestore's
        // offline message is toasted and nothing is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(verify(l, "9800000017"), TestSupport.lastSmsCode());
        assertEquals("Failed to get document because the client is offline.", ShadowToast.getTextOfLatestToast());
        assertNull(next(l));
    }

    /**
     * Signs in a fresh number that has no UserExist document, so login routes to userData, and
     * builds that screen.
     */
    private static userData signUpScreen(String number) {
        login l = openLogin();
        type(verify(l, number), TestSupport.lastSmsCode());
        userData u = Robolectric.buildActivity(userData.class, started(l, userData.class)).setup().get();
        idle();
        return u;
    }

    /**
     * Fills name and email and picks male. The date of birth is left for each test to set.
     */
    private static void fill(userData u, String name) {
        ((EditText) u.findViewById(R.id.namee)).setText(name);
        ((EditText) u.findViewById(R.id.emaill)).setText("ravi@example.com");
        u.findViewById(R.id.malee).performClick();
    }

    @Test
    public void newOrganiserSignsUpAndReachesMain() throws Exception {
        userData u = signUpScreen("9800000014");
        String uid = FirebaseAuth.getInstance().getUid();
        fill(u, "Ravi Kumar");
        u.findViewById(R.id.dob).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Month 7 is August because DatePicker months start at 0. The button shows 15/8/1990, so
        // the app adds 1 to the month.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 7, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/8/1990", ((TextView) u.findViewById(R.id.dob)).getText().toString());
        u.findViewById(R.id.ok).performClick();
        idle();

        Map<String, Object> user = data("users/" + uid);
        assertEquals("Ravi Kumar", user.get("Oname"));
        assertEquals("ravi@example.com", user.get("Oemail"));
        assertEquals("15/8/1990", user.get("Odob"));
        assertEquals("male", user.get("Ogender"));
        assertEquals("default", user.get("OprofileUri"));
        assertEquals("+919800000014", user.get("phone"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("Otoken"));
        // Otot is the name's first word followed by nine digits, and Ocode is its first nine
        // characters. For a four-letter word that is the word plus five digits.
        String tot = (String) user.get("Otot");
        assertTrue(tot.matches("Ravi[0-9]{9}"));
        assertEquals(tot.substring(0, 9), user.get("Ocode"));
        // The new user's cashback starts at "0", encrypted with Otot as the key.
        assertEquals("0", AESCrypt.decrypt(tot, (String) data("users/" + uid + "/pen/tutl").get("cb")));
        Map<String, Object> exist = data("UserExist/+919800000014");
        assertEquals("Ravi Kumar", exist.get("Oname"));
        assertEquals(true, exist.get("isOrganiser"));
        assertTrue(prefs().getBoolean("close", false));
        assertEquals(MainActivity.class.getName(), next(u));
    }

    @Test
    public void customerBecomingOrganiserKeepsTheirRecords() {
        put("UserExist/+919800000015", "isCustomer", true);
        userData u = signUpScreen("9800000015");
        String uid = FirebaseAuth.getInstance().getUid();
        // Adds a customer field to the user document before sign-up, so the test can check that
        // sign-up merges into it instead of overwriting it.
        put("users/" + uid, "name", "Ravi C");
        fill(u, "Ravi");
        ((Button) u.findViewById(R.id.dob)).setText("1/1/2000");
        u.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("Ravi C", data("users/" + uid).get("name"));
        assertEquals("Ravi", data("users/" + uid).get("Oname"));
        assertEquals(true, data("UserExist/+919800000015").get("isCustomer"));
        assertEquals(true, data("UserExist/+919800000015").get("isOrganiser"));
    }

    @Test
    public void anyEmptyFieldWritesNothing() {
        userData u = signUpScreen("9800000016");
        String uid = FirebaseAuth.getInstance().getUid();
        ((EditText) u.findViewById(R.id.namee)).setText("Ravi");
        ((EditText) u.findViewById(R.id.emaill)).setText("ravi@example.com");
        Button dob = u.findViewById(R.id.dob);
        dob.setText("1/1/2000");
        // The 0 entry tests a missing gender, since fill has not been called and no radio is
        // checked. Each id after it clears that one field and then restores it, so only one field
        // is empty per round.
        int[] fields = {0, R.id.namee, R.id.emaill, R.id.dob};
        for (int id : fields) {
            String old = id == 0 ? null : ((TextView) u.findViewById(id)).getText().toString();
            if (id != 0) {
                ((TextView) u.findViewById(id)).setText("");
            }
            u.findViewById(R.id.ok).performClick();
            idle();
            assertNull(data("users/" + uid));
            assertNull(data("UserExist/+919800000016"));
            assertNull(next(u));
            // Passes only when close is stored as false, because an absent key would give the
            // default true.
            assertFalse(prefs().getBoolean("close", true));
            if (id == 0) {
                // After the gender round male is picked, so later rounds lack only their own
                // field.
                u.findViewById(R.id.malee).performClick();
            } else {
                ((TextView) u.findViewById(id)).setText(old);
            }
        }
    }

    /**
     * Pre-order search for the first view that is an instance of cls, or null when none is.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
