/*
 * Static helpers the tests share to drive the app under Robolectric: starting activities, typing
 * and tapping, answering dialogs, reading toasts, and stepping the paused main looper while the
 * app's own HTTP threads run. openLogin, openRegister and register chain into one path that ends
 * with a newly registered user logged in. api and serverLogs reach the server replacement
 * directly, the first over HTTP and the second by reading its static log list through reflection.
 */
package com.calvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.RegisterActivity;
import com.calvovo.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the areas' tests share to drive the app as a user does, against the server replacement. */
public class TestApp {
    /**
     * Protected so that area helpers such as AlbumsApp can extend this class and use its statics
     * unqualified.
     */
    protected TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // runs the main looper until done() holds, letting the app's HTTP threads answer
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Bounded by 60 s of wall-clock time, not app time; each round moves the app clock 100 ms
        // and sleeps only 20 ms, so app time runs ahead of real time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after the looper step, so even a condition that already holds costs one 100
            // ms step.
            if (done.call()) {
                return;
            }
            // The real sleep gives the background threads time to finish their network work and
            // post back before the next looper step.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void idle(long ms) {
        // With 0 ms this runs only the tasks already due, without moving the clock; press uses it
        // that way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String unique(String prefix) {
        // nanoTime modulo 100000000 is written in base 36, at most six characters; for example
        // 12345678 gives "7clzi". Values are unique only as far as the nanoTime readings differ.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the button's click posted to the main thread before the caller goes on.
        idle(0);
    }

    public static void confirm() {
        // Takes the latest alert dialog shown anywhere in the app, so call it right after the
        // dialog to confirm has appeared.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    // the login screen once its check_sns request has answered
    public static LoginActivity openLogin() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // The first SNS button is awaited so that later taps come after the screen's request has
        // been handled.
        waitFor(() -> login.findViewById(R.id.snsBtn1).isShown());
        return login;
    }

    // the register screen, as the login screen starts it (request 1)
    public static RegisterActivity openRegister(LoginActivity login) {
        tap(login, R.id.regBtn);
        // Robolectric records the started activity without launching it, so the test checks
        // request code 1 and starts the register screen itself from that intent.
        IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, toRegister.requestCode);
        return start(RegisterActivity.class, toRegister.intent);
    }

    // sends the register form (skipping the avatar where none was picked); the login screen then
    // finishes with the new user's info, and the user is logged in
    public static JSONObject register(LoginActivity login, final RegisterActivity reg, String name, String nickname, String password, boolean avatar) throws Exception {
        type(reg, R.id.userName, name);
        type(reg, R.id.nickname, nickname);
        type(reg, R.id.password, password);
        type(reg, R.id.confirmPassword, password);
        tap(reg, R.id.regBtn);
        // Without an avatar the screen asks first; the positive button of that prompt goes on
        // without one.
        if (!avatar) {
            confirm(); // 跳过
        }
        waitFor(() -> reg.isFinishing());
        // Result code 1 is how the register screen finishes on success; the result is then handed
        // to the login screen by hand as request 1, as the system would.
        assertEquals(1, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 1, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
        // The "logined" preference set to "YES" marks the user as logged in.
        assertEquals("YES", AppUtil.getPreference(app(), "logined"));
        // The login screen's own result carries the user as JSON text under the userInfo extra.
        return new JSONObject(shadowOf(login).getResultIntent().getStringExtra("userInfo"));
    }

    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only if the view has a click listener, so a tap on a hidden,
        // disabled or dead view fails the test here instead of doing nothing.
        assertTrue(view.getVisibility() == View.VISIBLE && view.isEnabled() && view.performClick());
    }

    // a request to the server replacement, as the app's own requests are sent
    public static JSONObject api(String act, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates keys and values and must have even length; an odd length throws
        // ArrayIndexOutOfBoundsException. Only values are URL-encoded, so api("x", "name", "a b")
        // sends name=a+b.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The URL is built the same way the app builds its own, so the request reaches the same
        // server replacement.
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtil.buildApiUrl(app(), act)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws IOException on an HTTP error status, so only successful answers
        // are parsed as JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    // the server replacement's log records, read in place
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> serverLogs() throws Exception {
        // Looked up by name, so this class does not refer to the server package at compile time.
        // Because "server." classes stay outside the sandbox, this finds the same ApiServer class
        // the runner started; the field is static, hence get(null).
        java.lang.reflect.Field logs = Class.forName("server.ApiServer").getDeclaredField("logs");
        logs.setAccessible(true);
        return (List<Map<String, String>>) logs.get(null);
    }
}
