/*
 * Both calls ignore their context and record nothing, unlike the real Baidu stats SDK, which
 * reports screen visits.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobile Stats SDK, which no registry serves: BaseActivity reports each screen's start
 * and end to it. Statistics go nowhere here, so both calls do nothing.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
