/*
 * Startup screen. It stores version and screen size in preferences on first run or after an
 * update, records install data once, starts MessageService if it is not running, prepares storage,
 * and then posts SplashRunnable after one second. openGuide closes the splash and opens
 * GuideActivity.
 */
package com.calvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.c.a.a.a_2;
import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.service.MessageService;
import com.calvovo.util.AppUtil;

import java.io.File;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_splash);
		a_2.a(true);
		initApp();
	}

	private void initApp(){
		String currentVersionCode = String.valueOf(AppUtil.getVersionCode(this));
		// Read before anything below can overwrite it, so it still holds the previous version's
		// code in the checks below.
		String savedVersionCode = AppUtil.getPreference(this, "versionCode");
		
		// 首次使用应用, 版本更新使用
		if ((AppUtil.getPreference(this, "versionCode").equals("")) || (!AppUtil.getPreference(this, "versionCode").equals(currentVersionCode))) {
			// On first run or after an update, logined is reset to "NO" and the screen size is
			// stored again.
			AppUtil.putPreference(this, "logined", "NO");
			AppUtil.putPreference(this, "version", AppUtil.getVersionName(this));
			AppUtil.putPreference(this, "versionCode", String.valueOf(AppUtil.getVersionCode(this)));
			
			AppUtil.putPreference(this, "screenWidth", String.valueOf(AppUtil.getScreenWidth(this)));
			AppUtil.putPreference(this, "screenHeight", String.valueOf(AppUtil.getScreenHeight(this)));
		}
		
		// 首次安装应用时记录安装信息
		if (AppUtil.getPreference(this, "install_id").equals("")) {
			AppUtil.putPreference(this, "newInstall", "true");
			AppUtil.putPreference(this, "notify", "true");
			AppUtil.putPreference(this, "install_id", AppUtil.getDeviceUuid(this));	
			AppUtil.putPreference(this, "install_key", AppUtil.getCurrentTimestamp(this));
			AppUtil.putPreference(this, "install_time", Long.toString(System.currentTimeMillis()));
		} else if (!savedVersionCode.equals(currentVersionCode)) {
			AppUtil.putPreference(this, "version", AppUtil.getVersionName(this));
			AppUtil.putPreference(this, "versionCode", String.valueOf(AppUtil.getVersionCode(this)));
			
			File file = new File(StorageSetup.getHistoryPath());
			if (file.exists()) {
			    file.delete();
			}
		}
		
	    if (!AppUtil.isMessageServiceRunning(this)) {
	    	try {
		    	// 消息服务
		    	startService(new Intent(this, MessageService.class));
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    StorageSetup.initStorage(this);
	    
		Handler handler = new Handler();
		// SplashRunnable runs 1000 ms after startup.
		handler.postDelayed(new SplashRunnable(this), 1000);
	}
	
	final void openGuide() {
		finish();
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}

	
}
