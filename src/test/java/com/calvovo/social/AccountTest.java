/*
 * Drives the login, register and settings screens through SocialApp's static helpers, checking the
 * toasts shown, the login preferences written and what the API reports afterwards. Each test uses
 * unique user names, so repeated runs do not clash on server state. setUp initialises storage
 * before every test. Dialogs are answered with press() and shadow item clicks, and activity
 * results are fed back by hand with receiveResult.
 */
package com.calvovo.social;

import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.LoginActivity;
import com.calvovo.activity.PageActivity;
import com.calvovo.activity.RegisterActivity;
import com.calvovo.activity.SettingActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** B1 password login, B3 forgotten password, B4 agreement page, B5 register with an avatar. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    @Before
    public void setUp() {
        initStorage();
    }

    @Test
    public void registerWithAvatarLogOutAndLogInWithTheNewPasswordOnly() throws Exception {
        String name = unique("reg");
        // The final true registers with an avatar, which must then appear in space_info as an http
        // icon.
        JSONObject user = register(name, "新人" + name, "pw1", true);
        assertEquals("YES", pref("logined"));
        assertEquals(user.getString("uid"), pref("uid"));
        JSONObject space = api("space_info", "uid", user.getString("uid")).getJSONObject("data");
        assertEquals("新人" + name, space.getString("nickname"));
        assertTrue(space.getString("icon").startsWith("http"));

        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.logout);
        // Logout asks for confirmation; the positive button logs out, and the settings screen
        // returns result 1.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("NO", pref("logined"));

        // A wrong password keeps the login screen open, shows the error toast and leaves the state
        // logged out.
        LoginActivity login = login(name, "pw2");
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", toast());
        assertEquals("NO", pref("logined"));
        login = login(name, "pw1");
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("YES", pref("logined"));
        // A password login records sns_login as NO.
        assertEquals("NO", pref("sns_login"));
        assertEquals(user.getString("uid"), pref("uid"));
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreenATakenOrUnknownNameByTheServer() throws Exception {
        // An empty user name is refused on the screen before any request is made.
        LoginActivity login = login("", "x");
        assertFalse(login.isFinishing());
        assertEquals("请输入用户名和密码", toast());
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.userName, unique("e"));
        type(reg, R.id.password, "p");
        type(reg, R.id.confirmPassword, "p");
        click(reg, R.id.regBtn);
        // The missing nickname is refused by the screen itself.
        assertEquals("昵称不能为空", toast());
        assertFalse(reg.isFinishing());
        String taken = unique("dup");
        // Registers the name first so the second attempt collides with it.
        register(taken, "先来", "p");
        reg = start(RegisterActivity.class);
        // a crop result that cannot be opened selects no avatar: the register tap below still asks
        click(reg, R.id.icon);
        // Item 1 of the avatar dialog picks from the gallery, which leads to a crop request; the
        // crop result points at a file the test never writes.
        shadowOf(dialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.jpg", 480, 360, Color.RED))));
        IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
        shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "none.jpg"))));
        type(reg, R.id.userName, taken);
        type(reg, R.id.nickname, "后到");
        type(reg, R.id.password, "p");
        type(reg, R.id.confirmPassword, "p");
        click(reg, R.id.regBtn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        final RegisterActivity refused = reg;
        // The taken name is refused by the server in the background, so the toast is awaited.
        waitFor(() -> "该用户名已被注册".equals(toast()));
        assertFalse(refused.isFinishing());
        login = login(unique("nobody"), "x");
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", toast());
        // B4: the agreement page
        click(login, R.id.service);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        // The agreement page's url must end with the service intro action.
        assertTrue(page.getStringExtra("url").endsWith("act=service_intro"));
    }

    @Test
    public void forgottenPasswordIsResetByTheServerAndTheNewOneLogsIn() throws Exception {
        String name = unique("fp");
        register(name, "忘记" + name, "old");
        final LoginActivity login = openLogin();
        click(login, R.id.findpwdBtn);
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        // Here the negative button submits the reset.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> toast() != null && toast().startsWith("密码已重置为 "));
        // Takes the six characters after the toast prefix as the new password.
        String password = toast().substring("密码已重置为 ".length(), "密码已重置为 ".length() + 6);
        // The old password no longer gives result 1, while the reset one does.
        assertNotEquals(1, shadowOf(login(name, "old")).getResultCode());
        assertEquals(1, shadowOf(login(name, password)).getResultCode());
    }
}
