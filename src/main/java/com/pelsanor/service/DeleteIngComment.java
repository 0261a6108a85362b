/*
 * Deletes a comment on a status post for session sid and tells IMsgCallBack whether it worked. The
 * constructor encodes the ids into the url and makes the GetMsgTask. Del starts it, and
 * taskCallBack reads the JSON reply.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * 删除闲话评论
 * 
 *
 */
public class DeleteIngComment 
{
	private String url = "http://blogapi.example/Handler.ashx?op=DeleteIngComment&sid={0}&commentId={1}";
	
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public DeleteIngComment(String sid, String commentId, IMsgCallBack callback) 
	{
		this.callback = callback;

		// The default-charset encoding turns "a b&c" into "a+b%26c", so the values stay whole
		// inside the query.
		url = url.replace("{0}", URLEncoder.encode(sid)).replace("{1}", URLEncoder.encode(commentId));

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

			// data "1" means deleted; anything else is shown to the caller as a server error.
			if (msg2.data.equals("1"))
			{
				callback.onSuccess();
			}
			else
			{
				callback.onFailed("服务器错误");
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
