/*
 * End-to-end test of the news tab: the first page, a pull that brings nothing new, paging, the
 * long-press menu and reloading from the cache once the server is down.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrerix.R;
import com.pelsanor.ui.NewsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsListTest extends ListCase {
	@Test
	public void newsLoadRefreshMoreMenuAndCache() throws Exception {
		NewsActivity news = tab("tabNews");
		List<String> first = loaded(news);
		assertEquals(20, first.size());
		assertEquals("移动应用商店更新审核规则", first.get(0));
		ListView l = list(news);
		pull(l);
		// The pull finds no new items, so the custom count toast reports 0.
		waitFor(() -> ShadowToast.showedCustomToast("获取了0条消息", R.id.msg_count_toast_tv));
		more(l);
		// 20 titles plus 2 from the next page gives 22; index 21 is the last of them.
		waitFor(() -> titles(l).size() == 22);
		assertEquals("某云服务商下调存储价格", titles(l).get(21));
		pressRow(l, 2);
		chooseItem(0);
		assertTrue(page(open(news)).contains("详情见<a href=\"javascript:void(0)\" onclick=\"window.cnblogs.openURL('http://news.example/n/103/')\">"));
		pressRow(l, 2);
		chooseItem(1);
		Intent com = shadowOf(news).getNextStartedActivity();
		// Item 1 of the long-press menu starts the comment screen for the same row, with its id
		// and type 1.
		assertEquals("104", com.getStringExtra("comment_id"));
		assertEquals(1, com.getIntExtra("type", -1));
		// With the server down, the tab shows the same first page, so it is read from the cache.
		server.stop();
		assertEquals(first, loaded(tab("tabNews")));
	}
}
