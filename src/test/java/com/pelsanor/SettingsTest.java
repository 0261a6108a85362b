/*
 * Tests the settings tab: switches stored in DBSharedPreferences and applied to the tabs and
 * articles, text size snapping, about, rating, share, shutdown and cache clearing. The static
 * helpers for reading text, the home timeline and an opened article are also used by
 * OfflineDownloadTest and VersionTest.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.MainTabActivity;
import com.pelsanor.ui.SettingActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
public class SettingsTest extends AppCase {
	@Test
	public void switchesAreStoredAndBroadcastToTheTabs() {
		MainTabActivity tabs = launch();
		// The settings screen is started from this tab host's own spec, so the tabs instance
		// checked for background and full screen is the one receiving its changes.
		SettingActivity set = (SettingActivity) start(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tabSetting")).getContentAsIntent());
		DBSharedPreferences sp = new DBSharedPreferences(set);
		click(set, R.id.setting_show_pic_ll);
		assertTrue(sp.GetIsShowPic());
		ImageView icon = set.findViewById(R.id.setting_showpic_iv);
		assertEquals(R.drawable.switch_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(set, R.id.setting_dark_state_ll);
		assertTrue(sp.GetIsDarkState());
		// Level 2 of the root background is the dark look.
		assertEquals(2, tabs.findViewById(R.id.maintab_root).getBackground().getLevel());
		click(set, R.id.setting_full_screen_ll);
		assertTrue(sp.GetIsFullScreen() && fullScreen(tabs));
		assertEquals("进入全屏", ShadowToast.getTextOfLatestToast());
		click(set, R.id.setting_full_screen_ll);
		assertFalse(sp.GetIsFullScreen() || fullScreen(tabs));
		// Article 3's page carries the image click hook, since pictures are on, and the night
		// class, since dark mode is on.
		String page = page(article(3));
		assertTrue(page.contains("<img onclick=\"window.cnblogs.showImg('http://img.example/pic/html.png')\""));
		assertTrue(page.contains("class=\"night"));

		click(set, R.id.setting_about_rl);
		assertEquals("1.0", text(open(set), R.id.about_version));
		click(set, R.id.setting_evaluate_rl);
		assertEquals("market://details?id=com.obrerix", shadowOf(set).getNextStartedActivity().getDataString());
		click(set, R.id.setting_share_rl);
		// The share action starts a chooser, and the send intent sits in its EXTRA_INTENT.
		Intent share = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		click(set, R.id.setting_shutdown_rl);
		confirm();
		assertTrue(set.isFinishing());
	}

	@Test
	public void textSizeSnapsToSevenNineOrTwelveAndTheArticleUsesIt() {
		SettingActivity set = tab("tabSetting");
		// Each row holds the progress released at, the progress it snaps to and the stored size:
		// 30 and 70 snap to 50 (size 9), 71 to 100 (size 12), 29 to 0 (size 7).
		int[][] releases = { { 30, 50, 9 }, { 70, 50, 9 }, { 71, 100, 12 }, { 29, 0, 7 } };
		for (int[] r : releases) {
			click(set, R.id.setting_set_textsize_ll);
			SeekBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar_fontsize);
			// The bar opens at the size stored by the previous row, 9 (50) for the first three
			// rows and 12 (100) for the last, whose own size is 7.
			assertEquals(r[2] == 7 ? 100 : 50, bar.getProgress()); // opens at the stored size
			bar.setProgress(r[0]);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			assertEquals(r[1], bar.getProgress());
			confirm();
			assertEquals(r[2], new DBSharedPreferences(set).GetTextSize());
		}
		// The last stored size 7 gives the article the small font class.
		assertTrue(page(article(1)).contains("font-small"));
	}

	@Test
	public void clearCacheDropsTheCachedTimelineAndTheFolder() throws Exception {
		// Opening an article first loads the home timeline, so there is a cache to clear.
		article(1);
		File probe = new File("/sdcard/MyCnblogs/i8-probe");
		probe.getParentFile().mkdirs();
		probe.createNewFile();
		SettingActivity set = tab("tabSetting");
		click(set, R.id.setting_clear_cache_ll);
		confirm();
		waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(probe.exists());
		// With the cache gone and the server down, home has nothing to show and fails to load.
		server.stop();
		CnblogsMainActivity home = tab("tabHome");
		waitFor(() -> shown(home.findViewById(R.id.loading_fail_load_ll)));
	}

	private static boolean fullScreen(Activity a) {
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView timeline(CnblogsMainActivity home) {
		return (ListView) ((ViewGroup) home.findViewById(R.id.main_list_ll)).getChildAt(0);
	}

	/** Opens row of the home timeline and waits for the article page. */
	static ContentActivity article(int row) {
		CnblogsMainActivity home = tab("tabHome");
		ListView list = timeline(home);
		waitFor(() -> shown(list));
		tapRow(list, row);
		ContentActivity c = open(home);
		waitFor(() -> shown(c.findViewById(R.id.webview)));
		return c;
	}

	static String page(ContentActivity c) {
		return shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}
}
