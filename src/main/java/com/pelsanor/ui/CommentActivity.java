/*
 * Shows the comments of one item, named by the "comment_id" extra, in a list that loads page by
 * page. requestData loads page 1 and replaces the list, and reaching the list's end calls
 * GetMoreData, which moves to the next page and appends. Both go through sendTimeLine, whose
 * callback fills the shared feedList and then calls updateRequestData to bind or refresh the
 * adapter. Tapping a row offers reply and quote, plus delete for the stored user's own comments. A
 * receiver, registered in onCreate and unregistered in onDestroy, puts comments broadcast under
 * the "CommentReceiver" action at the top of the list.
 */
package com.pelsanor.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.CommentAdapter;
import com.pelsanor.component.GetMoreListView;
import com.pelsanor.entity.CommentFeed;
import com.pelsanor.service.DeleteComment;
import com.pelsanor.service.GetCommentLine;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.HtmlFormat;
import com.pelsanor.tools.LoadingGif;
import com.obrerix.R;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private TextView title_include_title,comment_form_tilte;
	private Button title_include_back,title_comment_write;
	private RelativeLayout title_top_bg;
	private LinearLayout comment_list_body;
	private String Title,comment_id,blogapp;
	/**
	 * curpage is the page sent with each request: requestData sets it back to 1, and GetMoreData
	 * raises it before asking, so the second scroll-load asks for page 3.
	 */
	private int type,curpage=1;
	private ArrayList<CommentFeed> feedList;
	private GetMoreListView listView;
	private CommentAdapter adapter;
	private DBSharedPreferences sp;
	private boolean ismoreing=false;
	private ProgressDialog proDdialog;
	private LoadingGif loadingGif;
	private CommentReceiver commentReceiver;
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		sp=new DBSharedPreferences(this);
		
		//标题
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_comment_write = (Button) headview.findViewById(R.id.title_comment_write);
		title_include_title.setText("评论");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		title_comment_write.setVisibility(View.VISIBLE);
		title_comment_write.setOnClickListener(this);
		
		Title=this.getIntent().getStringExtra("Title");
		comment_id=this.getIntent().getStringExtra("comment_id");
		type=this.getIntent().getIntExtra("type", 0);
		blogapp=this.getIntent().getStringExtra("blogapp");
		
		
		comment_list_body=(LinearLayout)findViewById(R.id.comment_list_body);
		comment_form_tilte=(TextView)findViewById(R.id.comment_form_tilte);
		comment_form_tilte.setText(Title);
		
		listView=new GetMoreListView(this);
		listView.setonMoreListener(new GetMoreListView.OnMoreListener() {
            public void onGetMore() {
            	// The flag stops a second page request while one is still running. It is cleared
            	// when a request ends.
            	if(!ismoreing){
            		ismoreing=true;
            		GetMoreData();
            	}
            	
            }
         });
		listView.setOnItemClickListener(this);
		
		loadingGif=new LoadingGif(this, listView, comment_list_body, sp);
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			@Override
			public void onClick() {
				requestData();
			}
		});
		
		requestData();
		
		commentReceiver=new CommentReceiver();
		IntentFilter skinFilter = new IntentFilter();   
		skinFilter.addAction("CommentReceiver");   
		// The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33, so it is used
		// there and the older two-argument call is used below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commentReceiver, skinFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commentReceiver, skinFilter);
		}
		
		InitSkin();
		InitProDailog();
	}
	private void InitProDailog(){
		proDdialog=new ProgressDialog(this);
		proDdialog.setIndeterminate(true);
		proDdialog.setCancelable(true);
		proDdialog.setMessage("正在删除...");
	}
	/**
	 * The stored dark-mode flag selects level 2 for the title bar and list backgrounds, and level
	 * 1 otherwise.
	 */
	private void InitSkin() {
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			comment_list_body.getBackground().setLevel(2);
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			comment_list_body.getBackground().setLevel(1);
		}
	}
	// 加载数据-开始
	private void requestData() {
		// A fresh load starts again at page 1.
		curpage=1;
		loadingGif.showLoading();
		sendTimeLine(getDataMethod.init);
	}
	private void GetMoreData() {
		curpage++;
		sendTimeLine(getDataMethod.more);
	}
	/**
	 * The first call wraps feedList itself in the adapter, so later in-place changes to the list
	 * need only notifyDataSetChanged. A later init load also sets the adapter again on the list
	 * view.
	 */
	public void updateRequestData(getDataMethod gdm) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (gdm == getDataMethod.init) {
				listView.setAdapter(adapter);
			}
		} else {
			adapter = new CommentAdapter(CommentActivity.this, feedList);
			listView.setAdapter(adapter);
		}
		
		loadingGif.showData();
	}
	// 访问服务，获取列表数据
	private  void sendTimeLine(final getDataMethod gdm) {
		// The request is built from the item type, comment_id and the current page. On success the
		// list is created once, emptied only for an init load and then extended, so page 2
		// returning 10 comments after 10 already shown gives 20 rows.
		new GetCommentLine(type,comment_id,curpage,new GetCommentLine.IMsgCallBack() {
			public void onSuccess(ArrayList<CommentFeed> feeds) {
				if(feedList==null)
					feedList= new ArrayList<CommentFeed>();
				if (gdm == getDataMethod.init) {
					feedList.clear();
				}
				for(int i=0;i<feeds.size();i++){
					feedList.add(feeds.get(i));
				}
				// Only a more-load holds the busy flag and the footer's loading state, so only it
				// releases them here.
				if (gdm == getDataMethod.more) {
					ismoreing=false;
					listView.onMoreComplete();
				}
				updateRequestData(gdm);
				
			}

			// A failure releases the more-load guard whatever the request type, so scrolling can
			// trigger another attempt, and it switches the loading view to its failure state,
			// whose reload goes back to page 1.
			public void onFailed() {
				ismoreing=false;
				listView.onMoreComplete();
				loadingGif.showFiale();
			}
		}).loadData();
		
	}
	// 加载数据-结束
	public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
		// Taps at positions past the loaded comments open no menu.
		if(position<feedList.size()){
			final String[] items = { "回复", "引用", "取消" }; 
			final String[] items_d = { "回复", "引用", "删除", "取消" }; 
			final String[] f_items; 
			// Delete is offered only when a nickname is stored, it equals the comment's author and
			// the comment id is not "0". An empty stored nickname always gives the three-item
			// menu.
			if (sp.GetNickName().equals("") || !sp.GetNickName().equals(feedList.get(position).author) || feedList.get(position).id.equals("0")) 
				f_items = items; 
			else 
				f_items = items_d;
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this); 
			builder.setItems(f_items, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) 
				{ 
					// Choices are matched by their label text, so these strings must stay
					// identical to those in the two item arrays.
					if(f_items[which].equals("回复")){
						Intent hintent=new Intent();
						hintent.setClass(CommentActivity.this, NewComment.class);
						hintent.putExtra("comment_id", comment_id);
						hintent.putExtra("parentCommentID", feedList.get(position).id);
						hintent.putExtra("Author", feedList.get(position).author);
						hintent.putExtra("type", type);
						startActivity(hintent);
					}
					else if(f_items[which].equals("引用")){
						Intent yintent=new Intent();
						yintent.setClass(CommentActivity.this, NewComment.class);
						yintent.putExtra("comment_id",comment_id);
						yintent.putExtra("parentCommentID", feedList.get(position).id);
						yintent.putExtra("Author", feedList.get(position).author);
						
						// Quoted text is converted from HTML and then stripped of remaining tags
						// before it is passed as "root".
						String com_con=feedList.get(position).content;
						com_con=HtmlFormat.RemoveHtmlTag(HtmlFormat.HtmlToText(com_con));
						yintent.putExtra("root",com_con);
						yintent.putExtra("type", type);
						startActivity(yintent);
					}
					else if(f_items[which].equals("删除")){
						new android.app.AlertDialog.Builder(CommentActivity.this)
		                .setTitle("删除评论")
		                .setMessage("是否删除该评论？")
		                .setPositiveButton("确定", 
		                		new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								proDdialog.show();
								// The delete call sends the session id and the comment id. On
								// success the row at the position captured when the menu opened is
								// removed from the shared list, and the adapter is refreshed.
								new DeleteComment(sp.GetSessionID(), feedList.get(position).id, new DeleteComment.IMsgCallBack() {
									public void onSuccess() {
										showToast("删除评论成功");
										feedList.remove(position);
										adapter.notifyDataSetChanged();
										proDdialog.hide();
									}
									public void onFailed(String err) {
										showToast("删除评论失败,"+err);
										proDdialog.hide();
									}
								}).Del();
							}
		                })
		                .setNegativeButton("取消", null).show();
					}
				} 
			}); 
			builder.create().show();
		}
	}
	
	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		} else if (v == title_comment_write) {
			Intent intent = new Intent();
			intent.setClass(this, NewComment.class);
			intent.putExtra("comment_id", comment_id);
			// Parent id "0" marks a top-level comment, the same value the item menu treats as not
			// deletable.
			intent.putExtra("parentCommentID", "0");
			intent.putExtra("Author", sp.GetNickName());
			intent.putExtra("type", type);
			intent.putExtra("blogapp", blogapp);
			startActivity(intent);
		}
	}
	enum getDataMethod {
		init, more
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
		unregisterReceiver(commentReceiver);
		// Dismissing here keeps a still-open progress dialog from outliving its window.
		proDdialog.dismiss();
	}
	
	class CommentReceiver extends BroadcastReceiver{ 

	   @Override 
	   public void onReceive(Context context, Intent intent) { 
		   // The broadcast id is an int and comment_id a string, so they are compared as text.
		   // With comment_id "123" and extra 123, "123" equals "123". A missing extra gives 0.
		   int com_id =intent.getIntExtra("commentId", 0);
		   // Before the first load succeeds there is no list to add to.
		   if(comment_id.equals(com_id+"") && feedList!=null){
			   CommentFeed  feed=new CommentFeed();
			   feed.id=intent.getIntExtra("id", 0)+"";
			   feed.author=intent.getStringExtra("author");
			   feed.author_url = intent.getStringExtra("author_url");
			   feed.comment_time = intent.getStringExtra("comment_time");
			   feed.content=intent.getStringExtra("content");
			   
			   feedList.add(0,feed);
			   // Passing more refreshes without setting the adapter again, and the selection then
			   // brings the new first row into view.
			   updateRequestData(getDataMethod.more);
			   listView.setSelection(0);
		   }
		   
	   } 
	   
	}
}
