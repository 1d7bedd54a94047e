package com.calvovo.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Creates the app's database file with the tables the DAOs use; the DAOs then open
 * DB_DIR/database.db themselves.
 */
public class DatabaseHelper {
	public static String DB_DIR;

	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		DB_DIR = context.getApplicationInfo().dataDir + "/databases";
		new File(DB_DIR).mkdirs();
	}

	public void open() {
		database = SQLiteDatabase.openOrCreateDatabase(DB_DIR + "/database.db", null);
		database.execSQL("create table if not exists my_albums (file_id integer primary key autoincrement, file_name text, item_id text, album_id text, visit_auth text, makeup text, score integer, scores text, add_time text, width integer, height integer)");
		database.execSQL("create table if not exists my_icons (file_id integer primary key autoincrement, file_name text, icon_name text, makeup text, face_points text, add_time text, update_time text, width integer, height integer)");
		database.execSQL("create table if not exists my_photos (file_id integer primary key autoincrement, file_name text, photo_id text, visit_auth text, add_time text, width integer, height integer)");
		database.execSQL("create table if not exists offline (item_id text, cat text, add_time text, width integer, height integer)");
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}
}
