/*
 * Settings screen in which every row is a click target. onClick dispatches by view identity to
 * open another screen, flip a stored boolean, or show a dialog. Each toggle picks its switch image
 * from the stored value before writing the negation, so the image and the preference stay in step;
 * dark mode and full screen also broadcast so other screens can react. Cache clearing runs on a
 * worker thread and reports back to the main thread through myhandler with what == 1. The font
 * dialog snaps a 0 to 100 seek bar onto three sizes, held in curTextSize and saved only on
 * confirm.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.HomeBaseActivity;
import com.pelsanor.entity.VerSion;
import com.pelsanor.service.CheckVersionTask;
import com.pelsanor.tools.DBClear;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.IO;
import com.pelsanor.tools.Tools;
import com.pelsanor.entity.AppConfig;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

public class SettingActivity extends HomeBaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	private LinearLayout setting_root,setting_group_1,setting_group_2;
    private RelativeLayout setting_drafts_ll,setting_com_queue_ll,setting_offline_dwn_ll,setting_show_pic_ll,setting_clear_cache_ll,setting_dark_state_ll,setting_full_screen_ll
    				,setting_set_textsize_ll,setting_about_rl,setting_evaluate_rl,setting_share_rl,setting_update_rl,setting_feedback_rl,setting_shutdown_rl,title_top_bg;
	private ImageView setting_showpic_iv,setting_full_screen_iv,setting_dark_state_iv;
	private Toast toast;
	private TextView title_include_title;
	private AlertDialog.Builder exitDialog,delCache;
	/**
	 * Indeterminate spinner for the version check; both check callbacks hide it and onDestroy
	 * dismisses it.
	 */
	private ProgressDialog dialog;//检查更新提示  
    private LayoutInflater mInflater;
    private View text_size_view; 
    private SeekBar seekBar_fontsize;
    private DBSharedPreferences sp;
    /**
     * Latest seek bar position, written by onProgressChanged and snapped to 0, 50 or 100 in
     * onStopTrackingTouch.
     */
    private int newProgress=0;
    /**
     * Font size picked in the dialog; it reaches preferences only when the positive button is
     * pressed.
     */
    private int curTextSize;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_include_title = (TextView)headview.findViewById(R.id.title_include_title);
		title_include_title.setText("设置");
		title_top_bg = (RelativeLayout)headview;
		
		setting_root = (LinearLayout)findViewById(R.id.setting_root);
		setting_group_1 = (LinearLayout)findViewById(R.id.setting_group_1);
		setting_group_2 = (LinearLayout)findViewById(R.id.setting_group_2);
		
		sp = new DBSharedPreferences(this);
		setting_drafts_ll = (RelativeLayout)findViewById(R.id.setting_drafts_ll);
		setting_com_queue_ll = (RelativeLayout)findViewById(R.id.setting_com_queue_ll);
		setting_offline_dwn_ll = (RelativeLayout)findViewById(R.id.setting_offline_dwn_ll);
		setting_show_pic_ll = (RelativeLayout)findViewById(R.id.setting_show_pic_ll);
		setting_clear_cache_ll = (RelativeLayout)findViewById(R.id.setting_clear_cache_ll);
		setting_dark_state_ll = (RelativeLayout)findViewById(R.id.setting_dark_state_ll);
		setting_full_screen_ll = (RelativeLayout)findViewById(R.id.setting_full_screen_ll);
		setting_set_textsize_ll = (RelativeLayout)findViewById(R.id.setting_set_textsize_ll);
		setting_about_rl = (RelativeLayout)findViewById(R.id.setting_about_rl);
		setting_evaluate_rl = (RelativeLayout)findViewById(R.id.setting_evaluate_rl);
		setting_share_rl = (RelativeLayout)findViewById(R.id.setting_share_rl);
		setting_update_rl = (RelativeLayout)findViewById(R.id.setting_update_rl);
		setting_shutdown_rl = (RelativeLayout)findViewById(R.id.setting_shutdown_rl);
		setting_feedback_rl = (RelativeLayout)findViewById(R.id.setting_feedback_rl);
		setting_showpic_iv = (ImageView)findViewById(R.id.setting_showpic_iv);
		// Each switch image starts from the stored preference, so the screen opens showing the
		// current state.
		if(sp.GetIsShowPic())
			setting_showpic_iv.setImageResource(R.drawable.switch_on);
		else
			setting_showpic_iv.setImageResource(R.drawable.switch_off);
		setting_full_screen_iv = (ImageView)findViewById(R.id.setting_full_screen_iv);
		if(sp.GetIsFullScreen())
			setting_full_screen_iv.setImageResource(R.drawable.switch_on);
		else
			setting_full_screen_iv.setImageResource(R.drawable.switch_off);
		setting_dark_state_iv = (ImageView)findViewById(R.id.setting_dark_state_iv);
		if(sp.GetIsDarkState())
			setting_dark_state_iv.setImageResource(R.drawable.switch_on);
		else
			setting_dark_state_iv.setImageResource(R.drawable.switch_off);
		InitSkin();
		
		setting_drafts_ll.setOnClickListener(this);
		setting_com_queue_ll.setOnClickListener(this);
		setting_offline_dwn_ll.setOnClickListener(this);
		setting_show_pic_ll.setOnClickListener(this);
		setting_clear_cache_ll.setOnClickListener(this);
		setting_dark_state_ll.setOnClickListener(this);
		setting_full_screen_ll.setOnClickListener(this);
		setting_set_textsize_ll.setOnClickListener(this);
		setting_about_rl.setOnClickListener(this);
		setting_evaluate_rl.setOnClickListener(this);
		setting_share_rl.setOnClickListener(this);
		setting_update_rl.setOnClickListener(this);
		setting_feedback_rl.setOnClickListener(this);
		setting_shutdown_rl.setOnClickListener(this);
		// The two builders are made once and reused; each show() on a builder creates a new
		// dialog.
		initDialog();
	}
	
	private void InitSkin() {
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			setting_root.getBackground().setLevel(2);
			setting_group_1.getBackground().setLevel(2);
			setting_group_2.getBackground().setLevel(2);
		} else {
			title_top_bg.getBackground().setLevel(1);
			setting_root.getBackground().setLevel(1);
			setting_group_1.getBackground().setLevel(1);
			setting_group_2.getBackground().setLevel(1);
		}
	}
		
	private void initDialog() {
		dialog = new ProgressDialog(this);  
        dialog.setIndeterminate(true);  
        dialog.setMessage("正在检查更新");
		exitDialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon).setTitle("确认退出?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", null);
		
		delCache = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon).setTitle("是否清除缓存?").setMessage("清除缓存后离线下载文章将会被删除,是否确定要清除?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearThread mthread = new clearThread();
				mthread.start();
				showToast("正在清除缓存");
			}
		}).setNegativeButton("取消", null);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the toast.
	 */
	Handler myhandler = new Handler() {  
        public void handleMessage(Message msg) {   
            if(msg.what==1){  
            	showToast("清除缓存成功");
           }
           super.handleMessage(msg);  
       }
	};

	/**
	 * Runs off the main thread so clearing the database and deleting files do not block the UI;
	 * sending what == 1 is its only way of reporting completion.
	 */
	private class clearThread extends Thread {
	        public void run() {
	            DBClear dbclear = new DBClear(SettingActivity.this);
	            dbclear.Clear();
	            dbclear.DbClose();
	            String path = "/sdcard/MyCnblogs/"; 
	            try {
					// Deletion errors are printed and swallowed, so the success message is posted
					// even if the files could not be removed.
					IO.del(path);
				} catch (Exception e) {           
					e.printStackTrace();
				}
	            Message msg = new Message();  
	            msg.what=1; 
	            myhandler.sendMessage(msg);  
	        }  
	    }  
	
	public void onClick(View v) {
		if(v==setting_drafts_ll){
			Intent intent = new Intent();
			intent.setClass(this, BlogDraftActivity.class);
			startActivity(intent);
		}
		else if(v==setting_com_queue_ll){
			Intent intent = new Intent();
			intent.setClass(this, CommentQueueActivity.class);
			startActivity(intent);
		}
		else if(v==setting_offline_dwn_ll){
			Intent intent = new Intent();
			intent.setClass(this, OfflineDownloadActivity.class);
			startActivity(intent);
		}
		else if(v==setting_shutdown_rl){
			exitDialog.show();
		}
		else if(v==setting_clear_cache_ll){
			delCache.show();
		}
		else if(v==setting_show_pic_ll){
			// The image comes from the old value before the stored value is negated; swapping
			// these steps would show the opposite of what is saved.
			if(sp.GetIsShowPic())
				setting_showpic_iv.setImageResource(R.drawable.switch_off);
			else
				setting_showpic_iv.setImageResource(R.drawable.switch_on);
			sp.SetIsShowPic(!sp.GetIsShowPic());
		}
		else if(v==setting_dark_state_ll){
			if(sp.GetIsDarkState())
				setting_dark_state_iv.setImageResource(R.drawable.switch_off);
			else
				setting_dark_state_iv.setImageResource(R.drawable.switch_on);
			sp.SetIsDarkState(!sp.GetIsDarkState());
			// Reskins this screen directly; the broadcast that follows is for other screens
			// listening on this action.
			InitSkin();
			Intent intent=new Intent("SkinChangeReceiver"); 
			sendBroadcast(intent);
		}
		else if(v==setting_set_textsize_ll){
	        mInflater=getLayoutInflater();   
	        // A fresh view for each dialog, so seekBar_fontsize always points at the bar in the
	        // dialog now shown.
	        text_size_view=mInflater.inflate(R.layout.text_size_view,null);
	        seekBar_fontsize = (SeekBar)text_size_view.findViewById(R.id.seekBar_fontsize);
			new AlertDialog.Builder(this).setIcon(R.drawable.icon)
			.setTitle("设置正文字体大小")
			.setView(text_size_view)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.SetTextSize(curTextSize);
				}
			}).setNegativeButton("取消",null).show();
			// Configured after show(), which still works because this is the same bar object the
			// dialog displays.
			seekBar_fontsize.setMax(100);
			seekBar_fontsize.setOnSeekBarChangeListener(this);
			// Starting from the stored size means pressing OK without touching the bar saves the
			// size unchanged. Mapping: small to 0, middle to 50, any other value to 100.
			curTextSize = sp.GetTextSize();
			int curp = 0;
			if(curTextSize==AppConfig.TEXT_SIZE_SMALL)
				curp=0;
			else if(curTextSize==AppConfig.TEXT_SIZE_MIDDLE)
				curp=50;
			else
				curp=100;
			// setProgress fires onProgressChanged, so newProgress now equals curp as well.
			seekBar_fontsize.setProgress(curp);
		}
		else if(v==setting_full_screen_ll){
			Intent intent=new Intent("ChangeScreenState"); 
			// The new state is decided from the stored value before it is flipped, matching the
			// image change.
			if(sp.GetIsFullScreen()){
				setting_full_screen_iv.setImageResource(R.drawable.switch_off);
				intent.putExtra("state", AppEnums.ScreenState.None);
			}
			else{
				setting_full_screen_iv.setImageResource(R.drawable.switch_on);
				intent.putExtra("state", AppEnums.ScreenState.Full);
			}
			sp.SetIsFullScreen(!sp.GetIsFullScreen());
			sendBroadcast(intent);
		}
		else if(v==setting_update_rl){
			dialog.show();  
			// Both callbacks hide the spinner, and a failed check shows the same toast as "no new
			// version".
			CheckVersionTask cvt = new CheckVersionTask(this, new CheckVersionTask.IMsgCallBack() {
				public void onSuccess(VerSion vs) {
						// The update screen opens only when has_new_version is exactly the string
						// "1"; the version text, introduction and file path are handed to it as
						// extras.
						if (vs.has_new_version.equals("1")) {
							Intent intent = new Intent();
							intent.setClass(SettingActivity.this, VersionUpdateActivity.class);
							intent.putExtra("version_text", vs.version_text);
							intent.putExtra("version_introduction", vs.version_introduction);
							intent.putExtra("file_path", vs.file_path);
							startActivity(intent);
						} else {
							showToast("暂无新版本");
						}
						dialog.hide();
				}    
				public void onFailed() {
					dialog.hide();
					showToast("暂无新版本");
				} 
			});
			cvt.GetResult();
		}
		else if(v==setting_about_rl){
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		else if(v==setting_evaluate_rl){
			try {  
				// Uses this app's package name; if anything here throws, for example startActivity
				// finding no app for a market: URI, a toast is shown instead.
				String uriStr = "market://details?id="+Tools.GetPackageInfo(this).packageName;  
				Uri uri = Uri.parse(uriStr);  
				Intent it = new Intent(Intent.ACTION_VIEW,uri);  
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
				startActivity(it);  
			} catch (Exception e) {  
				Toast.makeText(this, "您的机子里没有安装安卓市场", Toast.LENGTH_SHORT).show();  
			} 
		}
		else if(v==setting_share_rl){
			Intent intent=new Intent(Intent.ACTION_SEND);  
			intent.setType("text/plain"); // 纯文本  
			
			intent.putExtra(Intent.EXTRA_SUBJECT, "博客园安卓客户端"); 
			intent.putExtra(Intent.EXTRA_TEXT, "博客园安卓客户端很不错,你也装一个来玩玩吧"+"http://apk.gfan.com/Product/App364776.html");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(Intent.createChooser(intent, "分享博客园安卓客户端")); 
		}
		else if(v==setting_feedback_rl){
			Intent intent = new Intent();
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Logs the previous value, because the assignment comes after it.
		Log.i("newProgress", newProgress+"");
		newProgress = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps to three stops: below 30 gives small at 0, above 70 gives big at 100, and 30 to 70
		// gives middle at 50. For example, releasing at 65 lands on 50 and selects middle. The
		// setProgress call fires onProgressChanged again, which writes the same snapped value.
		if (newProgress < 30) {
			newProgress = 0;
			curTextSize = AppConfig.TEXT_SIZE_SMALL;
			seekBar.setProgress(0);
		}
		else if(newProgress > 70){
			newProgress = 100;
			curTextSize = AppConfig.TEXT_SIZE_BIG;
			seekBar.setProgress(100);
		}
		else{
			newProgress = 50;
			curTextSize = AppConfig.TEXT_SIZE_MIDDLE;
			seekBar.setProgress(50);
		}
	}
	
	private void showToast(String text){   
        // A single Toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it; it is built on the application context.
        if (toast==null) {   
            toast=Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);   
        }   
        else {   
            toast.setText(text);   
            toast.setDuration(Toast.LENGTH_SHORT);   
        }   
        toast.show();   
	} 
	
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the version check dialog when the activity is destroyed.
		dialog.dismiss();
	}
}
