/*
 * Sets up the app's folders and database at start-up and keeps stored files in step with the
 * database. initStorage creates each folder if it is missing and opens the database through
 * DatabaseHelper. It then empties the icon, album and photo folders when their table has no rows.
 * The path getters build folder paths under the app or cache directory, and syncCurrentFaceName
 * copies the first icon's file name into the preferences when its PNG exists.
 */
package com.calvovo.model;

import android.content.Context;

import com.calvovo.config.DatabaseHelper;
import com.calvovo.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class StorageSetup {
	public static boolean initStorage(Context context) {
		boolean state = true;

		// 本地应用数据存储目录
		File appDir = new File(AppUtil.getAppDir());
		// mkdir makes only the last folder of a path, so the app and cache directories are created
		// before the folders nested in them below.
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		// 本地缓存目录
		File cacheDir = new File(AppUtil.getCacheDir());
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// 下载目录
		File dlDir = new File(AppUtil.getDownloadDir());
		if (!dlDir.exists()) {
			dlDir.mkdir();
		}

		// 离线素材下载目录
		File offlineDir = new File(getOfflinePath());
		if (!offlineDir.exists()) {
			offlineDir.mkdir();
		}

		// 历史记录目录
		File historyDir = new File(getHistoryPath());
		if (!historyDir.exists()) {
			historyDir.mkdir();
		}

		// 临时目录
		File tmpDir = new File(getTmpPath());
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		
		// 我的美妆目录
		File makeupDir = new File(getMakeupPath());
		if (!makeupDir.exists()) {
			makeupDir.mkdir();
		}
		
		// 我的相册目录
		File albumsDir = new File(getAlbumsPath());
		if (!albumsDir.exists()) {
			albumsDir.mkdir();
		}
		
		// 我的图标目录
		File iconsDir = new File(getIconsPath());
		if (!iconsDir.exists()) {
			iconsDir.mkdir();
		}
		
		// 我的相片目录
		File photosDir = new File(getPhotosPath());
		if (!photosDir.exists()) {
			photosDir.mkdir();
		}
		
		// 打开或新建数据库
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// Done before the DAOs below, which open the same database file and count rows.
		databaseHelper.open();
		databaseHelper.close();
		
		// 确保数据表与磁盘文件匹配
		IconDao iconDao = new IconDao();
		if (iconDao.openDatabase()) {
			int iconRows = iconDao.countIcons();
			// With no rows, any files left in the folder belong to no record and are removed; when
			// rows exist, the folder is left alone.
			if (iconRows == 0) {
				File file = new File(getIconsPath());
				File[] tempList = file.listFiles();
				if (tempList.length > 0) {
					for (int i=0; i<tempList.length; i++) {
						tempList[i].delete();
					}
				}
			}
			iconDao.close();
		}
		
		AlbumDao albumDao = new AlbumDao();
		if (albumDao.openDatabase()) {
			int albumRows = albumDao.countAlbums();
			// Same rule for albums: an empty table clears the albums folder.
			if (albumRows == 0) {
				File file = new File(getAlbumsPath());
				File[] tempList = file.listFiles();
				if (tempList.length > 0) {
					for (int i=0; i<tempList.length; i++) {
						tempList[i].delete();
					}
				}
			}
			albumDao.close();
		}
		
		PhotoDatabase photoDao = new PhotoDatabase();
		if (photoDao.openDatabase()) {
			int photoRows = photoDao.countPhotos();
			// Same rule for photos, using PhotoDatabase's count.
			if (photoRows == 0) {
				File file = new File(getPhotosPath());
				File[] tempList = file.listFiles();
				if (tempList.length > 0) {
					for (int i=0; i<tempList.length; i++) {
						tempList[i].delete();
					}
				}
			}
			photoDao.closeDatabase();
		}

		return state;
	}

	public static String getOfflinePath() {
		// Offline, history and tmp folders sit under the cache directory; makeup, albums, icons
		// and photos sit under the app directory.
		return AppUtil.getCacheDir() + "/offline";
	}

	public static String getHistoryPath() {
		return AppUtil.getCacheDir() + "/history";
	}

	public static String getTmpPath() {
		return AppUtil.getCacheDir() + "/tmp";
	}

	public static String getMakeupPath() {
		return AppUtil.getAppDir() + "/makeup";
	}
	
	public static String getAlbumsPath() {
		return AppUtil.getAppDir() + "/my_albums";
	}
	
	public static String getIconsPath() {
		return AppUtil.getAppDir() + "/my_icons";
	}
	
	public static String getPhotosPath() {
		return AppUtil.getAppDir() + "/my_photos";
	}
	
	/**
	 * Returns false when the database cannot be opened, when there are no icons, or when the first
	 * icon's PNG is missing; the preference is written only when this returns true.
	 */
	public static boolean syncCurrentFaceName(Context context) {
		boolean state = true;
		
		IconDao iconDao = new IconDao();
		if (iconDao.openDatabase()) {
			ArrayList iconList = iconDao.queryIcons();
			if (iconList.size() > 0) {
				// Uses the first row from queryIcons; the file checked is <icons
				// folder>/<file_name>.png.
				File file = new File(StorageSetup.getIconsPath() + "/" + ((Map) iconList.get(0)).get("file_name") + ".png");
				if (file.exists()) {
					AppUtil.putPreference(context, "current_face_name", (String) ((Map) iconList.get(0)).get("file_name"));
				}
				else {
					state = false;
				}
			}
			else {
				state = false;
			}
			iconDao.close();
		}
		else {
			state = false;
		}
		
		return state;
	}
}
