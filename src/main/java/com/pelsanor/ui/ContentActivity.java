/*
 * Shows one article. It reads the article's metadata from the launching intent, sets the header
 * and skin, then asks GetBlogDetail for the body and merges it into the bundled content.html
 * template before loading that into the WebView. The screen switches among three exclusive states
 * (loading, error and data) through ShowLoading, ShowError and ShowData, and the reload button
 * repeats the same request. The bottom bar shares the article, opens CommentActivity for the same
 * id, or, for blog content only, posts a favorite through AddFavorite and sets the preference flag
 * that FavoriteActivity passes to GetFavorite. Scripts in the loaded page call back through the
 * nested JavaScriptInterface to open images or links.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.service.AddFavorite;
import com.pelsanor.service.GetBlogDetail;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.pelsanor.tools.HtmlFormat;
import com.pelsanor.tools.IO;
import com.pelsanor.entity.AppConfig;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.io.InputStream;

public class ContentActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_include_title, content_detail_title_tv,
			content_detail_title_down_tv;

	private Button title_include_back, content_reload,
			content_buttom_comment_btn, content_buttom_collect_btn,
			content_buttom_share_btn;

	private LinearLayout content_detail_pb_ll, content_buttom_ll,
			content_detail_error_ll;

	private RelativeLayout title_top_bg, content_root;

	private WebView webview;

	private DBSharedPreferences sp;

	/**
	 * All of these are copied from intent extras in init. A missing extra leaves the field null,
	 * and the header line concatenates it as the text "null".
	 */
	private String Id, publicDate, Title, Author, ViewCount, CommentCount, url,
			blogapp;
	
	private ProgressDialog proDdialog;

	private Toast toast;
	/**
	 * Content type from the intent, defaulting to 0. It decides whether the collect button is
	 * shown and whether the detail request is keyed by url or by Id.
	 */
	private int type;

	private ProgressBar webview_pb;

	private ImageView content_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_deail);
		sp = new DBSharedPreferences(this);
		init();
	}

	/**
	 * Views must be found before InitSkin changes their backgrounds, and the WebView clients and
	 * progress dialog must be set up before requestData, whose callbacks use them.
	 */
	private void init() {
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_include_title = (TextView) headview
				.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview
				.findViewById(R.id.title_include_back);
		title_include_title.setText("正文");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);

		title_top_bg = (RelativeLayout) headview;

		Id = getIntent().getStringExtra("Id");
		Title = getIntent().getStringExtra("Title");
		Author = getIntent().getStringExtra("Author");
		publicDate = getIntent().getStringExtra("publicDate");
		ViewCount = getIntent().getStringExtra("ViewCount");
		CommentCount = getIntent().getStringExtra("CommentCount");
		url = getIntent().getStringExtra("url");
		blogapp = getIntent().getStringExtra("blogapp");
		type = getIntent().getIntExtra("type", 0);

		content_detail_pb_ll = (LinearLayout) findViewById(R.id.content_detail_pb_ll);
		content_detail_error_ll = (LinearLayout) findViewById(R.id.content_detail_error_ll);
		content_reload = (Button) findViewById(R.id.content_reload);
		content_detail_title_tv = (TextView) findViewById(R.id.content_detail_title_tv);
		content_detail_title_down_tv = (TextView) findViewById(R.id.content_detail_title_down_tv);
		content_buttom_comment_btn = (Button) findViewById(R.id.content_buttom_comment_btn);
		content_buttom_collect_btn = (Button) findViewById(R.id.content_buttom_collect_btn);
		content_buttom_share_btn = (Button) findViewById(R.id.content_buttom_share_btn);
		content_buttom_ll = (LinearLayout) findViewById(R.id.content_buttom_ll);
		content_root = (RelativeLayout) findViewById(R.id.content_root);
		content_line = (ImageView) findViewById(R.id.content_line);

		webview_pb = (ProgressBar) findViewById(R.id.webview_pb);

		content_buttom_comment_btn.setOnClickListener(this);
		content_buttom_collect_btn.setOnClickListener(this);
		content_buttom_share_btn.setOnClickListener(this);
		content_reload.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);

		InitSkin();

		// Only blog content can be collected. Other types hide the button, so the collect branch
		// in onClick cannot run for them.
		if (type == AppEnums.EnumContentType.blog) {
			content_buttom_collect_btn.setVisibility(View.VISIBLE);
		} else {
			content_buttom_collect_btn.setVisibility(View.GONE);
		}

		content_detail_title_tv.setText(Title);
		content_detail_title_down_tv.setText(Author + "  发布于"
				+ FormatTime.format(publicDate) + "  浏览:" + ViewCount
				+ "  评论:" + CommentCount);

		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultFontSize(10);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Every link followed inside the page loads in this same WebView. The bridge registered in
		// onSuccess is removed first, and returning true marks the navigation as handled here.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.removeJavascriptInterface("cnblogs");
				webview.loadUrl(url);
				return true;
			}

		});

		webview.setWebChromeClient(new WebChromeClient() {

			// Activity.setProgress expects 0 to 10000 while the WebView reports 0 to 100, so 45
			// becomes 4500. The inline bar takes the raw value and hides at 100; onSuccess makes
			// it visible again.
			public void onProgressChanged(WebView view, int progress) {

				// title设置 进度条进度
				ContentActivity.this.setProgress(progress * 100);
				webview_pb.setProgress(progress);
				if (progress == 100) {
					webview_pb.setVisibility(View.GONE);
				}
				Log.i("progress", progress + "");

			}
		});
		
		InitProDailog();
		ShowLoading();
		requestData();
	}
	
	/**
	 * Built once and reused by every collect confirmation. onDestroy dismisses it, so it must
	 * exist before the activity can be destroyed.
	 */
	private void InitProDailog() {
		proDdialog = new ProgressDialog(this);
		proDdialog.setIndeterminate(true);
		proDdialog.setCancelable(true);
		proDdialog.setMessage("正在收藏...");

	}

	/**
	 * Dark mode sets drawable level 2 on the three backgrounds and light mode sets level 1. The
	 * divider line is hidden only in dark mode and is left as it is in light mode.
	 */
	private void InitSkin() {
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			content_buttom_ll.getBackground().setLevel(2);
			content_root.getBackground().setLevel(2);
			content_line.setVisibility(View.GONE);
			content_detail_title_tv.setTextColor(getResources().getColor(
					R.color.title_text_night));

		} else {
			title_top_bg.getBackground().setLevel(1);
			content_buttom_ll.getBackground().setLevel(1);
			content_root.getBackground().setLevel(1);
			content_detail_title_tv.setTextColor(getResources().getColor(
					R.color.title_text_light));
		}
	}

	private void ShowLoading() {
		webview.setVisibility(View.GONE);
		content_detail_pb_ll.setVisibility(View.VISIBLE);
		content_detail_error_ll.setVisibility(View.GONE);
	}

	private void ShowError() {
		webview.setVisibility(View.GONE);
		content_detail_pb_ll.setVisibility(View.GONE);
		content_detail_error_ll.setVisibility(View.VISIBLE);
	}

	private void ShowData() {
		webview.setVisibility(View.VISIBLE);
		content_detail_pb_ll.setVisibility(View.GONE);
		content_detail_error_ll.setVisibility(View.GONE);
	}

	/**
	 * Search-result details are requested by url and everything else by Id. For example, a
	 * favorite stored with blog_id "0" arrives as search_blog_detail and is fetched by its url.
	 */
	private void requestData() {
		final Context activity = this;
		new GetBlogDetail(this, type, type == AppEnums.EnumContentType.search_blog_detail ? url : Id,
				new GetBlogDetail.IMsgCallBack() {

					public void onSuccess(String result) {
						String html = "";
						// If the template asset cannot be read, html stays empty and the
						// replacements below yield an empty page instead of an exception.
						try {
							InputStream inStream = getAssets().open(
									"content.html");
							byte[] temp = IO.readInputStream(inStream);
							html = new String(temp);
						} catch (Exception e) {
							Log.e("error", e.toString());
						}

						Log.i("con_text_size", sp.GetTextSize() + "");

						// Any stored size that is neither small nor middle falls through to
						// font-big.
						String curs = "";
						if (sp.GetTextSize() == AppConfig.TEXT_SIZE_SMALL) {
							curs = "font-small";
						} else if (sp.GetTextSize() == AppConfig.TEXT_SIZE_MIDDLE) {
							curs = "font-mid";
						} else {
							curs = "font-big";
						}

						String skin = "";
						if (sp.GetIsDarkState()) {
							skin = "night";

							// In dark mode, five literal inline style declarations in the body are
							// swapped for dark-theme ones. Only exact text matches, including the
							// trailing semicolon, are changed.
							result = result
									.replace("background-color: #F5F5F5;",
											"background-color: #4e4e4e;")
									.replace("color: #000000;",
											"color: #8590A2;")
									.replace("color: #0000ff;",
											"color: #1799ff;")
									.replace("color: #008000;",
											"color: #00b200;")
									.replace("color: #800000;",
											"color: #ca0000;");
						} else {
							skin = "light";
						}

						// The template's three placeholders receive the body and the two CSS class
						// names chosen above. HtmlFormat then post-processes the whole page.
						html = html.replace("{%content%}", result)
								.replace("{%size%}", curs).replace("{%skin%}",
										skin);

						html = HtmlFormat.FormatContent(activity, html);
						Log.

						v("html", html);

						webview_pb.setVisibility(View.VISIBLE);
						// Registered under the same name that shouldOverrideUrlLoading removes, so
						// the template page can call showImg and openURL. The asset base URL lets
						// the template reference bundled files.
						webview.addJavascriptInterface(new JavaScriptInterface(
								activity), "cnblogs");
						webview.loadDataWithBaseURL("file:///android_asset/",
								html, "text/html", "utf-8", null);
						ShowData();
					}

					public void onFailed() {
						ShowError();
					}
				}).loadData();
	}

	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		} else if (v == content_buttom_share_btn) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, Title);
			intent.putExtra(Intent.EXTRA_TEXT, "博客园" + Title + url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
		} else if (v == content_buttom_collect_btn) {

			// The favorite address is built from blogapp and Id, not from the url extra.
			final String favo_url = "http://www.obrerix.com/" + blogapp + "/p/"
					+ Id + ".html";
			new AlertDialog.Builder(ContentActivity.this).setTitle("文章收藏")
					.setMessage("是否收藏该文章？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// Shown on confirm and hidden by either callback. Success also sets
							// the has-new-favorite flag that FavoriteActivity hands to GetFavorite
							// and clears after loading.
							proDdialog.show();
							new AddFavorite(sp.GetSessionID(), Title,
									favo_url, new AddFavorite.IMsgCallBack() {
										public void onSuccess() {
											showToast("收藏文章成功");
											sp.SetHasNewFavo(true);
											proDdialog.hide();
										}
										public void onFailed(String err) {
											showToast("收藏文章失败," + err);
											proDdialog.hide();
										}
									}).Add();
						}
					}).setNegativeButton("取消", null).show();

		} else if (v == content_buttom_comment_btn) {
			// Id is passed as comment_id, and type and blogapp are forwarded so CommentActivity
			// addresses the same article.
			Intent intent = new Intent();
			intent.setClass(ContentActivity.this, CommentActivity.class);
			intent.putExtra("comment_id", Id);
			intent.putExtra("Title", Title);
			intent.putExtra("type", type);
			intent.putExtra("blogapp", blogapp);
			startActivity(intent);

		} else if (v == content_reload) {
			ShowLoading();
			requestData();
		}
	}

	public class JavaScriptInterface {
		Context mContext;

		public JavaScriptInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void showImg(String url) {
			Intent intent = new Intent();
			intent.setClass(mContext, ImageShowActivity.class);
			intent.putExtra("imageurl", url);
			mContext.startActivity(intent);
		}

		/**
		 * Hands the given url to whatever app handles a VIEW intent for it.
		 */
		@JavascriptInterface
		public void openURL(String url) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			ContentActivity.this.startActivity(intent);
		}
	}

	/**
	 * One Toast is kept and its text replaced, so quick successive messages update a single toast
	 * instead of queuing several.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		proDdialog.dismiss();
	}
}
