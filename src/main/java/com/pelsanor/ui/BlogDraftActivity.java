/*
 * Lists locally stored blog drafts and lets the user edit or delete them. sendTimeLine reads the
 * drafts from the TbBlogDraft table synchronously and copies them into feedList, which a
 * BlogDraftAdapter shares. Tapping a draft offers editing, which opens BlogPublicActivity with all
 * of the draft's fields. It also offers deletion after confirmation, which removes the draft from
 * the table and from feedList. A receiver registered for the "BlogDraftReceiver" action reloads
 * the list and scrolls to the top whenever that broadcast arrives, and it is unregistered in
 * onDestroy.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.BlogDraftAdapter;
import com.pelsanor.component.GetMoreListView;
import com.pelsanor.entity.BlogDraftFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.tools.TbBlogDraft;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * Cnblogs
 * 
 * @Description 博客草稿箱
 *
 */
public class BlogDraftActivity extends BaseActivity implements View.OnClickListener,
															   AdapterView.OnItemClickListener{
	
	/** 变量声明 **/
	private ArrayList<BlogDraftFeed> feedList;
	/**
	 * Created on the first load around feedList itself, so changes to feedList show after
	 * notifyDataSetChanged.
	 */
	private BlogDraftAdapter adapter;
	private LoadingGif loadingGif;
	private TbBlogDraft tb;
	private DBSharedPreferences sp;
	
	/** View声明 **/
	private GetMoreListView listView;
	private LinearLayout blog_draft_body;
	private Button title_include_back;
	private TextView title_include_title;
	private RelativeLayout title_top_bg;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	private BlogDraftReceiver blogDraftReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_draft);
		
		sp=new DBSharedPreferences(this);
		
		/** 顶部标题栏 相关控件初始化 **/
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_include_title.setText("草稿箱");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		
		blog_draft_body=(LinearLayout)findViewById(R.id.blog_draft_body);
		
		listView=new GetMoreListView(this);
		listView.setOnItemClickListener(this);
		// The footer is set to its no-more state because all drafts are read at once and there is
		// no next page.
		listView.setFootNotMore();
		loadingGif=new LoadingGif(this, listView, blog_draft_body,sp);
		// A reload from the failure view reruns requestData, which reads all drafts again.
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			
			@Override
			public void onClick() {
				requestData();
			}
		});
		
		requestData();
		
		// 初始化皮肤
		InitSkin();
		
		blogDraftReceiver=new BlogDraftReceiver();
		
		IntentFilter skinFilter=new IntentFilter();
		skinFilter.addAction("BlogDraftReceiver");
		registerReceiver(blogDraftReceiver, skinFilter);

	}
	
	private void InitSkin(){
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			blog_draft_body.getBackground().setLevel(2);
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			blog_draft_body.getBackground().setLevel(1);
		}
	}

	/** 数据加载函数 **/
	private void requestData() {
		loadingGif.showLoading();
		// Reuses CommentQueueActivity's init/more enum; only init is used here, so each load
		// replaces the whole list.
		sendTimeLine(CommentQueueActivity.getDataMethod.init);
	}

	/** 更新 UI 列表 函数 **/
	public void updateRequestData(CommentQueueActivity.getDataMethod gdm) {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (gdm == CommentQueueActivity.getDataMethod.init)
				listView.setAdapter(adapter);
		} else {
			adapter = new BlogDraftAdapter(BlogDraftActivity.this, feedList);
			listView.setAdapter(adapter);
		}

		loadingGif.showData();
	}

	/** 读取草稿数据 函数 **/
	private void sendTimeLine(final CommentQueueActivity.getDataMethod gdm) {

		// A new table helper is opened on each load and closed after the UI update, so the
		// database is not held open between loads.
		tb = new TbBlogDraft(this);

		if (feedList == null) {
			feedList = new ArrayList<BlogDraftFeed>();
		}
		// Clearing before appending keeps a reload from duplicating drafts already shown.
		if (gdm == CommentQueueActivity.getDataMethod.init)
			feedList.clear();

		ArrayList<BlogDraftFeed> obj = tb.Select();
		for (int i = 0; i < obj.size(); i++) {
			feedList.add(obj.get(i));
		}

		// 更新UI
		updateRequestData(gdm);
		// 关闭 SQLite
		tb.DbClose();
	}

	@Override
	public void onClick(View v) {
		
		if(v==title_include_back){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// With no header view, position indexes feedList directly, and any position from size
		// upward, such as the footer, is ignored.
		if (position < feedList.size()) {
			
			String[] items = new String[] { "编辑", "删除", "取消" };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Cases follow the item array order: 0 edits, 1 deletes, and 2, the cancel
					// item, just closes the dialog.
					switch (which) {
					// 编辑文章
					case 0x00:
						Intent intent = new Intent(BlogDraftActivity.this,BlogPublicActivity.class);
						intent.putExtra("id",feedList.get(position).id);
						intent.putExtra("txbTitle",feedList.get(position).txbTitle);
						intent.putExtra("EditorBody",feedList.get(position).EditorBody);
						intent.putExtra("name_site_categroy_id",feedList.get(position).name_site_categroy_id);
						intent.putExtra("txbTag",feedList.get(position).txbTag);
						intent.putExtra("txbExcerpt",feedList.get(position).txbExcerpt);
						intent.putExtra("cbHomeCandidate",feedList.get(position).cbHomeCandidate);
						intent.putExtra("cbIsPublishToSiteHome",feedList.get(position).cbIsPublishToSiteHome);
						intent.putExtra("chkDisplayHomePage",feedList.get(position).chkDisplayHomePage);
						startActivity(intent);
						break;
						
					// 删除草稿	
					case 0x01:
						new AlertDialog.Builder(BlogDraftActivity.this)
						.setTitle("删除草稿")
						.setMessage("是否删除该草稿？\n删除后将不能恢复")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
									
								TbBlogDraft tbd = new TbBlogDraft(BlogDraftActivity.this);
								// The row is deleted from the table by its id, as text, before it
								// leaves feedList, so the table and the list stay in step.
								tbd.Delete(feedList.get(position).id+"");
								tbd.DbClose();
								// remove(Object) drops the first element equal to this draft, and
								// then the shared adapter is refreshed.
								feedList.remove(feedList.get(position));
								adapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton("取消", null)
						.show();
						break;
						
					default:
						break;
					}
				}
			}).create().show();
			
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		unregisterReceiver(blogDraftReceiver);
	}
	
	class BlogDraftReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			requestData();
			// The reload runs synchronously, so the list already holds the new drafts when it
			// scrolls to the top.
			listView.setSelection(0);
		}
		
	}

}
