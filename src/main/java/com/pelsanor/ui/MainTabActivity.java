/*
 * Hosts the app's four bottom tabs, each embedding its own activity, and reacts to two broadcasts
 * that change the window while it runs. Stored preferences set the starting fullscreen state and
 * day or night skin. FullScreenReceiver and SkinChangeReceiver are registered in onCreate and
 * unregistered in onDestroy, so they live as long as this activity. The skin broadcast carries no
 * data; its receiver rereads the dark flag through InitSkin. The menu key is taken over to jump to
 * the third tab.
 */
package com.pelsanor.ui;

import android.app.Application;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity
{
	/**
	 * Tag strings for newTabSpec. Tabs are added in the order home, news, search, setting, so tab
	 * index 2 in onKeyDown is the search tab.
	 */
	private static final String TAB_HOME = "tabHome";
	private static final String TAB_NEWS = "tabNews";
	private static final String TAB_SEARCH = "tabSearch";
	private static final String TAB_SETTING = "tabSetting";

	private TabHost tabHost;
	private LayoutInflater inflater;
	private Application app;
	private ImageView ivStatus;
	private FullScreenReceiver fullScreenReceiver;
	private SkinChangeReceiver skinChangeReceiver;

	private LinearLayout maintab_root;

	/**
	 * Holds the fullscreen and dark-mode flags. It is created in onCreate before setupTab and
	 * InitSkin read it.
	 */
	protected DBSharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		maintab_root=(LinearLayout)findViewById(R.id.maintab_root);
		sp = new DBSharedPreferences(this);
		// The stored preference is applied once at creation. Later changes come only through
		// FullScreenReceiver.
		if (sp.GetIsFullScreen()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		app = getApplication();
		// Used only to inflate the tab indicator views in setupTab.
		inflater = LayoutInflater.from(app);

		fullScreenReceiver = new FullScreenReceiver();
		IntentFilter fullFilter = new IntentFilter();
		// Senders must use this exact action string and put an int extra named "state".
		fullFilter.addAction("ChangeScreenState");
		registerReceiver(fullScreenReceiver, fullFilter);
		
		skinChangeReceiver = new SkinChangeReceiver();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("SkinChangeReceiver");
		registerReceiver(skinChangeReceiver, skinFilter);
		
		// Must run after setContentView, because the TabHost comes from the inflated layout.
		// setupTab depends on both tabHost and inflater being set.
		tabHost = getTabHost();
		setupTab();
	}
	private void setupTab()
	{
		// Default bar background. InitSkin at the end of setupTab replaces it according to the
		// dark flag.
		tabHost.getTabWidget().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_buttom));
		

		// 博客首页
		View view = inflater.inflate(R.layout.tab_indicator,null);
		// Each tab inflates a fresh indicator view, since one view cannot be attached under two
		// tabs.
		ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.buttomicon_home_show));
		// The content is an Intent, so the TabHost starts that activity and embeds its window as
		// the tab body.
		TabHost.TabSpec spec = tabHost.newTabSpec(TAB_HOME).setIndicator(view)
				.setContent(new Intent(this, CnblogsMainActivity.class));
		tabHost.addTab(spec);

		// 新闻
		view = inflater.inflate(R.layout.tab_indicator, null);
		ImageView iv1 = (ImageView) view.findViewById(R.id.iv_tab);
		iv1.setImageDrawable(getResources().getDrawable(R.drawable.buttomicon_news_show));
		spec = tabHost.newTabSpec(TAB_NEWS).setIndicator(view)
				.setContent(new Intent(this, NewsActivity.class));
		tabHost.addTab(spec);

		// 搜索
		view = inflater.inflate(R.layout.tab_indicator, null);
		ImageView iv2 = (ImageView) view.findViewById(R.id.iv_tab);
		iv2.setImageDrawable(getResources().getDrawable(R.drawable.buttomicon_search_show));
		spec = tabHost.newTabSpec(TAB_SEARCH).setIndicator(view)
				.setContent(new Intent(this, SearchActivity.class));
		tabHost.addTab(spec);

		// 个人信息
		view = inflater.inflate(R.layout.tab_indicator, null);
		ImageView iv3 = (ImageView) view.findViewById(R.id.iv_tab);
		iv3.setImageDrawable(getResources().getDrawable(R.drawable.buttomicon_person_show));
		spec = tabHost.newTabSpec(TAB_SETTING).setIndicator(view)
				.setContent(new Intent(this, SettingActivity.class));
		tabHost.addTab(spec);
    	
		InitSkin();
	}
	/**
	 * Called from setupTab and from SkinChangeReceiver. Dark mode swaps the tab bar drawable and
	 * sets the root background level to 2. Light mode uses level 1, so the root background must be
	 * a drawable that changes with its level.
	 */
	private void InitSkin(){
		if(sp.GetIsDarkState()){
			tabHost.getTabWidget().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_buttom_dark));
			maintab_root.getBackground().setLevel(2);
		}
		else{
			tabHost.getTabWidget().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_buttom));
			maintab_root.getBackground().setLevel(1);
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the two registerReceiver calls in onCreate. Leaving either one registered would
		// leak it past the activity.
		unregisterReceiver(fullScreenReceiver);
		unregisterReceiver(skinChangeReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The menu key is consumed by switching to tab 2 (search) and returning true, so no
		// options menu opens. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			tabHost.setCurrentTab(2);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/** 全屏广播接收器 */
	class FullScreenReceiver extends BroadcastReceiver
	{
		private Toast toast;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A "state" equal to ScreenState.Full enters fullscreen. Any other value clears the
			// flag.
			int state = intent.getExtras().getInt("state");
			if (state == AppEnums.ScreenState.Full)
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				showToast("进入全屏");
			} 
			else
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		/**
		 * One Toast is reused, so repeated broadcasts replace its text instead of queuing several
		 * toasts.
		 */
		private void showToast(String text)
		{
			if (toast == null)
			{
				toast = Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT);
			} 
			else
			{
				toast.setText(text);
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}

	/** 换肤广播接收器 */
	class SkinChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			InitSkin();
		}
	}

}
