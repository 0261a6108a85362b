/*
 * Removes one favorite by its favoid for session sid and reports the result to IMsgCallBack as
 * success or a short message. The constructor builds the encoded url and one GetMsgTask. Del sends
 * the request, and taskCallBack maps the reply.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * 移除一条收藏
 *
 */
public class DeleteFarvorite {
	private String url ="http://blogapi.example/Handler.ashx?op=DeleteFavorite&sid={0}&favoid={1}";
	
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public DeleteFarvorite(String sid, String favoid, IMsgCallBack callback) 
	{
		this.callback = callback;

		url = url.replace("{0}", URLEncoder.encode(sid)).replace("{1}", URLEncoder.encode(favoid));

		getresult = new GetMsgTask(taskCallBack);	
	}

	public void Del() 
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

			// Here "0" has its own already-deleted message, and every other value falls back to
			// the server-error message.
			if (msg2.data.equals("1"))
			{
				callback.onSuccess();
			}
			else if (msg2.data.equals("0"))
			{
				callback.onFailed("已经删除");
			}
			else
			{
				callback.onFailed("服务器错误");
			}
		}

		public void onFailed() 
		{
			// The task's failure path carries no detail, so it always becomes the network-error
			// message.
			callback.onFailed("网络错误");
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess();

		void onFailed(String msg);
	}
}
