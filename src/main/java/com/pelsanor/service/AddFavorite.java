/*
 * Adds a title and link to the favorites of the session sid with one GET request, then reports the
 * server's JSON reply as success or a failure message. The constructor fills the url and wires a
 * GetMsgTask to taskCallBack. Add starts that task, and taskCallBack parses the reply and calls
 * the caller's IMsgCallBack.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * 收藏
 *
 */
public class AddFavorite {
	private String url = "http://blogapi.example/Handler.ashx?op=AddFavorite&sid={0}&title={1}&url={2}";
	
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public AddFavorite(String sid, String title, String link, IMsgCallBack callback) 
	{
		this.callback = callback;

		// Each value is URL-encoded with the platform default charset before substitution, so an
		// ampersand in a title becomes %26 and cannot split the query.
		url = url.replace("{0}", URLEncoder.encode(sid)).replace("{1}", URLEncoder.encode(title)).replace("{2}", URLEncoder.encode(link));

		// taskCallBack is a field initializer, which runs before this constructor body, so it is
		// already set when passed here.
		getresult = new GetMsgTask(taskCallBack);
	}

	public void Add() 
	{
		getresult.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() 
	{
		public void onSuccess(String result) 
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			
			MsgEntity<String> msg2;
			try
			{
				msg2 = gson.fromJson(result, MsgEntity.class);
			}
			catch (Exception e)
			{
				callback.onFailed("服务器错误");
				return;
			}

			// Only the exact data string "success" counts as success; any other text goes to the
			// caller as the failure message.
			if (msg2.data.equals("success"))
			{
				callback.onSuccess();
			}
			else
			{
				callback.onFailed(msg2.data);
			}
		}

		public void onFailed() 
		{
			callback.onFailed("网络错误");
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess();

		void onFailed(String msg);
	}
}
