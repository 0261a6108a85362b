/*
 * Covers an article's comments for a signed-in user: paging with a failed load and a reload, the
 * reply, quote and delete menus, sending through SendCommentService, and the queue of comments
 * whose sending failed. Robolectric does not run services by itself, so the tests take the Intent
 * a screen started and run the service by hand, choosing whether the network is up. The server's
 * own comment pages, fetched with GetTextFromWeb, confirm what reached it.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.service.SendCommentService;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.GetTextFromWeb;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.CommentActivity;
import com.pelsanor.ui.CommentQueueActivity;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.NewComment;
import com.pelsanor.ui.SettingActivity;
import com.pelsanor.ui.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An article's comments, posting one, and the queue of failed comments. */
public class CommentTest extends AppCase {
	/**
	 * Comment pages of post 25, with the page number appended; the proxy setting sends such
	 * requests to the local server.
	 */
	static final String POST_25 = "http://x/Handler.ashx?op=GetBlogComment&comment_id=25&page=";

	/** The list a screen adds to its body layout. */
	static ListView list(Activity a, int body) {
		return (ListView) ((ViewGroup) a.findViewById(body)).getChildAt(0);
	}

	static ListView loaded(Activity a, int body) {
		ListView l = list(a, body);
		// More than one row means a comment has arrived beyond the footer.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		return l;
	}

