/*
 * Background thread that sends the registration form through HttpUploader to the register API,
 * with MD5 hashes of both password fields. It attaches the temp avatar file only when one was
 * selected. Then it posts the reply string to the activity's handler.
 */
package com.calvovo.activity;

import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

class RegisterSubmitThread extends Thread {
    final RegisterActivity activity;

    private final String username;
    private final String nickname;
    private final String password;
    private final String confirmPassword;

    RegisterSubmitThread(RegisterActivity activity, String username, String nickname, String password, String confirmPassword) {
        this.activity = activity;
        this.username = username;
        this.nickname = nickname;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void run() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("user_name", username);
        params.put("nickname", nickname);
        // Both passwords are hashed the same way, so equal inputs still compare equal after
        // hashing.
        params.put("password", AppUtil.md5(password));
        params.put("confirm_password", AppUtil.md5(confirmPassword));

        File avatarFile = new File(activity.tempImagePath);

        // avatarSelected is read when the thread runs, not when it is created.
        String result = HttpUploader.upload(activity.avatarSelected ? avatarFile : null, AppUtil.buildApiUrl(activity.activity, "register"), params);

        Message msg = new Message();
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
