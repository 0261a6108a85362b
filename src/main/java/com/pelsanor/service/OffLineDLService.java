/*
 * Downloads blog timelines and their full posts for offline reading on a background thread,
 * started and stopped by intents. onStartCommand reads the channel list and page count from the
 * intent and starts DownLoad. For each channel, DownLoad clears the stored timeline, then fetches
 * each page through OffLineGetTimeLine and each post through OffLineGetBlogDetail. Progress goes
 * from the worker through SendMsg to downLoadHandler, which redraws the notification and
 * broadcasts it. The volatile IsRunIng flag is shared by both threads: it blocks a second start,
 * and it is checked between every step so that a stop intent ends the loops early.
 */
package com.pelsanor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelsanor.entity.Feed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.TbBlogLine;
import com.pelsanor.ui.OfflineDownloadActivity;
import com.obrerix.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OffLineDLService extends Service {

	private ArrayList<String> dllist_name;
	private ArrayList<String> dllist;
	private int pagesize;
	private int channelsize;
	/**
	 * Count of posts fetched so far in this run; reset to 0 on each start.
	 */
	private int curItem = 0;
	/**
	 * Expected total number of posts, assuming 20 per page; used as the divisor for the
	 * percentage.
	 */
	private int AllLenth;
	private DBSharedPreferences sp;
	private TbBlogLine db;
	private Thread t;
	/**
	 * True while a download runs; it is written on the main thread by intents and read by the
	 * worker, hence volatile.
	 */
	private volatile boolean IsRunIng = false;

	private static final int NOTIFICATION_ID = 18;
	private NotificationManager nm;
	private Notification baseNF;

	private int _progress = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		InitNotification();
		sp = new DBSharedPreferences(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// An intent with extra stop=1 ends the run: clearing the flag makes the worker leave its
		// loops at its next check, and the worker thread is interrupted.
		if (intent != null && intent.getIntExtra("stop", 0) == 1) {
			IsRunIng = false;
			if (t != null) {
				t.interrupt();

			}
			stopTheServer();
		} else {
			// A start intent that arrives while a run is active is ignored, so only one worker
			// thread exists at a time.
			if (intent != null && !IsRunIng) {
				IsRunIng = true;
				curItem = 0;
				baseNF.tickerText = "博文离线下载";
				pagesize = intent.getIntExtra("pagesize", 0);
				dllist = intent.getStringArrayListExtra("dllist");
				dllist_name = intent.getStringArrayListExtra("dllist_name");
				channelsize = intent.getIntExtra("channelsize", 0);
				// For example, 2 channels and 3 pages give 2*3*20 = 120 expected posts.
				AllLenth = channelsize * pagesize * 20;

				DownLoad downLoad = new DownLoad();
				t = new Thread(downLoad);
				t.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class DownLoad implements Runnable {

		public void run() {
			setProgess(0);
			for (int i = 0; i < channelsize; i++) {
				if (!IsRunIng)
					break;
				// The channel's stored timeline is deleted before its pages are fetched again, so
				// the table holds only this run's entries.
				db = new TbBlogLine(
						OffLineDLService.this,
						URLEncoder.encode(dllist.get(i)));
				db.Delete();
				db.DbClose();
				for (int j = 0; j < pagesize; j++) {
					if (!IsRunIng)
						break;
					ArrayList<Feed> list = new OffLineGetTimeLine(
							OffLineDLService.this, dllist.get(i), j + 1)
							.loadData();
					// A null page, from an empty, unparsable or op-less reply, skips this
					// channel's remaining pages.
					if (list == null)
						break;
					Date now = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Records the download time under the channel's display name, once for each
					// fetched page.
					sp.SetStrVarValue(dllist_name.get(i), formatter.format(now));
					for (int k = 0; k < list.size(); k++) {
						if (!IsRunIng)
							break;
						new OffLineGetBlogDetail(OffLineDLService.this, list
								.get(k).blog_id).loadData();

						curItem++;
						// With 120 expected posts, the 30th post gives (int)(30/120*100) = 25.
						// Pages with fewer than 20 posts leave the bar short of 100 until the
						// completion message arrives.
						_progress = (int) (curItem * 1.0F / AllLenth * 100);
						Log.i("_progress", "" + _progress);
						// Checked again so that no progress is sent after a stop.
						if (IsRunIng)
							SendMsg(0, _progress);
						Log.i("DownLoad", "" + curItem);
					}
				}
			}
			// A stopped download was already ended by the stop request.
			if (IsRunIng) {
				baseNF.tickerText = "博文下载完成";
				// what=1 marks completion, so the handler broadcasts finish=1 with progress 100.
				SendMsg(1, 100);
				IsRunIng = false;
				stopTheServer();
			}
		}
	}

	/**
	 * Created on the service's main thread, so messages sent from the worker are handled there. It
	 * redraws the notification and broadcasts the progress, with finish taken from msg.what.
	 */
	private Handler downLoadHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			Intent mIntent = new Intent("OfflinePbReceiver");
			setProgess(msg.arg1);
			// 数据是使用Intent返回
			if (msg.what == 1)
				mIntent.putExtra("finish", 1);
			else
				mIntent.putExtra("finish", 0);
			mIntent.putExtra("progress", msg.arg1);
			// 发送广播
			sendBroadcast(mIntent);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("OffLineDLServiceExit", "OffLineDLServiceExit");
		nm.cancel(NOTIFICATION_ID);
	}

	private void InitNotification() {
		nm = (android.app.NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		baseNF = new Notification(R.drawable.off_line_down, "博文离线下载",
				System.currentTimeMillis());
		baseNF.flags = Notification.FLAG_AUTO_CANCEL;
		baseNF.contentView = new RemoteViews(this.getPackageName(),
				R.layout.download_notification_layout);

		baseNF.contentView.setProgressBar(R.id.download_notification_pb, 100,
				0, false);
		baseNF.contentView.setTextViewText(R.id.download_notification_tv,
				"进度" + _progress + "%");
		baseNF.contentIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, OfflineDownloadActivity.class), 0);
	}

	/**
	 * Redraws the shared notification's progress bar and text, then reposts it under
	 * NOTIFICATION_ID.
	 */
	private void setProgess(int pro) {
		baseNF.contentView.setProgressBar(R.id.download_notification_pb, 100,
				pro, false);
		baseNF.contentView.setTextViewText(R.id.download_notification_tv, "进度"
				+ pro + "%");
		nm.notify(NOTIFICATION_ID, baseNF);
	}

	private void SendMsg(int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		downLoadHandler.sendMessage(message);
	}

	/**
	 * Used by both the stop path and the completion path; onDestroy cancels the notification
	 * again.
	 */
	private void stopTheServer() {
		stopSelf();
		Log.i("OffLineDLServiceExit", "OffLineDLServicestopSelf");
		nm.cancel(NOTIFICATION_ID);
	}
}
