/*
 * Robolectric tests that start MainActivity with the package's own launcher intent and check where
 * it routes in four states: a fresh install, a signed-in organiser with a Firestore profile, a
 * signed-in user with status 1 in preferences, and a device with no active network. Each test sets
 * up its state first (sign-in, preferences, Firestore documents) and only then calls launch(),
 * because routing runs during setup. The assertions read the activities MainActivity started from
 * the shadow's start queue, the preferences from TestSupport.prefs(), and the Firebase current
 * user.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher entry and its routing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds MainActivity with the same intent a home-screen tap would deliver, drives it through
     * setup(), and then calls idle() so work it posted has run before any assertion.
     */
    private Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Drains the shadow's queue of started intents, inserting each at index 0, so the list is in
     * reverse of the order getNextStartedActivity hands them out; a second call on the same
     * activity returns an empty list because the queue is consumed.
     */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(0, next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void newInstallGoesToGetStartedAndEndsTheTask() {
        Activity main = launch();
        List<String> started = started(main);
        // The last element must be get_started, while userData only has to appear somewhere in the
        // list.
        assertEquals(get_started.class.getName(), started.get(started.size() - 1));
        assertTrue(started.contains(userData.class.getName()));
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInOrganiserSeesSplashAndGetsProfileCached() {
        // The profile uses O-prefixed keys; the test expects Oname, Oemail, Ocode and Ogender to
        // be copied to preferences under name, email, code and gender, and "close" to be set true.
        String uid = TestSupport.signedInOrganiser("+919800000001");
        Map<String, Object> user = new HashMap<>();
        user.put("Oname", "Asha");
        user.put("Oemail", "asha@example.com");
        user.put("OprofileUri", "default");
        user.put("Odob", "1/1/2000");
        user.put("Ocode", "Asha12345");
        user.put("Ogender", "female");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        // The write is flushed before launch() so the profile exists when MainActivity reads
        // users/uid.
        idle();

        Activity main = launch();

        assertEquals(splash.class.getName(), started(main).get(0));
        assertEquals("Asha", prefs().getString("name", null));
        assertEquals("asha@example.com", prefs().getString("email", null));
        assertEquals("Asha12345", prefs().getString("code", null));
        assertEquals("female", prefs().getString("gender", null));
        assertTrue(prefs().getBoolean("close", false));
    }

    @Test
    public void profileNotCachedYetGoesToUserData() {
        TestSupport.signIn("+919800000002");
        // This uses a plain signIn rather than signedInOrganiser, plus status 1, which is expected
        // to route to userData.
        prefs().edit().putInt("status", 1).commit();
        Activity main = launch();
        assertTrue(started(main).contains(userData.class.getName()));
    }

    @Test
    public void offlineShowsConnectionFailed() {
        TestSupport.signedInOrganiser("+919800000003");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, and the launched
        // screen must then show "Connection Failed".
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = launch();
        assertTrue(TestSupport.screen(main).contains("Connection Failed"));
    }
}
