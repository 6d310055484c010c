/*
 * Drives userDetail, the applicant's detail screen, under Robolectric against Firestore data
 * seeded for each test. open() signs in an organiser and seeds the applicant's profile, event e1
 * at 4 of 10 places, the Applying entry and, if asked, the applicant's own myEvents entry. It then
 * launches the screen with the id, eid and enam extras. Each write or click is followed by idle()
 * before any read, because doc() and notifications() call getResult() straight on the task and
 * need it finished.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.map;
import static in.belratra.synixorganiser.TestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hootsuite.nachos.NachoTextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An applicant's detail screen, accept and decline. */
@RunWith(RobolectricTestRunner.class)
public class ApplicantTest {

    /**
     * Set by open(); the accept test expects this id as the "from" of the notification.
     */
    private String organiser;

    private static DocumentSnapshot doc(String path) {
        // getResult() works here only because the caller has already run idle() and the read has
        // finished.
        return ref(path).get().getResult();
    }

    private static List<DocumentSnapshot> notifications() {
        // The applicant's notifications. Accepting should add exactly one; declining or a failed
        // accept should add none.
        return FirebaseFirestore.getInstance().collection("users").document("app1")
                .collection("uNotifications").get().getResult().getDocuments();
    }

    /** An applicant app1 who applied to event e1 (4 of 10 places filled); returns userDetail opened as a request row opens it. */
    private Activity open(String skill, boolean applied) {
        organiser = TestSupport.signedInOrganiser("+919800000041");
        ref("users/app1").set(map("name", "Ravi", "email", "ravi@example.com", "dob", "2/3/1999",
                "profileUri", "default", "skill", skill));
        ref("AllEvents/e1").set(map("name", "Hackathon", "capacity", 10, "capacityFilled", 4, "id", organiser));
        // Leaving out users/app1/myEvents/e1 is the case that
        // acceptWithoutTheApplicantsEntryStopsBeforeTheEventEntry tests.
        if (applied) {
            ref("users/app1/myEvents/e1").set(map("status", "Pending", "res", false));
        }
        // The organiser-side entry starts unanswered, with "res" false, in every test.
        ref("AllEvents/e1/Applying/app1").set(map("id", "app1", "res", false));
        idle();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, userDetail.class).putExtra("id", "app1").putExtra("eid", "e1").putExtra("enam", "Hackathon");
        Activity a = Robolectric.buildActivity(userDetail.class, intent).setup().get();
        // This lets the screen's profile and event reads finish before the test checks the shown
        // text.
        idle();
        return a;
    }

    @Test
    public void acceptShowsApplicantThenFillsAPlaceAndNotifies() {
        Activity a = open("Java, Singing", true);
        assertEquals("Ravi", ((TextView) a.findViewById(R.id.textView18)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) a.findViewById(R.id.textView33)).getText().toString());
        assertEquals("2/3/1999", ((TextView) a.findViewById(R.id.textView36)).getText().toString());
        assertEquals("Hackathon", ((TextView) a.findViewById(R.id.textView40)).getText().toString());
        // The stored skill "Java, Singing" shows in the chip view as "Java Singing", with the
        // comma gone.
        assertEquals("Java Singing", ((NachoTextView) a.findViewById(R.id.textView39)).getText().toString());
        // A profileUri of "default" shows the placeholder2 drawable instead of a loaded image.
        assertEquals(R.drawable.placeholder2, shadowOf(((ImageView) a.findViewById(R.id.circleImageView3)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.accept).performClick();
        idle();

        // 4 filled places plus this acceptance gives 5.
        assertEquals(5L, (long) doc("AllEvents/e1").getLong("capacityFilled"));
        // Both copies of the answer, the applicant's and the event's, must carry the same status
        // and "res" true.
        for (String path : new String[] {"users/app1/myEvents/e1", "AllEvents/e1/Applying/app1"}) {
            assertEquals("Accepted", doc(path).getString("status"));
            assertTrue(doc(path).getBoolean("res"));
        }
        List<DocumentSnapshot> sent = notifications();
        assertEquals(1, sent.size());
        assertEquals(organiser, sent.get(0).getString("from"));
        assertTrue(sent.get(0).getString("message").contains("Hackathon"));
        // The progress dialog shown during the accept must be closed once the writes finish.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoAcceptsAtOnceBothCount() {
        Activity a = open("Java", true);
        // A second applicant, app2, on the same event. The blank skill value also covers a skill
        // with no chips.
        ref("users/app2").set(map("name", "Mina", "profileUri", "default", "skill", " "));
        ref("users/app2/myEvents/e1").set(map("status", "Pending", "res", false));
        ref("AllEvents/e1/Applying/app2").set(map("id", "app2", "res", false));
        // This copies a's extras, so b opens the same event and only the applicant id changes.
        Intent intent = new Intent(a.getIntent()).putExtra("id", "app2");
        Activity b = Robolectric.buildActivity(userDetail.class, intent).setup().get();
        idle();
        // Both clicks run before idle(), so the two accepts are in flight together.
        a.findViewById(R.id.accept).performClick();
        b.findViewById(R.id.accept).performClick();
        idle();
        // 4 + 2 = 6. This holds only if neither increment overwrites the other, as a stale
        // read-then-write would.
        assertEquals(6L, (long) doc("AllEvents/e1").getLong("capacityFilled"));
    }

    @Test
    public void declineKeepsCapacityAndSendsNoNotification() {
        Activity a = open(" ", true);
        // A skill of only a blank gives an empty chip view.
        assertEquals("", ((NachoTextView) a.findViewById(R.id.textView39)).getText().toString());

        a.findViewById(R.id.button).performClick();
        idle();

        // Declining leaves the count at 4.
        assertEquals(4L, (long) doc("AllEvents/e1").getLong("capacityFilled"));
        for (String path : new String[] {"users/app1/myEvents/e1", "AllEvents/e1/Applying/app1"}) {
            assertEquals("Declined", doc(path).getString("status"));
            assertTrue(doc(path).getBoolean("res"));
        }
        assertTrue(notifications().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With no myEvents entry for the applicant, the accept must fail before it touches the event's
     * Applying entry.
     */
    @Test
    public void acceptWithoutTheApplicantsEntryStopsBeforeTheEventEntry() {
        Activity a = open("Java", false);
        a.findViewById(R.id.accept).performClick();
        idle();
        // The toast text shows which step failed.
        assertEquals("error 2", ShadowToast.getTextOfLatestToast());
        // The event-side entry is still unanswered, and no notification was sent.
        assertFalse(doc("AllEvents/e1/Applying/app1").getBoolean("res"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void offlineTheButtonsDoNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen treats the device as offline. The original info is
        // kept so it can be restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = open("Java", true);
        // The profile is not loaded while offline, so the name field stays empty.
        assertEquals("", ((TextView) a.findViewById(R.id.textView18)).getText().toString());
        a.findViewById(R.id.accept).performClick();
        a.findViewById(R.id.button).performClick();
        idle();
        // Connectivity is put back before the data checks.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(4L, (long) doc("AllEvents/e1").getLong("capacityFilled"));
        assertEquals("Pending", doc("users/app1/myEvents/e1").getString("status"));
        // null means no dialog was ever created, so neither click started any work.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
