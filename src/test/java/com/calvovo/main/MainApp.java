package com.calvovo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.calvovo.activity.MainActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the main screen and its tabs as a user does, against the server replacement. */
final class MainApp {
    private MainApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // runs the main looper until done() holds, letting the app's HTTP threads answer
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // the main screen as GuideActivity opens it, after SplashActivity's storage setup
    static MainActivity openMain() {
        StorageSetup.initStorage(app());
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    // the tab's fragment view once the tab is selected
    static View tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle(0);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
        return fragment.getView();
    }

    // rows of a list without its headers and footers
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    // a new user, logged in as LoginActivity leaves it; returns its uid and account_key
    static String[] login(String name) throws Exception {
        String[] user = register(name);
        AppUtil.putPreference(app(), "logined", "YES");
        AppUtil.putPreference(app(), "uid", user[0]);
        AppUtil.putPreference(app(), "account_key", user[1]);
        AppUtil.putPreference(app(), "nickname", name);
        return user;
    }

    static String[] register(String name) throws Exception {
        JSONObject data = api("register", "user_name", name, "nickname", name, "password", "pw", "confirm_password", "pw").getJSONObject("data");
        return new String[] { data.getString("uid"), data.getString("account_key") };
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    // a request to the server replacement, as the app's own requests are sent
    static JSONObject api(String act, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtil.buildApiUrl(app(), act)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    // the server replacement's log records (crashlog, update_location ...), read in place
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> serverLogs() throws Exception {
        Field logs = Class.forName("server.ApiServer").getDeclaredField("logs");
        logs.setAccessible(true);
        return (List<Map<String, String>>) logs.get(null);
    }
}
