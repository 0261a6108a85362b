/*
 * Reports an error text to the remote handler and tells the caller whether it was accepted. The
 * constructor URL-encodes the text into the query and prepares a GetMsgTask, and Send runs it. The
 * response is parsed as a MsgEntity, and its data must equal "1" for onSuccess to be called.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

public class SendErrorMsg {

	private IMsgCallBack callback;
	private String url = "http://service.example/Handler.ashx?op=SendErrorMsg&error={0}";
	private GetMsgTask getresult;

	public SendErrorMsg(final String content, IMsgCallBack callback) {
		this.callback = callback;
		url = url.replace("{0}", URLEncoder.encode(content));
		getresult = new GetMsgTask(taskCallBack);

	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() {

		@Override
		public void onSuccess(String result) {
			GsonBuilder builder = new GsonBuilder();
			Gson g = builder.create();
			MsgEntity<String> msg = null;
			// JSON that cannot be parsed is reported through onFailed rather than thrown.
			try {
				msg = g.fromJson(result, MsgEntity.class);
			} catch (Exception e) {
				callback.onFailed();
				return;
			}

			if (msg.data.equals("1")) {
				callback.onSuccess();
			} else {
				callback.onFailed();
			}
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
		public abstract void onSuccess();

		public abstract void onFailed();
	}
}
