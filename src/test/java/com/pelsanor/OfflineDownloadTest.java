/*
 * Tests offline download across the settings tab, the OfflineDownloadActivity and the
 * OffLineDLService. download() ticks channel rows, picks a page count in the dialog and confirms.
 * It then builds the service from the intent the activity started, so each test drives that
 * service by hand. The activity and its channel list are kept in fields for the checks that
 * follow. Results are read from progress broadcasts, row labels and the home timeline after the
 * server is stopped.
 */
package com.pelsanor;

import static com.pelsanor.SettingsTest.page;
import static com.pelsanor.SettingsTest.text;
import static com.pelsanor.SettingsTest.timeline;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.service.OffLineDLService;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.OfflineDownloadActivity;
import com.pelsanor.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Offline download of chosen channels, then reading them without the server. */
public class OfflineDownloadTest extends AppCase {
	/** "Android开发" in ListDate.GetChannelList(); the stand-in has 21 posts there, so two pages. */
	private static final int ANDROID = 29;
	/** "项目与团队管理" and "软件工程其他", two channels of their own. */
	private static final int PM = 35, OTHER_SE = 36;

	/**
	 * Both fields are set by download() and read by label() and the tests, so download() must run
	 * first.
	 */
	private OfflineDownloadActivity off;
	private ListView channels;

	/** From the settings tab: ticks the rows, picks the pages and starts the service as the app asks. */
	private ServiceController<OffLineDLService> download(int pageChoice, int... rows) {
		SettingActivity set = tab("tabSetting");
		click(set, R.id.setting_offline_dwn_ll);
		off = open(set);
		channels = off.findViewById(R.id.offlinedl_list_body);
		for (int row : rows) {
			tapRow(channels, row);
		}
		click(off, R.id.off_line_down_btn);
		// The checked position picks the page count; thePageDialogSendsThePagesItShows shows the
		// service gets position + 1 as "pagesize".
		chooseItem(pageChoice);
		confirm();
		// The shade covers the channel list while a download runs and is hidden again once it ends
		// or is cancelled.
		assertTrue(shown(off.findViewById(R.id.offlinedl_list_shade_bg)));
		// Robolectric only records the service intent, so the service is created here and given
		// start id 1 by hand.
		return Robolectric.buildService(OffLineDLService.class, app().getNextStartedService()).create().startCommand(0, 1);
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private String label(int row) {
		// The row's download-state text: empty before a download, ending in "已下载" once the channel
		// is done.
		return ((TextView) channels.getAdapter().getView(row, null, channels).findViewById(R.id.off_dl_time_text_tv)).getText().toString();
	}

	@Test
	public void aChannelDownloadedOfflineOpensWithTheServerStopped() {
		download(1, ANDROID, PM);
		waitFor(() -> "100%".equals(text(off, R.id.offline_process_tv)));
		assertFalse(shown(off.findViewById(R.id.offlinedl_list_shade_bg)));
		// Counts only broadcasts with finish 0, leaving out the final one.
		long progress = app().getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("OfflinePbReceiver") && i.getIntExtra("finish", 0) == 0).count();
		assertEquals(21, progress); // one a fetched article
		assertTrue(label(ANDROID).endsWith("已下载") && label(PM).endsWith("已下载"));
		// A channel that was not ticked keeps an empty label.
		assertEquals("", label(OTHER_SE));

		server.stop();
		CnblogsMainActivity home = tab("tabHome");
		waitFor(() -> shown(home.findViewById(R.id.loading_fail_load_ll)));
		click(home, R.id.title_include_channel_btn);
		// Picks the Android channel from the channel popup list; its articles can only come from
		// the offline store now.
		tapRow(app().getLatestPopupWindow().getContentView().findViewById(R.id.channel_list_lv), ANDROID);
		assertEquals("Android开发", text(home, R.id.title_include_title));
		ListView list = timeline(home);
		waitFor(() -> shown(list));
		// 21 posts plus the header and the footer.
		assertEquals(21 + 2, list.getAdapter().getCount());
		// Position 0 is the header, so position 21 is the 21st post, on the second page.
		tapRow(list, 21); // the post of the second page
		ContentActivity c = open(home);
		waitFor(() -> shown(c.findViewById(R.id.webview)));
		assertEquals("Android 布局优化的几个小技巧", text(c, R.id.content_detail_title_tv));
		assertTrue(page(c).contains("多用 merge 和 include"));
	}

	@Test
	public void cancelStopsTheServiceBeforeTheNextChannel() throws InterruptedException {
		// Page choice 0 and rows 0 and ANDROID, so row 0 is fetched first and ANDROID would come
		// next.
		ServiceController<OffLineDLService> service = download(0, 0, ANDROID);
		click(off, R.id.offline_cancel_btn);
		Intent stop = app().getNextStartedService();
		// The cancel button starts the service again with a stop intent, delivered here as start
		// id 2.
		service.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		((Thread) ReflectionHelpers.getField(service.get(), "t")).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelled, not finished: no 100% and no notice of it, and the button takes a new download.
		assertNotEquals("100%", text(off, R.id.offline_process_tv));
		assertNotEquals("博文下载完成", notice());
		assertFalse(shown(off.findViewById(R.id.offlinedl_list_shade_bg)));
		assertTrue(off.findViewById(R.id.off_line_down_btn).isClickable());
		// The service stopped before reaching ANDROID, so that row never got the downloaded label.
		assertEquals("", label(ANDROID));
	}

	@Test
	public void thePageDialogSendsThePagesItShows() {
		// Page choice 2 is three pages, for channel row 4.
		download(2, 4); // three pages of C#
		waitFor(() -> "100%".equals(text(off, R.id.offline_process_tv)));
		click(off, R.id.off_line_down_btn);
		// The dialog's list is taken before confirming, so the checked position is the one the
		// user saw.
		ListView pages = ShadowAlertDialog.getLatestAlertDialog().getListView();
		confirm();
		assertEquals(pages.getCheckedItemPosition() + 1, app().getNextStartedService().getIntExtra("pagesize", 0));
	}
}
