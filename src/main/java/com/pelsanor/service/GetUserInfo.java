/*
 * Fetches the profile for a blogapp name and delivers it as an Author. The constructor builds the
 * url, and loadData starts a GetMsgTask. taskCallBack turns the reply into an Author or reports
 * failure.
 */
package com.pelsanor.service;

import com.pelsanor.entity.Author;
import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class GetUserInfo {
	private String url="";
	private IMsgCallBack callback;
	private GetMsgTask timeLine;
	
	private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
		
		@Override
		public void onSuccess(String result) {
			GsonBuilder builder=new GsonBuilder();
			Gson gson=builder.create();
			MsgEntity<Map<String,Object>> msg;
			try
			{
				// The raw MsgEntity parse leaves data as a map of one object's fields, and the
				// Author constructor reads from that map.
				msg = gson.fromJson(result, 
						MsgEntity.class);
			}
			catch (Exception e) {
				callback.onFailed();
				return;
			}
			
			// An empty op is reported as a failure instead of building an Author from an empty
			// map.
			if(msg.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				Author author=new Author(msg.data);		
				callback.onSuccess(author);
			}

		}
		
		@Override
		public void onFailed() {
			callback.onFailed();			
		}
	};
	
	public GetUserInfo(String blogapp,IMsgCallBack callback)
	{
		this.callback=callback;
		this.timeLine=new GetMsgTask(this.taskCallBack);
		this.url="http://service.example/Handler.ashx?op=GetUserInfo&blogapp={0}";
		// For example, blogapp "demo" gives ...GetUserInfo&blogapp=demo; the name is inserted
		// without URL encoding.
		this.url=this.url.replace("{0}", blogapp);			
	}
	
	public void loadData()
	{			
		this.timeLine.execute(url);
	}
	
	public interface IMsgCallBack
	{
		void onSuccess(Author author);
		void onFailed();
	}

}
