/*
 * Shows one flash post and its comment thread, and lets the user reply to or delete comments. The
 * post fields come from intent extras, and the comments are loaded through GetIngComLine into
 * feedList. Each comment is inflated by addComView into ing_com_list_bg_ll. Tapping a comment, its
 * long-press menu or the title write button all open IngPublicActivity with reply extras. A
 * registered "IngComPublicReceiver" broadcast inserts a newly published comment at the top. A
 * successful delete removes the row and sends an "IngComDelReceiver" broadcast carrying the post's
 * list position.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.entity.IngComFeed;
import com.pelsanor.service.DeleteIngComment;
import com.pelsanor.service.GetIngComLine;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.pelsanor.tools.HtmlFormat;
import com.pelsanor.tools.ImageDownLoad;
import com.obrerix.R;

import java.util.ArrayList;

/*
 * 闪存正文及评论
 */
public class IngDetail extends BaseActivity implements View.OnClickListener{
	private Button title_include_back,title_comment_write; // title头部 返回,评论
	private TextView title_include_title; // 闪存 标题
	private RelativeLayout title_top_bg; // 头部背景
	
	private ImageView ing_com_avatar;//微博头像
	private TextView ing_com_author_tv,ing_com_time_tv,ing_com_con_tv;//微博作者,发布时间,内容
	private LinearLayout ing_com_list_bg_ll,ing_com_pro_bg;//评论动态加载区域, 微评进度动画
	private DBSharedPreferences sp;
	private ScrollView ing_com_body;
	private ImageView ing_com_mask;
	private String ingid; // 微博id
	private String author; // 作者
	private String author_id; // 作者id
	private String avatar; // 头像
	private String com_time; // 发布时间
	private String body; // 微博内容
	
	private Toast toast;
	private ArrayList<IngComFeed> feedList;//当前微博下的评论
	private IngComPublicReceiver ingComPublicReceiver; // 注册评论发表广播
	/**
	 * Index of this post in the caller's list; it is passed on to the composer and to the delete
	 * broadcast so the list screen can update the matching row.
	 */
	private int position;//当前微博 在微博列表中的位置
	
