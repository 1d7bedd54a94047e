/*
 * Runs once for each finished download task on the handler's thread. It counts completions,
 * updates the progress dialog and launches the next batch whenever a full batch has finished.
 * After the last URL it resets the downloader's shared state.
 */
package com.calvovo.model;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
	final OfflineDownloader downloader;

	DownloadHandler(OfflineDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		downloader.finishedCount++;
		// Whole-number percent: 7 of 15 URLs gives 700 / 15 = 46.
		int progress = ((downloader.finishedCount * 100) / downloader.urls
				.size());
		downloader.progressDialog.setProgress(progress);
		downloader.progressDialog.setMessage("已下载" + progress + "%");
		if (downloader.finishedCount % downloader.batchSize == 0) {
			if (!downloader.cancelled) {
				downloader.batchIndex++;
				// With 15 URLs and batches of 5, the 15th completion also calls startBatch, which
				// launches nothing because its first index equals the list size; this must run
				// before urls is set to null below.
				downloader.startBatch();
			}
		}

		if (downloader.cancelled) {
			downloader.progressDialog.dismiss();
		}

		if (downloader.finishedCount == downloader.urls.size()) {
			downloader.progressDialog.dismiss();
			downloader.showMessage("离线素材下载完成");

			// Reset so a later run starts at batch 0 with a zero count.
			downloader.downloading = false;
			downloader.urls = null;
			downloader.names = null;
			downloader.finishedCount = 0;
			downloader.batchIndex = 0;
		}
	}
}
