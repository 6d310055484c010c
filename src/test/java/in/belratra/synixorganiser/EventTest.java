/*
 * Tests the event-creation form, add_event, and the event details screen, act_eventfull, under
 * Robolectric with Firestore and the Realtime Database. The creation tests walk the vertical
 * stepper through the helpers: next() presses Next, pickPlace() goes through the place picker,
 * pickImage() goes through the gallery and the cropper, and tapDay() touches a calendar cell. Each
 * helper runs idle() so the background work has finished before anything is asserted. open() seeds
 * an event with its days and its location node, then launches the details screen for it. value()
 * reads one database node at a time.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.screen;
import static in.belratra.synixorganiser.TestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an event, its details screen and its map. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * These strings are checked against what the form stores and what the details screen shows.
     */
    private static final String DESC = "Clean the whole beach with us today", ADDR = "MG Road, Bengaluru";

    @Test
    public void createEventPublishesLocationImageEventAndDays() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000061");
        add_event a = Robolectric.buildActivity(add_event.class).setup().get();
        a.name.setText("Beach Cleanup");
        next(a);
        a.desc.setText(DESC);
        next(a);
        pickPlace(a);
        a.pric.setText("950");
        next(a);
        a.malle.setChecked(true);
        next(a);
        pickImage(a);
        // Each tap returns the toast text, which the test then expects as the day stored under
        // wDays.
        String day1 = tapDay(a, 2), day2 = tapDay(a, 3);
        next(a);
        a.quant.setText("4");
        // The quantity step shows 4 places, and 3800 is 4 × 950. The other two figures, 90 and
        // 860, add up to the 950 price.
        assertEquals(List.of("4", "3800", "90", "860"), texts((View) a.quant.getParent()));
        find(a.findViewById(R.id.vertical_stepper_form), "Confirm").performClick();
        idle();
        String id = a.eventId;
        // The event id is the name's first word, five digits, then the price.
        assertTrue(id.matches("Beach\\d{5}950"));
        Map<?, ?> geo = (Map<?, ?>) value("organizerReq/" + id);
        // The location node holds the picked latitude and longitude under "l".
        assertEquals(List.of(12.9716, 77.5946), geo.get("l"));
        assertTrue(((String) geo.get("g")).startsWith("tdr1"));
        Map<String, Object> event = event(id).get().getResult().getData();
        // The whole event document must match. The male box gives gender 1, the new event starts
        // with 0 places filled, and "id" is the organiser's uid. The image URL is taken from the
        // stored data, since its exact value is checked separately below.
        assertEquals(Map.of("name", "Beach Cleanup", "description", DESC, "address", ADDR, "image", event.get("image"), "price", "950",
                "capacity", 4L, "capacityFilled", 0L, "gender", 1L, "id", uid), event);
        File stored = new File(Uri.parse((String) event.get("image")).getPath());
        // The uploaded image is stored under AllEventImage/<eventId>. th_byte must be more than 99
        // bytes, so it is a real compressed image and not an empty array.
        assertTrue(stored.getPath().endsWith("AllEventImage/" + id) && a.th_byte.length > 99);
        assertArrayEquals(a.th_byte, Files.readAllBytes(stored.toPath()));
        // Days are stored under "1", "2" and so on in the order tapped, plus a "total" count as a
        // string.
        assertEquals(Map.of("1", day1, "2", day2, "total", "2"), event(id).collection("wDays").document("days").get().getResult().getData());
    }

    @Test
    public void invalidStepsStayUncompleted() throws Exception {
        add_event a = Robolectric.buildActivity(add_event.class).setup().get();
        // Two characters are too short for the name, and three are accepted.
        a.name.setText("ab");
        assertStep(a, a.name, false);
        a.name.setText("abc");
        next(a);
        a.desc.setText(DESC);
        next(a);
        pickPlace(a);
        a.pric.setText("499");
        // 499 is rejected as a price. An 11-digit value and 500 are accepted.
        assertStep(a, a.pric, false);
        a.pric.setText("12345678901");
        assertStep(a, a.pric, true);
        a.pric.setText("500");
        next(a);
        // With neither gender box checked, the step stays incomplete.
        assertStep(a, a.malle, false);
        a.femalle.setChecked(true);
        next(a);
        assertStep(a, a.img, false);
        pickImage(a);
        assertStep(a, a.dat, false);
        // Going back and picking the image again must not count as a chosen day.
        find(a.findViewById(R.id.vertical_stepper_form), "Previous").performClick();
        pickImage(a);
        assertStep(a, a.dat, false);
        tapDay(a, 2);
        assertStep(a, a.dat, true);
        // A second tap on the same day takes it back off, so the step is incomplete again.
        tapDay(a, 2);
        assertStep(a, a.dat, false);
        tapDay(a, 4);
        next(a);
        a.quant.setText("0");
        // A quantity of 0 is invalid, and the final Confirm stays disabled.
        assertStep(a, a.quant, false);
        assertFalse(find(a.findViewById(R.id.vertical_stepper_form), "Confirm").isEnabled());
        // Editing an earlier step's field and the quantity after reaching the end must not throw.
        // Nothing further is asserted here.
        a.pric.setText("");
        a.quant.setText("4");
    }

    @Test
    public void eventDetailsShowStoredEventOrFallBack() {
        act_eventfull a = open("E7", true);
        // "2 Days Event" comes from the stored total of 2. "12/40" is the filled places over the
        // capacity.
        assertTrue(screen(a).containsAll(List.of("Beach Cleanup", ADDR, "950", DESC, "2 Days Event", "40", "12/40")));
        // The image value "default" shows the placeholder drawable.
        assertEquals(R.drawable.placeholder, shadowOf(a.dp.getDrawable()).getCreatedFromResId());
        a = open("E8", false);
        // An event with no description or capacity shows fallback text and hides showReqq.
        assertTrue(screen(a).containsAll(List.of("No Description", "No Capacity")));
        assertEquals(View.GONE, a.showReqq.getVisibility());
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Opening the screen with no active network shows "Can't Load".
        assertTrue(screen(open("E8", false)).contains("Can't Load"));
    }

    @Test
    public void deleteRemovesEventThenLocation() {
        act_eventfull a = open("E7", true);
        a.cancel.performClick();
        // Pressing OK in the confirmation dialog is what starts the delete.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        idle();
        assertFalse(event("E7").get().getResult().exists());
        // After the delete, both the Firestore document and the event's location node are gone.
        assertNull(value("organizerReq/E7"));
        assertEquals("Event Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showMapOpensMarkerAndDirectionsPreferMapsAppThenViewerThenToast() {
        act_eventfull a = open("E7", true);
        a.showMapp.performClick();
        idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Show Map opens MapsActivity. The map fragment's text then gives the marker and camera
        // position taken from the location node.
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        assertEquals("Marker: Beach Cleanup at 12.971600, 77.594600\nCamera: 12.971600, 77.594600 zoom 17.0",
                ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString());
        // From here on, starting an intent that no activity resolves throws, as it does on a
        // device. This is why the first Directions tap ends in a toast.
        shadowOf(getApplication()).checkActivities(true);
        a.showDir.performClick();
        idle();
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());
        String url = "http://maps.google.com/maps?daddr=12.971600,77.594600 (Where the party is at)";
        // The first pass registers only a viewer with no package, so the intent starts with a null
        // package. The second pass also registers the maps package, and that package is now the
        // one chosen.
        for (String only : new String[] {null, "com.google.android.apps.maps"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(only);
            shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
            a.showDir.performClick();
            idle();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(url, started.getDataString());
            assertEquals(only, started.getPackage());
        }
        int toasts = ShadowToast.shownToastCount();
        // The location changes after the screen has loaded. This must not start another activity
        // or show a toast.
        FirebaseDatabase.getInstance().getReference("organizerReq/E7/l").setValue(List.of(13.5, 77.5));
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static void assertStep(add_event a, View stepView, boolean done) {
        assertTrue(stepView.isShown());
        // Next is enabled exactly when the current step's input is valid.
        assertEquals(done, find(a.findViewById(R.id.vertical_stepper_form), "Next").isEnabled());
    }

    private static void next(add_event a) {
        find(a.findViewById(R.id.vertical_stepper_form), "Next").performClick();
        idle();
    }

    private static void pickPlace(add_event a) {
        a.addr.performClick();
        // The picker's own form is filled in. Its first four fields are name, address, latitude
        // and longitude.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, asked).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        String[] values = {"Stadium", ADDR, "12.9716", "77.5946"};
        for (int i = 0; i < values.length; i++) {
            ((TextView) form.getChildAt(i)).setText(values[i]);
        }
        find(form, "Select").performClick();
        // The picker's result is handed back to the form, as the system would do for
        // startActivityForResult.
        shadowOf(a).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        next(a);
    }

    private static void pickImage(add_event a) throws Exception {
        a.img.performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        File jpeg = new File(a.getCacheDir(), "picked.jpg");
        // A real 80×40 JPEG file, so the decode and compress steps have actual image data to work
        // on.
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Returning from the gallery starts the cropper. Its result is passed back to the form the
        // same way.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, asked).setup().get();
        find(crop.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(a).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        next(a);
    }

    private static String tapDay(add_event a, int column) {
        a.dat.performClick();
        // The calendar is laid out at 700×700 px so that touch coordinates land on known cells.
        int size = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
        a.cal.measure(size, size);
        a.cal.layout(0, 0, 700, 700);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // For column 2, x = 100 × 2 + 50 = 250 and y = 450. ACTION_DOWN is 0 and ACTION_UP is
            // 1, so the down event is at t and the up event is at t + 10 ms.
            a.cal.dispatchTouchEvent(MotionEvent.obtain(t, t + action * 10, action, 100 * column + 50, 450, 0));
        }
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View find(View view, String text) {
        // A depth-first search for the first TextView whose text equals text exactly. It returns
        // null if none is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DocumentReference event(String id) {
        return FirebaseFirestore.getInstance().collection("AllEvents").document(id);
    }

    private static act_eventfull open(String id, boolean full) {
        Map<String, Object> event = new HashMap<>(Map.of("name", "Beach Cleanup", "address", ADDR, "price", "950", "image", "default"));
        // When full is false, the description and both capacity fields are left out, which
        // triggers the details screen's fallbacks.
        event.putAll(full ? Map.of("description", DESC, "capacity", 40, "capacityFilled", 12) : Map.of());
        event(id).set(event);
        event(id).collection("wDays").document("days").set(Map.of("1", "10/06/2025", "2", "11/06/2025", "total", "2"));
        // The location node the map, the directions and the delete use.
        FirebaseDatabase.getInstance().getReference("organizerReq/" + id).setValue(Map.of("g", "tdr1wxypeb", "l", List.of(12.9716, 77.5946)));
        idle();
        Intent intent = new Intent(getApplication(), act_eventfull.class).putExtra("id", id);
        act_eventfull a = Robolectric.buildActivity(act_eventfull.class, intent).setup().get();
        idle();
        return a;
    }

    private static Object value(String path) {
        // A one-slot array, so the anonymous listener can hand back the value.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Once idle() has run, the single-value callback has fired. A missing node returns null.
        idle();
        return out[0];
    }
}
