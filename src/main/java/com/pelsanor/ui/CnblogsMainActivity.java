/*
 * Shows a refreshable list of blog feeds for a chosen channel, with a channel picker popup and a
 * user menu popup in the title bar. Each load goes through sendHomeTimeLine, which builds a
 * GetTimeLine request from curChannel and curpage. On success it fills the shared feedList in the
 * way set by the getDataMethod kind, and updateRequestData then binds or refreshes the
 * HomeAdapter. onCreate must build the popups before InitSkin, since InitSkin tints views that
 * initPopupWindow inflates, and must create loadingGif before requestData starts the first load.
 * Taps on feed rows and menu buttons open other activities, passing the chosen feed's fields as
 * intent extras.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.ChannelAdapter;
import com.pelsanor.component.HomeAdapter;
import com.pelsanor.component.HomeBaseActivity;
import com.pelsanor.component.RefreshListView;
import com.pelsanor.entity.ChannelFeed;
import com.pelsanor.entity.Feed;
import com.pelsanor.entity.ListDate;
import com.pelsanor.service.GetTimeLine;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.tools.Screen;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * Serves as the one click listener for the list and for every title and menu button; onClick tells
 * them apart by comparing view references.
 */
public class CnblogsMainActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{

	
	private LinearLayout main_list_ll;
	private RefreshListView listView;
	
	private HomeAdapter adapter;
	
	private Button title_include_channel_btn, title_right_menu;
	private RelativeLayout channel_list_top_rl;
	private ListView channel_list;
	private LinearLayout popup_root;
	
	private PopupWindow popupWindow;
	
	
	private Button right_menu_user_btn, right_menu_ing_btn, right_menu_write_btn, right_menu_collect_btn;
	private PopupWindow rightMenuWindow;
	
	private ChannelAdapter channelAdapter;
	
	/**
	 * True while the channel popup is showing; set in onClick and cleared by the popup's dismiss
	 * listener, so it stays right however the popup closes.
	 */
	private boolean isShow;
	/**
	 * Same role as isShow, for the right menu popup.
	 */
	private boolean rightIsShow;
	private LoadingGif loadingGif;
	
	/**
	 * Kind of load: init replaces the list on a first load or channel switch, pull replaces it on
	 * pull-to-refresh, and more appends the next page.
	 */
	enum getDataMethod{init,more,pull};
	
	/**
	 * URL of the selected channel, taken from channelList by the stored index and sent with every
	 * request.
	 */
	private String curChannel = ""; 
	private boolean ismoreing = false;
	
	/**
	 * Created on the first successful load and shared with HomeAdapter, so changes to it show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Feed> feedList;
	private ArrayList<ChannelFeed> channelList;
	private DBSharedPreferences sp;
	/**
	 * Page number sent with each request; reset to 1 by refresh and by a channel switch, and
	 * raised by one for each more load.
	 */
	private int curpage = 1;
	
	private RelativeLayout title_top_bg;
	private TextView title_include_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		main_list_ll = (LinearLayout)findViewById(R.id.main_list_ll);
		sp = new DBSharedPreferences(this);
		
		title_include_channel_btn = (Button)findViewById(R.id.title_include_channel_btn);
		
		//title bar
		ViewGroup headview = (ViewGroup)findViewById(R.id.main_title_include);
		// Found before initPopupWindow runs, because that method writes the channel name into it.
		title_include_title = (TextView)headview.findViewById(R.id.title_include_title);
		title_right_menu = (Button)headview.findViewById(R.id.title_right_menu);
		
		title_top_bg = (RelativeLayout)headview;
		initPopupWindow();		
		
		title_right_menu.setVisibility(View.VISIBLE);
		title_right_menu.setOnClickListener(this);
		
		title_include_channel_btn.setVisibility(View.VISIBLE);
		title_include_channel_btn.setOnClickListener(this);
		
