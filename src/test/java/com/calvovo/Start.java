/*
 * Drives the whole app, one activity at a time, from the launcher intent. Native graphics mode
 * lets the views be drawn to PNG. Each pass sets up an activity, then steps the paused main looper
 * 100 ms of app time at a time until the app starts another activity or the idle limit passes.
 * About once per simulated second, actAsNewUser advances the guide or taps begin. When a pass
 * ends, show prints and saves the screen, and the intent that was started, if any, drives the next
 * pass.
 */
package com.calvovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start: runs the app as a phone would, from the manifest's launcher activity, with the
 * API server replacement up. Each screen the app brings up is launched in turn, printed with its
 * visible texts and written as a screenshot to target/screens/; where a screen waits for a user,
 * it does what a new user does (pages through the guide, taps begin). It stops when no new screen
 * has come for -Dstart.idle seconds (default 10) of the app's time.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // start.idle is in seconds and the loop counts milliseconds, so the default 10 becomes
        // 10000, which is 100 steps of 100 ms.
        long idleLimit = Long.getLong("start.idle", 10) * 1000;
        int screens = 0;
        while (intent != null) {
            // Only the component's class name is read, so the intent must name its target
            // explicitly; with a null component this line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so that the inner loop waits for a newly started activity; if none comes
            // before the limit, the outer loop ends.
            intent = null;
            for (long idle = 0; intent == null && idle < idleLimit; idle += 100) {
                // Advances the app's clock by 100 ms and runs the main-thread tasks due by then;
                // the real sleep below gives the app's background threads time to post their
                // results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
                // Runs only at multiples of 1000 ms of app time, including 0 right after setup, so
                // there is one guide step or tap per simulated second; screens + 1 is the number
                // this activity will be shown under.
                if (idle % 1000 == 0) actAsNewUser(activity, screens + 1);
            }
            // Shown after the loop, so the screenshot is the activity's last state, once it has
            // started the next screen or the limit has passed.
            show(activity, String.valueOf(++screens));
        }
    }

    // what a new user does where a screen waits for one: pages through the guide (each page shown as
    // screen N.page) and taps its begin button
    private static void actAsNewUser(Activity activity, int number) throws Exception {
        // On screens without a guide either view can be absent; findViewById then returns null and
        // neither branch runs.
        View pager = activity.findViewById(R.id.viewpager);
        View begin = activity.findViewById(R.id.beginBtn);
        // With a three-page guide, the pages at index 0 and 1 are saved as N.1 and N.2 before each
        // swipe; at index 2 the pager is left alone, and the click waits for begin to be shown.
        if (begin != null && begin.isShown()) {
            begin.performClick();
        } else if (pager instanceof ViewPager && ((ViewPager) pager).getCurrentItem() < ((ViewPager) pager).getAdapter().getCount() - 1) {
            show(activity, number + "." + (((ViewPager) pager).getCurrentItem() + 1));
            ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() + 1);
        }
    }

    /**
     * Prints the visible texts in depth-first order. If the decor view has been laid out with a
     * non-zero size, it is drawn into a bitmap and saved as number-ActivityName.png; the
     * start.screens property replaces the target/screens directory.
     */
    private static void show(Activity activity, String number) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + texts);
        // createBitmap rejects zero dimensions, so a screen that has not been laid out gets no
        // screenshot.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("start.screens", "target/screens"));
            dir.mkdirs();
            File file = new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  screenshot: " + file);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is invisible or gone skips its whole subtree, so texts inside hidden
        // containers are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
