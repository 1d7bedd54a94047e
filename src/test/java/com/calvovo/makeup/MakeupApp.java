package com.calvovo.makeup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvovo.R;
import com.calvovo.activity.DressupActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the dress-up screens as a user does, against the server replacement. */
final class MakeupApp {
    static final String FACE = "/usr/lib/python3/dist-packages/skimage/data/astronaut.png";

    private MakeupApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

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

    // the storage SplashActivity sets up and the face models MainActivity copies into the makeup folder
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        StorageSetup.initStorage(app());
        int[] raw = { R.raw.haarcascade_frontalface_alt2, R.raw.haarcascade_mcs_lefteye, R.raw.haarcascade_mcs_righteye };
        String[] names = { "haarcascade_frontalface_alt2", "haarcascade_mcs_lefteye", "haarcascade_mcs_righteye" };
        for (int i = 0; i < raw.length; i++) {
            try (InputStream in = app().getResources().openRawResource(raw[i])) {
                Files.copy(in, Paths.get(StorageSetup.getMakeupPath(), names[i] + ".xml"), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // a new user, logged in as LoginActivity leaves it; returns its uid
    static String login() throws Exception {
        String name = "m" + Long.toString(System.nanoTime() % 100000000L, 36);
        JSONObject data = api("register", "user_name", name, "nickname", name, "password", "pw", "confirm_password", "pw").getJSONObject("data");
        AppUtil.putPreference(app(), "logined", "YES");
        AppUtil.putPreference(app(), "uid", data.getString("uid"));
        AppUtil.putPreference(app(), "account_key", data.getString("account_key"));
        return data.getString("uid");
    }

    // the dress-up screen on a catalogue item, with the extra its starters give (resource_info's resource)
    static DressupActivity dressup(String itemId) throws Exception {
        JSONObject r = api("resource_info", "uid", AppUtil.getPreference(app(), "uid"), "item_id", itemId).getJSONObject("resource");
        Map<String, String> item = new HashMap<String, String>();
        for (Iterator<String> k = r.keys(); k.hasNext();) {
            String key = k.next();
            item.put(key, r.getString(key));
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        items.add(item);
        return start(DressupActivity.class, new Intent(app(), DressupActivity.class).putExtra("showItem", (Serializable) items));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> serverLogs() throws Exception {
        java.lang.reflect.Field logs = Class.forName("server.ApiServer").getDeclaredField("logs");
        logs.setAccessible(true);
        return (List<Map<String, String>>) logs.get(null);
    }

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
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }
}