	static String text(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The newest post (lihua's no. 25) from the home list, then its comment button. */
	static CommentActivity comments(CnblogsMainActivity home) {
		tapRow(loaded(home, R.id.main_list_ll), 1);
		ContentActivity article = open(home);
		click(article, R.id.content_buttom_comment_btn);
		return open(article);
	}

	/** Writes text from the comment screen's write button; returns the service Intent it starts. */
	static Intent write(CommentActivity ca, String text) {
		click(ca, R.id.title_comment_write);
		NewComment box = open(ca);
		((EditText) box.findViewById(R.id.new_commnet_et)).setText(text);
		click(box, R.id.new_comment_send_btn);
		// null when the send button started no service, as happens for blank text.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	static void runService(Intent i) {
		Robolectric.buildService(SendCommentService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void commentsPageQuoteAndDeleteOwnOnly() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		String sid = new DBSharedPreferences(home).GetSessionID();
		for (int i = 0; i < 20; i++) {
			// Twenty comments posted straight to the server with the signed-in session, so the
			// list needs a second page.
			GetTextFromWeb.Get("http://x/Handler.ashx?op=SendBlogComment&postId=25&sid=" + sid + "&commendBody=c" + i);
		}
		pressRow(loaded(home, R.id.main_list_ll), 1);
		chooseItem(1); // 查看评论
		CommentActivity ca = open(home);
		ListView l = loaded(ca, R.id.comment_list_body);
		assertEquals(21, l.getAdapter().getCount()); // a page of 20 and the footer
		failMoreAndReload(ca, l, 20);
		assertEquals(21, l.getAdapter().getCount()); // page 1 again
		assertTrue(l.getAdapter().getView(20, null, l).performClick()); // 更多
		// 24 rows: the 20 comments, 3 more from page 2, and the footer.
		waitFor(() -> l.getAdapter().getCount() == 24);
		assertEquals("王芳", text(l, 21, R.id.comment_user_name));
		assertEquals("请问 Robolectric 支持哪些 SDK 版本？", text(l, 21, R.id.comment_content));

		tapRow(l, 21); // someone else's: reply, quote, cancel
		// Three items for someone else's comment.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		chooseItem(1);
		NewComment quote = open(ca);
		assertEquals("@王芳\n[quote]请问 Robolectric 支持哪些 SDK 版本？[/quote]\n",
				((EditText) quote.findViewById(R.id.new_commnet_et)).getText().toString());

		tapRow(l, 20); // lihua's own seeded comment (id 3): delete offered
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// Item 2 deletes, once confirmed.
		chooseItem(2);
		confirm();
		waitFor(() -> toast().equals("删除评论成功"));
		// One row fewer, and the other user's comment moves up to row 20.
		assertEquals(23, l.getAdapter().getCount());
		assertEquals("王芳", text(l, 20, R.id.comment_user_name));
		// The server's second page no longer holds the deleted comment.
		assertFalse(GetTextFromWeb.Get(POST_25 + 2).contains("看它的文档"));
	}

	@Test
	public void sentCommentTopsTheListAndStays() {
		CommentActivity ca = comments(signIn("lihua", "lihua123"));
		ListView l = loaded(ca, R.id.comment_list_body);
		offline(true); // the same comments, opened offline, have no list yet
		CommentActivity offline = (CommentActivity) start(ca.getIntent());
		waitFor(() -> shown(offline.findViewById(R.id.loading_fail_load_ll)));
		offline(false);
		// Blank text starts no service and shows a toast instead.
		assertNull(write(ca, "  "));
		assertEquals("亲,你好像没有写东西哦!", toast());
		runService(write(ca, "写得好 <b>赞</b>"));
		// Five rows once the comment is sent, with the new comment first.
		waitFor(() -> l.getAdapter().getCount() == 5);
		// The markup shows as plain text in the list, while the server stores it escaped.
		assertEquals("写得好 赞", text(l, 0, R.id.comment_content));
		assertEquals("李华", text(l, 0, R.id.comment_user_name));
		// The screen opened offline keeps its failure view; the new comment does not reach it.
		assertTrue(shown(offline.findViewById(R.id.loading_fail_load_ll)));
		assertTrue(GetTextFromWeb.Get(POST_25 + 1).contains("写得好 &lt;b&gt;赞&lt;/b&gt;"));
	}

	@Test
	public void refusedSendIsQueuedAndAsksToSignIn() throws Exception {
		CommentActivity ca = comments(signIn("lihua", "lihua123"));
		Intent send = write(ca, "会话过期后写的");
		server.stop(); // a new stand-in from its seed: the server came back and forgot every session
		restart();
		runService(send);
		// The service starts the login screen itself, from outside any activity, which is why the
		// NEW_TASK flag is checked below.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		CommentQueueActivity q = queue();
		ListView l = loaded(q, R.id.comment_queue_body);
		assertEquals("会话过期后写的", text(l, 0, R.id.com_que_text_tv));
		assertEquals("请先登录", text(l, 0, R.id.com_que_errtext_tv));
	}

	static CommentQueueActivity queue() {
		SettingActivity settings = tab("tabSetting");
		click(settings, R.id.setting_com_queue_ll);
		return open(settings);
	}

	@Test
	public void queueListsResendsAndDeletes() throws Exception {
		CommentActivity ca = comments(signIn("lihua", "lihua123"));
		// Both Intents are taken before either service runs.
		Intent first = write(ca, "第一条"), second = write(ca, "第二条");
		offline(true); // no network: both fail
		runService(first);
		runService(second);
		// Each failed send broadcasts CommentQueueReceiver, so two broadcasts mean both failures
		// are recorded.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "CommentQueueReceiver".equals(i.getAction())).count() == 2);
		offline(false);
		CommentQueueActivity q = queue();
		ListView l = loaded(q, R.id.comment_queue_body);
		// Two queued comments and the footer, newest first.
		waitFor(() -> l.getAdapter().getCount() == 3);
		assertEquals("第二条", text(l, 0, R.id.com_que_text_tv));
		assertEquals("网络异常", text(l, 1, R.id.com_que_errtext_tv));

		tapRow(l, 0);
		chooseItem(0); // 重发
		// Choosing resend drops the row at once, but the service started for it must still be run.
		assertEquals(2, l.getAdapter().getCount());
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitFor(() -> GetTextFromWeb.Get(POST_25 + 1).contains("第二条"));

		tapRow(l, 0);
		chooseItem(1); // 删除
		confirm();
		assertEquals(1, l.getAdapter().getCount());
		// A new queue screen shows the footer alone, so the delete was stored and not only shown.
		assertEquals(1, list(queue(), R.id.comment_queue_body).getAdapter().getCount()); // the footer alone
	}
}
