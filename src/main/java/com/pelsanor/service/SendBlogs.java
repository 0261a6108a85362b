/*
 * Publishes a blog post by filling a request URL from a BlogPublicEntry and sending it through
 * GetMsgTask. The reply is parsed into a SendBlogEntry and passed to the caller's IMsgCallBack.
 * onFailed is called for network errors, unparsable replies or an empty op.
 */
package com.pelsanor.service;

import com.pelsanor.entity.BlogPublicEntry;
import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.SendBlogEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.Map;

public class SendBlogs {

	private String url = "http://api.blogs.example/Handler.ashx?op=SendBlogPublic&sid={0}&txbTitle={1}&EditorBody={2}&name_site_categroy={3}&txbExcerpt={4}&txbTag={5}&cbHomeCandidate={6}&cbIsPublishToSiteHome={7}&chkDisplayHomePage={8}";
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public SendBlogs(BlogPublicEntry bpe, IMsgCallBack callback) {
		this.callback = callback;
		// Placeholders are replaced in order. Title, body, excerpt and tag are URL-encoded, while
		// sid and category are inserted as given. Each flag becomes "on" or an empty value.
		url = url
				.replace("{0}", bpe.sid)
				.replace("{1}", URLEncoder.encode(bpe.txbTitle))
				.replace(
						"{2}",
						URLEncoder.encode(bpe.EditorBody
								.replace("\n", "<br/>").replace("\r", "<br/>")
								.replace(" ", "&nbsp;")))
				.replace("{3}", bpe.name_site_categroy)
				.replace("{4}", URLEncoder.encode(bpe.txbExcerpt))
				.replace("{5}", URLEncoder.encode(bpe.txbTag))
				.replace("{6}", bpe.cbHomeCandidate ? "on" : "")
				.replace("{7}", bpe.cbIsPublishToSiteHome ? "on" : "")
				.replace("{8}", bpe.chkDisplayHomePage ? "on" : "");
		getresult = new GetMsgTask(taskCallBack);

	}

	/**
	 * Starts the request on the task built in the constructor; the results arrive through
	 * taskCallBack.
	 */
	public void Send() {
		getresult.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() {

		@Override
		public void onSuccess(String msg) {
			GsonBuilder mGsonBuilder = new GsonBuilder();
			Gson mGson = mGsonBuilder.create();
			MsgEntity<Map<String, Object>> info = null;

			try {
				info = mGson.fromJson(msg, MsgEntity.class);
			} catch (Exception e) {
				callback.onFailed();
				return;
			}

			if (info.op.equals("")) {
				callback.onFailed();
			} else {
				SendBlogEntry sbe = new SendBlogEntry(info.data);
				callback.onSuccess(sbe);
			}
		}

		@Override
		public void onFailed() {
			callback.onFailed();
		}
	};

	public interface IMsgCallBack {
		public void onFailed();

		public void onSuccess(SendBlogEntry sce);

	}

}
