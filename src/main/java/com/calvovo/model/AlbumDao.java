/*
 * Stores records of saved images in the my_albums table of an SQLite file under
 * DatabaseHelper.DB_DIR and reads them back for listing, counting and visibility checks.
 * openDatabase must succeed before any other method, since each one uses the database field
 * directly, and close releases it. Inserts, deletes and updates log an SQLException and carry on;
 * queries do not catch one. New rows start as private with album id "0"; setAlbumPublic changes
 * both, and isPublicAlbum needs both changed.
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

public class AlbumDao {
	/**
	 * Null until openDatabase succeeds; every query and write method dereferences it.
	 */
	private SQLiteDatabase database;
	
	public boolean openDatabase(){
		try{
			// Opens or creates the file only; the my_albums table is not created here, so it must
			// already exist before any insert or query.
			this.database= SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.DB_DIR+"/"+"database.db", null);
			return true;
		} catch(SQLException se){
			Log.i("openDateBase fail", se.toString());
			return false;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void insertAlbum(String fileName, String itemId, String makeupStr, int score, String scoresStr, int width, int height){
		long curTimeLong= System.currentTimeMillis();
        // add_time is stored as local-time text in yyyy-MM-dd HH:mm:ss form, so string order
        // matches time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_now= new Date(curTimeLong);
        String curTimeStr= sdf.format(date_now);//获取当前时间字符串
		// The order must match the column list below; each new row gets album_id "0" and
		// visit_auth "private".
		Object[] params= {fileName,itemId,"0","private",makeupStr,score,scoresStr,curTimeStr,width,height};
		try {
			this.database.execSQL("insert into my_albums (file_name, item_id, album_id, visit_auth, makeup, score, scores, add_time, width, height) "
					+ "values (?,?,?,?,?,?,?,?,?,?)", params);
		} catch(SQLException se){
			Log.i("insert fail", se.toString());
		}
	}
	
	public void deleteAlbum(int fileId){
		// An id that matches no row is not an error; the statement simply changes nothing.
		String deleteSql= "delete from my_albums where file_id="+fileId;
		try {
			this.database.execSQL(deleteSql);
		} catch(SQLException se){
			Log.i("delete fail", se.toString());
		}
	}
	
	public void setAlbumPublic(String fileName, String albumId){
		String updateSql= "update my_albums set visit_auth='public',album_id=? where file_name=?";
		try {
			this.database.execSQL(updateSql, new Object[]{albumId, fileName});
		} catch(SQLException se){
			Log.i("update fail", se.toString());
		}
	}
	
	public boolean isPublicAlbum(String fileName){
		// The defaults count as private, so a file name with no row returns false; the result is
		// true only when visit_auth is "public" and album_id is anything other than "0".
		boolean result= false;

		String visitAuth= "";
		String albumId= "0";
		String querySql= "select visit_auth,album_id from my_albums where file_name=? limit 1";
        Cursor cursor= this.database.rawQuery(querySql, new String[]{String.valueOf(fileName)});
        for(int n=0; n<cursor.getCount(); ++n){
            cursor.moveToPosition(n);
            visitAuth= cursor.getString(cursor.getColumnIndex("visit_auth"));
            albumId= cursor.getString(cursor.getColumnIndex("album_id"));
        }
        cursor.close();
        if(visitAuth.equals("public") && !albumId.equals("0")){
        	result= true;
        }

		return result;
	}
	
	public int countAlbums(){
		// count(*) always yields one row, so the loop reads it once; the 0 default only covers an
		// empty cursor.
		int cnt= 0;
		String querySql= "select count(*) as cnt from my_albums";
        Cursor cursor= this.database.rawQuery(querySql, null);
        for(int n=0; n<cursor.getCount(); ++n){
            cursor.moveToPosition(n);
            cnt= cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();
        return cnt;
	}
	
	public ArrayList queryAlbums(int page){
		String limit="";
		if(page>0){
			// Pages hold 50 rows: page 3 becomes " limit 100,50", skipping the first 100; page 0
			// or below adds no limit and returns every row.
			limit=" limit "+(page-1)*50+",50";
		}
		ArrayList items= new ArrayList();
		// Rows come newest first by file_id.
		String querySql= "select file_id,file_name,item_id,album_id,visit_auth,makeup,score,scores,width,height from my_albums order by file_id desc"+limit;
        Cursor cursor= database.rawQuery(querySql, null);
        for(int i=0; i<cursor.getCount(); ++i){
        	cursor.moveToPosition(i);
        	HashMap item= new HashMap();
        	item.put("file_id", cursor.getInt(cursor.getColumnIndex("file_id")));
        	item.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
        	item.put("item_id", cursor.getString(cursor.getColumnIndex("item_id")));
        	item.put("album_id", cursor.getString(cursor.getColumnIndex("album_id")));
        	item.put("makeup", cursor.getString(cursor.getColumnIndex("makeup")));
        	// score is read back as a string, so callers get text such as "85" instead of an
        	// Integer, unlike file_id and the sizes.
        	item.put("score", cursor.getString(cursor.getColumnIndex("score")));
        	item.put("scores", cursor.getString(cursor.getColumnIndex("scores")));
        	// The stored width and height are exposed under the keys thumb_w and thumb_h.
        	item.put("thumb_w", cursor.getInt(cursor.getColumnIndex("width")));
        	item.put("thumb_h", cursor.getInt(cursor.getColumnIndex("height")));
        	item.put("visit_auth", cursor.getString(cursor.getColumnIndex("visit_auth")));
        	items.add(item);
        }
        if(cursor!=null){
        	cursor.close();
        }
        return items;
	}
	
	public void close() {
		// Safe to call twice or before opening, since a null or already closed database is
		// skipped.
		if((this.database!=null) && (this.database.isOpen())){
			this.database.close();
		}
	}
}
