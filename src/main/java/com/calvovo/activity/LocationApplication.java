/*
 * Creates one location client and listener for the app process, and keeps the newest BDLocation in
 * lastLocation for activities to read. It also gets the vibrator service and, after calling
 * a_2.b(false), passes a_2.a an endpoint and a map of version and stored account ids.
 * LocationListener is an inner class, so each callback writes straight into the application's
 * lastLocation field before it builds a log line from the result.
 */
package com.calvovo.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.c_2;
import com.baidu.location.g_2;
import com.c.a.a.a_2;

import java.util.HashMap;
import java.util.Map;

public class LocationApplication extends Application {

	public g_2 locationClient;
	public LocationListener locationListener;
	public Vibrator vibrator;

	/**
	 * Null until the first listener callback; each later callback overwrites it, including results
	 * whose type code signals a failure.
	 */
	public BDLocation lastLocation;
	
	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new g_2(getApplicationContext());
		locationListener = new LocationListener();
		locationClient.b(locationListener);
		vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
		
		Map<String, String> customInfo = new HashMap<String, String>();
		PackageManager packageManager = getPackageManager();
		try {
			SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			
			if (packInfo != null) {
				// versionName can be null, so the literal text "null" is stored instead, which
				// keeps every map value a non-null String.
				String versionName = (packInfo.versionName == null) ? "null" : packInfo.versionName;
				String versionCode = packInfo.versionCode + "";
				customInfo.put("versionName", versionName);
				customInfo.put("versionCode", versionCode);
				// Both ids default to the empty string when the "config" preferences lack the key.
				customInfo.put("installId", config.getString("install_id", ""));
				customInfo.put("uid", config.getString("uid", ""));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the map stays empty, yet the a_2 calls below still run
			// with it.
			e.printStackTrace();
		}

		a_2.b(false);
		a_2.a(getApplicationContext(), "http://api.app-backend.example/v1/service/?from=android&act=crashlog", customInfo);
	}
	
	public class LocationListener implements c_2 {

		@Override
		public void a(BDLocation location) {

			lastLocation = location;
			
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.b());
			sb.append("\nerror code : ");
			sb.append(location.i());
			sb.append("\nlatitude : ");
			sb.append(location.c());
			sb.append("\nlontitude : ");
			sb.append(location.d());
			sb.append("\nradius : ");
			sb.append(location.g());
			// The type code from i() picks which extra fields and which fixed description are
			// appended. A code matching none of the six constants logs only the time, code,
			// coordinate and radius lines.
			if (location.i() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.f());
				sb.append("\nsatellite : ");
				sb.append(location.j());
				sb.append("\nheight : ");
				sb.append(location.e());
				sb.append("\ndirection : ");
				sb.append(location.k());
				sb.append("\naddr : ");
				sb.append(location.n());
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");

			} else if (location.i() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.o());
				sb.append("\noperationers : ");
				sb.append(location.s());
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
			} else if (location.i() == BDLocation.TypeOffLineLocation) {
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
			} else if (location.i() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.i() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.i() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			Log.i("BaiduLocationApiDem", sb.toString());
		}
	}
	
}
