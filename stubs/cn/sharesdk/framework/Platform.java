// Stand-in for ShareSDK's Platform: a sign-in and share service that answers its listener on the
// main thread. showUser signs in this install's own user of the platform (the same id and name
// every time on one install); share completes, or fails when the image to share is missing.
package cn.sharesdk.framework;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // Sign-in through the platform's own app does not apply: it is always this service's.
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = ShareSDK.context.getSharedPreferences("sharesdk", 0);
                String install = prefs.getString("install", null);
                if (install == null) {
                    install = UUID.randomUUID().toString();
                    prefs.edit().putString("install", install).commit();
                }
                String id;
                try {
                    id = new BigInteger(1, MessageDigest.getInstance("MD5").digest((name + install).getBytes("UTF-8"))).toString(16);
                } catch (Exception e) {
                    id = Integer.toHexString((name + install).hashCode());
                }
                db.userId = id;
                db.userName = name + "用户" + id.substring(0, 4);
                db.userIcon = "";
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", db.userId);
                res.put("nickname", db.userName);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    public void share(final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String imagePath = params.getImagePath();
                if (listener == null) {
                    return;
                }
                if (imagePath != null && !new File(imagePath).exists()) {
                    listener.onError(Platform.this, ACTION_SHARE, new FileNotFoundException(imagePath));
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void set(String key, Object value) {
            params.put(key, value);
        }

        public <T> T get(String key, Class<T> type) {
            Object value = params.get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        }

        public void setText(String text) {
            set("text", text);
        }

        public String getText() {
            return get("text", String.class);
        }

        public void setImagePath(String imagePath) {
            set("imagePath", imagePath);
        }

        public String getImagePath() {
            return get("imagePath", String.class);
        }

        public void setUrl(String url) {
            set("url", url);
        }

        public void setTitle(String title) {
            set("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            set("titleUrl", titleUrl);
        }

        public void setShareType(int shareType) {
            set("shareType", shareType);
        }
    }
}
