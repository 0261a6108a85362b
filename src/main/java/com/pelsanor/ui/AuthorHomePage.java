/*
 * Shows one blogger's home page: a header with the author's avatar, name, last update time, post
 * count and site address, above a paged list of their posts. Header data comes from intent extras
 * when the caller passes a name, and otherwise from a GetUserInfo request. Posts come from
 * GetAuthorArticle one page at a time. requestData reloads from page 1 and replaces feedList,
 * while GetMoreData fetches the next page and appends to it. Both results go through
 * updateRequestData into a HomeAdapter that shares feedList. Long-pressing a post offers its body
 * and comments, plus deletion when the signed-in user's id equals blogapp.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.GetMoreListView;
import com.pelsanor.component.HomeAdapter;
import com.pelsanor.entity.Author;
import com.pelsanor.entity.Feed;
import com.pelsanor.service.DeleteBlog;
import com.pelsanor.service.GetAuthorArticle;
import com.pelsanor.service.GetUserInfo;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.ImageDownLoad;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * Cnblogs
 * 
 * @Description 博客会员主页
 *
 */
public class AuthorHomePage extends BaseActivity implements AdapterView.OnItemClickListener,
															AdapterView.OnItemLongClickListener{

	/** View声明 **/
	private Button title_include_back;
	private TextView title_include_title,
					 author_home_page_username,
					 author_home_page_blogapp_tv,
					 author_home_page_postcount_tv,
					 author_home_page_website_tv;
	private RelativeLayout title_top_bg;
	private LinearLayout author_home_list_body,
						 author_home_page_title_ll,
						 author_home_page_root;	
	private ImageView author_home_page_head_iv;
	private GetMoreListView listView;
	
	
	/** 变量声明 **/
	private String avatar,
				   blogapp,
				   name,
				   postcount,
				   updated;
	/**
	 * Checked by the more listener before fetching another page, and cleared when a more request
	 * succeeds.
	 */
	private boolean ismoreing;
	private int curpage=1;   //当前页数	
	/**
	 * Built once, on the first successful load, around feedList itself, so later changes to
	 * feedList reach the list after notifyDataSetChanged.
	 */
	private HomeAdapter adapter;
	private LoadingGif loadingGif;
	private DBSharedPreferences sp;
	private ProgressDialog proDdialog;
	private Toast toast;
	/**
	 * Rows of the post list; it stays null until the first successful response creates it.
	 */
	private ArrayList<Feed> feedList;
	
	/**
	 * Tells sendTimeLine and updateRequestData whether a response replaces the list (init) or is
	 * appended to it (more).
	 */
	enum getDataMethod{
		init,
		more
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.author_home_page);
		
		sp=new DBSharedPreferences(this);
		
		/** 顶部标题栏 相关控件初始化 **/
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		author_home_page_root=(LinearLayout)findViewById(R.id.author_home_page_root);
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_title.setText("个人主页");
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// blogapp is always needed because it names the author for every request and for the owner
		// check; the other extras are only read when name is present.
		avatar=getIntent().getStringExtra("avatar");
		blogapp=getIntent().getStringExtra("blogapp");
		
		name=getIntent().getStringExtra("name");
		postcount=getIntent().getStringExtra("postcount");
		updated=getIntent().getStringExtra("updated");
	
		/**  初始化 头布局 **/
		ViewGroup top_view=(ViewGroup)LayoutInflater.from(this).inflate(R.layout.home_page_head_view, null);
		author_home_page_head_iv=(ImageView)top_view.findViewById(R.id.author_home_page_head_iv);
		author_home_page_username=(TextView)top_view.findViewById(R.id.author_home_page_username);
		author_home_page_blogapp_tv=(TextView)top_view.findViewById(R.id.author_home_page_blogapp_tv);
		author_home_page_postcount_tv=(TextView)top_view.findViewById(R.id.author_home_page_postcount_tv);
		author_home_page_website_tv=(TextView)top_view.findViewById(R.id.author_home_page_website_tv);
		author_home_page_title_ll=(LinearLayout)top_view.findViewById(R.id.author_home_page_title_ll);
		
		author_home_list_body=(LinearLayout)findViewById(R.id.author_home_list_body);
		
		
		// 查看博客园首页用户信息传递过来，如果有则直接显示，不需要重新加载
		if(name!=null){
			author_home_page_title_ll.setVisibility(View.VISIBLE);
			
			// An empty avatar string skips the image download and leaves the view as laid out.
			if(!avatar.equals(""))
				ImageDownLoad.loadDrawable(avatar, author_home_page_head_iv);
			author_home_page_username.setText(name);
			// Keeps everything before the last colon, so a value ending in 10:30:15 is shown
			// ending in 10:30.
			author_home_page_blogapp_tv.setText(updated.substring(0, updated.lastIndexOf(":")));  //不显示秒
			author_home_page_postcount_tv.setText("共"+postcount+"篇博文");
			// The site address is built from blogapp as a path segment with a trailing slash.
			author_home_page_website_tv.setText("http://www.obrerix.com/"+blogapp+"/");
		}
		else{
			// 请求用户信息函数
			requestUserInfo();
		}
		
		listView=new GetMoreListView(this);
		// top_view is inflated without a parent and added as a non-selectable header, so it
		// scrolls with the posts and takes position 0. Post positions therefore start at 1, which
		// is why the handlers read feedList at position - 1.
		listView.addHeaderView(top_view, null, false);
		listView.setonMoreListener(new GetMoreListView.OnMoreListener() {
			
			@Override
			public void onGetMore() {
				// 判断是否再刷新，若不是则刷新
				if (!ismoreing) {
					GetMoreData();
				}
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		// Reloading from the failure view repeats the init request, from page 1.
		loadingGif=new LoadingGif(this, listView, author_home_list_body,sp);
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			
			@Override
			public void onClick() {
				requestData();
			}
		});
		requestData();
		
		// InitSkin uses title_top_bg, author_home_page_root and author_home_page_title_ll, all
		// assigned above, so it must stay after them.
		InitSkin();
		InitProDailog();
	}
	
	/** 初始化 ProgressDialog **/
	private void InitProDailog(){
		// Indeterminate and cancelable, it is shown only while a delete request runs and is hidden
		// by either delete callback.
		proDdialog=new ProgressDialog(this);
		proDdialog.setIndeterminate(true);
		proDdialog.setCancelable(true);
		proDdialog.setMessage("正在删除...");
	}
	
	private void InitSkin(){
		// Sets drawable level 2 on the three backgrounds in dark mode and level 1 otherwise, so
		// their drawables can draw differently per level.
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			author_home_page_root.getBackground().setLevel(2);
			author_home_page_title_ll.getBackground().setLevel(2);
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			author_home_page_root.getBackground().setLevel(1);
			author_home_page_title_ll.getBackground().setLevel(1);
		}
	}
	
	/** 请求 用户信息 数据并显示 **/
	private void requestUserInfo(){
		
		// Runs only when no name extra was given; on failure nothing is changed, and the post list
		// still loads on its own.
		GetUserInfo gui=new GetUserInfo(blogapp, new GetUserInfo.IMsgCallBack() {
			
			@Override
			public void onSuccess(Author author) {
				author_home_page_title_ll.setVisibility(View.VISIBLE);
				
				if(!author.avatar.equals(""))
					ImageDownLoad.loadDrawable(author.avatar, author_home_page_head_iv);
				author_home_page_username.setText(author.name);
				author_home_page_blogapp_tv.setText(author.updated.substring(0, author.updated.lastIndexOf(":")));  //不显示秒
				author_home_page_postcount_tv.setText("共"+author.postcount+"篇博文");
				author_home_page_website_tv.setText("http://www.obrerix.com/"+author.blogapp+"/");
			}
			
			@Override
			public void onFailed() {}
		});
		gui.loadData();
	}
	
	/** 数据加载函数 **/
	private void requestData() {
		// Resetting to page 1 makes any reload, including one from the failure view, start over
		// instead of continuing from the last page fetched.
		curpage=1;
		loadingGif.showLoading();
		sendTimeLine(getDataMethod.init);
	}

	/** 加载更多 函数 **/
	private void GetMoreData() {
		// The page number is advanced before the request, so with page 1 loaded the next call asks
		// for page 2.
		curpage++;
		sendTimeLine(getDataMethod.more);
	}
	
	/** 更新 UI 列表 函数 **/
	public void updateRequestData(getDataMethod gdm) {

		// On init the same adapter is set on the list again after a reload; on more only the
		// notify is needed, which keeps the current scroll position.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (gdm == getDataMethod.init)
				listView.setAdapter(adapter);
		} else {
			adapter = new HomeAdapter(this, feedList);
			listView.setAdapter(adapter);
		}

		loadingGif.showData();
	}

	/** 封装获取 主页内容数据 函数 **/
	private void sendTimeLine(final getDataMethod gdm){
		
		GetAuthorArticle gaa=new GetAuthorArticle(curpage, blogapp, new GetAuthorArticle.IMsgCallBack() {
			
			@Override
			public void onSuccess(ArrayList<Feed> obj) {
				
				if (feedList == null) {
					feedList = new ArrayList<Feed>();
				}
				// init clears the old rows before appending, so a reload replaces them; more keeps
				// them, so page 2 rows follow page 1 rows.
				if (gdm == getDataMethod.init)
					feedList.clear();
				for (int i = 0; i < obj.size(); i++) {
					feedList.add(obj.get(i));
				}

				// Only a more request ends the footer's loading state here; an init success leaves
				// it alone.
				if (gdm == getDataMethod.more) {
					ismoreing = false;
					listView.onMoreComplete();
				}
				
				// 更新UI
				updateRequestData(gdm);
				
			}
			
			@Override
			public void onFailed() {
				// Both kinds of failure end the more state and show the failure view, whose reload
				// runs requestData from page 1.
				listView.onMoreComplete();
				loadingGif.showFiale();
			}
		});
		gaa.loadData();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// With 20 posts, rows are 1 to 20 and the footer is 21, so position 21 fails the check,
		// and position 5 opens feedList entry 4.
		if (position <= feedList.size()) {
			Intent intent = new Intent();
			intent.setClass(this, ContentActivity.class);
			intent.putExtra("Id", feedList.get(position - 1).blog_id);
			intent.putExtra("Title", feedList.get(position - 1).title);
			intent.putExtra("Author", feedList.get(position - 1).author);
			intent.putExtra("publicDate", feedList.get(position - 1).public_time);
			intent.putExtra("ViewCount", feedList.get(position - 1).hit);
			intent.putExtra("CommentCount", feedList.get(position - 1).comment);
			intent.putExtra("url", feedList.get(position - 1).blog_url);
			intent.putExtra("blogapp",feedList.get(position - 1).blogapp);
			intent.putExtra("type", AppEnums.EnumContentType.blog);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// As in onItemClick, only rows of feedList have a menu; the footer has none.
		if (position > feedList.size())
			return false;
		String[] items = new String[] { "查看正文", "查看评论", "取消" };
		String[] items_d = new String[] { "查看正文", "查看评论", "删除博文", "取消" };
		// The menu includes the delete item only when someone is signed in (non-empty nickname)
		// and their user id equals this page's blogapp.
		final String[] ss;

		// 判断用户是否是当前作者
		if (sp.GetNickName().equals("") || !sp.GetUserID().equals(blogapp))
			ss = items;
		else
			ss = items_d;
		
		
		new AlertDialog.Builder(this).setItems(ss, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Items are dispatched by comparing labels, not indexes, so the two arrays can
				// differ in length; a label changed in the arrays must be changed here too.
				if (ss[which].equals("查看正文")) {
					Intent intent_con = new Intent();
					intent_con.setClass(AuthorHomePage.this, ContentActivity.class);
					intent_con.putExtra("Id", feedList.get(position - 1).blog_id);
					intent_con.putExtra("Title", feedList.get(position - 1).title);
					intent_con.putExtra("Author", feedList.get(position - 1).author);
					intent_con.putExtra("publicDate",feedList.get(position - 1).public_time);
					intent_con.putExtra("ViewCount", feedList.get(position - 1).hit);
					intent_con.putExtra("CommentCount",feedList.get(position - 1).comment);
					intent_con.putExtra("url", feedList.get(position - 1).blog_url);
					intent_con.putExtra("blogapp", feedList.get(position - 1).blogapp);
					intent_con.putExtra("type", AppEnums.EnumContentType.blog);
					startActivity(intent_con);
				} else if (ss[which].equals("查看评论")) {
					Intent intent_com = new Intent();
					intent_com.setClass(AuthorHomePage.this, CommentActivity.class);
					intent_com.putExtra("comment_id",feedList.get(position - 1).blog_id);
					intent_com.putExtra("Title", feedList.get(position - 1).title);
					intent_com.putExtra("type", AppEnums.EnumContentType.blog);
					startActivity(intent_com);
				} else if (ss[which].equals("删除博文")) {
					
					new AlertDialog.Builder(AuthorHomePage.this)
					.setTitle("删除博文")
					.setMessage("文章删除后将不能回复\n是否确定要删除?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
								// The progress dialog stays up until DeleteBlog calls back with
								// success or failure.
								proDdialog.show();
								DeleteBlog db=new DeleteBlog(sp.GetSessionID(), feedList.get(position - 1).blog_id+"", new DeleteBlog.IMsgCallBack() {
									
									@Override
									public void onSuccess() {
										showToast("删除博文成功");
										// Removing position - 1 drops the deleted post's row, and
										// the shared adapter shows the change after
										// notifyDataSetChanged.
										feedList.remove(position - 1);
										adapter.notifyDataSetChanged();
										proDdialog.hide();
										
									}
									
									@Override
									public void onFailed(String obj) {
										// The failure text from DeleteBlog is appended to the
										// failure message.
										showToast("删除博文失败,"+obj);
										proDdialog.hide();
									}
								});
								db.Del();
							}
						})
						.setNegativeButton("取消", null)
						.show();
				}

			}
		}).create().show();
		
		// Returning true consumes the long press, so a normal item click does not also fire.
		return true;
	}

	private void showToast(String text) {
		// A single Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the delete progress dialog so it is not left attached to a destroyed window.
		proDdialog.dismiss();
	}
}
