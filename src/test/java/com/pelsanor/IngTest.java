/*
 * Covers the flash-post screen reached from the home menu, signed in as one account while a second
 * account seeds data through the HTTP API. Publishing goes through the publish screen, which
 * starts SendIngService. Robolectric only records started services, so send builds and runs the
 * service by hand. Posts and comments added locally carry id "0" until a pull replaces them with
 * the server's copies, and several tests wait on that change. Other checks cover paging and
 * refresh counts, the detail view, deleting one's own items, which options each long-press menu
 * offers, the inline comment cap, marks, avatars, and recovery from a failed load.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerix.R;
import com.pelsanor.entity.IngComFeed;
import com.pelsanor.entity.IngFeed;
import com.pelsanor.service.SendIngService;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.pelsanor.tools.GetTextFromWeb;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.IngActivity;
import com.pelsanor.ui.IngDetail;
import com.pelsanor.ui.IngPublicActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Flash posts, from the home title's right menu, signed in as lihua (李华). */
public class IngTest extends AppCase {
	/**
	 * Every server call is an op on this one handler, with its parameters appended to the prefix.
	 */
	private static final String API = "http://service.example/Handler.ashx?op=";

	@Before
	public void touchMode() {
		// as on a phone, so the list's pull-to-refresh header is its first visible row
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void listLoadsMorePagesAndCountsNewPostsOnPull() {
		String[] posts = new String[17];
		for (int i = 0; i < posts.length; i++) posts[i] = "SendIngPublic&content=p" + i;
		// With the four seeded posts, 17 more make 21, one beyond a page of 20, so more adds
		// exactly one row.
		zhangwei(posts);
		ListView l = list(openList());
		assertEquals(22, l.getAdapter().getCount()); // header, 20 posts, footer
		assertTrue(row(l, 1).contains("|张伟|p16|"));
		assertTrue(row(l, 20).contains("|王芳|午饭后看了一篇讲布局优化的文章。"));
		l.getAdapter().getView(21, null, l).performClick();
		waitFor(() -> l.getAdapter().getCount() == 23);
		assertTrue(row(l, 21).contains("|李华|今天把单元测试都跑通了。"));

		zhangwei("SendIngPublic&content=newer");
		pull(l);
		// The new-post count comes as a custom toast with its own view, so the wait is on the view
		// rather than on plain toast text.
		waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		assertEquals("获取了1条消息", text(ShadowToast.getLatestToast().getView()).replace("|", ""));
		// The refresh replaces the list with a fresh first page, so the count is 22 rather than
		// 24.
		assertEquals(22, l.getAdapter().getCount());
		assertTrue(row(l, 1).contains("|张伟|newer|"));
	}

	@Test
	public void detailShowsBodyAuthorTimeAndComments() {
		IngActivity ing = openList();
		pressRow(list(ing), 1);
		chooseItem(0); // 查看详情
		IngDetail det = open(ing);
		LinearLayout coms = det.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> coms.getChildCount() == 2);
		String head = text(det.findViewById(R.id.ing_com_body));
		assertTrue(head, head.startsWith("李华|") && head.contains("03月25日") && head.contains("|周末写一篇 Robolectric 的文章。|"));
		assertEquals("2007年02月21日 ", FormatTime.formatShort("2007-02-21 08:05")); // the form its comment names, without seconds
		assertTrue(text(coms.getChildAt(0)).endsWith("|张伟|写完记得分享。|"));
		assertTrue(text(coms.getChildAt(1)).endsWith("|王芳|期待。|"));
	}

