/*
 * Exercises the home timeline: a first load of 20 posts, a pull-to-refresh that picks up a post
 * published by another client, paging, channel switching from the title popup, and the three
 * targets of the long-press menu. With the server stopped, it shows that the chosen channel is
 * remembered with its cached list, and that more and reload recover after a failure. publish and
 * api reach the test server directly over HTTP, outside the app.
 */
package com.pelsanor;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrerix.R;
import com.pelsanor.ui.CnblogsMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTimelineTest extends ListCase {
	/** Another user publishes a post in the Android channel. */
	static void publish(String title) throws Exception {
		// The sid is cut out of the login JSON with a regex; when the pattern does not match,
		// replaceAll returns the whole reply unchanged.
		String sid = api("UserLogin&username=lihua&pwd=lihua123").replaceAll(".*\"sid\":\"(\\w+)\".*", "$1");
		api("SendBlogPublic&sid=" + sid + "&txbTitle=" + URLEncoder.encode(title, "utf-8") + "&EditorBody=x&name_site_categroy=108706");
	}

	static String api(String q) throws Exception {
		try (InputStream in = new URL("http://service.example/Handler.ashx?op=" + q).openStream()) {
			return new String(in.readAllBytes(), "utf-8");
		}
	}

	/** Picks a channel in the title button's popup. */
	static void channel(CnblogsMainActivity home, int position) {
		click(home, R.id.title_include_channel_btn);
		tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.channel_list_lv), position);
	}

	static String title(CnblogsMainActivity home) {
		return text(home.getWindow().getDecorView(), R.id.title_include_title);
	}

	static String started(CnblogsMainActivity home, int item) {
		pressRow(list(home), 2);
		chooseItem(item);
		Intent i = shadowOf(home).getNextStartedActivity();
		// Reduces an intent to its simple class name followed by its extras sorted by key, so one
		// string comparison checks the target and every extra.
		return i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getExtras().keySet().stream().sorted().map(k -> " " + k + "=" + i.getExtras().get(k)).reduce("", String::concat);
	}

	@Test
	public void timelinePullMoreChannelsAndMenu() throws Exception {
		CnblogsMainActivity home = tab("tabHome");
		List<String> first = loaded(home);
		assertEquals(20, first.size());
		assertEquals("用 Robolectric 测试 Android 代码", first.get(0));
		assertEquals("博客园", title(home));
		publish("新发布的一篇");
		pull(list(home));
		waitFor(() -> ShadowToast.showedCustomToast("获取了1条消息", R.id.msg_count_toast_tv));
		assertEquals("新发布的一篇", titles(list(home)).get(0));
		more(list(home));
		// The pull made it 21 titles, and the next page brings the total to 26.
		waitFor(() -> titles(list(home)).size() == 26);
		assertEquals("Java 集合框架小结", titles(list(home)).get(25));
		channel(home, 14);
		assertEquals("Java", title(home));
		assertEquals(asList("Java 中的 equals 与 hashCode", "Java 集合框架小结"), loaded(home));
		assertEquals("ContentActivity Author=张伟 CommentCount=0 Id=1 Title=Java 集合框架小结 ViewCount=320 blogapp=zhangwei "
				+ "publicDate=2024-03-01 09:10:00 type=0 url=http://www.obrerix.com/zhangwei/p/1.html", started(home, 0));
		assertEquals("CommentActivity Title=Java 集合框架小结 comment_id=1 type=0", started(home, 1));
		assertEquals("AuthorHomePage blogapp=zhangwei", started(home, 2));
	}

	@Test
	public void nextLaunchKeepsTheChannelAndReadsItsCache() throws Exception {
		channel(tab("tabHome"), 29);
		// Loading once while online fills the cache that the offline launch below reads.
		loaded(tab("tabHome"));
		server.stop();
		CnblogsMainActivity home = tab("tabHome");
		assertEquals("Android开发", title(home));
		assertEquals(20, loaded(home).size());
		channel(home, 30); // not cached: the failure view, then reload
		waitFor(() -> shown(home.findViewById(R.id.loading_fail_load_ll)));
		restart();
		click(home, R.id.loading_reload);
		assertEquals(asList("iOS 开发中的 Auto Layout 入门"), loaded(home));
	}

	@Test
	public void moreWorksAgainAfterAFailedMore() throws Exception {
		CnblogsMainActivity home = tab("tabHome");
		loaded(home);
		server.stop();
		more(list(home));
		waitFor(() -> shown(home.findViewById(R.id.loading_fail_load_ll)));
		restart();
		click(home, R.id.loading_reload);
		loaded(home);
		// Position 21 is the footer, after the header and 20 posts, and its label is back to the
		// idle text after the failed attempt.
		assertEquals("更多", CommentTest.text(list(home), 21, R.id.refresh_list_footer_text));
		more(list(home));
		waitFor(() -> titles(list(home)).size() == 25);
		assertFalse(holdKey(list(home), 26)); // the footer has no menu
	}
}
