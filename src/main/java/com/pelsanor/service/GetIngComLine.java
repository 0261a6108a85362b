/*
 * Fetches the comment list for one ingid and returns it as IngComFeed objects. The constructor
 * fills sid and ingid into the url, and loadData passes it to a GetMsgTask. taskCallBack parses
 * the reply and calls the caller's onSuccess or onFailed. There is no cache or paging here.
 */
package com.pelsanor.service;

import com.pelsanor.entity.IngComFeed;
import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;

public class GetIngComLine {
		private String url="http://service.example/Handler.ashx?op=GetIngCom&sid={0}&ingid={1}";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		
		private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {				
				ArrayList<IngComFeed> feeds;					
				
					
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<Object>> msg;
				try
				{
					// Raw MsgEntity parsing leaves each data element as a map, and each IngComFeed
					// is built from one such map.
					msg = gson.fromJson(result, 
							MsgEntity.class);
				}
				catch (Exception e) {
					callback.onFailed();
					return;
				}
				// An empty op counts as a failure, not as an empty list.
				if(!msg.op.equals(""))
				{
					feeds=new ArrayList<IngComFeed>();
					int i=0;
					for(Object obj:msg.data)
					{
						i++;
						Map<String,Object> objs=(Map<String,Object>)obj;
						IngComFeed feed=new IngComFeed(objs);
						feeds.add(feed);
					}
					callback.onSuccess(feeds);
				}
				else
				{
					callback.onFailed();
				}
	
			}
			
			@Override
			public void onFailed() {
				callback.onFailed();			
			}
		};
		
		/*
		 * 获得动态评论列表
		 */
		public GetIngComLine(String sid,String ingid,IMsgCallBack callback)
		{
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			// String.replace throws NullPointerException on a null sid or ingid, so both must be
			// non-null.
			this.url=this.url.replace("{0}", sid).replace("{1}", ingid);			
		}
		
		public void loadData()
		{			
			this.timeLine.execute(url);
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<IngComFeed> feeds);
			void onFailed();
		}

	}
