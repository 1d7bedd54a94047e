/*
 * Runs off the UI thread and reads many activity fields, so those fields must hold their final
 * values before the thread starts. The output depends on fromUser, fromReqPs and whether
 * itemParams holds item_id. The album branch also scores the makeup, builds editStateJson, inserts
 * a database row, writes the album files and posts a log to the server before reporting.
 */
package com.calvovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;

import com.calvovo.model.AlbumDao;
import com.calvovo.model.MakeupModel;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Composes the capture over the resource photo. It then either writes tmp.jpg for upload or fetch,
 * or stores the result in the album and logs it to the server. Outcomes reach saveResultHandler as what
 * 0 to 3.
 */
class SaveResultThread extends Thread {
	final DressupActivity activity;
	
	SaveResultThread(DressupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		float resizeScale;
		// Caps the width at 800. For example, a 1600-wide capture gets scale 0.5, while any
		// capture 800 wide or less keeps 1.0.
		if (this.activity.captureBitmap.getWidth() > 800) {
			resizeScale = 800f/this.activity.captureBitmap.getWidth();
		}
		else resizeScale = 1.0f;
		Bitmap bmPhotoEff = BitmapUtil.scaleBitmap(this.activity.captureBitmap, resizeScale);
		// The capture is recycled once scaled, and this thread uses only bmPhotoEff after this
		// point.
		this.activity.captureBitmap.recycle();

		Bitmap bmPostResize;
        try {
        	Bitmap homeBitmap = BitmapFactory.decodeFile(this.activity.resPhotoPath);
        	// Scales the resource photo to the capture's height. For example, a 1200-high resource
        	// and a 600-high capture give a factor of 0.5.
        	Bitmap bmResizeRes = BitmapUtil.scaleBitmap(homeBitmap, bmPhotoEff.getHeight() * 1.0f /homeBitmap.getHeight());
        	
        	// The canvas takes the scaled resource's width and the capture's height, so the
        	// capture is drawn over the resource at full height.
        	bmPostResize = Bitmap.createBitmap(bmResizeRes.getWidth(), bmPhotoEff.getHeight(),
        			Bitmap.Config.ARGB_8888);
        	Canvas canvasTemp = new Canvas(bmPostResize);
        	
        	canvasTemp.drawBitmap(bmResizeRes, 0f, 0f, null);
        	// Centres the capture horizontally with integer division. A 900-wide resource and an
        	// 800-wide capture give an x offset of 50.
        	canvasTemp.drawBitmap(bmPhotoEff, (bmResizeRes.getWidth() - bmPhotoEff.getWidth()) / 2, 0f, null);
        	
        	// posterIndex -1 means no poster. Otherwise poster.png from the temp folder is
        	// stretched to the whole composite and drawn on top.
        	if (this.activity.posterIndex > -1) {
				Bitmap posterMask = BitmapFactory.decodeFile(StorageSetup.getTmpPath() + "/poster.png");
				posterMask = Bitmap.createScaledBitmap(posterMask, bmPostResize.getWidth(), bmPostResize.getHeight(), true);
				canvasTemp.drawBitmap(posterMask, 0f, 0f, null);
				posterMask.recycle();
			}
			
			bmResizeRes.recycle();
        	
			// filterIndex -1 means no filter. Otherwise the result of applyFilter replaces the
			// composite.
			if (this.activity.filterIndex > -1) bmPostResize = this.activity.applyFilter(bmPostResize);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError anywhere in composition sends what 0 and ends the thread before
            // any file is written.
            Message mesDm = this.activity.saveResultHandler.obtainMessage(0);
            mesDm.what = 0;
            this.activity.saveResultHandler.sendMessage(mesDm);
           	return;
        }
        
		// fromUser without item_id gives what 2, and fromReqPs with item_id gives what 3. Every
		// other combination, such as fromUser with item_id, goes to the album branch.
		if (this.activity.fromUser && !this.activity.itemParams.containsKey("item_id")) {
			BitmapUtil.saveBitmap(bmPostResize, StorageSetup.getTmpPath() + "/tmp.jpg");
			Message msg = this.activity.saveResultHandler.obtainMessage(0);
			msg.what = 2;
			this.activity.saveResultHandler.sendMessage(msg);
		} else if (this.activity.fromReqPs && this.activity.itemParams.containsKey("item_id")) {
			BitmapUtil.saveBitmap(bmPostResize, StorageSetup.getTmpPath() + "/tmp.jpg");
			Message msg = this.activity.saveResultHandler.obtainMessage(0);
			msg.what = 3;
			this.activity.saveResultHandler.sendMessage(msg);
		} else {
			// The thumbnail is 300 wide and keeps the composite's aspect ratio. For example,
			// 800x1200 gives 300x450.
			Bitmap bmThumb = Bitmap.createScaledBitmap(bmPostResize, 300, 300 * bmPostResize.getHeight() / bmPostResize.getWidth(), true);
			// The activity's mask bitmap is stretched to the composite's size for the _mask.png
			// file.
			Bitmap bmMask = BitmapUtil.scaleBitmap(this.activity.maskBitmap, bmPostResize.getWidth(), bmPostResize.getHeight());
			// computeScore must return at least five values. The first five form makeupStr, such
			// as [1,2,3,4,5], and computeIntensity turns them into the single mark.
			int[] sd = this.activity.computeScore();
			int mark = MakeupModel.computeIntensity(sd);
			String makeupStr = "[" + sd[0] + "," + sd[1] + "," + sd[2] + "," + sd[3] + "," + sd[4] + "]";
		
			// editStateJson records the editing state. Each index of -1 is written as -1, and any other
			// index is written as its item's resplus_id.
			this.activity.editStateJson = "{\"version\":\"" + AppUtil.getVersionName(this.activity.context) + "\", " 
					+ "\"version_code\":\"" + AppUtil.getVersionCode(this.activity.context) + "\", " 
					+ "\"makeup_name\":\"" + this.activity.makeupTip + "\", " 
					+ "\"icon_file\":\"" + this.activity.faceName + "\", " 
					+ "\"facewarp\":\"" + this.activity.faceWarpLevel + "\", " 
					+ "\"icon_mask\":\"" + this.activity.maskIndex + "\", " 
					+ "\"skin\":\"" + this.activity.skinBar.getProgress() + "\", " 
					+ "\"glass\":\"" + (this.activity.glassIndex == -1 ? "-1" : ((Map) this.activity.glassItems.get(this.activity.glassIndex)).get("resplus_id")) + "\", " 
					+ "\"necklace\":\"" + (this.activity.necklaceIndex == -1 ? "-1" : ((Map) this.activity.necklaceItems.get(this.activity.necklaceIndex)).get("resplus_id")) + "\", " 
					+ "\"poster\":\"" + (this.activity.posterIndex == -1 ? "-1" : ((Map) this.activity.posterItems.get(this.activity.posterIndex)).get("resplus_id")) + "\", " 
					+ "\"filter\":\"" + this.activity.filterIndex + "\", " 
					+ "\"hair_style\":\"" + (this.activity.hairIndex == -1 ? "-1" : (String) ((Map) this.activity.hairItems.get(this.activity.hairIndex)).get("resplus_id")) + "\"}";
		
			// albumFileName names the album row and all four files written below, so it is set before
			// both.
			this.activity.albumFileName = AppUtil.newFileName();
			// The album row is inserted only if the database opens. The files below are written
			// either way.
			AlbumDao dbInstance = new AlbumDao();
			if (dbInstance.openDatabase()) {
				dbInstance.insertAlbum(this.activity.albumFileName, (String) this.activity.itemParams.get("item_id"), this.activity.editStateJson, mark, makeupStr, 
						bmThumb.getWidth(), bmThumb.getHeight());
				dbInstance.close();
			}
		
			// The album files take the suffixes .jpg for the full image, _thumb.jpg, _mask.png,
			// and _icon.png below.
			BitmapUtil.saveBitmap(bmPostResize, StorageSetup.getAlbumsPath() + "/" + this.activity.albumFileName + ".jpg");
			BitmapUtil.saveBitmap(bmThumb, StorageSetup.getAlbumsPath() + "/" + this.activity.albumFileName + "_thumb.jpg");
			BitmapUtil.saveBitmap(bmMask, StorageSetup.getAlbumsPath() + "/" + this.activity.albumFileName + "_mask.png");

			Bitmap faceIcon = BitmapFactory.decodeFile(StorageSetup.getIconsPath() + "/" + this.activity.faceName + ".png");
			BitmapUtil.saveBitmap(faceIcon, StorageSetup.getAlbumsPath() + "/" + this.activity.albumFileName + "_icon.png");
			faceIcon.recycle();
        
			bmPostResize.recycle();
			bmPostResize.recycle();
			bmThumb.recycle();
			bmMask.recycle();
		
			// The Bundle holds score, scores and big, the path of the full-size album image.
			Bundle scores = new Bundle();
			scores.putInt("score", mark);
			scores.putString("scores", makeupStr);
			scores.putString("big", StorageSetup.getAlbumsPath() + "/" + this.activity.albumFileName + ".jpg");
		
			// The log post uses 5-second connect and read timeouts. Any exception is only printed,
			// so what 1 is sent whether or not the post succeeds.
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			String url = AppUtil.getUrl(this.activity.context, "album_log");
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();   
			parameters.add(new BasicNameValuePair("uid", AppUtil.getPreference(this.activity.context, "uid")));
			parameters.add(new BasicNameValuePair("item_id", (String) this.activity.itemParams.get("item_id")));
			parameters.add(new BasicNameValuePair("file_name", this.activity.albumFileName));
			parameters.add(new BasicNameValuePair("makeup", this.activity.editStateJson));
			parameters.add(new BasicNameValuePair("score", mark + ""));
			parameters.add(new BasicNameValuePair("scores", makeupStr));
		
			try {
				// The form fields are URL-encoded as UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse httpresponse = httpclient.execute(httpPost);
				httpresponse.getStatusLine().getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message massage = this.activity.saveResultHandler.obtainMessage(0);
			massage.what = 1;
			massage.obj = scores;
			this.activity.saveResultHandler.sendMessage(massage);
		}
    }
}
