/*
 * Fetches the user-center record for a uid and delivers it as a UserCenterInfo. The constructor
 * fills sid and uid into the url, and loadData hands it to a GetMsgTask. taskCallBack parses the
 * reply and calls onSuccess or onFailed.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.UserCenterInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class GetUserCenter {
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
				// Parsed against the raw MsgEntity class, data holds a single object as a map of
				// field names to values, which UserCenterInfo is built from.
				msg = gson.fromJson(result, 
						MsgEntity.class);
			}
			catch (Exception e) {
				callback.onFailed();
				return;
			}
			
			// An empty op means the server gave no record, so the caller gets onFailed.
			if(msg.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				UserCenterInfo uci=new UserCenterInfo(msg.data);		
				callback.onSuccess(uci);
			}

		}
		
		@Override
		public void onFailed() {
			callback.onFailed();			
		}
	};
	
	public GetUserCenter(String sid,String uid,IMsgCallBack callback)
	{
		this.callback=callback;
		this.timeLine=new GetMsgTask(this.taskCallBack);
		this.url="http://service.example/Handler.ashx?op=GetUserCenter&sid={0}&uid={1}";
		// sid and uid must be non-null, or String.replace throws NullPointerException.
		this.url=this.url.replace("{0}", sid).replace("{1}", uid);			
	}
	
	public void loadData()
	{			
		this.timeLine.execute(url);
	}
	
	public interface IMsgCallBack
	{
		void onSuccess(UserCenterInfo uci);
		void onFailed();
	}

}
