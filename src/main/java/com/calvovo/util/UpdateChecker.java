package com.calvovo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server (act check_update, with the app's version_code) for the latest version. The
 * reply's data.version_code above the app's sets the newVersion setting to "YES", else "NO";
 * data.url is where the new version is downloaded and data.info what it brings.
 */
public class UpdateChecker {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkForUpdateSilently() {
        check(false);
    }

    // Shows the progress, then offers the new version or says there is none.
    public void checkForUpdate() {
        check(true);
    }

    private void check(final boolean interactive) {
        final Dialog dialog = interactive ? ToastUtil.showLoadingDialog(context, context.getString(R.string.soft_update_checking)) : null;
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
                final String reply = HttpUploader.upload(null, AppUtil.buildApiUrl(context, "check_update"), params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        onReply(reply, interactive);
                    }
                });
            }
        }.start();
    }

    private void onReply(String reply, boolean interactive) {
        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(reply);
            if (json.getString("status").equals("ok")) {
                data = json.getJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            if (interactive) {
                ToastUtil.showToast(context, "检查更新失败，请检查网络连接", "error");
            }
            return;
        }
        boolean newer = data.optInt("version_code") > AppUtil.getVersionCode(context);
        AppUtil.putPreference(context, "newVersion", newer ? "YES" : "NO");
        if (!interactive) {
            return;
        }
        if (!newer) {
            ToastUtil.showToast(context, context.getString(R.string.soft_update_no), "success");
            return;
        }
        final String url = data.optString("url");
        new AlertDialog.Builder(context)
                .setTitle(R.string.soft_update_title)
                .setMessage(context.getString(R.string.soft_update_info) + "\n" + data.optString("version_name") + "\n" + data.optString("info"))
                .setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.soft_update_later, null)
                .show();
    }
}
