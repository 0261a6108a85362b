/*
 * Lists the user's favorites in a pull-to-refresh list and lets the user open or remove entries.
 * Every load goes through sendTimeLine, which calls GetFavorite with the session id, current page,
 * a since or max favo_id and the has-new-favorite preference flag. Init and pull results replace
 * feedList, more results are appended, and updateRequestData then creates or refreshes the
 * FavoAdapter. LoadingGif switches between loading, data and failure views. Entries are opened in
 * ContentActivity or an external viewer depending on their url, and long-press adds removal
 * through DeleteFarvorite and the local TbFavorite table.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.FavoAdapter;
import com.pelsanor.component.RefreshListView;
import com.pelsanor.entity.FavFeed;
import com.pelsanor.service.DeleteFarvorite;
import com.pelsanor.service.GetFavorite;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.tools.TbFavorite;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TextView title_include_title;

	private LinearLayout favorite_list_body;

	private Button title_include_back;

	private DBSharedPreferences sp;

	private RefreshListView listView;

	private FavoAdapter adapter;

	/**
	 * Held by the adapter, so it is changed in place once created. It stays null until the first
	 * successful load.
	 */
	private ArrayList<FavFeed> feedList;

	/**
	 * Page number sent with every request. It is reset to 1 on refresh and incremented before each
	 * load-more.
	 */
	private int currpage = 1;

	private TbFavorite db;

	private Toast toast;
	
	private ProgressDialog proDdialog;

	private LoadingGif loadingGif;

	private RelativeLayout title_top_bg;

	/**
	 * Tells the shared success callback whether to replace the list (init, pull) or append to it
	 * (more).
	 */
	enum getDataMethod {
		init, more, pull
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		sp = new DBSharedPreferences(this);

		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg = (RelativeLayout) headview;
		title_include_title = (TextView) headview
				.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview
				.findViewById(R.id.title_include_back);
		title_include_title.setText("收藏夹");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);

		favorite_list_body = (LinearLayout) findViewById(R.id.favorite_list_body);

		listView = new RefreshListView(this);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setonMoreListener(new RefreshListView.OnMoreListener() {
			public void onGetMore() {
				GetMoreData();
			}
		});
		loadingGif = new LoadingGif(this, listView, favorite_list_body, sp);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener(){
			public void onRefresh() {
				RefreshData();
			}});
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {

			public void onClick() {
				loadingGif.showLoading();
				RefreshData();
			}

		});
		requestData();
		InitSkin();
		InitProDailog();
	}

	
	private void InitProDailog() {
		proDdialog = new ProgressDialog(this);
		proDdialog.setIndeterminate(true);
		proDdialog.setCancelable(true);
		proDdialog.setMessage("正在取消收藏...");

	}
	
	private void InitSkin() {
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			favorite_list_body.getBackground().setLevel(2);
		} else {
			title_top_bg.getBackground().setLevel(1);
			favorite_list_body.getBackground().setLevel(1);
		}
	}

	private void requestData() {
		loadingGif.showLoading();
		sendTimeLine("", "", getDataMethod.init);
	}

	/**
	 * A pull sends the newest loaded favo_id as since_id. With favorites [57, 42, 30] it sends
	 * since 57 and an empty max, and the results then replace the list.
	 */
	private void RefreshData() {
		currpage = 1;
		sendTimeLine(
				(feedList == null || feedList.size() == 0) ? "" : feedList
						.get(0).favo_id, "", getDataMethod.pull);
	}

	/**
	 * Load-more sends the last loaded favo_id as max_id with the next page. With [57, 42, 30] and
	 * currpage 1 it requests page 2 with max 30 and appends the results.
	 */
	private void GetMoreData() {
		currpage++;
		sendTimeLine(
				"",
				(feedList == null || feedList.size() == 0) ? "" : feedList.get(
						feedList.size() - 1).favo_id, getDataMethod.more);
	}

	/**
	 * The adapter is created only once, so it stays bound to feedList. Both the refresh and more
	 * indicators are completed whichever kind of load finished.
	 */
	public void updateRequestData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new FavoAdapter(this, feedList);
			listView.setAdapter(adapter);
		}
		loadingGif.showData();
		listView.onRefreshComplete();
		listView.onMoreComplete();
	}

	private void sendTimeLine(String since_id, String max_id,
			final getDataMethod gdm) {
		new GetFavorite(this, sp.GetSessionID(), currpage, since_id, max_id,
				sp.GetHasNewFavo(), new GetFavorite.IMsgCallBack() {

					// Results are copied into the existing list so the adapter's reference stays
					// valid. The new-favorite flag is cleared after any successful load.
					public void onSuccess(ArrayList<FavFeed> feeds) {
						if (feedList == null) {
							feedList = new ArrayList<FavFeed>();
						}
						if (gdm == getDataMethod.init
								|| gdm == getDataMethod.pull) {
							feedList.clear();
						}
						for (int i = 0; i < feeds.size(); i++) {
							feedList.add(feeds.get(i));
						}
						sp.SetHasNewFavo(false);
						updateRequestData();
					}

					// Any load's failure switches to the failure view, whose reload listener shows
					// loading and calls RefreshData.
					public void onFailed() {
						loadingGif.showFiale();
					}
				}).loadData();
	}

	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		}
	}

	/**
	 * List positions are treated as one past the feedList index, so position 1 opens
	 * feedList.get(0).
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (position <= feedList.size()) {
			// Urls containing the site prefix open in ContentActivity with a fixed author label
			// and zero counts. A blog_id of "0" selects the search-detail type, which
			// ContentActivity fetches by url.
			if (feedList.get(position - 1).blog_url
					.contains("http://www.obrerix.com")) {

				Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, ContentActivity.class);
				intent.putExtra("Id", feedList.get(position - 1).blog_id);
				intent.putExtra("Title", feedList.get(position - 1).title);
				intent.putExtra("Author", "收藏夹");
				intent.putExtra("publicDate",
						feedList.get(position - 1).favo_time);
				intent.putExtra("ViewCount", "0");
				intent.putExtra("CommentCount", "0");
				intent.putExtra("url", feedList.get(position - 1).blog_url);
				intent.putExtra("type", feedList.get(position - 1).blog_id
						.equals("0") ? AppEnums.EnumContentType.search_blog_detail : AppEnums.EnumContentType.blog);
				startActivity(intent);
			} else {
				// Other urls are URL-encoded into a fixed redirect address with the current time
				// in milliseconds appended, then opened with a VIEW intent.
				String out_url = "http://h2w.iask.cn/sinaurl.php?to=&from=client&u="
						+ URLEncoder.encode(feedList.get(position - 1).blog_url)
						+ "&urlId=" + new Date().getTime();
				Log.i("out_url", out_url);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(out_url);
				intent.setData(content_url);
				startActivity(intent);
			}
		}

	}

	/**
	 * Returning true consumes the long press. Item 0 repeats the tap behavior, item 1 asks for
	 * confirmation before removal, and item 2 matches no case and only closes the list.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final String[] items = { "查看正文", "取消收藏", "取消" };
		new AlertDialog.Builder(FavoriteActivity.this).setItems(items,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if (feedList.get(position - 1).blog_url
								.contains("http://www.obrerix.com")) {
							Intent intent_con = new Intent();
							intent_con.setClass(FavoriteActivity.this,
									ContentActivity.class);
							intent_con.putExtra("Id",
									feedList.get(position - 1).blog_id);
							intent_con.putExtra("Title",
									feedList.get(position - 1).title);
							intent_con.putExtra("Author", "收藏夹");
							intent_con.putExtra("publicDate",
									feedList.get(position - 1).favo_time);
							intent_con.putExtra("ViewCount", "0");
							intent_con.putExtra("CommentCount", "0");
							intent_con.putExtra("url",
									feedList.get(position - 1).blog_url);
							intent_con.putExtra("type", feedList.get(position - 1).blog_id
									.equals("0") ? AppEnums.EnumContentType.search_blog_detail : AppEnums.EnumContentType.blog);
							startActivity(intent_con);
						} else {
							String out_url = "http://h2w.iask.cn/sinaurl.php?to=&from=client&u="
									+ URLEncoder
											.encode(feedList.get(position - 1).blog_url)
									+ "&urlId=" + new Date().getTime();
							Log.i("out_url", out_url);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(out_url);
							intent.setData(content_url);
							startActivity(intent);
						}
						break;
					case 1:

						(new AlertDialog.Builder(FavoriteActivity.this))
								.setTitle("取消收藏")
								.setMessage("确定吗？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												proDdialog.show();
												new DeleteFarvorite(
														sp
																.GetSessionID(),
														feedList.get(
																position - 1).favo_id,
														new DeleteFarvorite.IMsgCallBack() {

															// The local TbFavorite row is deleted by the same
															// favo_id before the entry leaves feedList, because
															// the id is read from the list. The adapter is
															// notified afterwards.
															public void onSuccess() {
																showToast("取消收藏成功");
																db = new TbFavorite(
																		FavoriteActivity.this);
																db
																		.Delete(feedList
																				.get(
																						position - 1).favo_id);
																db.DbClose();
																feedList
																		.remove(position - 1);
																adapter
																		.notifyDataSetChanged();
																proDdialog.hide();
															}

															public void onFailed(
																	String err) {
																showToast("取消收藏失败,"
																		+ err);
																proDdialog.hide();
															}
														}).Del();
										}
								}).setNegativeButton("否", null).show();

						break;
					}
				
				}
			}).create().show();
		return true;
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		proDdialog.dismiss();
	}
	
	/**
	 * Same single-toast reuse as in ContentActivity: the existing toast's text is replaced instead
	 * of creating a new one.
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

}
