/*
 * Reads and writes the my_photos table in database.db through one SQLiteDatabase handle. Callers
 * open the database first, then insert, update, delete, count or page through photos, and close it
 * when done. SQL errors on writes are logged and dropped rather than thrown. A photo starts
 * private with photo_id "0", and makePublic later stores its photo id and marks it public.
 */
package com.calvovo.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvovo.config.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhotoDatabase {
	private SQLiteDatabase database;
	
	public boolean openDatabase() {
		boolean state = true;
		try {
			// If opening throws, the method returns false and the database field keeps its
			// previous value.
			database = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.DB_DIR + "/" + "database.db", null);
		} catch (SQLException e) {
			Log.i("openDateBase fail", e.toString());
			state = false;
		}
		return state;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void insertPhoto(String fileName, int width, int height) {
		long millis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(millis);
		String addTime = sdf.format(date);
		// Values follow the column order of the insert below; add_time uses local time.
		Object args[] = {fileName, "0", "private", addTime, width, height};
		try {
			database.execSQL("insert into my_photos (file_name, photo_id, visit_auth, add_time, width, height) values (?,?,?,?,?,?)", args);
		} catch (SQLException e) {
			Log.i("insert fail", e.toString());
		}
	}
	
	public void deletePhoto(int fileId) {
		// fileId is an int, so it is appended as a plain number.
		String sql = "delete from my_photos where file_id=" + fileId;
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			Log.i("delete fail", e.toString());
		}
	}
	
	public void makePublic(String fileName, String photoId) {
		// Updates every row that has this file name.
		String sql = "update my_photos set visit_auth='public',photo_id=? where file_name=?";
		Object args[] = {photoId, fileName};
		try {
			database.execSQL(sql, args);
		} catch (SQLException e) {
			Log.i("update fail", e.toString());
		}
	}
	
	public int countPhotos() {
		// count(*) yields a single row, so the loop reads cnt once; an empty table gives 0.
		Cursor cursor = database.rawQuery("select count(*) as cnt from my_photos", null);
		int cnt = 0;
		for (int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
		}
		cursor.close();
		return cnt;
	}
	
	public ArrayList getPhotoPage(int page) {
		final int pageSize = 50;

		String limitStr = "";
		// Pages are 1-based with 50 rows each: page 3 gives "limit 100,50". A page of 0 or less
		// adds no limit and returns every row.
		if (page > 0) {
			limitStr = " limit " + ((page - 1) * pageSize) + "," + pageSize;
		}
		
		ArrayList photoList = new ArrayList();
		// Newest first, ordered by descending file_id.
		Cursor cursor = database.rawQuery("select file_id,file_name,photo_id,visit_auth,width,height from my_photos order by file_id desc" + limitStr, null);
		for (int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map map = new HashMap();
			map.put("file_id", cursor.getInt(cursor.getColumnIndex("file_id")));
			map.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
			map.put("photo_id", cursor.getString(cursor.getColumnIndex("photo_id")));
			// Width and height are returned under the keys thumb_w and thumb_h.
			map.put("thumb_w", cursor.getInt(cursor.getColumnIndex("width")));
			map.put("thumb_h", cursor.getInt(cursor.getColumnIndex("height")));
			map.put("visit_auth", cursor.getString(cursor.getColumnIndex("visit_auth")));
			photoList.add(map);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return photoList;
	}
	
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
