/*
 * Logs a user in against the remote handler and returns a UserSid built from the response data.
 * The constructor URL-encodes username, password, aid and authcode into the query, and loadData
 * runs the request. The callback decides success from the parsed MsgEntity.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.UserSid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.Map;

public class UserLoginTask {
	private GetMsgTask timeLine;
	private String url = "";
	private IMsgCallBack callback;

	public UserLoginTask(String username, String pwd,String aid,String authcode, IMsgCallBack callback) {
		this.callback = callback;
		timeLine = new GetMsgTask(taskCallBack);
		url = "http://service.example/Handler.ashx?op=UserLogin&username={0}&pwd={1}&aid={2}&authcode={3}";
		url = url.replace("{0}", URLEncoder.encode(username));
		url = url.replace("{1}", URLEncoder.encode(pwd));
		url = url.replace("{2}", URLEncoder.encode(aid));
		url = url.replace("{3}", URLEncoder.encode(authcode));
	}

	public void loadData() {
		timeLine.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() {

		@Override
		public void onSuccess(String result) {
			GsonBuilder builder = new GsonBuilder();
			Gson g = builder.create();
			MsgEntity<Map<String, Object>> msg = null;
			try {
				msg = g.fromJson(result, MsgEntity.class);
			} catch (Exception e) {
				callback.onFailed();
				return;
			}

			// A missing or empty op field marks a rejected login, so only responses that name an
			// operation reach onSuccess.
			if (msg == null || msg.op == null || msg.op.equals("")) {
				callback.onFailed();

			} else {
				// The parsed data map is handed to UserSid as it came from Gson.
				UserSid user = new UserSid(msg.data);
				callback.onSuccess(user);
			}
		}

		@Override
		public void onFailed() {
			callback.onFailed();
		}

	};

	public interface IMsgCallBack {
		public abstract void onSuccess(UserSid user);

		public abstract void onFailed();
	}

}
