/*
 * Lets the user tick channels from a shared channel list and asks a background service to download
 * their pages for offline reading, then shows the service's progress. Tick state lives in the
 * bechecks array, which is handed to the adapter and refreshed after each item click. onClick
 * turns the ticked entries into parallel URL and name lists, then either starts the service with
 * them and a page count of 1 to 3, or sends it a stop request. Broadcasts with action
 * "OfflinePbReceiver" drive the progress bar and the shade overlay, and finish == 1 re-enables the
 * download button. The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.OffDLChannelAdapter;
import com.pelsanor.entity.ChannelFeed;
import com.pelsanor.entity.ListDate;
import com.pelsanor.service.OffLineDLService;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.ArrayList;

public class OfflineDownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private DBSharedPreferences sp;
	private TextView title_include_title;
	private Button off_line_down_btn,title_include_back,offline_cancel_btn;
	private ProgressBar offline_download_pb;
	private TextView offline_process_tv;
	private ListView offlinedl_list_body;
	private RelativeLayout title_top_bg;
	private LinearLayout offlinedl_list_shade_bg;
	private ArrayList<ChannelFeed> channelList;
	private OffDLChannelAdapter offDLChannelAdapter;
    /**
     * One flag per entry of channelList, matched by index; sized in initList so its length equals
     * the list size at that moment.
     */
    private boolean[] bechecks;
    private ArrayList<String> dllist;
    private ArrayList<String> dllist_name;
    /**
     * Pages to fetch per channel, 1 to 3; kept across dialogs so the last choice is preselected at
     * index pagesize-1.
     */
    int pagesize=1;
    
	private OfflinePbReceiver offlinePbReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_download);
		sp = new DBSharedPreferences(this);
		
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg = (RelativeLayout)headview;
		title_include_title = (TextView)headview.findViewById(R.id.title_include_title);
		title_include_back = (Button)headview.findViewById(R.id.title_include_back);
		off_line_down_btn = (Button)headview.findViewById(R.id.off_line_down_btn);
		title_include_title.setText("离线下载");
		title_include_back.setVisibility(View.VISIBLE);
		off_line_down_btn.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineDownloadActivity.this.finish();
			}
		});
		off_line_down_btn.setOnClickListener(this);
		offlinedl_list_shade_bg = (LinearLayout)findViewById(R.id.offlinedl_list_shade_bg);
		offlinedl_list_shade_bg.setOnClickListener(this);
		offline_download_pb = (ProgressBar)findViewById(R.id.offline_download_pb);
		offline_cancel_btn = (Button)findViewById(R.id.offline_cancel_btn);
		offline_cancel_btn.setOnClickListener(this);
		offline_process_tv = (TextView)findViewById(R.id.offline_process_tv);
		
		// initList must run before InitSkin, because InitSkin reads the list view's background and
		// offlinedl_list_body is only assigned inside initList.
		initList();
		InitSkin();
		dllist = new ArrayList<String>();
		dllist_name = new ArrayList<String>();
		offlinePbReceiver = new OfflinePbReceiver();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("OfflinePbReceiver");
		// Only broadcasts with exactly this action string reach the receiver.
		registerReceiver(offlinePbReceiver, skinFilter);
	}
	
	private void InitSkin() {
		// Selects drawable level 2 in dark mode and level 1 otherwise, for both the title bar and
		// the list.
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			offlinedl_list_body.getBackground().setLevel(2);
		} else {
			title_top_bg.getBackground().setLevel(1);
			offlinedl_list_body.getBackground().setLevel(1);
		}
	}
	
	private void initList() {
		channelList = ListDate.GetChannelList();
		bechecks = new boolean[channelList.size()];
		offlinedl_list_body = (ListView)findViewById(R.id.offlinedl_list_body);
		offlinedl_list_body.setDivider(getResources().getDrawable(R.drawable.line_01));
		offlinedl_list_body.setCacheColorHint(0);
		offDLChannelAdapter = new OffDLChannelAdapter(OfflineDownloadActivity.this, channelList, bechecks);
		offlinedl_list_body.setAdapter(offDLChannelAdapter);
		offlinedl_list_body.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rebuilt from bechecks on every click, whether from the download button, the cancel
		// button or the shade. With nothing ticked the method returns here, so even cancel does
		// nothing while the selection is empty.
		dllist.clear();
		dllist_name.clear();
		for (int i=0;i<bechecks.length;i++)
			if (bechecks[i]){
				dllist.add(channelList.get(i).channel_url);
				dllist_name.add(channelList.get(i).channel_name);
			}	
		if(dllist.size()==0) return;
		if(v==off_line_down_btn){
			String[] lang = { "一页", "二页", "三页" };  
			new AlertDialog.Builder(OfflineDownloadActivity.this).setTitle("要下载页数")  
			.setSingleChoiceItems(lang, pagesize-1, new DialogInterface.OnClickListener() {  
			     public void onClick(DialogInterface dialog, int which) {  
			    	// which is 0-based, so choosing the third item sets pagesize to 3.
			    	pagesize = which+1;
			     }  
			}).setPositiveButton("下载", new DialogInterface.OnClickListener() {  
			     public void onClick(DialogInterface dialog, int which) {    
			    	    // The download button stays disabled until the receiver sees finish == 1 or the user cancels.
			    	    off_line_down_btn.setClickable(false);
			    	    offline_process_tv.setText("0%");
			    	    offline_download_pb.setProgress(0);
						offlinedl_list_shade_bg.setVisibility(View.VISIBLE);
						Intent intent = new Intent(OfflineDownloadActivity.this,OffLineDLService.class);
						// The URL and the name at the same index come from the same channel, so
						// the service can pair them by position.
						intent.putExtra("dllist", dllist);
						intent.putExtra("dllist_name", dllist_name);
						intent.putExtra("channelsize", dllist.size());
						intent.putExtra("pagesize", pagesize);
						startService(intent);
			     }  
			 }).show();  
		}
		else if(v==offline_cancel_btn){
			Intent intent = new Intent(OfflineDownloadActivity.this,OffLineDLService.class);
			// The stop request goes through startService as a normal start command carrying stop =
			// 1, so it reaches the already running service.
			intent.putExtra("stop", 1);
			startService(intent);
			offlinedl_list_shade_bg.setVisibility(View.GONE);
			off_line_down_btn.setClickable(true);
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		// Flip one flag and redraw so the row shows its new state.
		bechecks[position] = !bechecks[position];
		offDLChannelAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(offlinePbReceiver);
	}
	
	class OfflinePbReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast without finish == 1 counts as in progress and shows the shade again,
			// even if cancel had hidden it.
			if(intent.getIntExtra("finish", 0)==1){
				offlinedl_list_shade_bg.setVisibility(View.GONE);
				off_line_down_btn.setClickable(true);
				offDLChannelAdapter.notifyDataSetChanged();
			}
			else{
				offlinedl_list_shade_bg.setVisibility(View.VISIBLE);
			}
			// A missing progress extra reads as 0, so the bar and the text fall back to 0%.
			offline_download_pb.setProgress(intent.getIntExtra("progress", 0));
			offline_process_tv.setText(intent.getIntExtra("progress", 0)+"%");
			
		}
		
	}
}
