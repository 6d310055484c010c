/*
 * Robolectric tests for the profile-picture change (dump), the Aadhar upload (aadhar), the
 * referral dialog, the payment checksum request and the UPI chooser (UpiOptionsActivity). start()
 * resolves an intent through the package manager, so an implicit action built from A works too,
 * then makes it explicit and launches the matching activity. Camera and UPI handlers are
 * registered through the shadow package manager. status() sets the verification document that the
 * Aadhar screen watches. stored() gives the file URI where an upload to a storage path is expected
 * to land.
 */
package in.belratra.synixorganiser;

import static in.belratra.synixorganiser.TestSupport.data;
import static in.belratra.synixorganiser.TestSupport.idle;
import static in.belratra.synixorganiser.TestSupport.prefs;
import static in.belratra.synixorganiser.TestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.paytm.intentupi.SingletonClass;
import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImage;

import checksum.ChecksumServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Picture change, Aadhar upload, referral, Paytm checksum and the UPI chooser. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * Prefix for the app's implicit actions, such as A + "AADHAR".
     */
    private static final String A = "in.belratra.synixorganiser.";
    /**
     * The link UpiOptionsActivity gets as its "data" extra. The tests register handlers for
     * ACTION_VIEW on it.
     */
    private static final String LINK = "upi://pay?pa=x@upi&am=1";
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        // Throws NullPointerException if nothing in the manifest handles the intent.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(info.name), intent).setup().get();
        idle();
        return activity;
    }

    private static void status(String uid, String status) {
        // Writing here triggers the Aadhar screen's status listener. idle() then lets the listener
        // run.
        ref("AppData/a_ver/doc/" + uid).set(Collections.singletonMap("status", (Object) status));
        idle();
    }

    private static void jpeg(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private Uri stored(String path) {
        // The file under the files dir that a storage upload to path is expected to create.
        return Uri.fromFile(new File(app.getFilesDir(), "storage-standin/" + path));
    }

    private static ResolveInfo handler(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ActivityInfo ai = ri.activityInfo = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the name the chooser shows for this handler.
        ri.nonLocalizedLabel = label;
        return ri;
    }

    /** A camera app; FileProvider's per-process cache of roots is cleared, since each test has its own files dir. */
    private void camera() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Without a resolving camera, the capture intent would have no activity to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), handler("com.cam", "Camera"));
    }

    /** Picks a JPEG in dump's gallery and crops it; dump gets the crop's result, with the cropped file gone if asked. */
    private void pickAndCrop(dump dump, boolean lost) throws Exception {
        IntentForResult pick = shadowOf(dump).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        jpeg(picked);
        shadowOf(dump).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(dump).getNextStartedActivityForResult();
        Activity cropper = start(crop.intent);
        ArrayList<View> buttons = new ArrayList<>();
        cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        // Presses the cropper's first "Crop" button, which sets the cropper's result.
        buttons.get(0).performClick();
        Intent result = shadowOf(cropper).getResultIntent();
        if (lost) {
            // Deleting the cropped file makes dump read a file that is gone, which the failure
            // test relies on.
            new File(CropImage.getActivityResult(result).getUri().getPath()).delete();
        }
        shadowOf(dump).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        idle();
    }

    @Test
    public void changePictureCropsCompressesAndUploads() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000061");
        ref("users/" + uid).set(Collections.singletonMap("Oname", (Object) "Asha"));
        Activity main = start(new Intent(app, MainActivity.class));
        ((ViewPager) main.findViewById(R.id.vip)).setCurrentItem(2);
        idle();
        main.findViewById(R.id.faB).performClick();
        dump dump = start(shadowOf(main).getNextStartedActivity());
        pickAndCrop(dump, false);
        String url = stored("Profile Pictures/O" + uid + ".jpg").toString();
        // The uploaded file's URL is saved both in prefs under "dp" and on the user document.
        assertEquals(url, prefs().getString("dp", null));
        assertEquals(url, data("users/" + uid).get("OprofileUri"));
        assertTrue(dump.isFinishing());
    }

    @Test
    public void changePictureKeepsTheOldOneWhenTheCropIsUnreadableOrTheUploadFails() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000066");
        ref("users/" + uid).set(Collections.singletonMap("OprofileUri", (Object) "old"));
        pickAndCrop(start(new Intent(app, dump.class)), true);
        // With the cropped file gone, the upload is never started, so no Profile Pictures folder
        // appears.
        assertEquals("Error uploading Profile picture!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(stored("Profile Pictures").getPath()).exists());
        // A plain file at the Profile Pictures path makes the next upload fail.
        assertTrue(new File(stored("").getPath()).mkdirs() && new File(stored("Profile Pictures").getPath()).createNewFile());
        pickAndCrop(start(new Intent(app, dump.class)), false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure replaces the stored picture, and the dialog is closed again.
        assertEquals("old", data("users/" + uid).get("OprofileUri"));
    }

    @Test
    public void aadharAsksForCameraThenUploadsTheCapture() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000062");
        camera();
        aadhar aadhar = start(new Intent(A + "AADHAR"));
        TextView button = aadhar.findViewById(R.id.upload_aadhar);
        button.performClick();
        // Clicking records a for-result start with code 1. That is the same code passed below to
        // onRequestPermissionsResult.
        assertEquals(1, shadowOf(aadhar).getNextStartedActivityForResult().requestCode);
        // -1 is PERMISSION_DENIED, so no capture is started.
        aadhar.onRequestPermissionsResult(1, CAMERA, new int[] {-1});
        assertNull(shadowOf(aadhar).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(CAMERA);
        // 0 is PERMISSION_GRANTED, so the camera capture intent is started.
        aadhar.onRequestPermissionsResult(1, CAMERA, new int[] {0});
        IntentForResult capture = shadowOf(aadhar).getNextStartedActivityForResult();
        // The output URI comes from the FileProvider with this authority.
        assertEquals("com.example.android.fileprovider", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The capture target file is created before the camera starts. The test writes the JPEG
        // into it in the camera's place.
        File[] shots = aadhar.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        jpeg(shots[0]);
        // Data is null because the camera writes to EXTRA_OUTPUT and not to the result intent.
        shadowOf(aadhar).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        Uri file = stored("aadhar/" + uid);
        assertEquals(shots[0].length(), new File(file.getPath()).length());
        Map<String, Object> ver = data("AppData/a_ver/doc/" + uid);
        assertEquals(file.toString(), ver.get("aad"));
        assertEquals("Pending", ver.get("status"));
        assertEquals("Pending", button.getText().toString());
        assertFalse(button.isEnabled());
        // A status of "Pending" is stored in prefs "ps" as "0".
        assertEquals("0", prefs().getString("ps", null));
    }

    @Test
    public void aadharFollowsTheStatusUntilRejected() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000063");
        status(uid, "Verified");
        aadhar aadhar = start(new Intent(A + "AADHAR"));
        TextView button = aadhar.findViewById(R.id.upload_aadhar);
        assertEquals("Verified", button.getText().toString());
        assertFalse(button.isEnabled());
        // Verified is stored as "1", Pending as "0" and Rejected as "-1". After Rejected the
        // button is enabled again so a new upload can be made.
        assertEquals("1", prefs().getString("ps", null));
        assertTrue(TestSupport.screen(aadhar).contains("Your aadhar card is Verified Successfully"));
        status(uid, "Pending");
        assertEquals("Pending", button.getText().toString());
        assertEquals("0", prefs().getString("ps", null));
        status(uid, "Rejected");
        assertEquals("Rejected", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals("-1", prefs().getString("ps", null));
        status(uid, "Verified");
        // Once Rejected, later status changes no longer update the button.
        assertEquals("Rejected", button.getText().toString());
    }

    @Test
    public void aadharCaptureSurvivesRecreationAndClosingStopsTheStatus() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000065");
        status(uid, "Pending");
        camera();
        shadowOf(app).grantPermissions(CAMERA);
        ActivityController<aadhar> c = Robolectric.buildActivity(aadhar.class, new Intent(A + "AADHAR")).setup();
        idle();
        c.get().findViewById(R.id.retake).performClick();
        // Retake creates the capture file, then the test writes a JPEG into it before recreating
        // the activity.
        jpeg(c.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]);
        c.recreate();
        // The result goes to the recreated instance with request code 15 and must still upload the
        // capture taken before recreation.
        c.get().onActivityResult(15, Activity.RESULT_OK, null);
        idle();
        assertEquals(stored("aadhar/" + uid).toString(), data("AppData/a_ver/doc/" + uid).get("aad"));
        c.pause().stop().destroy();
        status(uid, "Verified");
        // After destroy, a new status must not reach prefs, so "ps" keeps the Pending value "0".
        assertEquals("0", prefs().getString("ps", null));
    }

    @Test
    public void referralDialogStoresTheReference() throws Exception {
        String uid = TestSupport.signedInOrganiser("+919800000064");
        Activity share = start(new Intent(A + "SHARE_TWO"));
        share.findViewById(R.id.share1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mobile)).setText("Ravi");
        ((EditText) dialog.findViewById(R.id.inform)).setText("12 MG Road");
        ((EditText) dialog.findViewById(R.id.address)).setText("98765/43210");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        // A number with a slash is rejected, and the dialog stays open for a fix.
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.address)).setText("9876543210");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        // The reference is stored under the number twice: once as a document and once as a
        // sub-collection key.
        Map<String, Object> sent = data("OReferencePaid/" + uid + "/9876543210/9876543210");
        assertEquals("Ravi", sent.get("name"));
        assertEquals("12 MG Road", sent.get("address"));
        assertEquals("9876543210", sent.get("mobile"));
        assertTrue(sent.get("date") instanceof Date);
        assertTrue(TestSupport.screen(share).contains("Referral Send"));
    }

    @Test
    public void paytmPostsOnlyWithAnAmountAndToastsItsChecksum() throws Exception {
        // An HTTP server on port 8900 answers the checksum request. Stopping it in finally frees
        // the port even when an assertion fails.
        HttpServer server = ChecksumServer.start(8900);
        try {
            Activity pay = start(new Intent(A + "PAYTM_TRANS"));
            // The first click has no amount, so it must post nothing. That is why the first pay()
            // expects only 1 toast.
            pay.findViewById(R.id.pay).performClick();
            JSONObject first = pay(pay, "750", 1);
            JSONObject second = pay(pay, "2400", 2);
            assertEquals("750", first.getString("TXN_AMOUNT"));
            assertEquals("2400", second.getString("TXN_AMOUNT"));
            assertTrue(first.getString("ORDER_ID").startsWith("ORDER"));
            // The two requests must get different checksums.
            assertNotEquals(first.getString("CHECKSUMHASH"), second.getString("CHECKSUMHASH"));
        } finally {
            server.stop(0);
        }
    }

    private static JSONObject pay(Activity pay, String amount, int toasts) throws Exception {
        ((EditText) pay.findViewById(R.id.edde)).setText(amount);
        pay.findViewById(R.id.pay).performClick();
        // The reply comes back on a real network thread. This polls up to 100 × 100 ms = 10 s
        // until the expected toast count is reached.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < toasts; i++) {
            Thread.sleep(100);
            idle();
        }
        // This extra wait catches any late extra toast before the count is checked exactly.
        Thread.sleep(300);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        return new JSONObject(ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<UpiOptionsActivity> upi(int[] completed) {
        // Every close of the chooser should add exactly 1 to completed[0].
        SingletonClass.getInstance().setListener(() -> completed[0]++);
        ActivityController<UpiOptionsActivity> c = Robolectric.buildActivity(UpiOptionsActivity.class,
                new Intent(app, UpiOptionsActivity.class).putExtra("data", LINK).putExtra("amount", "1")).setup();
        idle();
        return c;
    }

    @Test
    public void upiChooserListsPaytmFirstAndLaunchesTheTappedApp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler("com.other.upi", "Other Pay"));
        // This handler is registered second but must be listed first. The chooser puts this
        // package ahead of the others.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler("net.one97.paytm", "Paytm"));
        int[] completed = {0};
        ActivityController<UpiOptionsActivity> c = upi(completed);
        UpiOptionsActivity upi = c.get();
        RecyclerView rv = upi.findViewById(R.id.rv_apps);
        assertEquals(Arrays.asList("Paytm", "Other Pay"), TestSupport.texts(rv));
        assertTrue(TestSupport.screen(upi).contains("Amount: ₹1"));
        // Tapping the first row starts that app with the UPI link and closes the chooser.
        rv.getChildAt(0).performClick();
        Intent started = shadowOf(upi).getNextStartedActivity();
        assertEquals("net.one97.paytm", started.getComponent().getPackageName());
        assertEquals(LINK, started.getDataString());
        assertTrue(upi.isFinishing());
        c.pause().stop().destroy();
        // Destroying the chooser calls the listener once.
        assertEquals(1, completed[0]);
    }

    @Test
    public void upiChooserWithNoAppIsEmptyAndStillCallsBack() {
        int[] completed = {0};
        ActivityController<UpiOptionsActivity> c = upi(completed);
        // With no handler for the link, the list is empty but the screen still opens. Closing it
        // still calls the listener once.
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.rv_apps)).getAdapter().getItemCount());
        c.pause().stop().destroy();
        assertEquals(1, completed[0]);
    }
}
