/*
 * Reads the display size in pixels once, at construction, and exposes width and height through
 * getters.
 */
package com.pelsanor.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class Screen {
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	public Screen(Activity context) {
		super();
		// The values are fixed at construction, so a later rotation or resize is not reflected.
		// Each call to getScreenSize also logs the size.
		this.screenWidth = getScreenSize(context).widthPixels;
		this.screenHeight = getScreenSize(context).heightPixels;
	}

	//获取屏幕的大小
	@SuppressWarnings("deprecation")
	private DisplayMetrics getScreenSize(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i("Sense", dm.widthPixels + "*" + dm.heightPixels);
		return dm;
	}

	public int getScreenWidth() {
		return this.screenWidth;
	}

	public int getScreenHeight() {
		return this.screenHeight;
	}
}
