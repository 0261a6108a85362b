/*
 * Opens an article from the home tab and checks the page the app renders, its share text,
 * rereading it with the server down, the reading settings, and reloading after a failed load;
 * ListCase supplies the helpers for the list and the page.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrerix.R;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.ContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArticleTest extends ListCase {
	/**
	 * The image's click attribute, which the page carries on a placeholder span when pictures are
	 * off and on the img tag when they are on.
	 */
	static final String IMG = "onclick=\"window.cnblogs.showImg('http://img.example/pic/html.png')\"";

	/** Opens row 3 of the home tab: post 23, with an image. */
	static ContentActivity article(CnblogsMainActivity home) {
		loaded(home);
		tapRow(list(home), 3);
		return open(home);
	}

	@Test
	public void readsAnArticleThenItsCachedCopy() throws Exception {
		CnblogsMainActivity home = tab("tabHome");
		ContentActivity c = article(home);
		String page = page(c);
		assertTrue(page, page.contains("<body class=\"light font-mid\">\n<p>Html.fromHtml 能显示简单的 HTML 标签，图片要用 ImageGetter。</p>"
				+ "<p><span class=\"img\" " + IMG + ">[图片]</span></p>"));
		assertEquals("Android 中的 Html.fromHtml", text(c.getWindow().getDecorView(), R.id.content_detail_title_tv));
		click(c, R.id.content_buttom_share_btn);
		Intent share = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("博客园Android 中的 Html.fromHtmlhttp://www.obrerix.com/zhangwei/p/23.html", share.getStringExtra(Intent.EXTRA_TEXT));
		// With the server stopped, an identical page on reopening can only come from a copy kept
		// at the first read.
		server.stop();
		tapRow(list(home), 3);
		assertEquals(page, page(open(home)));
	}

	@Test
	public void nightSkinTextSizeAndPictures() {
		DBSharedPreferences sp = new DBSharedPreferences(RuntimeEnvironment.getApplication());
		// Set before the tab launches, so the article reads them when it builds its page; text
		// size 7 yields font-small.
		sp.SetIsDarkState(true);
		sp.SetTextSize(7);
		sp.SetIsShowPic(true);
		String page = page(article(tab("tabHome")));
		assertTrue(page, page.contains("<body class=\"night font-small\">"));
		assertTrue(page, page.contains("<img " + IMG + " src=\"http://img.example/pic/html.png\"/>"));
	}

	@Test
	public void failureShowsTheReloadView() throws Exception {
		CnblogsMainActivity home = tab("tabHome");
		loaded(home);
		// Stopped after the list has loaded, so only the article's own fetch fails.
		server.stop();
		ContentActivity c = article(home);
		waitFor(() -> shown(c.findViewById(R.id.content_detail_error_ll)));
		restart();
		click(c, R.id.content_reload);
		assertTrue(page(c).contains("图片要用 ImageGetter"));
	}
}
