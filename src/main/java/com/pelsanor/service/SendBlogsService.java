/*
 * Sends blog posts in the background, one request per start intent, and shows each send's status
 * as a notification. onStartCommand copies the post fields from the intent into a BlogPublicEntry
 * and hands it to SendBlogs. On success, a post that came from a draft has that draft deleted. On
 * any failure, onError saves the post as a draft, or updates its existing draft, with the error
 * text. The static serviceCount tracks sends still in flight, and the service stops itself when
 * the count reaches zero.
 */
package com.pelsanor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelsanor.entity.BlogDraftFeed;
import com.pelsanor.entity.BlogPublicEntry;
import com.pelsanor.entity.SendBlogEntry;
import com.pelsanor.tools.TbBlogDraft;
import com.obrerix.R;

public class SendBlogsService extends Service {

	private NotificationManager nm;
	private Notification baseNF;

	/**
	 * Incremented once per start intent and decremented once in whichever callback fires.
	 */
	private static volatile int serviceCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (android.app.NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			serviceCount++;
			// A value of 0 means the post did not come from a saved draft.
			final int draft_id = intent.getIntExtra("draft_id", 0);
			final BlogPublicEntry fbpe;
			BlogPublicEntry bpe = new BlogPublicEntry();
			bpe.sid = intent.getStringExtra("sid");
			bpe.txbTitle = intent.getStringExtra("txbTitle");
			bpe.EditorBody = intent.getStringExtra("EditorBody");
			bpe.name_site_categroy = intent.getStringExtra("name_site_categroy");
			bpe.name_site_categroy_id = intent.getIntExtra("name_site_categroy_id", -1);
			bpe.cbHomeCandidate = intent.getBooleanExtra("cbHomeCandidate", false);
			bpe.cbIsPublishToSiteHome = intent
					.getBooleanExtra("cbIsPublishToSiteHome", false);
			bpe.chkDisplayHomePage = intent
					.getBooleanExtra("chkDisplayHomePage", false);
			bpe.txbExcerpt = intent.getStringExtra("txbExcerpt");
			bpe.txbTag = intent.getStringExtra("txbTag");
			// Final copy so that the anonymous callback can pass it to onError.
			fbpe = bpe;
			setNotification(R.drawable.queue_icon_send, "博文发送", "博文发送中");
			new SendBlogs(bpe, new SendBlogs.IMsgCallBack() {

				@Override
				public void onSuccess(SendBlogEntry sce) {
					if (sce.IsSuccess) {
						setNotification(R.drawable.queue_icon_success, "博文发送",
								"博文发表成功");
						// A published draft is deleted, and BlogDraftReceiver listeners are told
						// to refresh.
						if (draft_id != 0) {
							TbBlogDraft tb = new TbBlogDraft(
									SendBlogsService.this);
							tb.Delete(String.valueOf(draft_id));
							tb.DbClose();
							Intent mIntent = new Intent("BlogDraftReceiver");
							sendBroadcast(mIntent);
						}
					} else {
						String err_text = "";
						// The server's login message is shown as a prompt to log in. Any other
						// non-empty message is shown as given, and an empty message becomes a
						// generic error text.
						if (sce.Message.equals("用户登录")) {
							err_text = "请先登录";
							setNotification(R.drawable.queue_icon_miss, "博文发送", err_text);
						} else if (!sce.Message.equals("")) {
							err_text = sce.Message;
							setNotification(R.drawable.queue_icon_miss, "博文发送",
									sce.Message);
						} else {
							err_text = "未知错误";
							setNotification(R.drawable.queue_icon_miss, "博文发送",
									"未知错误");
						}
						onError(draft_id, err_text, fbpe);
					}
					// Only the last pending send stops the service, so a send started in the
					// meantime keeps it running.
					serviceCount -= 1;
					if (serviceCount == 0) {
						stopTheServer();
					}
				}

				@Override
				public void onFailed() {
					// Network or parse failures save the post as a draft with the network-error
					// text.
					setNotification(R.drawable.queue_icon_miss, "博文发送", "网络错误");
					onError(draft_id, "网络错误", fbpe);
					serviceCount -= 1;
					if (serviceCount == 0) {
						stopTheServer();
					}
				}
			}).Send();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps a failed post. With draft_id 0, a new draft row is inserted; otherwise the existing
	 * draft is updated with the same fields and the new error text. Either way, a
	 * BlogDraftReceiver broadcast follows.
	 */
	private void onError(int draft_id, String err_text, BlogPublicEntry fbpe) {
		TbBlogDraft tb = new TbBlogDraft(SendBlogsService.this);
		if (draft_id == 0) {
			BlogDraftFeed feed = new BlogDraftFeed();
			feed.txbTitle = fbpe.txbTitle;
			feed.EditorBody = fbpe.EditorBody;
			feed.name_site_categroy_id = fbpe.name_site_categroy_id;
			feed.cbHomeCandidate = fbpe.cbHomeCandidate;
			feed.cbIsPublishToSiteHome = fbpe.cbIsPublishToSiteHome;
			feed.chkDisplayHomePage = fbpe.chkDisplayHomePage;
			feed.txbExcerpt = fbpe.txbExcerpt;
			feed.txbTag = fbpe.txbTag;
			feed.err_text = err_text;
			tb.Insert(feed);
		} else {
			ContentValues values = new ContentValues();
			values.put("txbTitle", fbpe.txbTitle);
			values.put("EditorBody", fbpe.EditorBody);
			values.put("name_site_categroy_id", fbpe.name_site_categroy_id);
			values.put("cbHomeCandidate", fbpe.cbHomeCandidate);
			values.put("cbIsPublishToSiteHome", fbpe.cbIsPublishToSiteHome);
			values.put("chkDisplayHomePage", fbpe.chkDisplayHomePage);
			values.put("txbExcerpt", fbpe.txbExcerpt);
			values.put("txbTag", fbpe.txbTag);
			values.put("err_text", err_text);
			tb.Update(String.valueOf(draft_id), values);
		}
		tb.DbClose();
		Intent mIntent = new Intent("BlogDraftReceiver");
		sendBroadcast(mIntent);
	}

	/**
	 * Builds a fresh notification that opens the app's launcher activity when tapped.
	 */
	private void setNotification(int icon, String title, String con) {
		baseNF = new Notification(icon, con, System.currentTimeMillis());
		baseNF.flags = Notification.FLAG_AUTO_CANCEL;
		Intent nintent = new Intent();
		nintent.setAction(Intent.ACTION_MAIN);
		nintent.addCategory(Intent.CATEGORY_LAUNCHER);
		nintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, nintent,
				0);
		baseNF.setLatestEventInfo(this, title, con, pendIntent);
		// All of the app's notifications are cleared and the new one is posted under a fixed id,
		// so only the latest status is visible.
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