		listView = new RefreshListView(this);
		// Pull-to-refresh runs a pull load and reaching the bottom runs a more load.
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				RefreshData();
			}
		});
		listView.setonMoreListener(new RefreshListView.OnMoreListener() {
			
			public void onGetMore() {
				// Only one "more" request runs at a time; the flag is cleared when a load ends.
				if(!ismoreing){
					ismoreing = true;
					GetMoreData();
				}
				
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Created before requestData, which calls showLoading on it.
		loadingGif = new LoadingGif(CnblogsMainActivity.this, listView, main_list_ll,sp);
		loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			
			public void onClick() {
				loadingGif.showLoading();
				RefreshData();
			}
		});
		
		// Runs after initPopupWindow because it sets background levels on popup_root and
		// channel_list_top_rl, which that method inflates.
		InitSkin();
		
		requestData();
	}
	
	private void InitSkin()
	{
		// Dark mode selects level 2 of each background drawable and light mode level 1; both
		// branches set the same four views.
		if(sp.GetIsDarkState())
		{
			title_top_bg.getBackground().setLevel(2);
			main_list_ll.getBackground().setLevel(2);
			popup_root.getBackground().setLevel(2);
			channel_list_top_rl.getBackground().setLevel(2);
		}
		else
		{
			title_top_bg.getBackground().setLevel(1);
			main_list_ll.getBackground().setLevel(1);
			popup_root.getBackground().setLevel(1);
			channel_list_top_rl.getBackground().setLevel(1);
		}
		
		// An empty session ID means no login, so the right button shows the login icon; onClick
		// checks the same value to choose between the login screen and the menu.
		if(sp.GetSessionID().equals(""))
		{
			title_right_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_icon_login));
		}
		else
		{
			title_right_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_title_fav));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied again on resume so that skin or login changes made in other screens show here.
		InitSkin();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		channelAdapter.notifyDataSetChanged();
	}
	
	
	private void initPopupWindow()
	{
		channelList = ListDate.GetChannelList();
		// The stored channel index picks both the request URL and the title; index 0 shows a fixed
		// site title instead of its channel_text.
		curChannel = channelList.get(sp.GetChannelIndex()).channel_url;
		if (sp.GetChannelIndex() != 0) {
			title_include_title.setText(channelList.get(sp.GetChannelIndex())
					.channel_text);
		} else {
			title_include_title.setText("博客园");
		}	
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.channel_popup, null);
		
		popup_root = (LinearLayout)layout;
		
		channel_list_top_rl = (RelativeLayout)layout.findViewById(R.id.channel_list_top_rl);
		
		Screen screen = new Screen(this);
		// Sized 40 pixels narrower and 120 pixels shorter than the screen size reported by Screen.
		popupWindow = new PopupWindow(layout, screen.getScreenWidth() - 40, screen.getScreenHeight() - 120);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			// Runs however the popup closes, including outside touch and channel selection, so the
			// button image and isShow are reset in one place.
			public void onDismiss() {
				title_include_channel_btn.setBackgroundResource(R.drawable.channel_btn);
				isShow = false;
			}
		});
		
		isShow = false;
		
		channel_list = (ListView)layout.findViewById(R.id.channel_list_lv);
		channel_list.setDivider(getResources().getDrawable(R.drawable.line_01));
		channel_list.setCacheColorHint(0);
		channelAdapter = new ChannelAdapter(this, channelList);
		channel_list.setAdapter(channelAdapter);				
		channel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A channel switch starts again at page 1; requestData loads with the init kind,
				// which clears the old channel's feeds on success.
				curpage = 1;
				sp.SetChannelIndex(position);
				curChannel = channelList.get(position).channel_url;
				channelAdapter.notifyDataSetChanged();
				
				requestData();
				if (position != 0) {
					title_include_title.setText(channelList.get(position)
							.channel_text);
				} else {
					title_include_title.setText("博客园");
				}
				// Ends any pull-to-refresh still shown on the list before the popup closes.
				listView.onRefreshComplete();
				popupWindow.dismiss();
			}
		});
		
		View right_menu_layout = inflater.inflate(R.layout.right_menu_popup, null);
		
		right_menu_user_btn = (Button)right_menu_layout.findViewById(R.id.right_menu_user_btn);
		right_menu_ing_btn = (Button)right_menu_layout.findViewById(R.id.right_menu_ing_btn);
		right_menu_write_btn = (Button)right_menu_layout.findViewById(R.id.right_menu_write_btn);
		right_menu_collect_btn = (Button)right_menu_layout.findViewById(R.id.right_menu_collect_btn);
		//设置按钮监听  
		right_menu_user_btn.setOnClickListener(this);  
		right_menu_ing_btn.setOnClickListener(this);			
		right_menu_write_btn.setOnClickListener(this);	
		right_menu_collect_btn.setOnClickListener(this);
		
				// Measuring with UNSPECIFIED specs gives the layout's own wanted size, which then
				// sizes the right menu popup to fit it.
				int w = View.MeasureSpec.makeMeasureSpec(0,  
	                    View.MeasureSpec.UNSPECIFIED);  
	            int h = View.MeasureSpec.makeMeasureSpec(0,  
	                    View.MeasureSpec.UNSPECIFIED);  
	            //先测量一下宽度  
	            right_menu_layout.measure(w, h);  
		
		rightMenuWindow = new PopupWindow(right_menu_layout, right_menu_layout.getMeasuredWidth(), right_menu_layout.getMeasuredHeight());
		Log.i("rightMenuWindow", right_menu_layout.getMeasuredWidth() + "," + right_menu_layout.getMeasuredHeight());
		rightMenuWindow.setBackgroundDrawable(new BitmapDrawable());
		
		rightMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				rightIsShow = false;
			}
		});
		
		rightIsShow = false;
	}
	
	/**
	 * Shows the loading view and loads page curpage with no since or max id, using the init kind.
	 */
	private void requestData(){
		loadingGif.showLoading();
		sendHomeTimeLine("","",getDataMethod.init);
	}
	
	/**
	 * Reloads from page 1. It passes the newest feed's blog_id as since_id, or an empty string
	 * when nothing is loaded yet, and the pull kind then clears feedList and fills it with the
	 * result.
	 */
	private void RefreshData(){
		curpage = 1;
		sendHomeTimeLine(feedList != null && !feedList.isEmpty() ? feedList.get(0).blog_id : "", "", getDataMethod.pull);
	}
	
	/**
	 * Expects at least one loaded feed, since the last one's blog_id is the max_id boundary.
	 * Example: after page 1, curpage becomes 2 and the request carries the id of the oldest feed
	 * shown.
	 */
	private void GetMoreData(){
		curpage = curpage + 1;
		String maxid = feedList.get(feedList.size() - 1).blog_id;//get maxid
		sendHomeTimeLine("", maxid, getDataMethod.more);
	}
	
	/**
	 * For init and pull the adapter is set on the list again, which returns the list to the top; a
	 * more load only notifies, so the scroll position is kept. The first call creates the adapter
	 * over feedList.
	 */
	public void updateRequestData(getDataMethod gdm){
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (gdm == getDataMethod.init || gdm == getDataMethod.pull) {
				listView.setAdapter(adapter);
			}
		}
		else {
			adapter = new HomeAdapter(this, feedList);
		    listView.setAdapter(adapter);
		}

		// Hides the loading view and closes any refresh header, whatever the load kind.
		loadingGif.showData();
		listView.onRefreshComplete();
	}
	
	/**
	 * since_id and max_id bound the request, and callers pass an empty string for whichever one is
	 * unused; gdm is final so the callback can read it.
	 */
	private void sendHomeTimeLine(String since_id, String max_id, final getDataMethod gdm){

		GetTimeLine gtl = new GetTimeLine(this, curChannel, curpage, since_id, max_id, new GetTimeLine.IMsgCallBack() {
			
			public void onSuccess(ArrayList<Feed> feeds) {
	
				if(feedList == null)
				{
					feedList = new ArrayList<Feed>();
				}
				
				// init and pull replace the shown feeds. For example, 20 loaded feeds plus 20
				// returned give 20 after a pull but 40 after a more load.
				if(gdm == getDataMethod.init||gdm == getDataMethod.pull)
				{
					feedList.clear();
				}

				for(int i = 0; i < feeds.size(); i++){
					feedList.add(feeds.get(i));
				}

				if(gdm == getDataMethod.more)
				{
					// Cleared before updateRequestData so the next scroll to the bottom can start
					// another load.
					ismoreing = false;
					listView.onMoreComplete();
				}	
				
				updateRequestData(gdm);
			}
			
			// Resets the more state whatever kind of load failed, then shows the failure view,
			// whose reload action calls RefreshData.
			public void onFailed() {
				ismoreing = false;
				listView.onMoreComplete();
				loadingGif.showFiale();
			}
		});
		gtl.loadData();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// List positions are shifted by one against feedList, so position 1 maps to index 0;
		// positions past feedList.size() are not feed rows and are ignored.
		if(position <= feedList.size())
		{
			Intent intent = new Intent();
			intent.setClass(CnblogsMainActivity.this, ContentActivity.class);
			intent.putExtra("Id", feedList.get(position - 1).blog_id);
			intent.putExtra("Title", feedList.get(position - 1).title);
			intent.putExtra("Author", feedList.get(position - 1).author);
			intent.putExtra("publicDate", feedList.get(position - 1).public_time);
			intent.putExtra("ViewCount", feedList.get(position - 1).hit);
			intent.putExtra("CommentCount", feedList.get(position - 1).comment);
			intent.putExtra("url", feedList.get(position - 1).blog_url);
			intent.putExtra("blogapp", feedList.get(position - 1).blogapp);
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
		// Choices are handled by index: 0 opens the content screen with the same extras as
		// onItemClick, 1 opens the comments and 2 the author page, while 3 falls to default and
		// only closes the dialog.
		String[] items = new String[] { "查看正文", "查看评论", "查看博主", "取消" };
		
		AlertDialog alertDialog = new AlertDialog.Builder(CnblogsMainActivity.this).setItems(
				items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent_con = new Intent();
							intent_con.setClass(CnblogsMainActivity.this,
									ContentActivity.class);
							intent_con.putExtra("Id", feedList.get(position - 1).blog_id);
							intent_con.putExtra("Title", feedList.get(position - 1).title);
							intent_con.putExtra("Author", feedList.get(position - 1).author);
							intent_con.putExtra("publicDate", feedList.get(position - 1).public_time);
							intent_con.putExtra("ViewCount", feedList.get(position - 1).hit);
							intent_con.putExtra("CommentCount", feedList.get(position - 1).comment);
							intent_con.putExtra("url", feedList.get(position - 1).blog_url);
							intent_con.putExtra("blogapp", feedList.get(position - 1).blogapp);
							intent_con.putExtra("type", AppEnums.EnumContentType.blog);

							startActivity(intent_con);
							break;
						case 1:
							Intent intent_com = new Intent();
							intent_com.setClass(CnblogsMainActivity.this,
									CommentActivity.class);
							intent_com.putExtra("comment_id", feedList.get(position - 1).blog_id);
							intent_com.putExtra("Title", feedList.get(position - 1).title);
							intent_com.putExtra("type", AppEnums.EnumContentType.blog);

							startActivity(intent_com);
							break;
						case 2:		
							Intent intent_author = new Intent();
							intent_author.setClass(CnblogsMainActivity.this, AuthorHomePage.class);
							intent_author.putExtra("blogapp", feedList.get(position - 1).blogapp);
							startActivity(intent_author);
							break;
						default:
							break;
						}
					}
				}).create();
		alertDialog.show();
		
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v == title_include_channel_btn)
		{
			// Shows the popup 10 pixels right of and below the channel button; a second tap
			// dismisses it, and the dismiss listener clears isShow.
			if(!isShow)
			{				
				popupWindow.showAsDropDown(title_include_channel_btn, 10, 10);
				// Focus and outside touch are set after showing, and update() applies them to the
				// window already on screen.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				title_include_channel_btn.setBackgroundResource(R.drawable.channel_btn_click);
				
				isShow = true;
			}
			else
			{
				popupWindow.dismiss();
			}
		}
		else if(v == title_right_menu)
		{

			// Users who are not logged in go to the login screen instead of getting the menu.
			if(sp.GetSessionID().equals(""))
			{
				Intent intent = new Intent();
				intent.setClass(CnblogsMainActivity.this, UserLoginActivity.class);
				startActivity(intent);
			}
			else
			{
				if(!rightIsShow)
				{				
					rightMenuWindow.showAsDropDown(title_right_menu, -20, 0);
					rightMenuWindow.setFocusable(true);
					rightMenuWindow.setOutsideTouchable(true);
					rightMenuWindow.update();			
					rightIsShow = true;
				}
				else
				{
					rightMenuWindow.dismiss();
				}
			}			
		}
		else if(v == right_menu_user_btn)
		{
			// Each menu button opens its screen and then closes the menu, which clears rightIsShow
			// through the menu's dismiss listener.
			Intent intent = new Intent();
			intent.setClass(CnblogsMainActivity.this, UserCenterActivity.class);
			startActivity(intent);
			
			rightMenuWindow.dismiss();
		}
		else if(v == right_menu_ing_btn)
		{
			Intent intent = new Intent();
			intent.setClass(CnblogsMainActivity.this, IngActivity.class);
			startActivity(intent);
			
			rightMenuWindow.dismiss();
		}
		else if(v == right_menu_write_btn)
		{
			Intent intent = new Intent();
			intent.setClass(CnblogsMainActivity.this, BlogPublicActivity.class);
			startActivity(intent);
			
			rightMenuWindow.dismiss();
		}
		else if(v == right_menu_collect_btn)
		{
			Intent intent = new Intent();
			intent.setClass(CnblogsMainActivity.this, FavoriteActivity.class);
			startActivity(intent);
			rightMenuWindow.dismiss();
		}
	}
}
