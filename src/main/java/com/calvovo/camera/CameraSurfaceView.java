/*
 * Ties the camera's lifecycle to this view's surface: surface creation opens the camera through
 * the CameraManager singleton, each size change starts the preview and resizes the view to half
 * the screen height at the preview's aspect ratio, and surface destruction closes the camera.
 */
package com.calvovo.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Context context;
	SurfaceHolder holder;
	
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
		this.holder= this.getHolder();
		this.holder.setFormat(PixelFormat.TRANSPARENT);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The callback is registered last, so the holder's format and type are set before any
		// surface callback can arrive.
		this.holder.addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("camlog","surfaceCreated...");
		CameraManager.getInstance().openCamera(null,0);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("camlog","surfaceChanged...");
		Point screen= DisplayUtil.getScreenSize(context);
		CameraManager.getInstance().startPreview(this.holder,screen);
		Camera.Size previewSize= CameraManager.getInstance().getPreviewSize(screen);
		
		// Stops the preview just started so the view can be resized, then restarts it once the new
		// layout params are set.
		CameraManager.getInstance().getCamera().stopPreview();
		ViewGroup.LayoutParams surfaceParam= this.getLayoutParams();
		// Height is half the screen height and width scales it by the preview's height-to-width
		// ratio: a 1920-high screen with a 1280x720 preview gives 960 high and 960*720/1280 = 540
		// wide.
		surfaceParam.width= (int)(0.5*screen.y*previewSize.height/previewSize.width);
		surfaceParam.height= (int)(0.5*screen.y);
		this.setLayoutParams(surfaceParam);
		CameraManager.getInstance().getCamera().startPreview();
		
		Log.i("previewSize",""+screen.x+" "+screen.y+" "+previewSize.width+" "+previewSize.height+" "+surfaceParam.width+" "+surfaceParam.height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("camlog","surfaceDestroyed...");
		CameraManager.getInstance().closeCamera();
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return this.holder;
	}
}
