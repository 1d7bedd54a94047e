/*
 * Static helpers for the main-screen tests, built on TestApp's app(), api(), idle() and others;
 * the private constructor keeps the class from being instantiated. openMain sets up storage and
 * then builds the main activity, tab switches a tab and returns its fragment view, rows counts
 * data rows, register creates an account on the server, and login also writes that account into
 * the preferences.
 */
package com.calvovo.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.calvovo.TestApp;
import com.calvovo.activity.MainActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Drives the main screen and its tabs as a user does, against the server replacement. */
final class MainApp extends TestApp {
    private MainApp() {
    }

    // the main screen as GuideActivity opens it, after SplashActivity's storage setup
    static MainActivity openMain() {
        StorageSetup.initStorage(app());
        // setup() takes the activity through create, start and resume, so it is visible and
        // loading when returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    // the tab's fragment view once the tab is selected
    static View tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Runs the tab switch's pending work so the fragment is attached before it is looked up by
        // its tag, tab0, tab1 and so on.
        idle(0);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
        // If no fragment has that tag, this throws a NullPointerException and the test fails here.
        return fragment.getView();
    }

    // rows of a list without its headers and footers
    static int rows(ListView list) {
        // A list with no adapter yet counts as 0 rows, so waits can poll it before loading starts.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Intent nextStarted() {
        // Consumes the next intent started through the application; a second call returns the one
        // after it.
        return shadowOf(app()).getNextStartedActivity();
    }

    // a new user, logged in as LoginActivity leaves it; returns its uid and account_key
    static String[] login(String name) throws Exception {
        String[] user = register(name);
        // These preferences make later screens see the new user as logged in.
        AppUtil.putPreference(app(), "logined", "YES");
        AppUtil.putPreference(app(), "uid", user[0]);
        AppUtil.putPreference(app(), "account_key", user[1]);
        AppUtil.putPreference(app(), "nickname", name);
        return user;
    }

    static String[] register(String name) throws Exception {
        // The password is sent as plain pw, so accounts made here do not match what the login
        // screen sends; the login test registers with the md5 itself. Returns uid first,
        // account_key second.
        JSONObject data = api("register", "user_name", name, "nickname", name, "password", "pw", "confirm_password", "pw").getJSONObject("data");
        return new String[] { data.getString("uid"), data.getString("account_key") };
    }
}
