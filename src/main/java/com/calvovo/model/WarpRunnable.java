/*
 * Renders the layer at the model's warpCount: loads its mask asset, optionally mirrors it, pads it
 * to the layer size, warps it from source to destination points through the model, optionally
 * recolors it, and saves it as res_<tag>_warp.png. The warp passes through files, writing
 * res_tmp.png and reading res_tmp_warp.png in the makeup folder, so only one layer may render at a
 * time. It ends by posting the layer's tag to the handler, which advances warpCount.
 */
package com.calvovo.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;

import com.calvovo.util.BitmapUtil;

import java.util.HashMap;

class WarpRunnable implements Runnable {

	final MakeupModel model;
	
	WarpRunnable(MakeupModel makeupModel) {
		this.model= makeupModel;
	}

	@Override
	public void run() {
		// The layer map must hold tag, w, h, srcPoints, file and dstPoints; the casts and unboxing
		// throw if any is missing or of another type.
		HashMap config= (HashMap) this.model.layers.get(this.model.warpCount);
		int tag= (Integer) config.get("tag");
		int res_w= (Integer) config.get("w");
		int res_h= (Integer) config.get("h");
		int[] srcPoints= (int[]) config.get("srcPoints");
		String filename= (String) config.get("file");

		Bitmap resBitmap= this.model.loadAssetBitmap("mask/"+filename);
		if(config.containsKey("mirror")){
			Matrix mirror= new Matrix();
			// Scaling x by -1 flips the mask horizontally; createBitmap then places the flipped
			// result back within its own bounds.
			mirror.postScale(-1, 1);
			resBitmap= Bitmap.createBitmap(resBitmap, 0, 0, resBitmap.getWidth(), resBitmap.getHeight(), mirror, true);
		}
		if(resBitmap.getWidth()<res_w || resBitmap.getHeight()<res_h){
			// center the mask on a canvas of the target size and shift the source points accordingly
			int L= (int)((res_w-resBitmap.getWidth()) * 0.5);
			int T= (int)((res_h-resBitmap.getHeight()) * 0.5);
			Bitmap newResBitmap= Bitmap.createBitmap(res_w, res_h, Bitmap.Config.ARGB_8888);
			Canvas canvas= new Canvas(newResBitmap);
			canvas.drawBitmap(resBitmap, L, T, null);	
			// Only the first three points (six ints) are kept and shifted.
			srcPoints= new int[]{srcPoints[0]+L, srcPoints[1]+T,
					srcPoints[2]+L, srcPoints[3]+T,
					L+srcPoints[4], srcPoints[5]+T};
			resBitmap= newResBitmap;
		}
		BitmapUtil.saveBitmap(resBitmap, StorageSetup.getMakeupPath()+"/res_tmp.png");
		this.model.ImageWarp(tag, srcPoints, (int[]) config.get("dstPoints"), res_w, res_h);
		
		resBitmap= BitmapFactory.decodeFile(StorageSetup.getMakeupPath()+"/res_tmp_warp.png");

		if(config.containsKey("color") && config.containsKey("amount")){
			if(config.containsKey("colorRGB")){
				String[] rgbStrs= ((String)config.get("colorRGB")).split(",");
				// colorRGB holds three comma-separated integers, such as 200,80,90.
				int[] rgbVal= {Integer.parseInt(rgbStrs[0]), Integer.parseInt(rgbStrs[1]), Integer.parseInt(rgbStrs[2])};
				// amount is a percentage string, so "40" becomes a strength of 0.4.
				resBitmap= MakeupModel.recolor(resBitmap, rgbVal, Integer.parseInt((String) config.get("amount"))/100.0);
			}else{
				// Without colorRGB, the hex color in "color" is used instead, at the same
				// strength.
				resBitmap= MakeupModel.tintByHex(resBitmap, (String)config.get("color"), Integer.parseInt((String) config.get("amount"))/100.0);
			}
		}
		BitmapUtil.saveBitmap(resBitmap, StorageSetup.getMakeupPath()+"/res_"+tag+"_warp.png");
		resBitmap.recycle();
		
		Message msg= this.model.handler.obtainMessage(0);
		// The what field carries the layer's tag; the handler treats any non-zero value as one
		// finished layer.
		msg.what = tag;
		this.model.handler.sendMessage(msg);

	}
}
