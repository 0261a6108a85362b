/*
 * Shows a paged news list in a RefreshListView, fetched through GetNewLine, with pull-to-refresh
 * and load-more. The initial, pull and more loads all go through sendHomeTimeLine, tagged with a
 * getDataMethod. On success, init and pull replace feedList while more appends to it, then
 * updateRequestData builds or refreshes the adapter and ends the list's progress states. curpage
 * goes back to 1 on pull and up by one on more. LoadingGif switches between loading, data and
 * failure views, and its reload button starts a pull refresh. A tap opens the item in
 * ContentActivity; a long press offers the content or its comments.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.HomeBaseActivity;
import com.pelsanor.component.NewsAdapter;
import com.pelsanor.component.RefreshListView;
import com.pelsanor.entity.NewsFeed;
import com.pelsanor.service.GetNewLine;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 新闻列表
 */
public class NewsActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**
	 * Stays null until the first successful load. The adapter is built on this same list, so clear
	 * and add followed by notifyDataSetChanged updates the screen without a new adapter.
	 */
	private ArrayList<NewsFeed> feedList;
	private RefreshListView listView;
	private NewsAdapter adapter;
	private RelativeLayout title_top_bg;

	private LinearLayout main_list_ll;
	private LoadingGif loadingGif;//初始化加载gif
	private DBSharedPreferences sp;

	private TextView title_include_title;

	/**
	 * Page number passed to GetNewLine, starting at 1.
	 */
	private int curpage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		main_list_ll = (LinearLayout)findViewById(R.id.main_list_ll);

		sp=new DBSharedPreferences(this);
		ViewGroup headview = (ViewGroup)findViewById(R.id.main_title_include);
		title_include_title=(TextView) headview.findViewById(R.id.title_include_title);
		title_include_title.setText("新闻");
		title_top_bg = (RelativeLayout)headview;
		// The list view is built in code and handed to LoadingGif along with main_list_ll.
		listView=new RefreshListView(this);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RefreshData();
			}
		});
		
		listView.setonMoreListener(new RefreshListView.OnMoreListener() {
			@Override
			public void onGetMore() {
				GetMoreData();
				
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		loadingGif = new LoadingGif(this, listView, main_list_ll,sp);
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			@Override
			public void onClick() {
				// A reload after a failure shows the loading view again and does a pull, which
				// resets curpage to 1.
				loadingGif.showLoading();
				RefreshData();
			}
		});
		InitSkin();
		requestData();
		
		
	}
	private void InitSkin() {
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			main_list_ll.getBackground().setLevel(2);
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			main_list_ll.getBackground().setLevel(1);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		InitSkin();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/** 请求初始数据 */
	private void requestData() {
		loadingGif.showLoading();
		// 发送请求
		sendHomeTimeLine("", "", getDataMethod.init);
	}
	/**下拉重新加载数据*/
	private void RefreshData(){
		// A pull starts again at page 1. since_id is the id of the first item, or "" when nothing
		// has loaded yet.
		curpage = 1;
		
		//最新的一条
		String sinceid = "";
		if(feedList!=null && !feedList.isEmpty())
		sinceid = feedList.get(0).new_id;
		sendHomeTimeLine(sinceid, "", getDataMethod.pull);
	}
	/**加载更多的数据*/
	private void GetMoreData() {
		// curpage is raised before the request. max_id is the id of the last item; with 20 items,
		// that is feedList.get(19).new_id.
		curpage++;
		
		//最后一条的id
		String maxid = feedList.get(feedList.size()-1).new_id;
		sendHomeTimeLine("", maxid, getDataMethod.more);
	}
	/**
	 * The first call creates the adapter on feedList; later calls only notify it. It also ends
	 * both the pull and the more indicators, whichever one is active.
	 */
	public void updateRequestData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new NewsAdapter(this, feedList);
			listView.setAdapter(adapter);
		}
		loadingGif.showData();
		listView.onRefreshComplete();//下拉刷新完成
		listView.onMoreComplete();//更多刷新完成
	}
	/**
	 * 发送请求获取新闻列表,init和pull会清空已有数据
	 */
	private void sendHomeTimeLine(String since_id, String max_id,final getDataMethod gdm) {
		new GetNewLine(this,curpage,since_id,max_id, new GetNewLine.IMsgCallBack() {
			@Override
			public void onSuccess(ArrayList<NewsFeed> feeds) {
				if(feedList==null){
					feedList=new ArrayList<NewsFeed>();
				}
				// init and pull replace the list, more appends. With 20 items, a more result of 20
				// gives 40, while a pull result of 20 leaves 20.
				if (gdm == getDataMethod.init || gdm == getDataMethod.pull) {
					feedList.clear();
				}
				for (int i = 0; i < feeds.size(); i++) {
					feedList.add(feeds.get(i));
				}
				
				updateRequestData();		
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailed() {
				// On failure only the failure view is shown; feedList and curpage are left as they
				// are.
				loadingGif.showFiale();
			}
		}).loadData();
	}
	
	/** 初始加载,加载更多,下拉刷新 */
	enum getDataMethod {
		/**
		 * Tags a request so onSuccess knows whether to replace or append.
		 */
		init, more, pull
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		Intent intent = new Intent();
		intent.setClass(this, ContentActivity.class);
		// List position p maps to feedList index p-1, so list row 0 is not a feed item.
		intent.putExtra("Id", feedList.get(position-1).new_id);
		intent.putExtra("Title", feedList.get(position-1).title);
		intent.putExtra("Author", feedList.get(position-1).author);
		intent.putExtra("publicDate", feedList.get(position-1).public_time);
		intent.putExtra("ViewCount", feedList.get(position-1).hit);
		intent.putExtra("CommentCount", feedList.get(position-1).comment);
		intent.putExtra("url", feedList.get(position-1).new_url);
		intent.putExtra("type", AppEnums.EnumContentType.news);
		startActivity(intent);
	
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
			long id) {
		
		// Choice 0 opens the content with the same extras as a tap, and choice 1 opens
		// CommentActivity for the item. Choice 2 matches no case, so the dialog just closes.
		String[] items ={"查看正文","查看评论","取消"};
		new AlertDialog.Builder(this).setItems(items,new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch(which)
						{
						case 0:
							Intent intent_con = new Intent();
							intent_con.setClass(NewsActivity.this, ContentActivity.class);
							intent_con.putExtra("Id", feedList.get(position-1).new_id);
							intent_con.putExtra("Title",feedList.get(position-1).title);
							intent_con.putExtra("Author", feedList.get(position-1).author);
							intent_con.putExtra("publicDate", feedList.get(position-1).public_time);
							intent_con.putExtra("ViewCount", feedList.get(position-1).hit);
							intent_con.putExtra("CommentCount", feedList.get(position-1).comment);
							intent_con.putExtra("url", feedList.get(position-1).new_url);
							intent_con.putExtra("type", AppEnums.EnumContentType.news);
							startActivity(intent_con);
							break;
						case 1:
							Intent intent_com = new Intent();
							intent_com.setClass(NewsActivity.this, CommentActivity.class);
							intent_com.putExtra("comment_id",feedList.get(position-1).new_id);
							intent_com.putExtra("Title", feedList.get(position-1).title);
							intent_com.putExtra("type", AppEnums.EnumContentType.news);
							startActivity(intent_com);
							break;
						}
					}}).create().show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
