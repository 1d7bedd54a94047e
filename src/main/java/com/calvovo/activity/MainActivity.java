/*
 * Main screen with four tabs whose content fragments are swapped by TabSwitcher, plus location
 * reporting and setup of three Haar cascade XML files. onCreate builds the tabs, restores the
 * saved tab tag, runs a silent update check, configures the location client taken from
 * LocationApplication and makes sure the cascade files exist on storage. Each onResume starts a
 * message-check thread, calls the client and schedules a runnable. sendLocation reads the
 * application's lastLocation and, if one exists, calls the client's c() and sends the coordinates
 * from a LocationUpdateThread. Back asks for confirmation before leaving.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.g_2;
import com.calvovo.R;
import com.calvovo.model.StorageSetup;
import com.calvovo.util.SysApplication;
import com.calvovo.util.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity {

	/**
	 * Indexed in parallel with tabClasses and with the tags "tab0" to "tab3". Adding a tab means
	 * extending both icon arrays too, or onTabChanged indexes past their end.
	 */
	private static int[] tabIconsUnselected = {
			R.drawable.tab_home_un,
			R.drawable.tab_resource_un,
			R.drawable.tab_message_un,
			R.drawable.tab_space_un
	};
	
	private static int[] tabIconsSelected = {
			R.drawable.tab_home,
			R.drawable.tab_resource,
			R.drawable.tab_message,
			R.drawable.tab_space
	};
	
	/** 百度定位客户端 */
	private g_2 locationClient;
	
	private File dataDir = null;
	private File frontalFaceFile = null;
	private File leftEyeFile = null;
	private File rightEyeFile = null;
	
	private LayoutInflater inflater;
	
	TabHost tabHost;
	TabSwitcher tabSwitcher;
	
	/**
	 * Order here fixes each tab's tag and icon index: position 2 becomes "tab2" and shows
	 * MessageFragment.
	 */
	private Class[] tabClasses = new Class[] {
			HomeFragment.class, 
			ResourceFragment.class, 
			MessageFragment.class, 
			ProfileFragment.class
	};
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new UnreadCountHandler(this);
	
	Runnable startupRunnable = new MessageCheckThread(this);
	
	@SuppressLint("HandlerLeak")
	Handler tickHandler = new MessageCheckHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		SysApplication.getInstance().addActivity(this);
		
		LocationApplication application = (LocationApplication) getApplication();
		// The client instance belongs to the application, so stopping it here also stops it for
		// every other holder of that same object.
		locationClient = application.locationClient;

		inflater = LayoutInflater.from(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		 
		tabSwitcher = new TabSwitcher(this, tabHost, R.id.containertabcontent);
		 
		for (int i = 0; i < tabClasses.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i).setIndicator(createTabIndicator(i));
			tabSwitcher.addTab(tabSpec, tabClasses[i], null);
		}

		if (savedInstanceState != null) {
			// Reselects the tab whose tag onSaveInstanceState stored, for example "tab3" when
			// ProfileFragment was showing.
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tag"));
		}
		
		UpdateChecker updateChecker = new UpdateChecker(this);
		updateChecker.checkForUpdateSilently();
		
		// Options are applied once here, before the first onResume calls locationClient.b().
		configureLocationClient();
		
		prepareFaceModels();
	}

	@Override
	public void onResume() {
		new Thread(startupRunnable).start();
		locationClient.b();
		// SendLocationRunnable runs 3000 ms after each resume on a new Handler.
		new Handler().postDelayed(new SendLocationRunnable(this), 3000);
		super.onResume();
	}

	final void sendLocation() {
		
		LocationApplication application = (LocationApplication) getApplication();
		BDLocation location = application.lastLocation;
		
		// With no location yet, the method does nothing and the client is left running.
		if (location != null) {
			// d() is passed as longitude and c() as latitude, matching the argument order of
			// LocationUpdateThread.
			double longitude = location.d();
			double latitude = location.c();
			// 拿到位置后停止定位
			locationClient.c();
			LocationUpdateThread locationUpdateThread = new LocationUpdateThread(this, longitude, latitude);
			locationUpdateThread.start();
		}
	}

	@Override
	protected void onStop() {
		// 停止定位
		locationClient.c();
		super.onStop();
	}

	private void configureLocationClient() {
		
		com.baidu.location.i option = new com.baidu.location.i();
		option.a(com.baidu.location.i.a.Hight_Accuracy);
		option.a("gcj02");
		option.a(3000);
		option.a(true);
		option.b(true);
		option.c(true);
		option.d(true);
		locationClient.a(option);
	}
	
	@SuppressLint("InflateParams")
	private View createTabIndicator(int index) {

		View tabIndicator = inflater.inflate(R.layout.layout_main_tab, null);
		ImageView imageView = (ImageView)tabIndicator.findViewById(R.id.imageview);
		// Only the first tab starts with its selected icon, because TabHost makes the first added
		// tab current; onTabChanged recolors the icons from then on.
		imageView.setImageResource((index == 0) ? tabIconsSelected[index]: tabIconsUnselected[index]);
		
		return tabIndicator;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result;
		int eventKeyCode = event.getKeyCode();
		int keyAction = event.getAction();
		
		if (eventKeyCode == KeyEvent.KEYCODE_BACK && keyAction == KeyEvent.ACTION_DOWN) {
			showExitDialog();
			// Back is not passed on to super, so it opens the dialog instead of closing the
			// activity.
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	private void showExitDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_app);
		builder.setMessage(R.string.exit_confirm);
		builder.setPositiveButton(R.string.confirm, new ExitConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new ExitCancelListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tag", tabHost.getCurrentTabTag());
	}
	
	@SuppressLint("InlinedApi")
	public static class TabSwitcher implements TabHost.OnTabChangeListener {
		
		final Map tabs = new HashMap();

		static final class TabInfo {

			private final String tag;
			private final Class clss;
			private final Bundle args;
			/**
			 * Created on first selection, or taken from the FragmentManager when a restored
			 * fragment with the same tag already exists.
			 */
			private Fragment fragment;

			TabInfo(String tag, Class clss, Bundle args) {
				this.tag = tag;
				this.clss = clss;
				this.args = args;
			}
		}

		/**
		 * TabHost needs content for each tab, but the real pages live in the fragment container,
		 * so each tab gets a zero-size empty view.
		 */
		static class EmptyTabContentFactory implements TabHost.TabContentFactory {

			private Context context;

			EmptyTabContentFactory(Context context) {
				super();
				this.context = context;
			}

			@Override
			public View createTabContent(String tag) {
				
				View view = new View(context);
				view.setMinimumHeight(0);
				view.setMinimumWidth(0);
				
				return view;
			}
		}

		private final TabHost tabHost;
		private final int containerId;
		private final MainActivity activity;
		private TabInfo lastTab;

		public TabSwitcher(MainActivity activity, TabHost tabHost, int containerId) {

			this.activity = activity;
			this.tabHost = tabHost;
			this.containerId = containerId;

			this.tabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class clss, Bundle args) {

			tabSpec.setContent(new EmptyTabContentFactory(activity));

			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			
			android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
			info.fragment = fm.findFragmentByTag(tag);
			
			// A fragment restored with this tag is detached at once, so after a restore only the
			// tab chosen in onTabChanged is attached.
			if (info.fragment != null && !info.fragment.isDetached()) {
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}

			tabs.put(tag, info);
			tabHost.addTab(tabSpec);
		}

		@Override
		@SuppressLint("InlinedApi")
		public void onTabChanged(String tabId) {

			TabInfo newTab = (TabInfo) tabs.get(tabId);
			// Reselecting the current tab skips the transaction but still refreshes the icons
			// below.
			if (lastTab != newTab) {

				android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				
				if (lastTab != null && lastTab.fragment != null) {
					ft.detach(lastTab.fragment);
				}
				
				if (newTab != null) {
					// The first visit creates the fragment and adds it under the tab tag, which
					// lets addTab find it after a restore; later visits reattach the existing
					// instance instead of creating a new one.
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
						ft.add(containerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}

				lastTab = newTab;				
				ft.commit();
				// Runs the commit immediately rather than on a later pass, so the new fragment is
				// in place when this method returns.
				fm.executePendingTransactions();
			}
			
			// Relies on tab widget child i having the tag "tab" + i, which holds because onCreate
			// adds the tabs in array order with those tags.
			for (int i = 0; i < tabs.size(); i++) {
				ImageView tabIcon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageview);
				if (tabHost.getCurrentTabTag().equals("tab" + i)) {
					tabIcon.setImageResource(tabIconsSelected[i]);
				} else {
					tabIcon.setImageResource(tabIconsUnselected[i]);
				}
			}
		}
	}
	
	private void prepareFaceModels() {

		boolean exists = false;

		try {

			dataDir = new File(StorageSetup.getMakeupPath());
			frontalFaceFile = new File(dataDir, "haarcascade_frontalface_alt2.xml");
			leftEyeFile = new File(dataDir, "haarcascade_mcs_lefteye.xml");
			rightEyeFile = new File(dataDir, "haarcascade_mcs_righteye.xml");
			
			// One missing file is enough to copy all three again, overwriting any that already
			// exist.
			if (frontalFaceFile.exists() && leftEyeFile.exists() && rightEyeFile.exists()) {
				exists = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!exists) {
			copyRawResource(this, R.raw.haarcascade_frontalface_alt2, frontalFaceFile);
			copyRawResource(this, R.raw.haarcascade_mcs_lefteye, leftEyeFile);
			copyRawResource(this, R.raw.haarcascade_mcs_righteye, rightEyeFile);
		}
	}

	private void copyRawResource(Context context, int id, File dstFile) {
		
		try {

			InputStream in = context.getResources().openRawResource(id);
			FileOutputStream out = new FileOutputStream(dstFile);
			byte[] buffer = new byte[4096];
			int count = -1;

			// Copies in 4096-byte chunks until read returns -1; a 10000-byte resource takes reads
			// of 4096, 4096 and 1808 bytes.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}

			in.close();
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
