/*
 * Robolectric tests of how fm_service turns an incoming RemoteMessage into a notification, which
 * screen each click action opens, and when finstance_id writes the refreshed token to Firestore.
 * push() hands a message straight to onMessageReceived on a newly created service and returns
 * every notification posted so far. The tap intent is read back from the notification's
 * PendingIntent shadow. All messages share the same four data pairs, so each test varies only the
 * notification part.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, the screens their click actions open, and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Package prefix used both for click-action strings and for the activity class names they
     * should resolve to.
     */
    private static final String P = "in.belratra.synixorganiser.";

    /**
     * Returns all notifications held by the NotificationManager shadow, not only the new one,
     * which is why the routing test takes the last.
     */
    private static List<Notification> push(RemoteMessage message) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(fm_service.class).create().get().onMessageReceived(message);
        idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The data keys map to tap-intent extras as follows: from_id becomes id, messagee stays
     * messagee, eid stays eid, and uname becomes enam.
     */
    private static RemoteMessage.Builder message() {
        return new RemoteMessage.Builder("device").addData("from_id", "u7").addData("messagee", "m9")
                .addData("eid", "e1").addData("uname", "Hackathon");
    }

    private static Intent tapIntent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationOpensNotificationActWithTheMessageExtras() {
        List<Notification> shown = push(message().setNotification("Request", "You have a reply", P + "NOTIFICATION").build());
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Request", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a reply", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(n);
        assertEquals(P + "NOTIFICATION", tap.getAction());
        assertEquals("u7", tap.getStringExtra("id"));
        assertEquals("m9", tap.getStringExtra("messagee"));
        assertEquals("e1", tap.getStringExtra("eid"));
        assertEquals("Hackathon", tap.getStringExtra("enam"));

        // notificationAct must show id, messagee, enam and eid in the TextViews idm, idc and idms
        // after id, in that order.
        Activity a = Robolectric.buildActivity(notificationAct.class, tap).setup().get();
        assertEquals(Arrays.asList("u7", "m9", "Hackathon", "e1"),
                Arrays.asList(text(a, R.id.id), text(a, R.id.idm), text(a, R.id.idc), text(a, R.id.idms)));
    }

    @Test
    public void eachClickActionResolvesToTheScreenThatDeclaresIt() {
        // Each pair holds a click-action suffix and the activity expected to declare it;
        // resolveActivity matches the tap intent against the manifest's filters.
        String[][] routes = {{"AADHAR", "aadhar"}, {"SHARE_TWO", "shareTwo"}, {"PAYTM_TRANS", "paytm_trans"},
                {"NOTIFICATION", "notificationAct"}, {"USER_DETAIL", "userDetail"}};
        List<String> resolved = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (String[] route : routes) {
            List<Notification> shown = push(message().setNotification("t", "b", P + route[0]).build());
            Intent tap = tapIntent(shown.get(shown.size() - 1));
            resolved.add(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
            expected.add(P + route[1]);
        }
        assertEquals(expected, resolved);
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // Without a notification payload nothing is posted.
        assertTrue(push(message().build()).isEmpty());
    }

    @Test
    public void tokenRefreshWritesTheTokenOnlyWhenSignedIn() {
        // Only signIn is called and no status is set in preferences, so the refresh must leave
        // Otoken unwritten.
        String uid = TestSupport.signIn("+919800000042");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(Collections.singletonMap("Oname", "Asha"));
        idle();
        Robolectric.buildService(finstance_id.class).create().get().onTokenRefresh();
        idle();
        Map<String, Object> user = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getData();
        assertFalse(user.containsKey("Otoken"));

        // With status 1 in preferences, a refresh must write the current instance-id token to
        // Otoken.
        TestSupport.prefs().edit().putInt("status", 1).commit();
        Robolectric.buildService(finstance_id.class).create().get().onTokenRefresh();
        idle();
        user = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getData();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("Otoken"));
    }
}
