/*
 * Search screen with two pages in a ViewFlipper, blog posts and authors. Each page has an input, a
 * button, a GetMoreListView and a LoadingGif that switches between loading, failed and data views
 * and offers reload. Blog search pages through results, keeping the key and page number in fields
 * and appending pages when the list asks for more. Author search returns one set and replaces the
 * list. Each adapter is created on the first success and only notified after that.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelsanor.component.AuthorListAdapter;
import com.pelsanor.component.GetMoreListView;
import com.pelsanor.component.HomeAdapter;
import com.pelsanor.component.HomeBaseActivity;
import com.pelsanor.entity.AppEnums;
import com.pelsanor.entity.Author;
import com.pelsanor.entity.Feed;
import com.pelsanor.service.GetAuthorSearch;
import com.pelsanor.service.GetBlogSearch;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 搜索：博客与博主两页
 */
public class SearchActivity extends HomeBaseActivity implements View.OnClickListener {

	private RelativeLayout title_top_bg;
	private LinearLayout search_titile_bg_ll;
	private TextView search_main_blog, search_main_author;
	private ViewFlipper vPager;
	private EditText search_blog_input, search_author_input;
	private Button search_blog_btn, search_author_btn;
	private LinearLayout search_blog_list_body, search_author_list_body;

	private GetMoreListView blogListView, authorListView;
	private LoadingGif blogLoading, authorLoading;
	/**
	 * Shared with the adapters and changed in place, never replaced, so the adapters see every
	 * update.
	 */
	private ArrayList<Feed> blogList = new ArrayList<Feed>();
	private ArrayList<Author> authorList = new ArrayList<Author>();
	private HomeAdapter blogAdapter;
	private AuthorListAdapter authorAdapter;

	/**
	 * Fixed when the button is pressed, so later pages use it even after the input is edited.
	 * While it is empty, loading more is blocked.
	 */
	private String blogKey = "";
	private int curpage = 1;
	/**
	 * Set while a next-page request is running, so repeated bottom-of-list events do not ask for
	 * the same page twice.
	 */
	private boolean ismoreing = false;
	private DBSharedPreferences sp;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		sp = new DBSharedPreferences(this);

		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		((TextView) headview.findViewById(R.id.title_include_title)).setText("搜索");
		title_top_bg = (RelativeLayout) headview;

		search_titile_bg_ll = (LinearLayout) findViewById(R.id.search_titile_bg_ll);
		search_main_blog = (TextView) findViewById(R.id.search_main_blog);
		search_main_author = (TextView) findViewById(R.id.search_main_author);
		vPager = (ViewFlipper) findViewById(R.id.vPager);
		// Added in order: child 0 is blog search and child 1 author search, which onClick relies
		// on.
		vPager.addView(View.inflate(this, R.layout.search_blog, null));
		vPager.addView(View.inflate(this, R.layout.search_author, null));

		// These views live in the inflated pages, so findViewById on the activity finds them only
		// after the addView calls above.
		search_blog_input = (EditText) findViewById(R.id.search_blog_input);
		search_blog_btn = (Button) findViewById(R.id.search_blog_btn);
		search_blog_list_body = (LinearLayout) findViewById(R.id.search_blog_list_body);
		search_author_input = (EditText) findViewById(R.id.search_author_input);
		search_author_btn = (Button) findViewById(R.id.search_author_btn);
		search_author_list_body = (LinearLayout) findViewById(R.id.search_author_list_body);

		search_main_blog.setOnClickListener(this);
		search_main_author.setOnClickListener(this);
		search_blog_btn.setOnClickListener(this);
		search_author_btn.setOnClickListener(this);

