/*
 * Sends free-text feedback to the server in one GET request and reports plain success or failure
 * to IMsgCallBack. The constructor encodes the text into the url, and GetResult runs the
 * GetMsgTask. taskCallBack checks the JSON reply.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * 反馈
 * 
 *
 */
public class FeedBackTask 
{
	private String url = "http://blogapi.example/Handler.ashx?op=FeedBack&con={0}";
	
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public FeedBackTask(String content, IMsgCallBack callback) 
	{
		this.callback = callback;

		// The whole feedback text travels in the query string after URL encoding, with spaces
		// turned into "+".
		url = url.replace("{0}", URLEncoder.encode(content));

		getresult = new GetMsgTask(taskCallBack);
	}

	public void GetResult() 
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
				callback.onFailed();
				return;
			}

			// Success needs both a non-empty op and data equal to "1". A parse error, an empty op,
			// other data and a network failure all reach the same onFailed with no detail.
			if (msg2.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				if (msg2.data.equals("1"))
				{
					callback.onSuccess();
				}
				else
				{
					callback.onFailed();
				}
			}
		}

		public void onFailed() 
		{
			callback.onFailed();
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess();

		void onFailed();
	}
}
