/*
 * Runs a one-to-one chat with the user whose uid, icon and nickname come from the launching
 * intent. onCreate closes the screen when that uid is the stored own uid or the stored "logined"
 * flag is not "YES"; otherwise it shows a loading dialog and starts CheckChatThread. Messages are
 * fetched by loadRunnable on a new thread each time, and the isRefreshing flag set just before
 * tells the runnable whether to refresh or load older rows. Voice messages are driven by
 * onTouchEvent through recordState: a press on the record button starts recording, and a release
 * either cancels it, rejects it as too short, or appends a local ChatMessage to the shared
 * messages list.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.AppUtil;
import com.calvovo.view.PullDownListView;
import com.calvovo.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatActivity extends Activity implements
		PullDownListView.PullDownListViewListener {

	Activity activity;

	private Button backButton;
	TextView recordButton;
	TextView newMsgButton;
	EditText inputEdit;
	PullDownListView pullDownList;
	ListView listView;
	private Button sendButton;
	ChatAdapter chatAdapter;

	private TextView titleView;

	Handler timerHandler;

	// 录音触发条
	View recordPopup;
	private LinearLayout delRecordLayout;
	ImageView popUpImage;
	private ImageView micImage;
	LinearLayout recordingHint;
	LinearLayout loadingHint;
	LinearLayout tooShortHint;
	private ImageView volumeImage;
	private ImageView cancelImage;
	RelativeLayout bottomLayout;

	String targetUid;
	String targetIcon;
	private String targetNickname;

	AudioRecorder voiceRecorder;
	Dialog loadingDialog;

	private String recordFileName;
	private long recordStartTime;
	private long recordEndTime;
	/**
	 * onTouchEvent only starts on ACTION_DOWN in state 1 and only finishes on ACTION_UP in state
	 * 2, so a second press while recording is ignored; onDestroy also stops the recorder when the
	 * state is still 2.
	 */
	private int recordState = 1;// 1 - initial, 2 - recording

	int minMessageId = 0;
	int maxMessageId = 0;
	int seenMaxMessageId = 0;
	int lastHeaderTime = 0;
	boolean showNewHint = false;
	boolean isRefreshing = true;
	boolean isLoadingMore = false;
	boolean voiceEnabled = false;
	boolean tooShort = false;

	Handler delayHandler = new Handler();
	private Handler uiHandler = new Handler();

	List messages = new ArrayList();
	List tempList = new ArrayList();

	boolean chatReady = false;
	/**
	 * Cleared by closeActivity before finish().
	 */
	boolean alive = true;

	String refreshMode = "refresh";

	Runnable pollRunnable = new ChatPollRunnable(this);
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new ChatMessageHandler(this);
	Runnable loadRunnable = new ChatFetchRunnable(this);
	@SuppressLint("HandlerLeak")
	Handler sendHandler = new ChatSendHandler(this);

	@SuppressLint("HandlerLeak")
	Handler checkHandler = new ChatStatusHandler(this);
	Runnable volumeUpdater = new ChatAmplitudeRunnable(this);
	private Runnable stopRecordRunnable = new ChatStopRecordRunnable(this);

	/**
	 * targetUid must be in the intent: a missing "uid" extra makes the equals call below throw a
	 * NullPointerException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_chat);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = getIntent();

		targetUid = intent.getStringExtra("uid");
		targetIcon = intent.getStringExtra("icon");
		targetNickname = intent.getStringExtra("nickname");

		// The self-chat check runs before the login check, and both failure paths close the screen
		// without calling fetchChatInfo.
		if (targetUid.equals(AppUtil.getPreference(activity, "uid"))) {
			this.showError("不可以和自己私聊");
			closeActivity();
		} else {
			if (!AppUtil.getPreference(activity, "logined").equals("YES")) {
				this.showError("请先登录");
				closeActivity();
			} else {
				fetchChatInfo();
			}
		}

	}

	@Override
	public void onRefresh() {
		// The reload is not started here; ChatPullRefreshRunnable is posted to run on uiHandler
		// 1500 ms later.
		uiHandler.postDelayed(new ChatPullRefreshRunnable(this), 1500);
	}

	@Override
	public void onLoadMore() {
		uiHandler.postDelayed(new ChatLoadMoreRunnable(this), 1500);
	}

	/**
	 * The adapter wraps the same messages list that onTouchEvent appends to, so
	 * notifyDataSetChanged is enough to show a local message. listView must already be set by
	 * initViews, and the first refresh starts here.
	 */
	public void setupListAdapter() {
		chatAdapter = new ChatAdapter(this, messages);
		chatAdapter.setWithUid(targetUid);
		listView.setAdapter(chatAdapter);
		refreshMessages();
	}

	public void initViews() {
		pullDownList = (PullDownListView) this
				.findViewById(R.id.pullDownList);

		pullDownList.setRefreshListioner(this);
		pullDownList.setMore(false);
		pullDownList.setAutoLoadMore(true);

		// The adapter and the scroll listener go to the ListView inside the pull-down wrapper, not
		// to the wrapper itself.
		listView = pullDownList.listView;

		titleView = (TextView) this.findViewById(R.id.titleTv);
		sendButton = (Button) this.findViewById(R.id.btn_send);
		recordButton = (TextView) this.findViewById(R.id.btn_rcd);
		newMsgButton = (TextView) this.findViewById(R.id.btn_new);
		backButton = (Button) this.findViewById(R.id.btn_back);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.btn_bottom);


		popUpImage = (ImageView) this.findViewById(R.id.ivPopUp);
		volumeImage = (ImageView) this.findViewById(R.id.volume);
		recordPopup = this.findViewById(R.id.rcChat_popup);
		micImage = (ImageView)this.findViewById(R.id.img1);
		cancelImage = (ImageView)this.findViewById(R.id.sc_img1);
		delRecordLayout = (LinearLayout)this.findViewById(R.id.del_re);
		recordingHint = (LinearLayout)this.findViewById(R.id.voice_rcd_hint_rcding);
		loadingHint= (LinearLayout)this.findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout)this.findViewById(R.id.voice_rcd_hint_tooshort);

		voiceRecorder = new AudioRecorder();

		inputEdit = (EditText) this.findViewById(R.id.et_sendmessage);
		inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// 输入框里面内容如果一行显示不下允许回车显示多行
		inputEdit.setGravity(Gravity.TOP);
		inputEdit.setSingleLine(false);
		inputEdit.setHorizontallyScrolling(false);

		titleView.setText(targetNickname);

		sendButton.setOnClickListener(new ChatSendClickListener(this));

		backButton.setOnClickListener(new ChatCloseClickListener(this));

		// ChatAvatarRunnable runs 300 ms later on a new Handler bound to the calling thread.
		new Handler().postDelayed(new ChatAvatarRunnable(this),
				300);

		newMsgButton.setOnClickListener(new ChatNewMessageClickListener(this));

		popUpImage.setOnClickListener(new ChatVoiceToggleClickListener(this));

		recordButton.setOnTouchListener(new ChatTouchListener(this));

		listView.setOnScrollListener(new ChatScrollListener(this));

	}

	/**
	 * Loading older messages and refreshing share loadRunnable; only isRefreshing, set before the
	 * thread starts, tells them apart. Loading more also resets lastHeaderTime to 0.
	 */
	final void loadMoreMessages() {
		isRefreshing = false;
		lastHeaderTime = 0;
		new Thread(loadRunnable).start();
	}

	/**
	 * Unlike loadMoreMessages, this leaves lastHeaderTime as it is.
	 */
	final void refreshMessages() {
		isRefreshing = true;
		new Thread(loadRunnable).start();
	}

	final void scrollToBottom() {
		// Jumps to the last row, hides the new-message button and clears showNewHint.
		listView.setSelection(listView.getCount() - 1);
		newMsgButton.setVisibility(View.GONE);
		showNewHint = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pollRunnable is only removed once chatReady is set.
		if (chatReady) {
			timerHandler.removeCallbacks(pollRunnable);
		}
		// Stops the recorder if the screen is destroyed while a recording is still running.
		if (recordState == 2) {
			stopRecord();
		}
	}

	final void sendMessage() {

		// loadingDialog is the same field that fetchChatInfo fills, so only the most recent dialog
		// is kept.
		loadingDialog = ToastUtil.showLoadingDialog(activity, "发送中...");

		// 创建子线程，执行发送操作
		new SendMessageThread(this).start();
	}

	// 获取聊天信息相关
	private void fetchChatInfo() {
		// 弹出对话框
		loadingDialog = ToastUtil.showLoadingDialog(activity, "");
		// 创建子线程，获取聊天信息
		new CheckChatThread(this).start();
	}

	// 显示错误信息
	private void showError(String mess) {
		ToastUtil.showToast(activity, mess, "error");
	}

	final void closeActivity() {
		// alive is cleared before finish(), and the page slides out to the right.
		alive = false;
		ChatActivity.this.finish();
		ChatActivity.this.overridePendingTransition(
				R.anim.page_move_in_right,
				R.anim.page_move_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through closeActivity. The method returns false for every
		// key, including back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			closeActivity();
		}
		return false;
	}

	/**
	 * Fields are not zero-padded and the month is shifted by one because Calendar.MONTH starts at
	 * 0. For example, month index 2, day 9, hour 8 and minute 5 give "<year>-3-9 8:5".
	 */
	private String getCurrentTimeString() {

		Calendar cal = Calendar.getInstance();
		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cal.get(Calendar.DATE));
		String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(cal.get(Calendar.MINUTE));

		StringBuffer sb = new StringBuffer();

		String timeString = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute;

		sb.append(timeString);
		return sb.toString();
	}

	public void head_xiaohei(View v) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		 // Without external storage, no touch is handled. When voice mode is off, the event goes
		 // to the default handling before any recording logic runs.
		 if (!Environment.getExternalStorageDirectory().exists()){
			 Toast toast =Toast.makeText(this ,"No SDCard",
			 Toast.LENGTH_LONG);
			 toast.show();
		     return false;
		 } 
		 else if (!voiceEnabled){
			 return super.onTouchEvent(event);
		 }
		System.out.println("1");

		// Both window positions are read on every event, because the release and move checks
		// compare event.getX/getY against them.
		int[] location = new int[2];
		recordButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		int[] del_location = new int[2];
		delRecordLayout.getLocationInWindow(del_location);
		int del_Y = del_location[1];
		int del_x = del_location[0];

		if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
			// 判断是否有SD卡
			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast toast = Toast.makeText(this, "No SDCard",
						Toast.LENGTH_LONG);

				toast.show();
				return false;
			}
			System.out.println("2");
			// A press starts recording only if it lands below and to the right of the record
			// button's top-left corner.
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {

				System.out.println("3");
				// 按下语音录制按钮时
				recordButton
						.setBackgroundResource(R.drawable.voice_rcd_btn_pressed); // 录制区域显示

				recordPopup.setVisibility(View.VISIBLE);
				loadingHint.setVisibility(View.VISIBLE);
				recordingHint.setVisibility(View.GONE);
				tooShortHint.setVisibility(View.GONE);
				delayHandler.postDelayed(new ChatShowRecordingHintRunnable(this), 300);
				micImage.setVisibility(View.VISIBLE);
				delRecordLayout.setVisibility(View.GONE);
				recordStartTime = SystemClock.elapsedRealtime();
				// The file is named after the start time, e.g. elapsedRealtime 123456789 gives
				// "123456789.amr".
				recordFileName = recordStartTime + ".amr";

				// 开始录音
				this.startRecord(recordFileName);

				recordState = 2;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& recordState == 2) { // 松开手势时执行录制完成
			System.out.println("4");
			recordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			// A release inside the delete area's bounds cancels the recording and deletes the file
			// from the external storage root. That area is only made visible by the move handling
			// further down.
			if (event.getY() >= del_Y && event.getY() <= del_Y + delRecordLayout.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + delRecordLayout.getWidth()) {
				recordPopup.setVisibility(View.GONE);
				micImage.setVisibility(View.VISIBLE);
				delRecordLayout.setVisibility(View.GONE);
				// 结束录音
				stopRecord();

				recordState = 1;

				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + recordFileName);
				if (file.exists()) {
					file.delete();
				}

			} else {
				recordingHint.setVisibility(View.GONE);
				// 结束录音
				stopRecord();

				recordEndTime = SystemClock.elapsedRealtime();

				recordState = 1;
				// Integer division truncates, so 1999 ms gives 1 and is kept, while 999 ms gives 0
				// and is rejected as too short.
				int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
				// 检查录音时间
				if (recordTime < 1) {

					tooShort = true;
					loadingHint.setVisibility(View.GONE);
					recordingHint.setVisibility(View.GONE);
					tooShortHint.setVisibility(View.VISIBLE);
					// ChatHidePanelRunnable runs 500 ms later, and returning here skips the move
					// handling below.
					delayHandler.postDelayed(new ChatHidePanelRunnable(this), 500);
					return false;
				}

				// 录音成功
				ChatMessage msg = new ChatMessage();
				msg.setSendTime(getCurrentTimeString());
				msg.setNickname(AppUtil.getPreference(activity,
						"nickname"));
				msg.setLeft(false);
				// A 3-second clip is shown as 3".
				msg.setDuration("" + recordTime + "\"");
				msg.setContent(recordFileName);
				// Own avatar as the fetched rows have it; no server id, as it is never sent.
				msg.setAvatarUrl(StorageSetup.getTmpPath() + "/icon.jpg");
				msg.setMessageId("");
				messages.add(msg);
				chatAdapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);
				recordPopup.setVisibility(View.GONE);
			}
		}
		// This runs for every action, including moves. A finger above the record button shows the
		// cancel area, and its background switches to focused while the finger is inside that
		// area's bounds.
		if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
			System.out.println("5");
			Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
					R.anim.cancel_rc);
			Animation mBigAnimation = AnimationUtils.loadAnimation(this,
					R.anim.cancel_rc2);
			micImage.setVisibility(View.GONE);
			delRecordLayout.setVisibility(View.VISIBLE);
			delRecordLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
			if (event.getY() >= del_Y && event.getY() <= del_Y + delRecordLayout.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + delRecordLayout.getWidth()) {
				// 手指移动到范围内
				delRecordLayout
						.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
				cancelImage.startAnimation(mLitteAnimation);
				cancelImage.startAnimation(mBigAnimation);
				
				
			}
		} else {
			// At or below the button's top edge, the microphone comes back and the cancel area is
			// hidden with its background cleared.
			micImage.setVisibility(View.VISIBLE);
			delRecordLayout.setVisibility(View.GONE);
			delRecordLayout.setBackgroundResource(0);		
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * The first volume update is posted 300 ms after recording starts.
	 */
	private void startRecord(String recordFileName) {
		// 开始录音
		voiceRecorder.startRecording(recordFileName);
		// 显示音量提示
		delayHandler.postDelayed(volumeUpdater, 300);
	}

	final void stopRecord() {
		// Both runnables are removed before the recorder stops so no update lands after the
		// icon is reset to amp1.
		this.delayHandler.removeCallbacks(stopRecordRunnable);
		this.delayHandler.removeCallbacks(volumeUpdater);
		voiceRecorder.stopRecording();
		this.volumeImage.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is truncated to an int, and each pair of values maps to one of seven icons:
	 * 0–1 amp1, 2–3 amp2, and so on up to 10–11 amp6. Anything 12 or above, and any negative
	 * value, falls to amp7; for example, 5.8 becomes 5 and shows amp3.
	 */
	void updateVolumeIcon(double amplitude) {
		int value = (int) amplitude;
		switch (value) {
		case 0:
		case 1:
			volumeImage.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volumeImage.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volumeImage.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeImage.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volumeImage.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeImage.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeImage.setImageResource(R.drawable.amp7);
			break;
		}

	}

}
