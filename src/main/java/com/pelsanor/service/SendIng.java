/*
 * Posts a short message, either as a new public entry or as a reply under an existing one, and
 * returns the parsed SendIngEntry. The constructor picks the request form and fills the URL
 * template, and Send executes it through GetMsgTask. The callback then decodes the response into a
 * typed MsgEntity.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.SendIngEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;

public class SendIng {

	private IMsgCallBack callback;
	private String url = "";
	private GetMsgTask getresult;

	public SendIng(final String sid, final int ContentId,
			final int ReplyTo, final int ParentCommentId, String Content,
			IMsgCallBack callback) {
		this.callback = callback;
		String newContent = URLEncoder.encode(Content);

		// ContentId 0 selects the public-post operation, which carries only sid and content. Any
		// other value, such as ContentId 42 with ReplyTo 7, selects the reply operation, which
		// carries all three ids.
		if (ContentId == 0) {
			url = "http://service.example/Handler.ashx?op=SendIngPublic&sid={0}&content={1}";
			url = url.replace("{0}", sid);
			url = url.replace("{1}", newContent);
		} else {
			url = "http://service.example/Handler.ashx?op=SendIngCom&sid={0}&ContentId={1}&ReplyTo={2}&ParentCommentId={3}&Content={4}";
			url = url.replace("{0}", sid);
			url = url.replace("{1}", ContentId+"");
			url = url.replace("{2}", ReplyTo+"");
			url = url.replace("{3}", ParentCommentId+"");
			url = url.replace("{4}", newContent);
		}

		getresult = new GetMsgTask(taskCallBack);

	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() {

		@Override
		public void onSuccess(String result) {
			GsonBuilder builder = new GsonBuilder();
			Gson g = builder.create();
			MsgEntity<SendIngEntry> msg = null;
			try {
				// The TypeToken keeps the generic type, so data is built as a SendIngEntry rather
				// than a generic map.
				msg = g.fromJson(result,
						new TypeToken<MsgEntity<SendIngEntry>>() {
						}.getType());
			} catch (Exception e) {
				callback.onFailed();
				return;
			}

			// A response without data counts as a failure, so onSuccess always receives a non-null
			// entry.
			if (msg == null || msg.data == null) {
				callback.onFailed();
				return;
			}
			SendIngEntry sce = msg.data;

			callback.onSuccess(sce);
		}

		@Override
		public void onFailed() {
			callback.onFailed();
		}

	};

	public void Send() {
		getresult.execute(url);
	}

	public interface IMsgCallBack {
		public abstract void onSuccess(SendIngEntry sce);

		public abstract void onFailed();
	}
}
