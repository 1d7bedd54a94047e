/*
 * Sends a request_ps upload on its own thread. It collects the uid and account key, the item id,
 * the icon image as Base64 and its face points from the icon database. It then passes
 * HttpUploader's reply to the activity's handler in a Message.
 */
package com.calvovo.activity;

import android.os.Message;

import com.calvovo.model.IconDao;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class PsRequestThread extends Thread {
    final RequestPsActivity activity;

    PsRequestThread(final RequestPsActivity requestPsActivity) {
        super();
        this.activity = requestPsActivity;
    }

    @Override
    public void run() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtil.getPreference(this.activity.activity, "uid"));
        map.put("account_key", AppUtil.getPreference(this.activity.activity, "account_key"));
        // A null itemId is appended as the text null.
        map.put("item_id", new StringBuilder().append(this.activity.itemId).toString());
        String encodeFileBase64 = "";
        try {
            encodeFileBase64 = AppUtil.encodeFileBase64(StorageSetup.getIconsPath() + "/" + this.activity.iconFile + ".png");
        } catch (Exception e) {
            // If the icon file can't be read or encoded, the empty string is sent as icon_file.
            e.printStackTrace();
        }
        map.put("icon_file", encodeFileBase64);
        final IconDao iconDao = new IconDao();
        iconDao.openDatabase();
        map.put("facepoints", iconDao.getFacePoints(this.activity.iconFile).toString());
        iconDao.close();
        final String string = StorageSetup.getTmpPath() + "/tmp_res.jpg";
        final File file = new File(string);
        // the temporary picture is only uploaded when no item is referenced
        final String upload = HttpUploader.upload((this.activity.itemId != null) ? null : file, AppUtil.buildApiUrl(this.activity.activity, "request_ps"), map);
        // Whatever upload returns is sent as the message object.
        final Message message = new Message();
        message.obj = upload;
        this.activity.handler.sendMessage(message);
    }
}
