/*
 * Runs the launch path under Robolectric. On a first run, SplashActivity must write the initial
 * preferences, start MessageService and, after a second, start GuideActivity. The guide's begin
 * button on its third page marks the guide as viewed and starts MainActivity. A second launch then
 * passes through the guide straight to the main screen. The upgrade test stores an older
 * versionCode and a plain file at the history path, and the splash must record the current version
 * and leave a folder there.
 */
package com.calvovo.main;

import static com.calvovo.main.MainApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.GuideActivity;
import com.calvovo.activity.MainActivity;
import com.calvovo.activity.SplashActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.service.MessageService;
import com.calvovo.util.AppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A1: the first run goes Splash → Guide → MainActivity; a later run skips the guide. */
@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void firstRunWritesSettingsShowsTheGuideAndItsBeginButtonOpensTheMainScreen() throws Exception {
        // setup runs the activity through create, start and resume, where the first-run
        // preferences are written.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(AppUtil.getPreference(app(), "install_id").isEmpty());
        assertEquals("true", AppUtil.getPreference(app(), "notify"));
        assertEquals("NO", AppUtil.getPreference(app(), "logined"));
        assertEquals("1", AppUtil.getPreference(app(), "versionCode"));
        assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // One second of idle time lets the splash's delayed start of the next screen fire.
        idle(1000);
        Intent toGuide = nextStarted();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        idle(1500); // the first page's animation
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        final View begin = guide.findViewById(R.id.beginBtn);
        waitFor(() -> begin.getVisibility() == View.VISIBLE);
        assertTrue(begin.performClick());
        // viewGuide set to true is what lets the guide forward at once on the next launch.
        assertEquals("true", AppUtil.getPreference(app(), "viewGuide"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // the next start: the guide goes on to the main screen by itself
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        // Built from the splash's intent, the guide starts MainActivity during its own setup, with
        // no click.
        Robolectric.buildActivity(GuideActivity.class, nextStarted()).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUpgradeDeletesTheHistoryTheEarlierVersionLeft() throws Exception {
        // An existing install_id with versionCode 0 makes the splash see an earlier version rather
        // than a first run.
        AppUtil.putPreference(app(), "install_id", "earlier");
        AppUtil.putPreference(app(), "versionCode", "0");
        // A plain file is made at the history path; after setup that path must be a directory, so
        // the file was removed and a folder made in its place.
        File history = new File(StorageSetup.getHistoryPath());
        history.getParentFile().mkdirs();
        assertTrue(history.createNewFile());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1", AppUtil.getPreference(app(), "versionCode"));
        assertTrue(history.isDirectory()); // the file deleted, the storage setup makes the folder
    }
}
