/*
 * Downloads one URL from the owner's list on its own thread and writes it into the offline folder.
 * It then posts a message to the owner's handler whether the download succeeded or failed, so
 * progress and batching move on. Each index stands for an item and an image kind, with three URLs
 * per item, and only the "big" image also adds a database row.
 */
package com.calvovo.model;

import android.os.Message;
import android.util.Log;

import com.calvovo.util.NetUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends Thread {
	final OfflineDownloader owner;

	ImageDownloadTask(OfflineDownloader owner, int index) {
		super();
		this.owner = owner;
		this.index = index;
	}

	private final int index;

	// 并行下载图片
	@Override
	public void run() {
		NetUtil.prepare();

		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;

		try {
			// URLs come in triples per name: index 7 gives item 2 and remainder 1, the "big"
			// image.
			int item = index / 3;
			String type = "";
			switch (index % 3) {
			case 0:
				type = "thumb";
				break;
			case 1:
				type = "big";
				break;
			case 2:
				type = "mask";
				break;
			}
			final URL url = new URL((String) owner.urls.get(index));
			urlConnection = (HttpURLConnection) url.openConnection();
			final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			// The file is named after the item and kind, such as <name>_thumb inside the offline
			// path.
			out = new BufferedOutputStream(new FileOutputStream(StorageSetup.getOfflinePath() + "/" + owner.names.get(item) + "_" + type), 8192);

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			
			// 将文件加入数据库
			if (type.equals("big")) {
				owner.openDatabase();
				// The row records the item with an empty category and zero width and height.
				owner.insertRecord((String) owner.names.get(item), "", 0, 0);
				owner.closeDatabase();
			}
		} catch (final IOException e) {
			Log.e("download", "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.e("download", "Error in downloadBitmap - " + e);
				}
			}
		}

		// Sent after the try/finally, so a download that threw an IOException is still counted by
		// the handler.
		final Message message = owner.handler.obtainMessage(0);
		owner.handler.sendMessage(message);
	}
}
