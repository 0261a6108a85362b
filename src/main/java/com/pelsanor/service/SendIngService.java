/*
 * Posts one short message per start command and shows its progress in a single notification. The
 * intent's extras are passed to SendIng. When the success flag is 1, the post is broadcast twice,
 * under "IngPublicReceiver" and "IngComPublicReceiver", with identical extras so both listeners
 * can insert it. Failures only update the notification and are not queued. A static count of
 * unfinished sends stops the service when the last callback returns.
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

import com.pelsanor.entity.SendIngEntry;
import com.pelsanor.entity.AppEnums;
import com.obrerix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class SendIngService extends Service {
	/**
	 * Incremented for each started send and decremented in either callback, so the service stops
	 * only when no send is pending.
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

		// A restarted sticky service can receive a null intent; then nothing is sent and the count
		// stays unchanged.
		if (intent != null) {
			String sid = intent.getStringExtra("sid");
			final String author = intent.getStringExtra("author");
			final String avatar = intent.getStringExtra("avatar");
			// Set to -1 when the caller gives no position; the value is passed through unchanged
			// in both broadcasts.
			final int position = intent.getIntExtra("position", -1);

			final int ContentId = intent.getIntExtra("ContentId", 0);
			final int ReplyTo = intent.getIntExtra("ReplyTo", 0);
			final int ParentCommentId = intent.getIntExtra("ParentCommentId", 0);
			final String Content = intent.getStringExtra("Content");

			serviceCount++;

			setNotification(R.drawable.queue_icon_send, "闪存发送", "闪存发送中");
			new SendIng(sid, ContentId, ReplyTo, ParentCommentId, Content,
					new SendIng.IMsgCallBack() {

						@Override
						public void onSuccess(SendIngEntry sce) {

							if (sce.IsSuccess == 1) {
								setNotification(R.drawable.queue_icon_success,
										"评论发送", "闪存成功");

								// The "$" is swapped for a space below, giving yyyy-MM-dd HH:mm:ss
								// in the device's default time zone.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd$HH:mm:ss");

								Intent intent = new Intent("IngPublicReceiver");
								// New for a fresh post (ContentId 0) and Com for a reply, matching
								// the request form that SendIng chose.
								intent.putExtra("IngPublicType",
										ContentId == 0 ? AppEnums.IngPublicType.New : AppEnums.IngPublicType.Com);
								intent.putExtra("position", position);
								intent.putExtra("ContentId", ContentId);
								intent.putExtra("Content", Content);
								intent.putExtra("author", author);
								intent.putExtra("avatar", avatar);
								// The reply target id travels under the author_id key.
								intent.putExtra("author_id", ReplyTo);
								intent.putExtra("comment_time",
										sdf.format(new Date())
												.replace("$", " "));
								sendBroadcast(intent);

								intent = new Intent("IngComPublicReceiver");
								intent.putExtra("IngPublicType",
										ContentId == 0 ? AppEnums.IngPublicType.New : AppEnums.IngPublicType.Com);
								intent.putExtra("position", position);
								intent.putExtra("ContentId", ContentId);
								intent.putExtra("Content", Content);
								intent.putExtra("author", author);
								intent.putExtra("avatar", avatar);
								intent.putExtra("author_id", ReplyTo);
								intent.putExtra("comment_time",
										sdf.format(new Date())
												.replace("$", " "));
								sendBroadcast(intent);

							} else {

								setNotification(R.drawable.queue_icon_miss,
										"发送失败", "发送失败," + sce.responseText);
							}

							serviceCount--;

							if (serviceCount == 0)
								stopTheServer();
						}

						@Override
						public void onFailed() {
							setNotification(R.drawable.queue_icon_miss, "闪存发送",
									"闪存发送失败");
							serviceCount--;
							if (serviceCount == 0)
								stopTheServer();
						}

					}).Send();

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		// Clearing all notifications before posting under the fixed id leaves only the newest
		// status, which replaces the earlier sending notice.
		nm.cancelAll();
		nm.notify(R.string.app_name, baseNF);
	}

	private void stopTheServer() {
		stopSelf();
	}
}
