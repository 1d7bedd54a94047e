/*
 * Shows a title and a play button for a video given by the "url" extra. initViews binds the back
 * and play buttons and the VideoView's prepared and completion listeners, then calls loadVideo
 * when a url is present. loadVideo shows a loading dialog and starts PlayVideoRequestThread.
 * videoUrl and loadingDialog are package-visible fields that the helper classes given this
 * activity can reach. playVideo passes videoUrl to any app that handles video/mp4 through
 * ACTION_VIEW.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

public class PlayVideoActivity extends Activity{
	
	private TextView titleView;
	private Button backButton;
	Button playButton;
	VideoView videoView;
	ImageView thumbView;
	String videoUrl;
	Dialog loadingDialog;
	/**
	 * The same object as this; it is set in onCreate before initViews, which uses it as the
	 * context for the MediaController and loading dialog.
	 */
	Activity activity;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new PlayVideoHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_playvideo);
		activity = this;
		initViews();
	}

	public void initViews() {
		Intent intent = getIntent();
		titleView = (TextView)	this.findViewById(R.id.titleTv);
		if (intent.hasExtra("title")) {
			titleView.setText(intent.getStringExtra("title"));
		} else {
			titleView.setText("");
		}
		backButton 	= (Button) 	 this.findViewById(R.id.backBtn);
		videoView 	= (VideoView)findViewById(R.id.videoView);
		thumbView   = (ImageView)findViewById(R.id.thumb);
		playButton  = (Button)findViewById(R.id.play);
		// Adds the standard on-screen playback controls to the VideoView.
		videoView.setMediaController(new MediaController(activity));
		backButton.setOnClickListener(new PlayVideoBackListener(PlayVideoActivity.this));
		playButton.setOnClickListener(new PlayVideoPlayListener(PlayVideoActivity.this));
		videoView.setOnPreparedListener(new PlayVideoPreparedListener(PlayVideoActivity.this));
		videoView.setOnCompletionListener(new PlayVideoCompletionListener(PlayVideoActivity.this));
		// Without a url extra no request starts and no loading dialog appears.
		if (intent.hasExtra("url")) {
			loadVideo(intent.getStringExtra("url"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK 
				&&  event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation();
		}
		return false;
	}
	
	final void finishWithAnimation() {
		this.finish();
		overridePendingTransition(R.anim.page_move_in_right, R.anim.page_move_out_right);
	}

	public void loadVideo(String url) {
		// The dialog is kept in a package-visible field so code outside this method can dismiss
		// it.
		loadingDialog = ToastUtil.showLoadingDialog(activity, "");
		// The request runs on its own thread so the main thread is not blocked.
		new PlayVideoRequestThread(PlayVideoActivity.this, url).start();
	}
	
	final void playVideo() {
		// videoUrl must already be assigned when this runs, because this method never sets it.
		Uri videoUri = Uri.parse(videoUrl);
		Intent mediaIntent = new Intent(Intent.ACTION_VIEW);	
		// The type is fixed to video/mp4 whatever the URL looks like, so the chooser offers apps
		// that accept that type.
		mediaIntent.setDataAndType(videoUri, "video/mp4");	
		startActivity(mediaIntent);
	}

}
