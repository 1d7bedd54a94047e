/*
 * Static helpers that drive the dress-up app in tests, on top of TestApp. start prepares storage
 * and the detection models before any activity starts. click runs posted main-looper work so a
 * click's effects are visible on return. login registers a fresh user against the server
 * replacement and writes the preferences a logged-in session reads. dressup opens DressupActivity
 * on one catalogue item, and far measures colour distance.
 */
package com.calvovo.makeup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.calvovo.R;
import com.calvovo.TestApp;
import com.calvovo.activity.DressupActivity;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Drives the dress-up screens as a user does, against the server replacement. */
final class MakeupApp extends TestApp {
    /**
     * Fixture face photo on the test machine's file system; tests that use it fail when the file
     * is absent.
     */
    static final String FACE = "/usr/lib/python3/dist-packages/skimage/data/astronaut.png";

    /**
     * Private constructor: only the static helpers are used.
     */
    private MakeupApp() {
    }

    // the storage SplashActivity sets up and the face models MainActivity copies into the makeup folder
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        StorageSetup.initStorage(app());
        // raw and names are parallel arrays: raw[i] is copied to names[i] + ".xml".
        int[] raw = { R.raw.haarcascade_frontalface_alt2, R.raw.haarcascade_mcs_lefteye, R.raw.haarcascade_mcs_righteye };
        String[] names = { "haarcascade_frontalface_alt2", "haarcascade_mcs_lefteye", "haarcascade_mcs_righteye" };
        for (int i = 0; i < raw.length; i++) {
            try (InputStream in = app().getResources().openRawResource(raw[i])) {
                // REPLACE_EXISTING lets repeated starts overwrite the files instead of throwing
                // FileAlreadyExistsException.
                Files.copy(in, Paths.get(StorageSetup.getMakeupPath(), names[i] + ".xml"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // Wrapped as unchecked because start does not declare IOException.
                throw new UncheckedIOException(e);
            }
        }
        // Qualified as TestApp.start because an unqualified start here would call this same method
        // again and recurse.
        return TestApp.start(type, intent);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // the test. Idling then runs whatever the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a new user, logged in as LoginActivity leaves it; returns its uid
    static String login() throws Exception {
        // A unique name keeps repeated runs from colliding with users registered earlier.
        String name = unique("m");
        // register gets matching password fields; its "data" object carries the uid and
        // account_key stored below.
        JSONObject data = api("register", "user_name", name, "nickname", name, "password", "pw", "confirm_password", "pw").getJSONObject("data");
        AppUtil.putPreference(app(), "logined", "YES");
        AppUtil.putPreference(app(), "uid", data.getString("uid"));
        AppUtil.putPreference(app(), "account_key", data.getString("account_key"));
        return data.getString("uid");
    }

    // the dress-up screen on a catalogue item, with the extra its starters give (resource_info's resource)
    static DressupActivity dressup(String itemId) throws Exception {
        // Reads the uid preference, so login must run first.
        JSONObject r = api("resource_info", "uid", AppUtil.getPreference(app(), "uid"), "item_id", itemId).getJSONObject("resource");
        Map<String, String> item = new HashMap<String, String>();
        for (Iterator<String> k = r.keys(); k.hasNext();) {
            String key = k.next();
            // Every value is read with getString, so the map holds only strings, even for numeric
            // fields.
            item.put(key, r.getString(key));
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        items.add(item);
        // ArrayList and HashMap are both Serializable, which lets the list travel as the
        // "showItem" extra.
        return start(DressupActivity.class, new Intent(app(), DressupActivity.class).putExtra("showItem", (Serializable) items));
    }

    // how far apart two colours are (sum of the channel differences)
    static int far(int a, int b) {
        // Ranges from 0 to 765; for example (255, 0, 0) against (0, 0, 255) gives 255 + 0 + 255 =
        // 510.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }
}
