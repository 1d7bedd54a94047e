/*
 * Downloads offline image files in batches of parallel threads and records them in the offline
 * table of database.db. ImageDownloadTask shares the package-private fields: it reads urls and
 * names and writes rows. DownloadHandler also shares them: it counts finished tasks, advances
 * batchIndex, starts the next batch and resets everything when all are done.
 */
package com.calvovo.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calvovo.config.DatabaseHelper;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfflineDownloader {
	private Context context;
	ProgressDialog progressDialog;

	boolean downloading;
	/**
	 * urls holds three entries (thumb, big, mask) for each entry of names, in that order.
	 */
	ArrayList urls, names;
	int finishedCount;
	/**
	 * Up to this many tasks run at once; the next batch starts only after every task of the
	 * current one has reported back.
	 */
	int batchSize = 5;
	int batchIndex;
	boolean cancelled = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new DownloadHandler(this);

	private SQLiteDatabase database;

	public OfflineDownloader(Context context) {
		this.context = context;
	}

	public boolean openDatabase() {
		boolean state = true;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(
					DatabaseHelper.DB_DIR + "/" + "database.db", null);
		} catch (SQLException e) {
			Log.i("openDateBase fail", e.toString());
			state = false;
		}
		return state;
	}

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void insertRecord(String itemId, String cat, int width, int height) {
		long millis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(millis);
		String addTime = sdf.format(date);
		Object args[] = { itemId, cat, addTime, width, height };
		try {
			database.execSQL(
					"insert into offline (item_id, cat, add_time, width, height) values (?,?,?,?,?)",
					args);
		} catch (SQLException e) {
			Log.i("insert fail", e.toString());
		}
	}

	/**
	 * Deletes every file in the offline folder, then every row of the offline table; the folder
	 * must exist and the database must be open.
	 */
	public void clearRecords() {
		File file = new File(StorageSetup.getOfflinePath());
		File[] tempList = file.listFiles();
		if (tempList.length > 0) {
			for (int i = 0; i < tempList.length; i++) {
				tempList[i].delete();
			}
		}

		try {
			database.execSQL("delete from offline");
		} catch (SQLException e) {
			Log.i("delete fail", e.toString());
		}
	}

	final void startBatch() {
		for (int i = 0; i < batchSize; i++) {
			// For example, batchIndex 2 with 12 URLs starts indexes 10 and 11, then stops at 12.
			int index = (batchIndex * batchSize) + i;
			if (index == urls.size()) {
				break;
			}
			new ImageDownloadTask(this, index).start();
		}
	}

	final void showMessage(String message) {
		ToastUtil.showToast(context, message, "");
	}
}