	@Test
	public void publishAndRepliesShowAtOnceAndAreListedAfterwards() throws Exception {
		IngActivity ing = openList();
		ListView l = list(ing);
		click(ing, R.id.title_comment_write);
		IngPublicActivity pub = open(ing);
		((EditText) pub.findViewById(R.id.ing_public_et)).setText("  ");
		// Blank text is refused before any service starts, and the publish screen stays open.
		click(pub, R.id.ing_public_send_btn);
		assertEquals("亲,你好像没有写东西哦!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(pub.isFinishing());

		click(ing, R.id.title_comment_write);
		publish(ing, "hello");
		// From 6 rows (header, four posts, footer) to 7: the new post is inserted locally right
		// away.
		waitFor(() -> l.getAdapter().getCount() == 7);
		assertEquals("闪存成功", notice());
		assertTrue(row(l, 1).contains("|李华|hello|"));

		tapRow(l, 3); // zhangwei's post: a reply to the post itself
		publish(ing, "welcome");
		waitFor(() -> row(l, 3).contains("|李华: welcome "));
		pressRow(l, 3);
		chooseItem(0);
		IngDetail det = open(ing);
		LinearLayout coms = det.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> coms.getChildCount() == 2);
		click(det, R.id.title_comment_write);
		publish(det, "from detail");
		// A reply sent from the detail screen must update both that screen's comment list and the
		// matching row back in the list.
		waitFor(() -> coms.getChildCount() == 3 && row(l, 3).contains("|李华: from detail "));
		assertTrue(text(coms.getChildAt(0)).endsWith("|李华|from detail|"));

		pull(l);
		// A non-zero id means the pull has replaced the local copy of the post with the server's.
		waitFor(() -> !feed(l, 1).id.equals("0"));
		assertEquals("hello", feed(l, 1).body);
		// In the server's copy the comments read newest first, with the seeded reply last.
		assertEquals("from detail welcome 欢迎！", contents(feed(l, 3)));

		answerAll("{\"op\":\"SendIngPublic\"}"); // a reply without data is a failed send
		click(ing, R.id.title_comment_write);
		publish(ing, "lost");
		waitFor(() -> "闪存发送失败".equals(notice()));
	}

	@Test
	public void replyToACommentIsPrefixedWithItsAuthor() {
		IngActivity ing = openList();
		ListView l = list(ing);
		ViewGroup coms = l.getAdapter().getView(1, null, l).findViewById(R.id.ing_com_body);
		coms.getChildAt(0).performClick(); // zhangwei's 写完记得分享。 under lihua's post
		IngPublicActivity pub = open(ing);
		assertEquals("回复:@张伟 [  写完记得分享。  ]", ((EditText) pub.findViewById(R.id.ing_public_et)).getHint().toString());
		send(pub, "thanks");
		// The local reply is prefixed with the replied-to author and placed first among the row's
		// comments, which grow from 2 to 3.
		waitFor(() -> feed(l, 1).com_feeds.size() == 3);
		assertEquals("@张伟：thanks", feed(l, 1).com_feeds.get(0).content);
		pull(l);
		// As with posts, a comment id of "0" marks one not yet fetched back from the server.
		waitFor(() -> !feed(l, 1).com_feeds.get(0).id.equals("0"));
		assertEquals("@张伟：thanks", feed(l, 1).com_feeds.get(0).content);
	}

	@Test
	public void deletesOwnCommentAndOwnPost() {
		IngActivity ing = openList();
		ListView l = list(ing);
		pressRow(l, 2); // zhangwei's post with lihua's comment 欢迎！
		chooseItem(0);
		IngDetail det = open(ing);
		LinearLayout coms = det.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> coms.getChildCount() == 1);
		click(det, R.id.title_comment_write);
		publish(det, "again");
		waitFor(() -> coms.getChildCount() == 2 && feed(l, 2).com_feeds.size() == 2);
		// Child 1 is the older of the user's own comments, since new comments are shown first.
		coms.getChildAt(1).performLongClick();
		chooseItem(1); // 删除
		confirm();
		waitFor(() -> coms.getChildCount() == 1 && feed(l, 2).com_feeds.size() == 1);
		assertEquals("删除评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("again", feed(l, 2).com_feeds.get(0).content); // the list drops the deleted one, not the newer

		pressRow(l, 1); // lihua's own post
		chooseItem(2); // 删除
		confirm();
		// From 6 rows to 5: the deleted post is removed without a reload.
		waitFor(() -> l.getAdapter().getCount() == 5);
		assertEquals("删除闪存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张伟", feed(l, 1).author);
		// The pull confirms both deletions held on the server: still 5 rows, and one comment on
		// the post.
		pull(l);
		waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		assertEquals(5, l.getAdapter().getCount());
		assertEquals("again", feed(l, 1).com_feeds.get(0).content);
		assertEquals(1, feed(l, 1).com_feeds.size());
	}