	/**
	 * One dialog is created up front and reused for every delete request; it is hidden on each
	 * result and dismissed in onDestroy.
	 */
	private ProgressDialog proDdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ing_detail);
		sp = new DBSharedPreferences(this);
		
		ViewGroup headview = ((ViewGroup) findViewById(R.id.main_title_include));
		title_top_bg = (RelativeLayout) headview;
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_comment_write = (Button) headview.findViewById(R.id.title_comment_write);
		title_include_title.setText("闪存正文");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		
		title_comment_write.setVisibility(View.VISIBLE);
		title_comment_write.setOnClickListener(this);
		
		ing_com_body = (ScrollView) findViewById(R.id.ing_com_body);
		ing_com_avatar = (ImageView) findViewById(R.id.ing_com_avatar);
		ing_com_author_tv = (TextView) findViewById(R.id.ing_com_author_tv);
		ing_com_time_tv = (TextView) findViewById(R.id.ing_com_time_tv);
		ing_com_con_tv = (TextView) findViewById(R.id.ing_com_con_tv);
		ing_com_list_bg_ll = (LinearLayout) findViewById(R.id.ing_com_list_bg_ll);
		ing_com_pro_bg = (LinearLayout) findViewById(R.id.ing_com_pro_bg);
		ing_com_mask = (ImageView) findViewById(R.id.ing_com_mask);
		// 注册评论发表广播
		ingComPublicReceiver = new IngComPublicReceiver();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("IngComPublicReceiver");
		// Registered before the comment request starts and unregistered in onDestroy, so comments
		// published while this screen is open are shown.
		registerReceiver(ingComPublicReceiver, skinFilter);
		
		// getIntentValue must run before setInitValue and requestCommentData, because both read
		// the fields it fills.
		InitSkin();
		InitProDailog();
		getIntentValue();
		setInitValue();
		requestCommentData();
	}
	private void InitSkin(){
		// 夜间模式
		if (sp.GetIsDarkState()) {
			// Background level 2 selects the night look and level 1 the day look, applied to the
			// header, the scroll body and the avatar mask together.
			title_top_bg.getBackground().setLevel(2);
			ing_com_body.getBackground().setLevel(2);
			ing_com_mask.getBackground().setLevel(2);
			ing_com_con_tv.setTextColor(getResources().getColor(
					R.color.con_butom_night));

		}
		// 日间模式
		else {
			title_top_bg.getBackground().setLevel(1);
			ing_com_body.getBackground().setLevel(1);
			ing_com_mask.getBackground().setLevel(1);
			ing_com_con_tv.setTextColor(Color.parseColor("#000000"));
		}
	}
	private void InitProDailog(){
		proDdialog = new ProgressDialog(this);
		proDdialog.setIndeterminate(true);
		proDdialog.setCancelable(true);
		proDdialog
				.setMessage("正在删除闪存...");
	}
	private void getIntentValue(){
		// The position falls back to 0 when the extra is missing, while the composer uses -1 as
		// its own default.
		position = getIntent().getIntExtra("position", 0);
		ingid = getIntent().getStringExtra("ingid");
		author = getIntent().getStringExtra("author");
		author_id = getIntent().getStringExtra("author_id");
		avatar = getIntent().getStringExtra("avatar");
		com_time = getIntent().getStringExtra("com_time");
		body = getIntent().getStringExtra("body");
	}
	//初始化微博值
	private void setInitValue(){
		ing_com_author_tv.setText(author);
		if(sp.GetIsShowPic()){
			// The avatar is only fetched when the picture setting is on; otherwise the ImageView
			// keeps its layout default.
			ImageDownLoad.loadDrawable(avatar,ing_com_avatar);
		}
		// Both the time and the body are reformatted for display: the time through
		// FormatTime.formatShort and the body parsed as HTML.
		ing_com_time_tv.setText(FormatTime.formatShort(com_time));
		ing_com_con_tv.setText(Html.fromHtml(body));
	}
	
	//评论数据刷新
  	public void updateRequestData() {
  		// Appends every loaded comment in list order, with isInsert false, and then hides the
  		// loading area. Existing rows are not removed here.
  		for (int i = 0; i < feedList.size(); i++) {
			addComView(feedList.get(i),false);
		}
  		showLoading(false);
  	}
  	
  	class ComViewHolder{
		ImageView ing_com_item_avatar;
		ImageView ing_com_item_mask;
		TextView ing_com_item_author;
		TextView ing_com_item_body;
		TextView ing_com_item_time;
	}
  	//动态添加评论View
  	private void addComView(final IngComFeed feed,boolean isInsert){
  		View comView =View.inflate(this, R.layout.ing_com_item_layout, null);
  		ComViewHolder comHolder = new ComViewHolder();
  		comHolder.ing_com_item_avatar=(ImageView) comView.findViewById(R.id.ing_com_item_avatar);
		comHolder.ing_com_item_author=(TextView) comView.findViewById(R.id.ing_com_item_author);
		comHolder.ing_com_item_body=(TextView) comView.findViewById(R.id.ing_com_item_body);
		comHolder.ing_com_item_time=(TextView) comView.findViewById(R.id.ing_com_item_time);
		comHolder.ing_com_item_mask=(ImageView) comView.findViewById(R.id.ing_com_item_mask);
		
		// With pictures off, the avatar and its mask are set to GONE rather than left empty, so
		// the text takes their space.
		if(sp.GetIsShowPic()){
			comHolder.ing_com_item_avatar.setVisibility(View.VISIBLE);
			comHolder.ing_com_item_mask.setVisibility(View.VISIBLE);
			ImageDownLoad.loadDrawable(feed.author_avatar,comHolder.ing_com_item_avatar);
		}else{
			comHolder.ing_com_item_avatar.setVisibility(View.GONE);
			comHolder.ing_com_item_mask.setVisibility(View.GONE);
		}
		comHolder.ing_com_item_author.setText(Html.fromHtml(feed.author));
		// HtmlFormat.FormatIngAt rewrites the raw content before it is parsed as HTML.
		comHolder.ing_com_item_body.setText(Html.fromHtml(HtmlFormat.FormatIngAt(feed.content)));
		comHolder.ing_com_item_time.setText(FormatTime.formatShort(feed.com_time));
		
		
		// A plain tap starts a reply to this comment directly, using the same extras as the "回复"
		// menu item below.
		comView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent hintent = new Intent();
				hintent.setClass(IngDetail.this, IngPublicActivity.class);
				hintent.putExtra("position", position);
				hintent.putExtra("AtAuthor", feed.author);  // 传递 ----@
				hintent.putExtra("ContentId", Integer.parseInt(ingid));
				// A null author_id is sent as ReplyTo 0. ParentCommentId is the comment's own id,
				// which makes the composer prefix "@author：".
				hintent.putExtra("ReplyTo", Integer.parseInt(feed.author_id == null ? "0":feed.author_id));
				hintent.putExtra("ParentCommentId", Integer.parseInt(feed.id));
				hintent.putExtra("FromMsg", feed.content);
				startActivity(hintent);
			}
		});
		// The row is captured as final so the delete callback can remove exactly this view.
		final View fcomView = comView;
		comView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				// ----- 长按评论菜单 -----
				final String[] items = {"回复", "取消"};
				final String[] items_d = {"回复", "删除", "取消"};
				
				// Delete is offered only when a nickname is stored, it equals the comment author,
				// and author_id is not "0". For example, an empty nickname gives only 回复/取消. A
				// locally inserted comment always has author_id "0", so it never shows 删除.
				final String ss[] = (sp.GetNickName().equals("") || !sp.GetNickName().equals(feed.author) || feed.author_id.equals("0") ? items : items_d);
				
				new AlertDialog.Builder(IngDetail.this).setItems(ss,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Items are matched by their label text, so renaming a label here
								// also requires changing these comparisons. 取消 matches no branch
								// and only closes the menu.
								if (ss[which].equals("回复")) {
									// ---- 回复评论 ----
									Intent hintent = new Intent();
									hintent.setClass(IngDetail.this, IngPublicActivity.class);
									hintent.putExtra("position", position);
									hintent.putExtra("AtAuthor", feed.author);  // 传递 ----@
									hintent.putExtra("ContentId", Integer.parseInt(ingid));
									hintent.putExtra("ReplyTo", Integer.parseInt(feed.author_id == null ? "0":feed.author_id));
									hintent.putExtra("ParentCommentId", Integer.parseInt(feed.id));
									hintent.putExtra("FromMsg", feed.content);
									startActivity(hintent);
								} else if (ss[which].equals("删除")) {
									// ---- 删除评论 ----
									new AlertDialog.Builder(IngDetail.this).setTitle("删除闪存").setMessage("确定吗？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											proDdialog.show();
											new DeleteIngComment(sp.GetSessionID(), feed.id, new DeleteIngComment.IMsgCallBack() {
												@Override
												public void onSuccess() {
													showToast("删除评论成功");
													// The feed is removed from feedList and its row from
													// the layout, so the data and the view stay in step.
													feedList.remove(feed);
									  		  		ing_com_list_bg_ll.removeView(fcomView);
									  		  		proDdialog.hide();
									  		  		
									  		  		// Carries author and com_time with the position so a
									  		  		// listener can identify which comment was removed.
									  		  		Intent bintent = new Intent("IngComDelReceiver");
									  		  		bintent.putExtra("position", position);
									  		  		bintent.putExtra("author", feed.author);
									  		  		bintent.putExtra("com_time", feed.com_time);
									  		  		sendBroadcast(bintent);
												}
												@Override
												public void onFailed(String err) {
													showToast("删除评论失败,"+err);
									  		  		proDdialog.hide();
												}
											}).Del();
										}
									})
									.setNegativeButton("否", null).show();
								}
							}
						}).create().show();
				
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		
		// 根据背景，设置字的样式
		if (sp.GetIsDarkState()) {
			comHolder.ing_com_item_body.setTextColor(getResources().getColor(
					R.color.con_butom_night));
			comHolder.ing_com_item_time.setTextColor(Color.parseColor("#c2c2c2"));
		} else {
			comHolder.ing_com_item_body.setTextColor(Color.parseColor("#000000"));
			comHolder.ing_com_item_time.setTextColor(Color.parseColor("#9A9A9A"));
		}
		if(isInsert){
			ing_com_list_bg_ll.addView(comView,0);
		}else{
			ing_com_list_bg_ll.addView(comView);
		}
  	}
	//	动态加载微评论
	 private void requestCommentData(){
		 // The loading area stays visible until either callback runs.
		 showLoading(true);
		 new GetIngComLine(sp.GetSessionID(),ingid,new GetIngComLine.IMsgCallBack() {
			
			@Override
			public void onSuccess(ArrayList<IngComFeed> feeds) {
				if (feedList == null) {
					feedList = new ArrayList<IngComFeed>();
				}
		
				// feedList is created once and then reused. Clearing it means only the latest
				// response is kept in the list.
				feedList.clear();
				
				
				for (int i = 0; i < feeds.size(); i++) {
					feedList.add(feeds.get(i));
				}

				updateRequestData();
			}
			
			@Override
			public void onFailed() {
				// On failure only the loading area is hidden; no message is shown and the list
				// stays as it was.
				showLoading(false);
			}
		}).loadData();
	 }

	@Override
	public void onClick(View v) {
		if(v == title_include_back){
			finish();
		}else if(v == title_comment_write){
			Intent hintent = new Intent();
			hintent.setClass(this, IngPublicActivity.class);
			hintent.putExtra("position", position);
			hintent.putExtra("ContentId", Integer.parseInt(ingid));
			hintent.putExtra("ReplyTo", Integer.parseInt(author_id));
			hintent.putExtra("AtAuthor", author);
			hintent.putExtra("FromMsg", body);
			// ParentCommentId 0 marks a comment on the post itself, so the composer adds no
			// "@author" prefix; the hint still shows the post body through FromMsg.
			hintent.putExtra("ParentCommentId", 0);
			startActivity(hintent);
		}
	}
	private void showLoading(boolean b){
		if(b){
			ing_com_pro_bg.setVisibility(View.VISIBLE);
		}else{
			ing_com_pro_bg.setVisibility(View.GONE);
		}
	}
	/**
	 * Reuses a single Toast, so a new message replaces the one on screen instead of queuing behind
	 * it.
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
	//微评广播接收器   接收发表评论的广播
		class IngComPublicReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Builds a local feed from the published broadcast. id "0" means a tap on this row
				// sends ParentCommentId 0, so a reply to it is sent like a comment on the post.
				IngComFeed comfeed = new IngComFeed();
				comfeed.id="0";
				comfeed.parent_id = intent.getIntExtra("ContentId", 0)+"";
				comfeed.author = intent.getStringExtra("author");
				comfeed.author_id = (intent.getStringExtra("author_id") == null ? "0" : intent.getStringExtra("author_id"));
				comfeed.content = intent.getStringExtra("Content");
				comfeed.com_time = intent.getStringExtra("comment_time");
				comfeed.author_avatar = intent.getStringExtra("avatar");
				// 动态添加到当前位置 
				addComView(comfeed, true);// 向前面添加一条，一般发表微评后就在第一条
				// Scrolls to the top because the new row was inserted at index 0.
				ing_com_body.scrollTo(0, 0);//定位到第一条微评
			}
			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(ingComPublicReceiver);
			proDdialog.dismiss();
		}
}
