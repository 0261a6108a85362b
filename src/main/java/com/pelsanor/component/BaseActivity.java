/*
 * Shared base for screens: onCreate builds a DBSharedPreferences and sets full-screen window flags
 * when that preference is on, while onResume and onPause report to Baidu StatService and log the
 * running subclass name.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.pelsanor.tools.DBSharedPreferences;

public class BaseActivity extends Activity {

	/**
	 * Created in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	protected DBSharedPreferences BaseDBSp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseDBSp = new DBSharedPreferences(this);
		// 全屏
		if (BaseDBSp.GetIsFullScreen()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		Log.i("onResumeName", this.getClass().getName());

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Log.i("onPauseName", this.getClass().getName());
	}

}
