/*
 * Saves a draft with every details field set, then works through the drafts list of the settings
 * tab. It reopens the draft in the editor with all fields restored, saves an edit back to it, adds
 * a second draft and deletes one.
 */
package com.pelsanor;

import static com.pelsanor.BlogPublishTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.ui.BlogDraftActivity;
import com.pelsanor.ui.BlogPublicActivity;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.SettingActivity;
import com.pelsanor.ui.SubBlogPublicActivity;

import org.junit.Test;

/** The drafts of the settings tab: list, edit in the editor, delete. */
public class BlogDraftTest extends AppCase {
	/**
	 * A row as its title, body preview and status, joined by |.
	 */
	static String row(ListView lv, int i) {
		View r = lv.getAdapter().getView(i, null, lv);
		return ((TextView) r.findViewById(R.id.draft_adapter_title_tv)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.draft_adapter_con_tv)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.draft_adapter_err_text_tv)).getText();
	}

	@Test
	public void listEditWithEveryFieldFollowSavesAndDelete() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		BlogPublicActivity ed = editor(home, LONG);
		SubBlogPublicActivity sub = details(ed);
		type(sub, R.id.subblog_txbTitle_et, "Kept");
		category(sub, 44);
		type(sub, R.id.blog_txbTag_et, "tag");
		type(sub, R.id.blog_txbExcerpt_et, "excerpt");
		click(sub, R.id.subblog_cbIsPublishToSiteHome_rl);
		click(sub, R.id.subblog_chkDisplayHomePage_rl);
		// Cancelling still hands the fields back to the editor, so the save below stores them
		// along with the body.
		click(sub, R.id.subblog_cancel_btn);
		back(ed, sub);
		click(ed, R.id.title_blog_save);

		SettingActivity set = tab("tabSetting");
		click(set, R.id.setting_drafts_ll);
		BlogDraftActivity dr = open(set);
		ListView lv = (ListView) ((ViewGroup) dr.findViewById(R.id.blog_draft_body)).getChildAt(0);
		assertEquals(2, lv.getAdapter().getCount()); // a draft and the footer
		// The preview keeps 150 of LONG's 200 characters and adds an ellipsis of three dots.
		assertEquals("Kept|" + "x".repeat(150) + "...|存草稿", row(lv, 0));

		tapRow(lv, 0);
		// Item 0 of the row's menu opens the draft in the editor.
		chooseItem(0);
		BlogPublicActivity ed2 = open(dr);
		assertEquals(LONG, text(ed2, R.id.blog_public_et));
		SubBlogPublicActivity sub2 = details(ed2);
		assertEquals("Kept iOS开发 tag excerpt", text(sub2, R.id.subblog_txbTitle_et) + " " + text(sub2, R.id.blog_categroy_tv)
				+ " " + text(sub2, R.id.blog_txbTag_et) + " " + text(sub2, R.id.blog_txbExcerpt_et));
		assertTrue(checked(sub2, R.id.subblog_cbIsPublishToSiteHome_cb) && checked(sub2, R.id.subblog_chkDisplayHomePage_cb)
				&& !checked(sub2, R.id.subblog_cbHomeCandidate_cb));

		type(ed2, R.id.blog_public_et, "Changed body");
		click(ed2, R.id.title_blog_save);
		// Still one draft: saving a reopened draft updates it instead of adding another.
		assertEquals(2, lv.getAdapter().getCount());
		// The preview drops the space from the body.
		assertEquals("Kept|Changedbody|存草稿", row(lv, 0));
		click(editor(home, "Second draft"), R.id.title_blog_save);
		// A draft without a title shows 无标题 and goes to the top, above the older draft.
		assertEquals("无标题|Seconddraft|存草稿", row(lv, 0));

		// Row 1 is now the older draft, and item 1 of its menu deletes it once confirmed.
		tapRow(lv, 1);
		chooseItem(1);
		confirm();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("无标题|Seconddraft|存草稿", row(lv, 0));
		assertEquals(1, drafts().size());
		assertEquals("Second draft", drafts().get(0).EditorBody);
	}
}
