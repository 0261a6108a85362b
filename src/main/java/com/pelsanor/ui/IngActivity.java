/*
 * Shows a paged timeline of short posts in a pull-to-refresh list and lets the user reply to,
 * view, or delete an entry. onCreate builds the title bar and the RefreshListView, wires its
 * refresh, load-more and reload callbacks to sendTimeLine, requests the first page, and registers
 * two broadcast receivers. sendTimeLine passes the session id, current page and a since or max id
 * to GetIngLine. Its success callback replaces or extends feedList, and updateRequestData then
 * binds or refreshes the adapter. The receivers change feedList in place after a post, comment or
 * comment deletion elsewhere, and onDestroy unregisters them. List positions sit one above
 * feedList indexes, so every handler reads position-1.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pelsanor.component.IngFeedAdapter;
import com.pelsanor.component.RefreshListView;
import com.pelsanor.entity.IngComFeed;
import com.pelsanor.entity.IngFeed;
import com.pelsanor.service.DeleteIng;
import com.pelsanor.service.GetIngLine;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.pelsanor.tools.LoadingGif;
import com.pelsanor.tools.MsgCountToast;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * feedList is shared by the request callbacks, the item handlers and both receivers; they all
 * mutate the same list object that the adapter displays.
 */
public class IngActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private RelativeLayout title_top_bg;
	private TextView title_include_title;
	private Button  title_include_back,title_comment_write;
	private DBSharedPreferences sp;
	private RefreshListView listView;
	private LinearLayout ing_list_body;
	/**
	 * Stays null until the first successful load, so the receivers ignore broadcasts that arrive
	 * before any data exists.
	 */
	private ArrayList<IngFeed> feedList;
	private IngFeedAdapter adapter;
	/**
	 * Page number sent with every request. It is reset to 1 on refresh and incremented before
	 * load-more, so after two load-more calls it is 3, and a failed request does not roll it back.
	 */
	private int currpage=1;
	private LoadingGif loadingGif;
	private IngComDelReceiver ingComDelReceiver;
	private IngPublicReceiver ingPublicReceiver;
	private ProgressDialog proDdialog;
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.inglayout);
        sp=new DBSharedPreferences(this);
        ViewGroup headview=(ViewGroup)findViewById(R.id.main_title_include);
        title_top_bg=(RelativeLayout)headview;
        title_include_title=(TextView)headview.findViewById(R.id.title_include_title);
        title_include_back=(Button)headview.findViewById(R.id.title_include_back);
        title_comment_write=(Button)headview.findViewById(R.id.title_comment_write);
        title_include_title.setText("闪存");
        title_include_back.setVisibility(View.VISIBLE);
        title_include_back.setOnClickListener(this);
        title_comment_write.setVisibility(View.VISIBLE);
        title_comment_write.setOnClickListener(this);
        
        ing_list_body=(LinearLayout)findViewById(R.id.ing_list_body);
        
        listView=new RefreshListView(this);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setonMoreListener(new RefreshListView.OnMoreListener() {
			
			public void onGetMore() {
				GetMoreData();
			}
		});
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				RefreshData();
			}
		});
        // loadingGif swaps between the loading, data and failure views around listView; a reload
        // tap shows the loading view and then repeats a refresh.
        loadingGif=new LoadingGif(this, listView, ing_list_body, sp);
        loadingGif.setOnReloadListener(new LoadingGif.OnReloadListener() {
			
			public void onClick() {
				loadingGif.showLoading();
				RefreshData();
			}
		});
        requestData();
        ingPublicReceiver=new IngPublicReceiver();
		IntentFilter skinFilter=new IntentFilter();
		skinFilter.addAction("IngPublicReceiver");
		// Each receiver listens on its own custom action string, and both registrations are undone
		// in onDestroy.
		this.registerReceiver(ingPublicReceiver, skinFilter);
        ingComDelReceiver=new IngComDelReceiver();
		IntentFilter skinFilter2=new IntentFilter();
		skinFilter2.addAction("IngComDelReceiver");
		this.registerReceiver(ingComDelReceiver, skinFilter2);
        
        InitSkin();
        InitProDailog();
	}
	/**
	 * The title and body backgrounds are level-list drawables: level 2 is used in dark mode and
	 * level 1 otherwise.
	 */
	private void InitSkin(){
		if (sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			ing_list_body.getBackground().setLevel(2);
		}else{
			title_top_bg.getBackground().setLevel(1);
			ing_list_body.getBackground().setLevel(1);
		}
	}
	/**
	 * One dialog is reused for every delete; callbacks only hide it, and it is dismissed in
	 * onDestroy.
	 */
	private void InitProDailog(){
		proDdialog=new ProgressDialog(this);
        proDdialog.setIndeterminate(true);
        proDdialog.setCancelable(true);
        proDdialog.setMessage("正在删除闪存...");
	}
	public void onClick(View v) {
		if (v==title_include_back){
			this.finish();
		}else if (v==title_comment_write){
			Intent intent = new Intent();  
			intent.setClass(IngActivity.this, IngPublicActivity.class);  
			startActivity(intent);  
		}
		
	}
	/**
	 * The first load sends no since or max id and uses the init mode, which clears any existing
	 * list on success.
	 */
	private void requestData(){
		loadingGif.showLoading();
		sendTimeLine("","",FavoriteActivity.getDataMethod.init);
	}
	private void RefreshData(){
		currpage=1;
		// The id of the current top entry is sent as since_id, so the success callback can count
		// how many entries are newer. An empty list sends an empty id, and then no count toast is
		// shown.
		sendTimeLine((feedList!=null && feedList.size()!=0)?feedList.get(0).id:"","",FavoriteActivity.getDataMethod.pull);
	}
	private void GetMoreData(){
		currpage++;
		// The id of the last entry is sent as max_id, and the page number has already been
		// advanced.
		sendTimeLine("",(feedList!=null&&feedList.size()!=0)?feedList.get(feedList.size()-1).id:"",FavoriteActivity.getDataMethod.more);
	}
	/**
	 * The first call creates the adapter over feedList. Later calls only notify it, because the
	 * list is changed in place. Both the refresh and the load-more indicators are ended whichever
	 * one started the request.
	 */
	public void updateRequestData(){
		 if (adapter!=null){
	 		adapter.notifyDataSetChanged();
		 }else{
			adapter=new IngFeedAdapter(IngActivity.this,feedList);
			listView.setAdapter(adapter);
		 }
		 loadingGif.showData();
		 listView.onRefreshComplete();
		 listView.onMoreComplete();
	}
	private void sendTimeLine(final String since_id,final String max_id,final FavoriteActivity.getDataMethod gdm){
		new GetIngLine(sp.GetSessionID(), currpage, since_id, max_id, new GetIngLine.IMsgCallBack() {
			
			public void onSuccess(ArrayList<IngFeed> feeds) {
				if (feedList==null){
					feedList=new ArrayList<IngFeed>();
				}
				// Init and pull replace the whole list, while more appends after the existing
				// entries without removing duplicates.
				if (gdm==FavoriteActivity.getDataMethod.init || gdm==FavoriteActivity.getDataMethod.pull){
					feedList.clear();
				}
				for (int i = 0; i < feeds.size(); i++) {  
					feedList.add(feeds.get(i));  
					Log.i("mying", feeds.get(i).author);
				} 
				// Counts the returned entries that come before the old top id. For example, with
				// since_id "42" and returned ids 45, 44, 42, 41 the count is 2. If the id is
				// absent, every returned entry is counted.
				if (!since_id.equals("")){
					// count the entries newer than the previous top item
					int fcount=0;
					for (IngFeed f:feeds){
						if (since_id.equals(f.id)){
							break;
						}else{
							fcount++;
						}
					}
					MsgCountToast.ShowToast(IngActivity.this, fcount);
				}
				updateRequestData();
			}
			
			// On failure feedList and currpage stay as they were, and the refresh or load-more
			// indicator is not completed here.
			public void onFailed() {
				loadingGif.showFiale();
				Log.i("mying", "错误");
			}
		}).loadData();
		
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent hintent = new Intent();  
		hintent.setClass(IngActivity.this, IngPublicActivity.class);
		// The position extra is echoed back in the comment broadcast so IngPublicReceiver can find
		// this entry again.
		hintent.putExtra("position", position-1);
		// id and author_id must be numeric strings for parseInt. Locally inserted entries use "0",
		// which parses to 0.
		hintent.putExtra("ContentId", Integer.parseInt(feedList.get(position-1).id));
		hintent.putExtra("ReplyTo", Integer.parseInt(feedList.get(position-1).author_id));
		hintent.putExtra("AtAuthor", feedList.get(position-1).author);
		hintent.putExtra("FromMsg", feedList.get(position-1).body);
		hintent.putExtra("ParentCommentId", 0);
		startActivity(hintent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		String[] items={"查看详情","回复","取消"};
		String[] items_d={"查看详情","回复","删除","取消"};
		String[] f_items;
		// only the author may delete an entry that has already been published
		if (!sp.GetNickName().equals("") && sp.GetNickName().equals(feedList.get(position-1).author) && !feedList.get(position-1).id.equals("0")){
			f_items=items_d;
		}else{
			f_items=items;
		}
		// A final copy of the chosen labels lets the click handler dispatch on the label text
		// rather than on the index, which differs between the two menus.
		final String[] ss=f_items;
		new AlertDialog.Builder(this) 
		.setItems(f_items, new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int which) { 
        		if (ss[which].equals("查看详情")){
        			Intent mintent = new Intent();
        			mintent.setClass(IngActivity.this, IngDetail.class);
        			mintent.putExtra("position", position-1);
        			mintent.putExtra("ingid", feedList.get(position-1).id);
        			mintent.putExtra("author", feedList.get(position-1).author);
        			mintent.putExtra("author_id", feedList.get(position-1).author_id);
        			mintent.putExtra("avatar", feedList.get(position-1).avatar);
        			mintent.putExtra("com_time", feedList.get(position-1).com_time);
        			mintent.putExtra("body", feedList.get(position-1).body);
        			startActivity(mintent);
        		}else if (ss[which].equals("回复")){
        			Intent hintent = new Intent();  
        			hintent.setClass(IngActivity.this, IngPublicActivity.class);
        			hintent.putExtra("position", position-1);
        			hintent.putExtra("ContentId", Integer.parseInt(feedList.get(position-1).id));
        			hintent.putExtra("ReplyTo", Integer.parseInt(feedList.get(position-1).author_id));
        			hintent.putExtra("AtAuthor", feedList.get(position-1).author);
        			hintent.putExtra("FromMsg", feedList.get(position-1).body);
        			hintent.putExtra("ParentCommentId", 0);
        			startActivity(hintent);
        		}else if (ss[which].equals("删除")){
        			new AlertDialog.Builder(IngActivity.this).setTitle("删除闪存").setMessage("确定吗？")
        			.setPositiveButton("是", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,int which) {
        					proDdialog.show();
        					
        					// The index captured at long-press time is still used when the delete
        					// callback runs.
        					new DeleteIng(sp.GetSessionID(),feedList.get(position-1).id,new DeleteIng.IMsgCallBack() {
								
								@Override
								public void onSuccess() {
									showToast("删除闪存成功");
			        				feedList.remove(position-1);
			        				adapter.notifyDataSetChanged();
			        				proDdialog.hide();
								}
								
								@Override
								public void onFailed(String err) {
									showToast("删除闪存失败,"+err);
									proDdialog.hide();
								}
							}).Del();
        				}
        			}).setNegativeButton("否",null).show();
        			
        		}
                }
            }).create().show();
		return true;
	}
	/**
	 * A single Toast is kept and its text replaced, so messages shown in quick succession
	 * overwrite each other instead of queueing.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	/**
	 * A New broadcast inserts a placeholder post at the top, and a Com broadcast inserts a comment
	 * at the top of the entry given by its position extra.
	 */
	class IngPublicReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) { 
			if (intent.getIntExtra("IngPublicType", 0)==AppEnums.IngPublicType.New && feedList!=null){
				IngFeed feed=new IngFeed();
				feed.id="0";
				feed.avatar=intent.getStringExtra("avatar");
				feed.author=intent.getStringExtra("author");
				feed.author_id=intent.getStringExtra("author_id")==null?"0":intent.getStringExtra("author_id");
				feed.body=intent.getStringExtra("Content");
				feed.com_time=intent.getStringExtra("comment_time");
				feed.has_more_com=0;
				feedList.add(0, feed);
				updateRequestData();
				listView.setSelection(0);
			}else if (intent.getIntExtra("IngPublicType", 0)==AppEnums.IngPublicType.Com){
				int position=intent.getIntExtra("position", -1);
				if (position>=0 && feedList!=null && position<feedList.size()){
					Log.i("IngPublicType",intent.getIntExtra("IngPublicType", 0)+"");
					IngFeed feed=feedList.get(position);
					IngComFeed comfeed=new IngComFeed();
					comfeed.id="0";
					comfeed.parent_id=intent.getIntExtra("ContentId", 0)+"";
					comfeed.author=intent.getStringExtra("author");
					comfeed.author_id=intent.getStringExtra("author_id")==null?"0":intent.getStringExtra("author_id");
					comfeed.content=intent.getStringExtra("Content");
					comfeed.com_time=intent.getStringExtra("comment_time");
					// The more-comments flag is set from the count before insertion. With 15
					// existing comments it becomes 1, and with 14 it stays 0.
					feed.has_more_com=(feed.com_feeds.size()>=15)?1:0;
					feed.com_feeds.add(0, comfeed);
					// adapter is non-null here because feedList is only assigned in onSuccess,
					// which always calls updateRequestData.
					adapter.notifyDataSetChanged();
				}
			}
		} 
	}
	class IngComDelReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) { 
				// A missing position defaults to entry 0. Out-of-range positions and a missing
				// list are ignored.
				int position=intent.getIntExtra("position", 0);
				if (feedList==null || position<0 || position>=feedList.size()){
					return;
				}
				String com_time=intent.getStringExtra("com_time");
				String author=intent.getStringExtra("author");
				ArrayList<IngComFeed> comfeeds=feedList.get(position).com_feeds;
				for (int i=0;i<comfeeds.size();i++){
					Log.i("ing_com_time",comfeeds.get(i).com_time+"-->"+com_time);
					// match the deleted comment by author and a close comment time
					if (Math.abs(FormatTime.timeSpace(com_time, comfeeds.get(i).com_time))<40 && comfeeds.get(i).author.equals(author)){
						comfeeds.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
		} 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(ingPublicReceiver);
		this.unregisterReceiver(ingComDelReceiver);
		// Dismisses the shared delete dialog together with the activity.
		proDdialog.dismiss();
	} 
}
