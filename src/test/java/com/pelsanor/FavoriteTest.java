/*
 * Drives favourites end to end against the test server. An article from the home list is collected
 * twice, and the second attempt is refused as a duplicate. The list is then refreshed and paged, a
 * row opens the reader, and a long press deletes the entry. The deletion is checked in the
 * adapter, in the local TbFavorite table and in the server's own list. The second test checks that
 * a long press shows the menu and that lifting the finger starts no activity.
 */
package com.pelsanor;

import static com.pelsanor.CommentTest.loaded;
import static com.pelsanor.CommentTest.text;
import static com.pelsanor.CommentTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.obrerix.R;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.GetTextFromWeb;
import com.pelsanor.tools.TbFavorite;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.FavoriteActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites added from an article, listed (refresh, more), opened and deleted. */
public class FavoriteTest extends AppCase {
	/**
	 * Taps collect, accepts the confirm dialog, then waits until the latest toast equals result,
	 * so one helper serves both the first add and the duplicate refusal.
	 */
	static void collect(ContentActivity article, String result) {
		click(article, R.id.content_buttom_collect_btn);
		confirm();
		waitFor(() -> toast().equals(result));
	}

	@Test
	public void addListRefreshOpenAndDelete() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		FavoriteActivity fav = fromMenu(home, R.id.right_menu_collect_btn);
		ListView l = loaded(fav, R.id.favorite_list_body);
		assertEquals(4, l.getAdapter().getCount()); // header, the two seeded, footer

		tapRow(loaded(home, R.id.main_list_ll), 1);
		ContentActivity article = open(home);
		collect(article, "收藏文章成功");
		collect(article, "收藏文章失败,已经收藏过了");

		// The pull brings the count from 4 to 5, because the article collected above joins the two
		// seeded entries.
		pull(l);
		waitFor(() -> l.getAdapter().getCount() == 5);
		assertEquals("用 Robolectric 测试 Android 代码", text(l, 1, R.id.favorite_title));
		assertTrue(l.getAdapter().getView(4, null, l).performClick()); // more: page 2 is empty
		// The footer returns to its idle label once the empty second page arrives, and no row is
		// added.
		waitFor(() -> text(l, 4, R.id.refresh_list_footer_text).equals("更多"));
		assertEquals(5, l.getAdapter().getCount());

		tapRow(l, 2); // a site article opens in the reader
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
		// The row's post id reaches the reader as a String extra, not an int.
		assertEquals("8", open.getStringExtra("Id"));
		ContentActivity reader = (ContentActivity) start(open);
		waitFor(() -> shown(reader.findViewById(R.id.webview)));

		pressRow(l, 2);
		chooseItem(1); // 取消收藏
		confirm();
		waitFor(() -> toast().equals("取消收藏成功"));
		assertEquals(4, l.getAdapter().getCount());
		assertEquals("Gson 解析 JSON 数据", text(l, 2, R.id.favorite_title));
		TbFavorite db = new TbFavorite(fav);
		// RowCount with an id counts only that post's rows, so 0 here and 2 below show the local
		// table dropped just this entry.
		assertEquals(0, db.RowCount("8"));
		assertEquals(2, db.RowCount());
		db.DbClose();
		String sid = new DBSharedPreferences(fav).GetSessionID();
		// The server's first page no longer links the post's address, which shows the delete
		// reached the server as well as the device.
		assertFalse(GetTextFromWeb.Get("http://x/Handler.ashx?op=GetFavLine&page=1&sid=" + sid).contains("/p/8.html"));
	}

	/** A finger held on a row brings up the menu, and lifting it starts nothing. */
	@Test
	public void holdingARowShowsTheMenuOnly() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		// a site page that is no post (blog id 0): it opens by its address
		GetTextFromWeb.Get("http://x/Handler.ashx?op=AddFavorite&title=t&url=http%3A%2F%2Fwww.obrerix.com%2Flihua%2F&sid="
				+ new DBSharedPreferences(home).GetSessionID());
		FavoriteActivity fav = fromMenu(home, R.id.right_menu_collect_btn);
		ListView l = loaded(fav, R.id.favorite_list_body);
		// More than two children means at least one data row sits between the header and the
		// footer.
		waitFor(() -> l.getChildCount() > 2);
		View row = l.getChildAt(1);
		// The touch lands at the vertical middle of the first data row, and x = 10 keeps it inside
		// the row.
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idling for twice the long-press timeout lets the pending long-press callback fire while
		// the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu != null && menu.isShowing());
		assertEquals("查看正文", menu.getListView().getAdapter().getItem(0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(fav).getNextStartedActivity());
		chooseItem(0); // 查看正文
		// Choosing to view this non-post entry starts an activity whose type extra is 2.
		assertEquals(2, shadowOf(fav).getNextStartedActivity().getIntExtra("type", -1));
	}
}
