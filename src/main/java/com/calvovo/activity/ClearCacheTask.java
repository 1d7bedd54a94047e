/*
 * Clears the offline download records and the "http" cache, then shows a success toast. The record
 * step is skipped when openDatabase returns false, but the cache clearing and the toast still run.
 */
package com.calvovo.activity;

import com.calvovo.model.OfflineDownloader;
import com.calvovo.util.CacheCleaner;
import com.calvovo.view.ToastUtil;

class ClearCacheTask implements Runnable {
	
	final SettingActivity activity;
	
	ClearCacheTask(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		OfflineDownloader offlineDownloader = new OfflineDownloader(activity.activity);
		if(offlineDownloader.openDatabase()) {
			offlineDownloader.clearRecords();
			offlineDownloader.closeDatabase();
		}
		CacheCleaner.clearCache(activity.activity, "http");
		ToastUtil.showToast(activity.activity, "缓存清理完成", "success");
	}
	
}
