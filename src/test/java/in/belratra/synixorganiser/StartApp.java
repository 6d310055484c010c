/*
 * Replays a launch: resolves the launcher intent and builds each activity with setup. It gives the
 * main looper five seconds for delayed work, then queues every intent that any activity has
 * started, in start order. Intents that resolve to no activity, or to another package, are printed
 * and skipped. The queue is first-in first-out, so activities start breadth-first. The top
 * activity is the last one built that is neither finishing nor destroyed. Its visible texts are
 * printed and its decor view is drawn at 1080×1920 into target/screen.png.
 */
package in.belratra.synixorganiser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app the way Android does: `tools/start.sh`. It resolves the LAUNCHER
 * activity from the manifest, starts it, starts in turn each activity that one starts, then prints
 * which activity ends on top and the texts of its visible views, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Every activity built, in start order. Nothing is removed, so finished activities stay
        // and are filtered later.
        List<Activity> stack = new ArrayList<>();
        List<Intent> pending = new ArrayList<>();
        pending.add(launch);
        while (!pending.isEmpty()) {
            Intent intent = pending.remove(0);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // resolveActivity gives null when no activity handles the intent.
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("Not in this app: " + intent);
                continue;
            }
            // asSubclass throws ClassCastException if the resolved name is not an Activity class.
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("Starting " + cls.getSimpleName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller.get());
            // Five seconds of looper time lets timers posted in onCreate, such as splash delays,
            // run and start their next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Every activity is scanned each round. getNextStartedActivity removes what it
            // returns, so each intent is queued once.
            for (Activity a : stack) {
                // Robolectric hands back the most recently started first.
                List<Intent> started = new ArrayList<>();
                Intent next;
                while ((next = shadowOf(a).getNextStartedActivity()) != null) {
                    // Inserting at the front restores start order: intents returned as B then A
                    // are stored as A, B.
                    started.add(0, next);
                }
                pending.addAll(started);
            }
        }
        Activity top = null;
        // A later survivor overwrites an earlier one, so the last live activity in start order is
        // taken as the top.
        for (Activity a : stack) {
            if (!a.isFinishing() && !a.isDestroyed()) {
                top = a;
            }
        }
        if (top == null) {
            System.out.println("No activity is left on screen.");
            return;
        }
        System.out.println("On top: " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        // The decor view needs an exact size and a layout pass before it can be drawn into the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // try-with-resources closes the stream even when compress throws. PNG is lossless, so the
        // quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Skips any subtree that is not VISIBLE, whether INVISIBLE or GONE. Non-empty TextViews are
     * printed with their class, and those with alpha 0 are marked, since they are laid out but
     * cannot be seen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.getAlpha() == 0f ? " (transparent)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
