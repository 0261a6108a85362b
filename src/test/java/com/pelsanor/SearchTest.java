/*
 * Tests the search tab. Blog and author searches share one helper that types a key, presses the
 * button and returns the result list, the first child of the given body. Search lists have no pull
 * header: position 0 is the first result and the last position is the footer, so a count of 2
 * means one result.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrerix.R;
import com.pelsanor.ui.AuthorHomePage;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The search tab, blogs and authors by key. */
public class SearchTest extends AppCase {
	@Test
	public void blogSearchOpensResultAsSearchArticle() {
		SearchActivity s = tab("tabSearch");
		ListView list = search(s, R.id.search_blog_input, "Looper", R.id.search_blog_btn, R.id.search_blog_list_body);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Handler 与 Looper 的关系", text(row(list, 0), R.id.home_adapter_title_tv));
		tapRow(list, 0);
		// Type 2 marks an article opened from search, and the article screen hides its collect
		// button for it.
		assertEquals(2, shadowOf(s).peekNextStartedActivity().getIntExtra("type", 0));
		ContentActivity c = open(s);
		WebView web = c.findViewById(R.id.webview);
		waitFor(() -> shown(web));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每个 Looper 有一个消息队列"));
		assertFalse(shown(c.findViewById(R.id.content_buttom_collect_btn)));
	}

	@Test
	public void emptyKeyIsRefusedAndResultsPageOnUnderTheirKey() {
		SearchActivity s = tab("tabSearch");
		click(s, R.id.search_blog_btn);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		ListView list = search(s, R.id.search_blog_input, "p", R.id.search_blog_btn, R.id.search_blog_list_body);
		// 20 results plus the footer.
		waitFor(() -> list.getCount() == 21);
		((EditText) s.findViewById(R.id.search_blog_input)).setText(" ");
		click(s, R.id.search_blog_btn);
		// The empty key and the blank key each raised one toast, so two in total and no new
		// search.
		assertEquals(2, ShadowToast.shownToastCount());
		more(list);
		// 25 results plus the footer; position 24 is the last result.
		waitFor(() -> list.getCount() == 26);
		assertEquals("Java 集合框架小结", text(row(list, 24), R.id.home_adapter_title_tv));
		more(list);
		// The footer turns to "没有更多信息" and the count stays 26, so no page is added.
		waitFor(() -> "没有更多信息".equals(footer(list)));
		assertEquals(26, list.getCount());
	}

	@Test
	public void failedSearchReloadsAndFailedPageIsAskedAgain() {
		SearchActivity s = tab("tabSearch");
		ViewGroup body = s.findViewById(R.id.search_blog_list_body);
		offline(true);
		ListView list = search(s, R.id.search_blog_input, "p", R.id.search_blog_btn, R.id.search_blog_list_body);
		// With requests failing, the body shows its failure view instead of the list.
		waitFor(() -> shown(body.findViewById(R.id.loading_fail_load_ll)));
		offline(false);
		assertTrue(body.findViewById(R.id.loading_reload).performClick());
		waitFor(() -> list.getCount() == 21 && shown(list));
		offline(true);
		more(list);
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed page leaves the footer at "更多", so tapping it again asks for the same page.
		assertEquals("更多", footer(list));
		offline(false);
		more(list);
		waitFor(() -> list.getCount() == 26);
	}

	@Test
	public void authorSearchOpensAuthorsHomePage() {
		SearchActivity s = tab("tabSearch");
		click(s, R.id.search_main_author);
		// Child 1 of the flipper is the author search page.
		assertEquals(1, ((ViewFlipper) s.findViewById(R.id.vPager)).getDisplayedChild());
		click(s, R.id.search_author_btn);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		ListView list = search(s, R.id.search_author_input, "张", R.id.search_author_btn, R.id.search_author_list_body);
		waitFor(() -> list.getCount() == 2);
		assertEquals("张伟", text(row(list, 0), R.id.author_adapter_username));
		assertEquals("(8)博文", text(row(list, 0), R.id.author_adapter_article_tv));
		tapRow(list, 0);
		AuthorHomePage a = open(s);
		ListView posts = (ListView) ((ViewGroup) a.findViewById(R.id.author_home_list_body)).getChildAt(0);
		// Position 0 is the author header and the last is the footer, so the 8 posts give 10.
		waitFor(() -> posts.getCount() == 10);
		View head = row(posts, 0);
		assertEquals("张伟", text(head, R.id.author_home_page_username));
		assertEquals("共8篇博文", text(head, R.id.author_home_page_postcount_tv));
		assertEquals("2024-03-23 13:45", text(head, R.id.author_home_page_blogapp_tv));
	}

	private static ListView search(Activity a, int input, String key, int btn, int body) {
		((EditText) a.findViewById(input)).setText(key);
		click(a, btn);
		return (ListView) ((ViewGroup) a.findViewById(body)).getChildAt(0);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static void more(ListView list) {
		// Asserts the footer has a click handler, so the test fails if it was not tappable.
		assertTrue(row(list, list.getCount() - 1).performClick());
	}

	private static String footer(ListView list) {
		return text(row(list, list.getCount() - 1), R.id.refresh_list_footer_text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
