/*
 * Keeps records of saved face icons in the my_icons table of the same database file AlbumDao
 * opens, with face points stored as JSON text. openDatabase must run first and close last. Each
 * insert sets add_time and update_time to the same moment; updateIconTime refreshes update_time,
 * and queryIcons lists by it newest first, so touching an icon moves it to the top of the list.
 * Write failures are logged and swallowed.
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

import org.json.JSONArray;
import org.json.JSONException;

public class IconDao {
	/**
	 * Null until openDatabase succeeds; every other method except close dereferences it.
	 */
	private SQLiteDatabase database;
	
	public boolean openDatabase(){
		try{
			this.database= SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.DB_DIR+"/"+"database.db", null);
			return true;
		} catch(SQLException se){
			Log.i("openDateBase fail", se.toString());
			return false;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void insertIcon(String fileName, String iconName, String makeupStr, String facePointsStr, int width, int height){
		long curTimeLong= System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_now= new Date(curTimeLong);
        String curTimeStr= sdf.format(date_now);//获取当前时间字符串
		// The order matches the column list below; curTimeStr fills both add_time and update_time.
		Object[] params= {fileName,iconName,makeupStr,facePointsStr,curTimeStr,curTimeStr,width,height};
		try {
			this.database.execSQL("insert into my_icons (file_name, icon_name, makeup, face_points, add_time, update_time, width, height) "
					+ "values (?,?,?,?,?,?,?,?)", params);
		} catch(SQLException se){
			Log.i("insert fail", se.toString());
		}
	}
	
	public void deleteIcon(int fileId){
		// An id that matches no row is not an error; the statement simply changes nothing.
		String deleteSql= "delete from my_icons where file_id="+fileId;
		try {
			this.database.execSQL(deleteSql);
		} catch(SQLException se){
			Log.i("delete fail", se.toString());
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void updateIconTime(int fileId){
		long curTimeLong= System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_now= new Date(curTimeLong);
        String curTimeStr= sdf.format(date_now);//获取当前时间字符串
		// The timestamp goes into the SQL text inside quotes; its fixed digit-and-separator format
		// holds no quote characters.
		String updateSql= "update my_icons set update_time='"+curTimeStr+"' where file_id="+fileId;
		try {
			this.database.execSQL(updateSql);
		} catch(SQLException se){
			Log.i("update time fail", se.toString());
		}
	}
	
	public ArrayList queryIcons(){
		ArrayList items= new ArrayList();
		// update_time is text in yyyy-MM-dd HH:mm:ss form, so sorting it descending puts the most
		// recently added or touched icon first.
		String querySql= "select file_id,file_name,icon_name,makeup,face_points,width,height from my_icons order by update_time desc";
        Cursor cursor= database.rawQuery(querySql, null);
        for(int i=0; i<cursor.getCount(); ++i){
        	cursor.moveToPosition(i);
        	HashMap item= new HashMap();
        	item.put("file_id", cursor.getInt(cursor.getColumnIndex("file_id")));
        	item.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
        	item.put("icon_name", cursor.getString(cursor.getColumnIndex("icon_name")));
        	item.put("makeup", cursor.getString(cursor.getColumnIndex("makeup")));
        	// face_points is returned as raw JSON text; getFacePoints parses it into an array.
        	item.put("face_points", cursor.getString(cursor.getColumnIndex("face_points")));
        	item.put("thumb_w", cursor.getInt(cursor.getColumnIndex("width")));
        	item.put("thumb_h", cursor.getInt(cursor.getColumnIndex("height")));
        	items.add(item);
        }
        if(cursor!=null){
        	cursor.close();
        }
        return items;
	}
	
	/**
	 * If several rows share the name, the last row read wins. Returns null when there is no stored
	 * text or it does not parse as a JSON array.
	 */
	public JSONArray getFacePoints(String fileName){
		String str= null;
		// There is no limit here, so every row with this name is read before the last one is kept.
		String querySql= "select face_points from my_icons where file_name=?";
        Cursor cursor= this.database.rawQuery(querySql, new String[]{String.valueOf(fileName)});
        for(int n=0; n<cursor.getCount(); ++n){
            cursor.moveToPosition(n);
            str= cursor.getString(cursor.getColumnIndex("face_points"));
        }
        cursor.close();
        
        JSONArray points= null;
        try {
			points= str==null? null: new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return points;
	}
	
	public int countIcons(){
		int cnt= 0;
		// count(*) always yields one row, so the loop reads it once; the 0 default only covers an
		// empty cursor.
		String querySql= "select count(*) as cnt from my_icons";
        Cursor cursor= this.database.rawQuery(querySql, null);
        for(int n=0; n<cursor.getCount(); ++n){
            cursor.moveToPosition(n);
            cnt= cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();
        return cnt;
	}
	
	public void close() {
		// Safe to call twice or before opening, since a null or already closed database is
		// skipped.
		if((this.database!=null) && (this.database.isOpen())){
			this.database.close();
		}
	}
}
