/*
 * Exercises writing a post as a signed-in user: the editor's save and publish buttons with their
 * length limits, and the details screen's required fields and checkbox rules. It also covers the
 * category picker and SendBlogsService, which either publishes the post or records the failure on
 * a draft. Screens started for a result are built here from the recorded Intent, and their results
 * are handed back by hand through receiveResult. Drafts are read straight from the TbBlogDraft
 * table, newest first, to see what each step stored.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.entity.BlogDraftFeed;
import com.pelsanor.service.SendBlogsService;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.TbBlogDraft;
import com.pelsanor.ui.BlogPublicActivity;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.SubBlogPublicActivity;
import com.pelsanor.ui.SubCateSelect;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editor, drafts it saves, the details screen, the category picker and the sending service. */
public class BlogPublishTest extends AppCase {
	/**
	 * 200 characters: the length the home-candidate box accepts, where 199 is refused.
	 */
	static final String LONG = "x".repeat(200);

	/** The editor from the home title's right menu, with body typed in. */
	static BlogPublicActivity editor(CnblogsMainActivity home, String body) {
		BlogPublicActivity ed = fromMenu(home, R.id.right_menu_write_btn);
		type(ed, R.id.blog_public_et, body);
		return ed;
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** The editor's publish button: the details screen it starts for a result. */
	static SubBlogPublicActivity details(BlogPublicActivity ed) {
		click(ed, R.id.blog_public_send_btn);
		// Robolectric records the start without running it, so the details screen is built here
		// from the recorded Intent.
		return (SubBlogPublicActivity) start(shadowOf(ed).getNextStartedActivityForResult().intent);
	}

	/** The category row: a group row is no choice, then row is chosen and handed back. */
	static void category(SubBlogPublicActivity sub, int row) {
		click(sub, R.id.subblog_channel_select);
		SubCateSelect cs = (SubCateSelect) start(shadowOf(sub).getNextStartedActivityForResult().intent);
		ListView lv = cs.findViewById(R.id.sub_cate_select_lv);
		// Row 0 is a group row, and tapping it leaves the picker open.
		tapRow(lv, 0);
		assertFalse(cs.isFinishing());
		tapRow(lv, row);
		// The picker's result goes to the details screen, with the picker's own Intent as the
		// request.
		shadowOf(sub).receiveResult(cs.getIntent(), shadowOf(cs).getResultCode(), shadowOf(cs).getResultIntent());
	}

	/** Hands the details screen's result back to the editor. */
	static void back(BlogPublicActivity ed, SubBlogPublicActivity sub) {
		shadowOf(ed).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** Sends from the details screen and runs the service it queues the post to. */
	static void send(SubBlogPublicActivity sub) {
		click(sub, R.id.subblog_send_btn);
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The click only queues the service; it runs here, once, with start id 1.
		Robolectric.buildService(SendBlogsService.class, svc).create().startCommand(0, 1);
	}

	static List<BlogDraftFeed> drafts() {
		TbBlogDraft tb = new TbBlogDraft(RuntimeEnvironment.getApplication());
		List<BlogDraftFeed> l = tb.Select();
		// Closed after every read, since waitFor may call this many times.
		tb.DbClose();
		return l;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savedDraftIsPublishedToTheTimelineAndLeavesTheDrafts() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		BlogPublicActivity ed = editor(home, "Written in the editor,\nsent from the app.");
		click(ed, R.id.title_blog_save);
		// Saved before sending, so the wait below can see the sent post leave the drafts.
		assertEquals(1, drafts().size());
		SubBlogPublicActivity sub = details(ed);
		type(sub, R.id.subblog_txbTitle_et, "Written here");
		category(sub, 16);
		assertEquals("Java", text(sub, R.id.blog_categroy_tv));
		send(sub);
		assertEquals("博文已进入发送队列", toast());
		back(ed, sub);
		// The details result that follows a send closes the editor.
		assertTrue(ed.isFinishing());
		waitFor(() -> drafts().isEmpty());
		ListView list = (ListView) ((ViewGroup) home.findViewById(R.id.main_list_ll)).getChildAt(0);
		waitFor(() -> shown(list));
		// Pulling the home list down refreshes it, and the new post then shows at row 1, the first
		// post row.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.home_adapter_title_tv)).getText()
				.toString().equals("Written here"));
	}

	@Test
	public void bodyLengthRulesAndLaterSavesUpdateTheSameDraft() {
		BlogPublicActivity ed = editor(signIn("lihua", "lihua123"), "1234");
		click(ed, R.id.title_blog_save);
		// 4 characters are too short to save; 5 are enough.
		assertEquals("亲,那么简短,不用存草稿了吧!", toast());
		assertTrue(drafts().isEmpty());
		type(ed, R.id.blog_public_et, "12345");
		click(ed, R.id.title_blog_save);
		type(ed, R.id.blog_public_et, "x".repeat(19));
		click(ed, R.id.blog_public_send_btn);
		// 19 characters are too short to publish and nothing is started; the 20 below are enough.
		assertEquals("亲,文章也太短了吧!", toast());
		assertNull(shadowOf(ed).getNextStartedActivity());
		click(ed, R.id.title_blog_save);
		assertEquals(1, drafts().size());
		// Still one draft: every save from this editor updated the draft it first made.
		assertEquals("x".repeat(19), drafts().get(0).EditorBody);
		type(ed, R.id.blog_public_et, "x".repeat(20));
		assertNotNull(details(ed));
	}

	@Test
	public void detailsRulesAndCancelHandsThemBackToTheEditor() {
		BlogPublicActivity ed = editor(signIn("lihua", "lihua123"), "x".repeat(199));
		SubBlogPublicActivity sub = details(ed);
		click(sub, R.id.subblog_cbHomeCandidate_rl);
		// With a 199-character body the home-candidate box stays unchecked.
		assertFalse(checked(sub, R.id.subblog_cbHomeCandidate_cb));
		assertEquals("少于200字的文章不允许发布到首页候选区", toast());
		click(sub, R.id.subblog_send_btn);
		// Send checks the title first, then the category.
		assertEquals("亲,给文章加个标题吧!", toast());
		type(sub, R.id.subblog_txbTitle_et, " Title ");
		click(sub, R.id.subblog_send_btn);
		assertEquals("亲,给文章上个分类吧!", toast());
		assertFalse(sub.isFinishing());
		click(sub, R.id.subblog_cancel_btn);
		back(ed, sub);

		type(ed, R.id.blog_public_et, LONG);
		sub = details(ed);
		// The title came back trimmed of its spaces.
		assertEquals("Title", text(sub, R.id.subblog_txbTitle_et));
		click(sub, R.id.subblog_cbHomeCandidate_rl);
		assertTrue(checked(sub, R.id.subblog_cbHomeCandidate_cb));
		click(sub, R.id.subblog_cbIsPublishToSiteHome_rl);
		assertTrue(checked(sub, R.id.subblog_cbIsPublishToSiteHome_cb));
		// Publishing to the site home and to the home candidates exclude each other: checking one
		// clears the other.
		assertFalse(checked(sub, R.id.subblog_cbHomeCandidate_cb));
		category(sub, 44);
		type(sub, R.id.blog_txbTag_et, "tag");
		type(sub, R.id.blog_txbExcerpt_et, "excerpt");
		click(sub, R.id.subblog_cancel_btn);
		back(ed, sub);
		assertFalse(ed.isFinishing());
		click(ed, R.id.title_blog_save);
		BlogDraftFeed d = drafts().get(0);
		// The cancelled details, saved with the body, store the title, category id 44, tag,
		// excerpt and both boxes.
		assertEquals("Title|44|tag|excerpt|false|true", d.txbTitle + "|" + d.name_site_categroy_id + "|" + d.txbTag + "|"
				+ d.txbExcerpt + "|" + d.cbHomeCandidate + "|" + d.cbIsPublishToSiteHome);
	}

	@Test
	public void refusalUpdatesItsDraftAndNetworkFailureAddsOne() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		BlogPublicActivity ed = editor(home, "A body of more than twenty characters.");
		click(ed, R.id.title_blog_save);
		SubBlogPublicActivity sub = details(ed);
		type(sub, R.id.subblog_txbTitle_et, "Expired");
		category(sub, 16);
		// The service's request is then refused, and the test expects the refusal to be written as
		// an error on the existing draft.
		new DBSharedPreferences(sub).SetSessionID("expired"); // a session the server no longer knows
		send(sub);
		waitFor(() -> "请先登录".equals(drafts().get(0).err_text));
		// The refusal added no draft.
		assertEquals(1, drafts().size());

		sub = details(editor(home, "Another body, sent while the server is down."));
		type(sub, R.id.subblog_txbTitle_et, "Offline");
		category(sub, 16);
		// With no server the send fails for the network, and a new draft, now the newest, records
		// the error with its title and category.
		server.stop();
		send(sub);
		waitFor(() -> drafts().size() == 2);
		assertEquals("Offline 网络错误 16", drafts().get(0).txbTitle + " " + drafts().get(0).err_text + " "
				+ drafts().get(0).name_site_categroy_id);
	}
}
