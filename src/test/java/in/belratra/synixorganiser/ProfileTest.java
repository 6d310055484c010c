/*
 * Drives the organiser profile tab of MainActivity under Robolectric for an organiser who is
 * signed in and whose user document is written in setUp. After each action it checks views,
 * dialogs, toasts, started intents, Firestore documents and SharedPreferences. open() launches the
 * launcher activity, switches the bottom navigation to the profile item and throws away every
 * intent started so far, so next() in a test sees only intents that the test's own clicks start.
 * Every click() idles the main looper, so click listeners and Firestore callbacks finish before
 * the asserts run.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.data;
import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.map;
import static in.belratra.synixorganiser.TestSupport.prefs;
import static in.belratra.synixorganiser.TestSupport.ref;
import static in.belratra.synixorganiser.TestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.scottyab.aescrypt.AESCrypt;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile page, feedback, logout, contact and store links, wallet. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Number the organiser signs in with. It is also stored in the user document and is expected
     * back in the profile dialog and in the pay request.
     */
    private static final String PHONE = "+919811111111";
    /**
     * Uid returned by sign-in in setUp. It is the document id in every users/, FeedBack/ and pay
     * path the tests read.
     */
    private String uid;
    /**
     * MainActivity built by open(). It is null in any test until open() runs.
     */
    private Activity main;

    /**
     * Depth-first, pre-order search that returns the first view of the given type, or null. When
     * text is null any view of the type matches; otherwise its text must match exactly, and the
     * view is cast to TextView, so type must be a TextView kind. A matching parent wins over its
     * children. For example, find(decor, Button.class, "OK") returns the first Button labelled OK.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
            return (T) v;
        }
        // The instanceof check sits in the loop condition, so leaf views never enter the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Reads a dialog's TextView by id as a String. An id missing from the dialog gives null and
     * then a NullPointerException.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        uid = TestSupport.signedInOrganiser(PHONE);
        // Fields the profile page and wallet read. Otot is the key the wallet test encrypts the
        // cashback with.
        ref("users/" + uid).set(map("Oname", "Asha", "Oemail", "asha@x.in", "Odob", "1/1/2000", "Ogender", "female",
                "OprofileUri", "default", "phone", PHONE, "Otoken", "tok", "Otot", "k1"));
        // Lets the sign-in and the document write finish before any test opens the app.
        idle();
    }

    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same launch intent the system launcher would send, so MainActivity starts as it
        // does for a user.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        idle();
        // The empty loop drains every intent started during startup and the tab switch.
        while (next() != null) {
        }
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Removes and returns one intent recorded as started by main, or null when none remain.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void profilePageShowsCachedUserTourAndTerms() {
        // Seeds a nonzero tour value, so the later check for 0 shows that walking the tour changed
        // it.
        prefs().edit().putInt("tapTarget", 5).commit();
        open();
        assertEquals("Asha", ((TextView) main.findViewById(R.id.textView4)).getText().toString());
        ImageView pic = main.findViewById(R.id.profilePic);
        // Checks that the image came from the female placeholder resource, which matches the
        // female gender and default picture URI in the cached user.
        assertEquals(R.drawable.femaleholder, shadowOf(pic.getDrawable()).getCreatedFromResId());
        View decor = main.getWindow().getDecorView();
        // Clicks the view two levels above each step's label to advance the tour one step at a
        // time, in this order.
        for (String step : new String[] {"PROFILE", "WALLET"}) {
            ((View) find(decor, TextView.class, step).getParent().getParent()).performClick();
        }
        assertEquals(0, prefs().getInt("tapTarget", -1));
        click(R.id.rate);
        Dialog terms = ShadowDialog.getLatestDialog();
        // Only the heading at the start of the terms text is matched, including its newline.
        assertTrue(TestSupport.texts(terms.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Terms and privacy\n")));
    }

    @Test
    public void profileEditNeedsEveryFieldThenUpdatesUserAndPrefs() {
        open();
        click(R.id.faa2);
        Dialog p = ShadowDialog.getLatestDialog();
        // The profile dialog shows name, email and phone from the user written in setUp.
        assertEquals(Arrays.asList("Asha", "asha@x.in", PHONE), Arrays.asList(text(p, R.id.n), text(p, R.id.e), text(p, R.id.m)));
        p.findViewById(R.id.editt).performClick();
        Dialog e = ShadowDialog.getLatestDialog();
        EditText name = e.findViewById(R.id.editText2);
        // One empty field is enough for the save to be refused.
        name.setText("");
        e.findViewById(R.id.fba).performClick();
        idle();
        assertEquals("Please fill all Fields!", ShadowToast.getTextOfLatestToast());
        // The refused save must leave the stored name untouched.
        assertEquals("Asha", data("users/" + uid).get("Oname"));
        name.setText("Bela");
        ((EditText) e.findViewById(R.id.editText4)).setText("2/2/2002");
        e.findViewById(R.id.fba).performClick();
        idle();
        Map<String, Object> u = data("users/" + uid);
        // Email was not edited and keeps its old value, while name and date of birth take the new
        // ones.
        assertEquals(Arrays.asList("Bela", "asha@x.in", "2/2/2002"), Arrays.asList(u.get("Oname"), u.get("Oemail"), u.get("Odob")));
        assertEquals("Bela", prefs().getString("name", null));
        assertEquals("2/2/2002", prefs().getString("dob", null));
        // A successful save closes the edit dialog.
        assertFalse(e.isShowing());
    }

    @Test
    public void profileEditWithoutUserDocumentSaysWhyAndClosesProgress() {
        open();
        click(R.id.faa2);
        ShadowDialog.getLatestDialog().findViewById(R.id.editt).performClick();
        Dialog e = ShadowDialog.getLatestDialog();
        // The document is deleted after the edit dialog is open, so the update in the save click
        // targets a missing document.
        ref("users/" + uid).delete();
        e.findViewById(R.id.fba).performClick();
        idle();
        // The toast carries Firestore's own error message for the missing document.
        assertEquals("No document to update: users/" + uid, ShadowToast.getTextOfLatestToast());
        // The latest dialog here is the progress dialog opened by the save click. It must be
        // dismissed while the edit dialog stays showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(e.isShowing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndMergesMessages() {
        open();
        // Each round opens a fresh feedback dialog. The empty first message must be refused before
        // the two real ones are sent.
        for (String msg : new String[] {"", "Great app", "More events"}) {
            click(R.id.faa4);
            View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            find(d, EditText.class, null).setText(msg);
            find(d, Button.class, "OK").performClick();
            idle();
            if (msg.isEmpty()) {
                // After an empty OK the dialog stays open and no feedback document exists yet.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertNull(data("FeedBack/" + uid));
            }
        }
        Map<String, Object> fb = data("FeedBack/" + uid);
        // remove both checks the id field and drops it, so only message entries remain in fb.
        assertEquals(uid, fb.remove("id"));
        // Two messages give two entries, so the two sends got distinct keys and the second merged
        // into the document instead of replacing the first.
        assertEquals(2, fb.size());
        assertTrue(fb.values().containsAll(Arrays.asList("Great app", "More events")));
        for (String key : fb.keySet()) {
            // Each key is five digits with no leading zero, for example 48213.
            assertTrue(key, key.matches("[1-9][0-9]{4}"));
        }
        assertTrue(screen(main).contains("Feedback sent Successfully"));
    }

    @Test
    public void logoutFailsWithoutUserDocElseDropsTokenAndSignsOut() {
        open();
        // With no user document, logout must fail, show the no-connection toast and leave the user
        // signed in.
        ref("users/" + uid).delete();
        click(R.id.logout);
        assertEquals("Can't Logout ! no Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Recreates the document with a token and sets status 1, so a successful logout can be
        // seen to clear both.
        ref("users/" + uid).set(map("Oname", "Asha", "Otoken", "tok"));
        prefs().edit().putInt("status", 1).commit();
        click(R.id.logout);
        assertEquals(0, prefs().getInt("status", 1));
        // After logout only Oname is left, which shows Otoken was deleted from the document.
        assertEquals(map("Oname", "Asha"), data("users/" + uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout starts get_started and finishes main.
        assertEquals(get_started.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactCallsOnlyOnceCallPermissionIsGranted() {
        ref("AppData/contact").set(map("phone", "9000000001"));
        open();
        click(R.id.faa7);
        // Robolectric records requestPermissions as a started intent with this action, so the
        // first click only asks for CALL_PHONE and does not call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, req.requestedPermissions[0]);
        // The permission is granted before the result is delivered, so the activity sees
        // CALL_PHONE granted when it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant the call intent dials the number read from AppData/contact.
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000001", call.getDataString());
        // Once granted, a second click dials straight away without another permission request.
        click(R.id.faa7);
        assertEquals("tel:9000000001", next().getDataString());
    }

    @Test
    public void whatsappShareAndStoreLinks() {
        ref("AppData/contact").set(map("Owhatsapp", "919000000002"));
        ref("AppData/shareMsg").set(map("Omsg", "Join Synix"));
        open();
        click(R.id.faa6);
        // The WhatsApp link is built from the Owhatsapp field of AppData/contact.
        assertEquals("https://api.whatsapp.com/send?phone=919000000002&text=SUBSCRIBE", next().getDataString());
        click(R.id.faa1);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent's text comes
        // from AppData/shareMsg.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join Synix", send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.faa5);
        // faa5 opens the store page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), next().getDataString());
        click(R.id.faa3);
        assertEquals("market://details?id=in.synix.synix", next().getDataString());
        String web = "https://play.google.com/store/apps/details?id=in.synix.synix";
        // Makes a browser-like activity the only handler for the web store URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "b";
        browser.activityInfo.name = "b.B";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves. The market link then fails, and the same click must fall back to
        // the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.faa3);
        assertEquals(web, next().getDataString());
    }

    @Test
    public void walletCashbackPayCardCallRequestAndEventList() throws Exception {
        // The cashback is encrypted with k1, the same Otot written in setUp, so the wallet
        // decrypts it to "0".
        ref("users/" + uid + "/pen/tutl").set(map("cb", AESCrypt.encrypt("k1", "0")));
        // An event with 3 of 5 places filled at price 500. The detail screen should show 1500,
        // which is 3 × 500.
        ref("AllEvents/e1").set(map("name", "Fest", "capacity", 5, "capacityFilled", 3, "price", "500", "image", "default", "id", uid));
        open();
        click(R.id.faa);
        Dialog w = ShadowDialog.getLatestDialog();
        assertEquals("0", text(w, R.id.textView26));
        View card = w.findViewById(R.id.cardPay);
        // button2 toggles the pay card: the first click shows it and the second hides it.
        w.findViewById(R.id.button2).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        w.findViewById(R.id.button2).performClick();
        assertEquals(View.GONE, card.getVisibility());
        w.findViewById(R.id.readyPay).performClick();
        idle();
        // readyPay writes a pay request keyed by uid with status unseen.
        assertEquals(map("id", uid, "phone", PHONE, "status", "unseen"), data("AppData/a_ver/pay/" + uid));
        assertTrue(screen(main).contains("Done"));
        w.findViewById(R.id.details).performClick();
        // The details button starts trans_detail, which is built here with that very intent.
        ActivityController<trans_detail> c = Robolectric.buildActivity(trans_detail.class, next()).setup();
        idle();
        assertTrue(screen(c.get()).containsAll(Arrays.asList("Fest", "5", "3", "1500")));
        RecyclerView list = c.get().findViewById(R.id.recBhai);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // The activity is destroyed before the event changes. The later assertSame checks that the
        // change does not put a new adapter on the list.
        c.pause().stop().destroy();
        ref("AllEvents/e1").update(map("capacityFilled", 4));
        idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void walletWithWrongKeyShowsToast() throws Exception {
        // The cashback is encrypted with a key other than the stored Otot, so decryption fails and
        // the wallet shows the wrong-key toast.
        ref("users/" + uid + "/pen/tutl").set(map("cb", AESCrypt.encrypt("other", "0")));
        open();
        click(R.id.faa);
        assertEquals("Wrong Encryption Key", ShadowToast.getTextOfLatestToast());
    }
}
