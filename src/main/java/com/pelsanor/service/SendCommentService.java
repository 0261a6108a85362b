/*
 * Sends one comment per start command in the background and reports the outcome through a single
 * status notification. Each start copies the request into a CommentQueueFeed, then hands the
 * fields to SendComment with a callback. On success the new comment is broadcast under
 * "CommentReceiver". On a server refusal or a network failure the feed is stored in TbCommentQueue
 * and "CommentQueueReceiver" is broadcast. The static serviceCount tracks sends still waiting for
 * a callback, and the service stops itself only when it returns to zero.
 */
package com.pelsanor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelsanor.entity.CommentQueueFeed;
import com.pelsanor.entity.SendCommentEntry;
import com.pelsanor.tools.TbCommentQueue;
import com.pelsanor.ui.UserLoginActivity;
import com.obrerix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class SendCommentService extends Service {
	/**
	 * Shared by every start of this service: each start adds one before sending and each callback
	 * removes one. With two sends in flight, the first finished callback leaves 1 and only the
	 * second stops the service.
	 */
	private static volatile int serviceCount = 0;
	private NotificationManager nm;
	private Notification baseNF;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("startId", startId + "");

		// A null intent can arrive when the system restarts a sticky service; then nothing is sent
		// and the count is not touched.
		if (intent != null) {
			final int is_add_from = intent.getIntExtra("is_add_from", 1);
			final int type = intent.getIntExtra("type", 0);
			String sid = intent.getStringExtra("sid");
			final String comment_id = intent.getStringExtra("comment_id");
			final String commendBody = intent.getStringExtra("commendBody");
			final String parentCommentID = intent
					.getStringExtra("parentCommentID");
			final String niceNmae = intent.getStringExtra("niceNmae");

			final String blogapp = intent.getStringExtra("blogapp");

			// Kept so a failed send can be written to the local queue with its error text;
			// niceNmae is not stored here and only goes into the success broadcast.
			final CommentQueueFeed feed = new CommentQueueFeed();
			feed.commendBody = commendBody;
			feed.comment_id = comment_id;
			feed.parentCommentID = parentCommentID;
			feed.type = type;
			feed.blogapp = blogapp;
			serviceCount++;

			setNotification(R.drawable.queue_icon_send, "评论发送", "评论发送中");
			new SendComment(is_add_from, type, sid, comment_id, commendBody,
					parentCommentID, blogapp, new SendComment.IMsgCallBack() {

						@Override
						public void onSuccess(SendCommentEntry sce) {

							if (sce.IsSuccess) {
								setNotification(R.drawable.queue_icon_success,
										"评论发送", "评论成功");
								Log.i("sendserver", "ok");
								// The "$" placeholder is replaced with "T" below, so the time
								// reads as yyyy-MM-ddTHH:mm:ss followed by the literal +08:00
								// suffix.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd$HH:mm:ss+08:00");
								Intent intent = new Intent("CommentReceiver");
								intent.putExtra("commentId", sce.commentId);
								intent.putExtra("id", sce.Id);
								intent.putExtra("author", niceNmae);
								intent.putExtra("author_url", "");
								intent.putExtra("comment_time",
										sdf.format(new Date())
												.replace("$", "T"));
								intent.putExtra("content", commendBody);
								sendBroadcast(intent);

							} else {

								// On this exact server message the login screen is opened, and the
								// feed is still queued afterwards. FLAG_ACTIVITY_NEW_TASK is
								// needed because a service has no activity task to start into.
								if (sce.Message.equals("请先登录")) {
									Intent intent = new Intent();
									intent.setClass(SendCommentService.this,
											UserLoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}

								TbCommentQueue tb = new TbCommentQueue(
										SendCommentService.this);

								feed.err_text = sce.Message;

								tb.Insert(feed);
								tb.DbClose();
								Intent intent = new Intent(
										"CommentQueueReceiver");
								sendBroadcast(intent);
								setNotification(R.drawable.queue_icon_miss,
										"评论失败", "评论失败," + sce.Message);
								Log.i("sendserver", "faile");
							}

							serviceCount--;

							if (serviceCount == 0)
								stopTheServer();
						}

						@Override
						public void onFailed() {
							setNotification(R.drawable.queue_icon_miss, "评论发送",
									"评论失败");
							TbCommentQueue tb = new TbCommentQueue(
									SendCommentService.this);

							feed.err_text = "网络异常";

							tb.Insert(feed);
							tb.DbClose();

							Intent intent = new Intent("CommentQueueReceiver");
							sendBroadcast(intent);

							Log.i("sendserver", "onFailed");
							serviceCount--;
							if (serviceCount == 0)
								stopTheServer();
						}

					}).Send();

		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void setNotification(int icon, String title, String con) {
		baseNF = new Notification(icon, con, System.currentTimeMillis());
		baseNF.flags = Notification.FLAG_AUTO_CANCEL;
		Intent n_intent = new Intent();
		n_intent.setAction(Intent.ACTION_MAIN);
		n_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		n_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		n_intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, n_intent,
				0);

		baseNF.setLatestEventInfo(this, title, con, pendIntent);
		// Clearing every notification before posting under the same fixed id keeps only the latest
		// status visible, so "sending" is replaced by the success or failure notice.
		nm.cancelAll();
		nm.notify(R.string.app_name, baseNF);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void stopTheServer() {
		stopSelf();
	}
}
