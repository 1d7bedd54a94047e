/*
 * Covers four background behaviours against the server, finding the requests in its records
 * through log. A simulated GPS location must be sent as update_location with its coordinates. An
 * uncaught exception on any thread must be posted as crashlog with the install id and version. The
 * back key must raise an exit dialog in which only the positive button finishes MainActivity.
 * Opening the main screen must write the newVersion preference.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.MainActivity;
import com.calvovo.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A7 location report, A8 crash report, A9 exit confirm, A10 silent update check. */
@RunWith(AppTestRunner.class)
public class SystemTest {
    @Test
    public void aFixIsReportedToTheServerThreeSecondsAfterTheMainScreenShows() throws Exception {
        final String[] me = login(unique("loc"));
        MainActivity main = openMain();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the location to listeners registered on the main screen's
        // location manager.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Three seconds of idle time reach the delayed report; the post then goes over the
        // network, so the server's records are polled.
        idle(3000);
        waitFor(() -> log("update_location", me[0]) != null);
        Map<String, String> report = log("update_location", me[0]);
        // The coordinates arrive as text under i_lng and i_lat, with the location's own digits.
        assertEquals("121.4737", report.get("i_lng"));
        assertEquals("31.2304", report.get("i_lat"));
    }

    @Test
    public void anUncaughtExceptionIsPostedToTheCrashLog() throws Exception {
        final String[] me = login(unique("crash"));
        app().onCreate(); // the application object reads uid at its start, as after a restart
        // Nothing catches the exception in the thread, so it reaches the default
        // uncaught-exception handler; the report is read right after join, so it must already be
        // posted by then.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom " + me[0]);
        });
        crashing.start();
        crashing.join();
        Map<String, String> report = log("crashlog", me[0]);
        assertTrue(report.get("log").contains("IllegalStateException: boom " + me[0]));
        assertEquals(AppUtil.getPreference(app(), "install_id"), report.get("installId"));
        assertEquals("1", report.get("versionCode"));
    }

    @Test
    public void backAsksBeforeExitingAndOnlyConfirmEndsTheApp() throws Exception {
        MainActivity main = openMain();
        // onKeyDown is called directly with a back press to reach the activity's own key handling.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
        // The negative button must close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainScreenChecksForANewVersionSilently() throws Exception {
        openMain();
        // newVersion is empty until the check answers, so its being set marks the reply as
        // handled.
        waitFor(() -> !AppUtil.getPreference(app(), "newVersion").isEmpty());
        assertEquals("NO", AppUtil.getPreference(app(), "newVersion")); // the server's version is the app's
    }

    // the server's latest log record of that kind sent for that uid, or null
    private static Map<String, String> log(String kind, String uid) throws Exception {
        Map<String, String> found = null;
        // Scans a copy of the server's records, so records added meanwhile leave the loop alone;
        // each match replaces the one before, leaving the latest.
        for (Map<String, String> r : new ArrayList<Map<String, String>>(serverLogs())) {
            found = kind.equals(r.get("kind")) && uid.equals(r.get("uid")) ? r : found;
        }
        return found;
    }
}