		blogListView = new GetMoreListView(this);
		blogListView.setonMoreListener(new GetMoreListView.OnMoreListener() {
			public void onGetMore() {
				// From page 1, a bottom event sets the flag and asks for page 2; further events
				// are ignored until the reply clears the flag.
				if (!ismoreing && !blogKey.equals("")) {
					ismoreing = true;
					curpage++;
					searchBlog(false);
				}
			}
		});
		blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点到底部“更多”时不打开
				if (position < blogList.size()) {
					openBlog(blogList.get(position));
				}
			}
		});
		blogLoading = new LoadingGif(this, blogListView, search_blog_list_body, sp);
		blogLoading.setOnReloadListener(new LoadingGif.OnReloadListener() {
			public void onClick() {
				searchBlog(true);
			}
		});
		// Starts on the data view, showing the empty list before any search.
		blogLoading.showData();

		authorListView = new GetMoreListView(this);
		authorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < authorList.size()) {
					openAuthor(authorList.get(position));
				}
			}
		});
		authorLoading = new LoadingGif(this, authorListView, search_author_list_body, sp);
		authorLoading.setOnReloadListener(new LoadingGif.OnReloadListener() {
			public void onClick() {
				searchAuthor();
			}
		});
		authorLoading.showData();

		InitSkin();
	}

	private void InitSkin() {
		int level = sp.GetIsDarkState() ? 2 : 1;
		title_top_bg.getBackground().setLevel(level);
		search_titile_bg_ll.getBackground().setLevel(level);
		search_blog_list_body.getBackground().setLevel(level);
		search_author_list_body.getBackground().setLevel(level);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on resume so a mode change made on another screen shows here; notifying the
		// adapters rebinds rows with the new colours.
		InitSkin();
		if (blogAdapter != null) {
			blogAdapter.notifyDataSetChanged();
		}
		if (authorAdapter != null) {
			authorAdapter.notifyDataSetChanged();
		}
	}

	public void onClick(View v) {
		if (v == search_main_blog) {
			vPager.setDisplayedChild(0);
		} else if (v == search_main_author) {
			vPager.setDisplayedChild(1);
		} else if (v == search_blog_btn) {
			String key = search_blog_input.getText().toString().trim();
			// An empty key is rejected before it reaches blogKey, so the previous results stay.
			if (key.equals("")) {
				showToast("请输入关键字");
				return;
			}
			blogKey = key;
			curpage = 1;
			searchBlog(true);
		} else if (v == search_author_btn) {
			if (search_author_input.getText().toString().trim().equals("")) {
				showToast("请输入关键字");
				return;
			}
			searchAuthor();
		}
	}

	/** 搜索博文，first为新的搜索，否则加载下一页 */
	private void searchBlog(final boolean first) {
		if (first) {
			blogLoading.showLoading();
		}
		new GetBlogSearch(curpage, blogKey, new GetBlogSearch.IMsgCallBack() {
			public void onSuccess(ArrayList<Feed> feeds) {
				if (first) {
					blogList.clear();
				}
				blogList.addAll(feeds);
				ismoreing = false;
				blogListView.onMoreComplete();
				// An empty page means no more results, so the footer stops offering more.
				if (feeds.size() == 0) {
					blogListView.setFootNotMore();
				}
				if (blogAdapter == null) {
					blogAdapter = new HomeAdapter(SearchActivity.this, blogList);
					blogListView.setAdapter(blogAdapter);
				} else {
					blogAdapter.notifyDataSetChanged();
				}
				blogLoading.showData();
			}

			public void onFailed() {
				ismoreing = false;
				blogListView.onMoreComplete();
				if (first) {
					blogLoading.showFiale();
				} else {
					// The page number is rolled back so the next bottom event asks for the same
					// page again; the rows already shown are kept.
					curpage--;
					showToast("加载失败");
				}
			}
		}).loadData();
	}

	private void searchAuthor() {
		authorLoading.showLoading();
		// The input is read at request time, so a reload searches for what the field holds now.
		new GetAuthorSearch(search_author_input.getText().toString().trim(),
				new GetAuthorSearch.IMsgCallBack() {
					public void onSuccess(ArrayList<Author> authors) {
						authorList.clear();
						authorList.addAll(authors);
						// Author results come as one set, so the footer never offers more.
						authorListView.setFootNotMore();
						if (authorAdapter == null) {
							authorAdapter = new AuthorListAdapter(SearchActivity.this, authorList);
							authorListView.setAdapter(authorAdapter);
						} else {
							authorAdapter.notifyDataSetChanged();
						}
						authorLoading.showData();
					}

					public void onFailed() {
						authorLoading.showFiale();
					}
				}).loadData();
	}

	private void openBlog(Feed feed) {
		Intent intent = new Intent();
		intent.setClass(this, ContentActivity.class);
		intent.putExtra("Id", feed.blog_id);
		intent.putExtra("Title", feed.title);
		intent.putExtra("Author", feed.author);
		intent.putExtra("publicDate", feed.public_time);
		intent.putExtra("ViewCount", feed.hit);
		intent.putExtra("CommentCount", feed.comment);
		intent.putExtra("url", feed.blog_url);
		intent.putExtra("blogapp", feed.blogapp);
		intent.putExtra("type", AppEnums.EnumContentType.search_blog_detail);
		startActivity(intent);
	}

	private void openAuthor(Author author) {
		Intent intent = new Intent();
		intent.setClass(this, AuthorHomePage.class);
		intent.putExtra("blogapp", author.blogapp);
		intent.putExtra("avatar", author.avatar);
		intent.putExtra("name", author.name);
		intent.putExtra("postcount", author.postcount);
		intent.putExtra("updated", author.updated);
		startActivity(intent);
	}

	private void showToast(String text) {
		if (toast == null) {
			// One Toast is reused, so a new message replaces the one showing instead of queuing
			// behind it; the application context keeps the toast from holding the activity.
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
