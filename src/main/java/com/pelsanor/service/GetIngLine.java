/*
 * Fetches one page of the ing line and hands it to the caller as a list of IngFeed. The
 * constructor substitutes sid and page into the url, loadData starts a GetMsgTask, and
 * taskCallBack parses the reply and answers through IMsgCallBack.
 */
package com.pelsanor.service;

import com.pelsanor.entity.IngFeed;
import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetIngLine {
		private String url="http://service.example/Handler.ashx?op=GetIngLine&sid={0}&page={1}";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		
		private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {				
				
					
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<IngFeed>> msg;
				try
				{
					// The TypeToken carries the full generic type, so Gson builds IngFeed objects
					// in data directly. Unlike the map-based loaders, no per-item conversion is
					// needed.
					msg = gson.fromJson(result, 
							new TypeToken<MsgEntity<ArrayList<IngFeed>>>(){}.getType());
				}
				catch (Exception e) {
					callback.onFailed();
					return;
				}
				// An empty op is reported as a failure; otherwise data goes to the caller as
				// parsed.
				if(!msg.op.equals(""))
				{						
					callback.onSuccess(msg.data);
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
		
		public GetIngLine(String sid,int page,String since_id,String max_id,IMsgCallBack callback)
		{
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			// Only sid and page reach the url; for example, sid "abc" and page 3 give
			// ...sid=abc&page=3.
			this.url=this.url.replace("{0}", sid).replace("{1}", String.valueOf(page));			
		}
		
		public void loadData()
		{			
			this.timeLine.execute(url);
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<IngFeed> feeds);
			void onFailed();
		}

	}
