package com.calvovo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.calvovo.service.MessageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's static helpers: settings in the private "config" preferences, server URLs, screen
 * metrics, folders, names and encodings.
 */
public class AppUtil {

	private static final String API_URL = "http://api.service.example/v1/service/?from=android&act=";

	private static final Map<String, Long> refreshTimes = new HashMap<String, Long>();

	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setPreference(Context context, String key, String value) {
		putPreference(context, key, value);
	}

	// callers append "&key=value" to the returned URL
	public static String buildApiUrl(Context context, String act) {
		return API_URL + act;
	}

	public static String getUrl(Context context, String act) {
		return buildApiUrl(context, act);
	}

	public static String getApiUrl(Context context, String act) {
		return buildApiUrl(context, act);
	}

	// whether url is a page of the app's own server, the host that buildApiUrl names
	public static boolean isApiPage(Context context, String url) {
		return Uri.parse(buildApiUrl(context, "")).getHost().equals(Uri.parse(String.valueOf(url)).getHost());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// round mask for avatars and face icons; the unmasked bitmap is what gets saved
	public static Bitmap applyIconMask(Context context, Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static Bitmap createIconBitmap(Context context, Bitmap bitmap) {
		return applyIconMask(context, bitmap);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMessageServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (MessageService.class.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void trackEvent(Context context, String category, String action, String label, String value) {
		Log.i("trackEvent", category + "/" + action + "/" + label + "/" + value);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the server compares it with the md5 sent at login
	public static String encodePassword(String password) {
		return md5(password);
	}

	public static String encodeFileBase64(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			byte[] data = new byte[(int) new File(path).length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			return Base64.encodeToString(data, 0, n, Base64.DEFAULT);
		} finally {
			in.close();
		}
	}

	// unique name stem for records and files
	public static synchronized String getTimestamp() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static String newFileName() {
		return getTimestamp();
	}

	public static String getFileName() {
		return getTimestamp();
	}

	public static String getCurrentTimestamp(Context context) {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	public static String getDeviceUuid(Context context) {
		return UUID.randomUUID().toString();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppDir() {
		return Environment.getExternalStorageDirectory() + "/.calvovo";
	}

	public static String getCacheDir() {
		return getAppDir() + "/caches";
	}

	// the gallery's public Download folder
	public static String getDownloadDir() {
		return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;
	}

	public static String getSaveDir() {
		return getDownloadDir();
	}

	public static String getExportDir() {
		return getDownloadDir();
	}

	// the time the list under this key was last refreshed, now on the first call
	public static synchronized String getRefreshTime(String key) {
		long now = System.currentTimeMillis();
		Long last = refreshTimes.put(key, now);
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(last == null ? now : last));
	}

	public static void copyFile(File src, File dst, boolean overwrite) {
		if (!src.exists() || (dst.exists() && !overwrite)) {
			return;
		}
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
