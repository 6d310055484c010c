/*
 * Robolectric tests of MainActivity's three-page ViewPager kept in step with the bottom
 * navigation, title and floating action button, the bottom bar's scroll behaviour, the My Events
 * list, and the Requests tab's pending and responded child pages. Before each test the organiser
 * is signed in, and its uid marks which events count as its own. Firestore documents are written
 * with TestSupport.put, the activity is launched through the launcher intent, and idleFor lets
 * listeners deliver. Later writes check that the lists update without a relaunch. Views are found
 * by walking the hierarchy with byId, and Requests pages are reached through the requests
 * fragment's child fragments.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.idleFor;
import static in.belratra.synixorganiser.TestSupport.put;
import static in.belratra.synixorganiser.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's pager and bottom bar, My Events, and the Requests tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainPagerTest {
    /**
     * Events whose "id" field equals this uid are the organiser's own; fixtures give other events
     * "someoneElse" to check that they are filtered out.
     */
    private String uid;

    @Before
    public void organiser() {
        uid = TestSupport.signedInOrganiser("+919800000011");
    }

    /**
     * Same launcher-intent start as a home-screen tap, followed by idleFor(500) so the first
     * Firestore snapshots reach the lists.
     */
    private static AppCompatActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(500);
        return main;
    }

    /**
     * Consumes queued start intents until one names cls, discarding any before it, so a later call
     * cannot see them; returns null if none match.
     */
    private static Intent started(AppCompatActivity main, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Depth-first pre-order walk that includes the root and appends every view carrying id to out;
     * the order matters where two such lists are paired by index.
     */
    private static List<View> byId(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                byId(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /**
     * First match only; throws IndexOutOfBoundsException when nothing under root has the id.
     */
    private static View one(View root, int id) {
        return byId(root, id, new ArrayList<View>()).get(0);
    }

    /**
     * Searches only the child fragments of requests instances, one level deep, and returns the
     * view of the first child of type cls, or null.
     */
    private static <T extends Fragment> View page(AppCompatActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof requests) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(c)) {
                        return c.getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the default fill colour of the button's GradientDrawable background; a background of
     * any other drawable type fails the cast.
     */
    private static int colour(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void pagerTitleFabAndBottomBarStayInStep() {
        AppCompatActivity main = launch();
        ViewPager pager = main.findViewById(R.id.vip);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        View fab = main.findViewById(R.id.faab);
        // The title TextView is looked up by the resource name "action" at runtime rather than
        // through an R.id constant.
        TextView title = main.findViewById(main.getResources().getIdentifier("action", "id", main.getPackageName()));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("My Events", title.getText().toString());
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Selecting the nav item must move the pager to page 1, retitle the bar to "Requests" and
        // hide the fab.
        nav.setSelectedItemId(R.id.event);
        idleFor(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Requests", title.getText().toString());
        assertEquals(View.GONE, fab.getVisibility());

        // Moving the pager directly must update the nav selection the other way; page 2 (profile)
        // also hides the action bar.
        pager.setCurrentItem(2);
        idleFor(500);
        assertEquals(R.id.profile, nav.getSelectedItemId());
        assertFalse(main.getSupportActionBar().isShowing());

        pager.setCurrentItem(0);
        idleFor(500);
        assertEquals(R.id.home, nav.getSelectedItemId());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("My Events", title.getText().toString());
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        assertNotNull(started(main, add_event.class));
    }

    @Test
    public void bottomBarHidesOnScrollDownAndReturnsOnScrollUp() {
        AppCompatActivity main = launch();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        CoordinatorLayout parent = (CoordinatorLayout) nav.getParent();
        @SuppressWarnings("unchecked")
        CoordinatorLayout.Behavior<View> behaviour = ((CoordinatorLayout.LayoutParams) nav.getLayoutParams()).getBehavior();
        View pager = main.findViewById(R.id.vip);
        // Only vertical nested scrolls are accepted, so horizontal paging swipes never move the
        // bar.
        assertTrue(behaviour.onStartNestedScroll(parent, nav, pager, pager, ViewCompat.SCROLL_AXIS_VERTICAL));
        assertFalse(behaviour.onStartNestedScroll(parent, nav, pager, pager, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        // A positive height keeps the translation checks below from passing trivially at 0.
        assertTrue(nav.getHeight() > 0);

        // A downward pre-scroll (dy 12) must slide the bar down by its full height, a dy of 0 must
        // leave it hidden, and dy -12 must bring it back to 0; idleFor(1000) lets each animation
        // finish.
        behaviour.onNestedPreScroll(parent, nav, pager, 0, 12, new int[2]);
        idleFor(1000);
        assertEquals(nav.getHeight(), nav.getTranslationY(), 0.01f);
        behaviour.onNestedPreScroll(parent, nav, pager, 0, 0, new int[2]);
        idleFor(1000);
        assertEquals(nav.getHeight(), nav.getTranslationY(), 0.01f);
        behaviour.onNestedPreScroll(parent, nav, pager, 0, -12, new int[2]);
        idleFor(1000);
        assertEquals(0f, nav.getTranslationY(), 0.01f);
    }

    @Test
    public void homeListsOnlyMyEventsLiveAndOpensOne() {
        // capacityFilled 3 and capacity 10 are expected to show as "3/10"; e9 belongs to another
        // organiser and must not be listed.
        put("AllEvents/e1", "name", "Stall Crew", "capacity", 10, "capacityFilled", 3, "image", "default", "id", uid);
        put("AllEvents/e9", "name", "Not Mine", "capacity", 5, "capacityFilled", 0, "image", "default", "id", "someoneElse");
        AppCompatActivity main = launch();
        View list = main.findViewById(R.id.recD);
        List<String> shown = texts(list);
        assertTrue(shown.contains("Stall Crew"));
        assertTrue(shown.contains("3/10"));
        assertFalse(shown.contains("Not Mine"));
        View image = one(list, R.id.circleImageView);
        // An image value of "default" is expected to show the placeholder2 drawable rather than
        // load a picture.
        assertEquals(R.drawable.placeholder2, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());

        // Added after launch, so it only appears if the list listens for changes; a full event
        // reads "4/4".
        put("AllEvents/e2", "name", "Ushers", "capacity", 4, "capacityFilled", 4, "image", "default", "id", uid);
        idleFor(500);
        shown = texts(list);
        assertTrue(shown.contains("Ushers"));
        assertTrue(shown.contains("4/4"));

        // The first row found is expected to be e1's, and tapping it opens act_eventfull with the
        // event id as the "id" extra.
        one(list, R.id.layout).performClick();
        Intent open = started(main, act_eventfull.class);
        assertEquals("e1", open.getStringExtra("id"));
    }

    /**
     * Fixture: own event e1 has applicants a1 (res false, Pending) and a2 (res true, Accepted); e9
     * belongs to someone else and has applicant a9. Names come from users/<applicant id>. The
     * Requests tab is then selected.
     */
    private AppCompatActivity requestsPage() {
        put("AllEvents/e1", "name", "Stall Crew", "price", "600", "image", "default", "id", uid);
        put("AllEvents/e1/Applying/a1", "res", false, "status", "Pending");
        put("AllEvents/e1/Applying/a2", "res", true, "status", "Accepted");
        put("AllEvents/e9", "name", "Not Mine", "price", "700", "image", "default", "id", "someoneElse");
        put("AllEvents/e9/Applying/a9", "res", false, "status", "Pending");
        put("users/a1", "name", "Ravi", "profileUri", "default");
        put("users/a2", "name", "Meena", "profileUri", "default");
        put("users/a9", "name", "Zed", "profileUri", "default");
        AppCompatActivity main = launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.event);
        idleFor(500);
        return main;
    }

    @Test
    public void unansweredApplicantIsPendingAndAcceptedOneResponded() {
        AppCompatActivity main = requestsPage();
        // Pending rows show the event name and price with the applicant, and only res false
        // applicants of the organiser's own events.
        List<String> pending = texts(page(main, pending.class));
        assertTrue(pending.contains("Stall Crew"));
        assertTrue(pending.contains("600"));
        assertTrue(pending.contains("Ravi"));
        assertFalse(pending.contains("Meena"));
        assertFalse(pending.contains("Zed"));
        assertFalse(pending.contains("Not Mine"));

        View responded = page(main, responded.class);
        assertTrue(texts(responded).contains("Meena"));
        assertFalse(texts(responded).contains("Ravi"));
        assertEquals("Accepted", ((TextView) one(responded, R.id.status)).getText().toString());
        // An Accepted status is drawn in #4cd964.
        assertEquals(Color.parseColor("#4cd964"), colour(one(responded, R.id.status)));

        // Tapping the applicant's image opens userDetail with the applicant id, the event id and
        // the event name as extras.
        one(page(main, pending.class), R.id.circleImageView2).performClick();
        Intent detail = started(main, userDetail.class);
        assertEquals("a1", detail.getStringExtra("id"));
        assertEquals("e1", detail.getStringExtra("eid"));
        assertEquals("Stall Crew", detail.getStringExtra("enam"));
    }

    @Test
    public void answeringMovesApplicantLiveAndEachStatusKeepsItsColour() {
        AppCompatActivity main = requestsPage();
        // Rewriting a1 to res true and Declined must move Ravi from pending to responded without a
        // relaunch.
        put("AllEvents/e1/Applying/a1", "res", true, "status", "Declined");
        idleFor(500);
        assertFalse(texts(page(main, pending.class)).contains("Ravi"));

        View responded = page(main, responded.class);
        // Rows and status buttons are paired by index, which holds only when each responded row
        // contributes one textView3 and one status view in the same traversal order.
        List<View> rows = byId(responded, R.id.textView3, new ArrayList<View>());
        List<View> buttons = byId(responded, R.id.status, new ArrayList<View>());
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            boolean ravi = ((TextView) rows.get(i)).getText().toString().equals("Ravi");
            assertEquals(ravi ? "Declined" : "Accepted", ((TextView) buttons.get(i)).getText().toString());
            // Declined is drawn in #ff3b30, and Accepted keeps #4cd964 after the list is rebuilt.
            assertEquals(Color.parseColor(ravi ? "#ff3b30" : "#4cd964"), colour(buttons.get(i)));
        }
    }

    @Test
    public void deletingTheLastEventEmptiesEachListAndShowsItsEmptyText() {
        AppCompatActivity main = requestsPage();
        View mine = null;
        // Finds the home fragment's view, the My Events list, among the activity's top-level
        // fragments; if several match, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof home ? f.getView() : mine;
        }
        View[] lists = {mine, page(main, pending.class), page(main, responded.class)};
        for (View list : lists) {
            // The empty-text view must stay hidden while e1 exists.
            assertEquals(View.GONE, one(list, R.id.textView2).getVisibility());
        }
        // Deleting the organiser's only event must make each of the three lists drop Stall Crew
        // and show its empty text.
        TestSupport.ref("AllEvents/e1").delete();
        idleFor(500);
        for (View list : lists) {
            assertEquals(View.VISIBLE, one(list, R.id.textView2).getVisibility());
            assertFalse(texts(list).contains("Stall Crew"));
        }
    }
}
