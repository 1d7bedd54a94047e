/*
 * Saves bitmaps under a hidden app folder on external storage, building that folder's path once
 * and caching it in a static field; each save writes to the same fixed PNG path, replacing the
 * previous file.
 */
package com.calvovo.camera.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	private static final File externalDir= Environment.getExternalStorageDirectory();
	private static String appDir= "";
	
	private static String ensureAppDir(){
		// An empty string marks the path as not yet built; only the top folder is created here, so
		// if caches/tmp does not exist, opening the stream throws and the save is only logged.
		if(appDir.equals("")){
			appDir= externalDir.getAbsolutePath()+"/"+".calvovo";
			File file= new File(appDir);
	    	if(!file.exists()){
	    		file.mkdir();
	    	}
		}
		return appDir;
	}

	public static void saveBitmap(Bitmap b){
    	String jpegName= ensureAppDir()+"/caches/tmp/tmp.png";
        Log.i("FileUtil", "saveBitmap:jpegName = " + jpegName);
        try {
            FileOutputStream fout = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            Log.i("FileUtil", "saveBitmap成功");
        } catch (IOException e) {
            Log.i("FileUtil", "saveBitmap:失败");
            e.printStackTrace();
        }
	}
}
