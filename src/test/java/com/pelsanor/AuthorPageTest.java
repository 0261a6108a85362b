/*
 * Checks an author's home page reached three ways: from the long-press menu of a home timeline
 * row, from the blog row of the user centre, and from the author search. Each page shows a header
 * and a post list. The list's long-press menu offers delete only on the signed-in user's own
 * posts, and its footer loads the next page.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrerix.R;
import com.pelsanor.ui.AuthorHomePage;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.ContentActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An author's home page from a timeline row, the user centre and the author search. */
public class AuthorPageTest extends AppCase {
	static ListView list(Activity a, int body) {
		ListView l = (ListView) ((ViewGroup) a.findViewById(body)).getChildAt(0);
		// More than 2 rows means at least one post has arrived beyond the two rows that are not
		// posts, which the post count below subtracts.
		waitFor(() -> shown(l) && l.getAdapter().getCount() > 2);
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The long-press menu's items for list row i. */
	static String menu(ListView l, int i) {
		pressRow(l, i);
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void fromTimelineRowOpenAndDeleteOwnPost() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		ListView tl = list(home, R.id.main_list_ll);
		int row = 1;
		// Scans from row 1 for the first post written by the signed-in user.
		while (!((TextView) tl.getAdapter().getView(row, null, tl).findViewById(R.id.home_adapter_author_tv)).getText().equals("李华"))
			row++;
		pressRow(tl, row);
		// Item 2 of the row's menu starts the author page.
		chooseItem(2);
		AuthorHomePage ap = open(home);
		ListView al = list(ap, R.id.author_home_list_body);
		int posts = al.getAdapter().getCount() - 2;
		// The header is filled after the list, so the test waits for the username before reading
		// any header field.
		waitFor(() -> !text(ap, R.id.author_home_page_username).isEmpty());
		assertEquals("李华 共" + posts + "篇博文 http://www.obrerix.com/lihua/", text(ap, R.id.author_home_page_username) + " "
				+ text(ap, R.id.author_home_page_postcount_tv) + " " + text(ap, R.id.author_home_page_website_tv));
		// Only the shape yyyy-MM-dd HH:mm is checked, since the time comes from the data.
		assertTrue(text(ap, R.id.author_home_page_blogapp_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		tapRow(al, 1);
		Intent read = shadowOf(ap).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("lihua", read.getStringExtra("blogapp"));
		assertEquals("[查看正文, 查看评论, 删除博文, 取消]", menu(al, 1));
		chooseItem(2);
		confirm();
		// One post fewer: posts + 1 rows are posts - 1 posts plus the two rows that are not posts.
		waitFor(() -> al.getAdapter().getCount() == posts + 1);
		assertEquals("删除博文成功", ShadowToast.getTextOfLatestToast());

		Activity uc = fromMenu(home, R.id.right_menu_user_btn);
		// The blog address is filled once the user centre's data arrives; its blog row then
		// reopens the author page, which must show the deletion as well.
		waitFor(() -> text(uc, R.id.uc_blog_adress_tv).startsWith("http"));
		click(uc, R.id.uc_blog_rl);
		AuthorHomePage again = open(uc);
		assertEquals(posts + 1, list(again, R.id.author_home_list_body).getAdapter().getCount());
	}

	@Test
	public void fromAuthorSearchWithHeaderExtrasAndNoDeleteForOthers() {
		signIn("lihua", "lihua123");
		Activity se = tab("tabSearch");
		click(se, R.id.search_main_author);
		((TextView) se.findViewById(R.id.search_author_input)).setText("zhangwei");
		click(se, R.id.search_author_btn);
		ListView found = (ListView) ((ViewGroup) se.findViewById(R.id.search_author_list_body)).getChildAt(0);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
		tapRow(found, 0);
		Intent i = shadowOf(se).getNextStartedActivity();
		AuthorHomePage ap = (AuthorHomePage) start(i);
		// The header time is the first 16 characters of the Intent's updated extra, which keeps it
		// to the minute.
		assertEquals("张伟 " + i.getStringExtra("updated").substring(0, 16), text(ap, R.id.author_home_page_username) + " "
				+ text(ap, R.id.author_home_page_blogapp_tv));
		assertEquals("[查看正文, 查看评论, 取消]", menu(list(ap, R.id.author_home_list_body), 1));
	}

	@Test
	public void morePagesAppendTheNextPage() throws Exception {
		// A copy of the seed data with every post credited to one author, so that this author's
		// page has more than one page of posts.
		Path data = Files.createTempFile("standin", ".json");
		JsonObject d = new Gson().fromJson(Files.readString(Path.of("stubs/standin-data.json")), JsonObject.class);
		d.getAsJsonArray("posts").forEach(p -> p.getAsJsonObject().addProperty("author", "zhangwei"));
		Files.writeString(data, d.toString());
		server.stop();
		// ApiStandIn reads this property when it starts, and it is cleared straight after so that
		// later servers use the default seed.
		System.setProperty("standin.data", data.toString());
		restart();
		System.clearProperty("standin.data");

		CnblogsMainActivity home = tab("tabHome");
		pressRow(list(home, R.id.main_list_ll), 1);
		chooseItem(2);
		AuthorHomePage ap = open(home);
		ListView al = list(ap, R.id.author_home_list_body);
		int all = d.getAsJsonArray("posts").size();
		// 22 rows: a first page of 20 posts, row 0, and the footer at 21.
		assertEquals(22, al.getAdapter().getCount());
		assertFalse(holdKey(al, 21)); // the footer has no menu
		failMoreAndReload(ap, al, 21);
		assertEquals(22, al.getAdapter().getCount()); // page 1 again
		al.getAdapter().getView(21, null, al).performClick();
		// Every post is loaded: all posts plus the two rows that are not posts.
		waitFor(() -> al.getAdapter().getCount() == all + 2);
		// Row all is the last post, which holds the first post of the data file.
		TextView last = al.getAdapter().getView(all, null, al).findViewById(R.id.home_adapter_title_tv);
		assertEquals(d.getAsJsonArray("posts").get(0).getAsJsonObject().get("title").getAsString(), last.getText().toString());
	}
}
