/*
 * Checks platform logins from LoginActivity. A platform switched off in the server's config is
 * refused, and each enabled platform account maps to exactly one user. The test flips an entry in
 * the static config map of server.ApiServer by reflection and restores it in finally, so later
 * tests see the platform enabled again. Results are read from the result intent's userInfo JSON
 * and from the stored preferences.
 */
package com.calvovo.social;

import static com.calvovo.social.SocialApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvovo.AppTestRunner;
import com.calvovo.R;
import com.calvovo.activity.LoginActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** B2: the offered social logins, and logging in through one (the sign-in stand-in answers). */
@RunWith(AppTestRunner.class)
public class SnsLoginTest {
    @Test
    @SuppressWarnings("unchecked")
    public void socialLoginMakesOneUserPerPlatformAccount() throws Exception {
        final LoginActivity login = openLogin();
        // a platform the server no longer offers: its refusal is shown and the loading dialog closes
        Field config = Class.forName("server.ApiServer").getDeclaredField("config");
        config.setAccessible(true);
        ((Map<String, String>) config.get(null)).put("weixin", "NO");
        try {
            click(login, R.id.snsBtn1);
            waitFor(() -> "暂不支持该方式登录".equals(toast()));
        } finally {
            ((Map<String, String>) config.get(null)).put("weixin", "YES");
        }
        // After the refusal the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(login.findViewById(R.id.snsBtn2).isShown());
        assertTrue(login.findViewById(R.id.snsBtn3).isShown());
        click(login, R.id.snsBtn2);
        waitFor(() -> login.isFinishing());
        // Result code 1 carries the new user as JSON in the userInfo extra.
        assertEquals(1, shadowOf(login).getResultCode());
        JSONObject user = new JSONObject(shadowOf(login).getResultIntent().getStringExtra("userInfo"));
        assertEquals("YES", pref("logined"));
        assertEquals("YES", pref("sns_login"));
        assertEquals(user.getString("uid"), pref("uid"));
        // A new platform user gets a generated nickname that starts with the platform's name.
        assertTrue(api("space_info", "uid", pref("uid")).getJSONObject("data").getString("nickname").startsWith("SinaWeibo用户"));
        // the same platform account logs in as the same user again; another platform is another user
        final LoginActivity again = openLogin();
        click(again, R.id.snsBtn2);
        waitFor(() -> again.isFinishing());
        assertEquals(user.getString("uid"), pref("uid"));
        final LoginActivity qq = openLogin();
        click(qq, R.id.snsBtn3);
        waitFor(() -> qq.isFinishing());
        // A different platform button makes a different user, so the uid changes.
        assertTrue(!user.getString("uid").equals(pref("uid")));
    }
}
