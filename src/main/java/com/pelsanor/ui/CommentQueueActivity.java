/*
 * Lists the comments held in a local queue table and lets the user resend or delete each one.
 * sendTimeLine reads every row through TbCommentQueue.Select into feedList and then binds it
 * through updateRequestData. The list has no paging: each load rereads the whole table. Resending
 * hands the row's fields to SendCommentService and then drops the row from both the table and the
 * list. Deleting asks for confirmation first. A receiver for the "CommentQueueReceiver" action,
 * registered in onCreate and unregistered in onDestroy, reloads the list and scrolls to its top.
 */
package com.pelsanor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.pelsanor.component.CommentQueueAdapter;
import com.pelsanor.component.GetMoreListView;
import com.pelsanor.entity.CommentQueueFeed;
import com.pelsanor.service.SendCommentService;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.tools.TbCommentQueue;
import com.obrerix.R;

import java.util.ArrayList;

public class CommentQueueActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private TextView title_include_title;
	private Button title_include_back;
	private RelativeLayout title_top_bg;
	private LinearLayout queue_list_body;
	private ArrayList<CommentQueueFeed> feedList;
	private GetMoreListView listView;
	private CommentQueueAdapter adapter;
	private DBSharedPreferences sp;
	private TbCommentQueue tb;
	private LoadingGif loadingGif;
	private CommentQueueReceiver commentQueueReceiver;
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_queue);
		sp=new DBSharedPreferences(this);
		//标题
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_include_title.setText("评论队列");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		
		queue_list_body=(LinearLayout)findViewById(R.id.comment_queue_body);
		// No more-listener is attached, since one load already returns the whole queue.
		listView=new GetMoreListView(this);
		listView.setOnItemClickListener(this);
		listView.setFootNotMore();
		
		loadingGif=new LoadingGif(this, listView, queue_list_body, sp);
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			@Override
			public void onClick() {
				requestData();
			}
		});
		
		commentQueueReceiver=new CommentQueueReceiver();
		IntentFilter skinFilter = new IntentFilter();   
		skinFilter.addAction("CommentQueueReceiver");   
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commentQueueReceiver, skinFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commentQueueReceiver, skinFilter);
		}
		
		
		requestData();
		InitSkin();
	}
	
	// 加载数据-开始
	private void requestData() {
		
		loadingGif.showLoading();
		sendTimeLine(getDataMethod.init);
	}

	public void updateRequestData(getDataMethod gdm) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (gdm == getDataMethod.init) {
				listView.setAdapter(adapter);
			}
		} else {
			adapter = new CommentQueueAdapter(CommentQueueActivity.this, feedList);
			listView.setAdapter(adapter);
		}
		loadingGif.showData();
	}

	// 从本地评论队列读取列表数据
	private void sendTimeLine(final getDataMethod gdm) {
		// A new table helper is opened for each load and closed once the list is bound, so the tb
		// field only ever holds the last load's helper.
		tb=new TbCommentQueue(this);
		if(feedList==null)
			feedList= new ArrayList<CommentQueueFeed>();
		// Clearing before an init load keeps a reload from duplicating rows, so three queued rows
		// still show as three rather than six.
		if (gdm == getDataMethod.init) {
			feedList.clear();
		}
		ArrayList<CommentQueueFeed> feeds=tb.Select();
		for(int i=0;i<feeds.size();i++){
			feedList.add(feeds.get(i));
		}
	
		updateRequestData(gdm);
		tb.DbClose();
	}
	// 加载数据-结束
	
	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		} 
	}
	enum getDataMethod {
		init, more
	}
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if(position<feedList.size()){
			final String[] items = { "重发", "删除", "取消" }; 
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this); 
			builder.setItems(items, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which){ 
					// Choices are matched by index: 0 resends, 1 deletes, and 2 (cancel) falls to
					// default and does nothing.
					switch(which){
					case 0:
						// The service gets the queued row's own type, target id, parent id, body
						// and blogapp, together with the current session id and nickname.
						Intent intent=new Intent(CommentQueueActivity.this,SendCommentService.class);
						intent.putExtra("sid",sp.GetSessionID());
						intent.putExtra("type", feedList.get(position).type);
						intent.putExtra("niceNmae",sp.GetNickName());
						intent.putExtra("comment_id", feedList.get(position).comment_id);
						intent.putExtra("parentCommentID", feedList.get(position).parentCommentID);
						intent.putExtra("commendBody", feedList.get(position).commendBody);
						intent.putExtra("blogapp",feedList.get(position).blogapp);
						Log.i("blogapp", "dd"+feedList.get(position).blogapp);
						startService(intent);
						
						// The row is removed from the table right after the service is started, so
						// the queue no longer lists it whether or not the send later succeeds.
						TbCommentQueue tb=new TbCommentQueue(CommentQueueActivity.this);
						tb.Delete(feedList.get(position).id+"");
						tb.DbClose();
						// Removal is by object, which drops the first element equal to the tapped
						// one.
						feedList.remove(feedList.get(position));
						adapter.notifyDataSetChanged();
						showToast("评论已进入发送队列");
						break;
					case 1:
						new android.app.AlertDialog.Builder(CommentQueueActivity.this)
		                .setTitle("删除草稿")
		                .setMessage("是否删除该草稿？\n删除后将不能恢复")
		                .setPositiveButton("确定", 
		                		new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The table row and the list entry are removed only after the user
								// confirms.
								TbCommentQueue tbd=new TbCommentQueue(CommentQueueActivity.this);
								tbd.Delete(feedList.get(position).id+"");
								tbd.DbClose();
								feedList.remove(feedList.get(position));
								adapter.notifyDataSetChanged();
							}
		                })
		                .setNegativeButton("取消", null).show();
					break;
					default:break;
					}
					
				} 
			});
			builder.create().show();
		}
	}
	
	
	/**
	 * The stored dark-mode flag selects level 2 for the title bar and queue backgrounds, and level
	 * 1 otherwise.
	 */
	private void InitSkin() {
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			queue_list_body.getBackground().setLevel(2);
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			queue_list_body.getBackground().setLevel(1);
		}
	}
	/**
	 * One Toast is kept and its text replaced, so quick messages overwrite each other instead of
	 * queuing.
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
		unregisterReceiver(commentQueueReceiver);
	}
	
	class CommentQueueReceiver extends BroadcastReceiver{ 

	   @Override 
	   public void onReceive(Context context, Intent intent) { 
		   Log.i("CommentQueueReceiver", "ok");
		   // An init reload clears the list and rereads the table, so any change made to the queue
		   // elsewhere shows in full.
		   requestData();
		   listView.setSelection(0);
	   } 
	   
	}
}