	@Test
	public void deleteIsOfferedOnlyToTheAuthorOfAPublishedPostOrComment() {
		IngActivity ing = openList();
		ListView l = list(ing);
		assertMenu(l, 4, "查看详情", "回复", "删除", "取消"); // her own first post
		assertMenu(l, 2, "查看详情", "回复", "取消");
		click(ing, R.id.title_comment_write);
		publish(ing, "fresh");
		waitFor(() -> l.getAdapter().getCount() == 7);
		assertMenu(l, 1, "查看详情", "回复", "取消"); // hers, but not yet given an id

		pressRow(l, 3); // zhangwei's post: lihua's 欢迎！
		chooseItem(0);
		IngDetail det = open(ing);
		LinearLayout coms = det.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> coms.getChildCount() == 1);
		click(det, R.id.title_comment_write);
		publish(det, "mine too");
		waitFor(() -> coms.getChildCount() == 2);
		// Comment menus follow the same rule as posts: delete appears only on the signed-in user's
		// own comment.
		assertComMenu(coms.getChildAt(1), "回复", "删除", "取消");
		assertComMenu(coms.getChildAt(0), "回复", "取消");
		pressRow(l, 5); // lihua's first post: comments of others
		chooseItem(0);
		IngDetail other = open(ing);
		LinearLayout oc = other.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> oc.getChildCount() == 2);
		assertComMenu(oc.getChildAt(0), "回复", "取消");
	}

	@Test
	public void rowsCapInlineCommentsAtFifteenAndShowMarksAndAvatars() {
		String[] coms = new String[16];
		// Sixteen comments on one post exceed the inline cap of 15; the detail screen later lists
		// all 18, the 16 added plus the 2 already there.
		for (int i = 0; i < coms.length; i++) coms[i] = "SendIngCom&ContentId=1&ReplyTo=0&ParentCommentId=0&Content=c" + i;
		zhangwei(coms);
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		// Picture display is switched on before the list opens, because the avatar check at the
		// end depends on it.
		new DBSharedPreferences(home).SetIsShowPic(true);
		IngActivity ing = openList(home);
		ListView l = list(ing);
		View busy = l.getAdapter().getView(4, null, l);
		ViewGroup inline = busy.findViewById(R.id.ing_com_body);
		int shown = 0;
		// Only visible inline children are counted, since the row can hold more children than it
		// shows.
		for (int i = 0; i < inline.getChildCount(); i++) shown += shown(inline.getChildAt(i)) ? 1 : 0;
		assertEquals(15, shown);
		// The more-comments link stays hidden on a row with few comments and is clickable on the
		// capped one.
		assertFalse(shown(l.getAdapter().getView(1, null, l).findViewById(R.id.ing_has_more_com)));
		assertTrue(busy.findViewById(R.id.ing_has_more_com).performClick());
		IngDetail det = open(ing);
		LinearLayout all = det.findViewById(R.id.ing_com_list_bg_ll);
		waitFor(() -> all.getChildCount() == 18);

		assertEquals(R.drawable.newbie, mark(l, 2)); // zhangwei's first post
		assertEquals(R.drawable.ing_lucky, mark(l, 3));
		assertEquals(0, mark(l, 1));
		ImageView avatar = l.getAdapter().getView(1, null, l).findViewById(R.id.ing_avatar);
		// The avatar starts as the placeholder, and the wait ends when a loaded image replaces it.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.sample_face);
	}

	@Test
	public void aFailedLoadOffersAReload() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		offline(true);
		IngActivity ing = openMenu(home);
		waitFor(() -> shown(ing.findViewById(R.id.loading_fail_load_ll)));
		offline(false);
		click(ing, R.id.title_comment_write);
		publish(ing, "while it failed"); // the list was never made: nothing to add to
		waitFor(() -> "闪存成功".equals(notice()));
		click(ing, R.id.loading_reload);
		// Reload builds the list, and it now includes the post published while the load was
		// failing, so there are 7 rows.
		waitFor(() -> shown(list(ing)) && list(ing).getAdapter().getCount() == 7);
	}

	private static IngActivity openList() {
		return openList(signIn("lihua", "lihua123"));
	}

	private static IngActivity openList(CnblogsMainActivity home) {
		IngActivity ing = openMenu(home);
		// More than two adapter items means at least one post sits between the header and the
		// footer.
		waitFor(() -> list(ing).getAdapter() != null && list(ing).getAdapter().getCount() > 2);
		return ing;
	}

	private static IngActivity openMenu(CnblogsMainActivity home) {
		return fromMenu(home, R.id.right_menu_ing_btn);
	}

	private static ListView list(Activity ing) {
		// The body holds other views besides the list, so the loop returns the first ListView
		// child; it has no bound and ends only when it finds one.
		ViewGroup body = ing.findViewById(R.id.ing_list_body);
		for (int i = 0;; i++) {
			if (body.getChildAt(i) instanceof ListView) return (ListView) body.getChildAt(i);
		}
	}

	private static IngFeed feed(ListView l, int position) {
		return (IngFeed) l.getAdapter().getItem(position);
	}

	private static String contents(IngFeed f) {
		StringBuilder s = new StringBuilder();
		// Contents are joined with single spaces in list order, so one comparison checks both the
		// order and the text.
		for (IngComFeed c : f.com_feeds) s.append(s.length() > 0 ? " " : "").append(c.content);
		return s.toString();
	}

	private static String row(ListView l, int position) {
		return text(l.getAdapter().getView(position, null, l));
	}

	/** The visible texts of v and its children, each followed by "|". */
	private static String text(View v) {
		// Hidden views add nothing, so the result is only what a user would see.
		if (!shown(v)) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** The drawable drawn after a row's body (the lucky or newbie mark), 0 for none. */
	private static int mark(ListView l, int position) {
		TextView body = l.getAdapter().getView(position, null, l).findViewById(R.id.ing_con);
		// Only the first image span counts, and a body with no spans gives 0.
		ImageSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ImageSpan.class);
		if (spans.length == 0) return 0;
		Drawable d = spans[0].getDrawable();
		return shadowOf(d).getCreatedFromResId();
	}

	/** Writes text in the publish screen that from opened, sends it, then runs the service it started. */
	private static void publish(Activity from, String text) {
		send(open(from), text);
	}

	private static void send(IngPublicActivity pub, String text) {
		((EditText) pub.findViewById(R.id.ing_public_et)).setText(text);
		click(pub, R.id.ing_public_send_btn);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A service is built from the recorded intent, and its onStartCommand runs with flags 0
		// and start id 1.
		Robolectric.buildService(SendIngService.class, service).create().startCommand(0, 1);
	}

	private static void assertMenu(ListView l, int position, String... items) {
		pressRow(l, position);
		assertEquals(Arrays.asList(items), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Dismissing closes the menu, so each check starts with no dialog showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static void assertComMenu(View comment, String... items) {
		comment.performLongClick();
		// Idling the main looper lets any work pending from the long press run before the dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(items), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** Another client of the server: zhangwei signs in there and sends each op with his sid. */
	private static void zhangwei(String... ops) {
		Map<?, ?> m = new Gson().fromJson(GetTextFromWeb.Get(API + "UserLogin&username=zhangwei&pwd=zw-pass"), Map.class);
		String sid = (String) ((Map<?, ?>) m.get("data")).get("sid");
		// Each op must answer with IsSuccess 1, so a seeding failure fails the test at once rather
		// than later.
		for (String op : ops) assertTrue(GetTextFromWeb.Get(API + op + "&sid=" + sid).contains("\"IsSuccess\":1"));
	}
}
