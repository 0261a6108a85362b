/*
 * Starts the launcher as on a phone, against the test server, and prints the tabs and the home
 * screen's rows to standard output instead of asserting. It idles the splash 2 s, opens the tab
 * screen, lists each tab's target class, then starts home and polls until its list or failure view
 * appears.
 */
package com.pelsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.ui.MainTabActivity;
import com.pelsanor.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: runs the manifest's launcher under Robolectric as a phone would, against the API stand-in,
 * and prints what the home screen shows. Not part of the test run (run it with -Dtest=StartApp).
 */
public class StartApp extends AppCase {
	@Test
	public void run() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("SplashActivity shown; API stand-in on 127.0.0.1:" + server.port());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainTabActivity tabs = open(splash);
		System.out.println("after 2 s: " + tabs.getClass().getSimpleName() + " with tabs:");
		for (String tag : new String[] { "tabHome", "tabNews", "tabSearch", "tabSetting" }) {
			Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
			System.out.println("  " + tag + " -> " + intent.getComponent().getShortClassName());
		}
		Activity home = start(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tabHome")).getContentAsIntent());
		ViewGroup body = home.findViewById(R.id.main_list_ll);
		ListView list = (ListView) body.getChildAt(0);
		// Polls for up to 10 s, idling the main looper and sleeping 10 ms each pass so the loading
		// thread can post its result; on interruption it returns without printing.
		long end = System.currentTimeMillis() + 10000;
		while (!shown(list) && !shown(home.findViewById(R.id.loading_fail_load_ll)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		System.out.println("home: " + ((TextView) home.findViewById(R.id.title_include_title)).getText());
		if (shown(list)) {
			// Skips the pull header at 0 and the footer at the last position.
			for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + text(row, R.id.home_adapter_title_tv) + "  (" + text(row, R.id.home_adapter_author_tv)
						+ ", " + text(row, R.id.home_adapter_public_time_tv) + ")");
			}
		} else {
			// Neither view shown means the 10 s ran out.
			System.out.println("  " + (shown(home.findViewById(R.id.loading_fail_load_ll)) ? "load failed" : "still loading"));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
