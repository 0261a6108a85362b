/*
 * Loads the news line, answering from a local TbNewLine table on a plain load when it has rows and
 * otherwise fetching from the server. A non-empty max_id marks a load-more and a non-empty
 * since_id a pull refresh. These modes decide whether the fetched list replaces the cache and
 * whether a new-item count is shown. The table opened in the constructor is closed on every
 * finishing path before or after the caller is told.
 */
package com.pelsanor.service;

import android.content.Context;
import android.util.Log;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.NewsFeed;
import com.pelsanor.tools.MsgCountToast;
import com.pelsanor.tools.TbNewLine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GetNewLine {
		private String url="http://service.example/Handler.ashx?op=GetNewLine";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		private String since_id;
		private TbNewLine db;
		private boolean isCache;
		private boolean isMore;
		private boolean isPull;
		private Context context;
		
	
		
		
		private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {				
				ArrayList<NewsFeed> newsfeeds;					
				
					
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<Object>> msg;
				try
				{
					msg = gson.fromJson(result, 
							MsgEntity.class);
				}
				catch (Exception e) {
					// The table is closed here as well, since the task has returned and nothing
					// else will close it.
					callback.onFailed();
					if(db!=null)
						db.DbClose();
					return;
				}
				if(!msg.op.equals(""))
				{
					newsfeeds=new ArrayList<NewsFeed>();
					int i=0;
					for(Object obj:msg.data)
					{
						i++;
						Map<String,Object> objs=(Map<String,Object>)obj;
						NewsFeed newsfeed=new NewsFeed(objs);
						newsfeeds.add(newsfeed);
					}
					
					// Load-more pages are not cached; any other successful fetch deletes the
					// stored rows and stores this list in their place.
					if(!isMore)
					{
						db.Delete();
						db.Insert(newsfeeds);
					}
					if(isPull)
					{
						// fcount is the number of feeds before the one whose new_id equals
						// since_id. A match at index 4 gives 4, and no match gives the whole list
						// size.
						int fcount=0;
						for(NewsFeed f:newsfeeds)
						{
							if(since_id.equals(f.new_id))
							{
								break;
							}
							fcount++;
						}
						MsgCountToast.ShowToast(context, fcount);
					}
					db.DbClose();
					Log.i("newsfeeds",String.valueOf(newsfeeds.size())+","+i);
					callback.onSuccess(newsfeeds);
					Log.i("GetMsgTask","Success");
				}
				else
				{
					callback.onFailed();
					if(db!=null)
						db.DbClose();
				}
	
			}
			
			@Override
			public void onFailed() {
				callback.onFailed();				
				db.DbClose();
				Log.i("GetMsgTask","Failed");
			}
		};
		
		public GetNewLine(Context context,int page,String since_id,String max_id,IMsgCallBack callback)
		{
			this.context=context;
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			// Empty ids are still sent as empty parameters. For example, page 1 with both empty
			// gives &page=1&since_id=&max_id=&t=<millis>, and t changes with every construction,
			// so no two request urls are equal.
			this.url+="&page="+page+"&since_id="+since_id+"&max_id="+max_id+"&t="+new Date().getTime();
			this.since_id=since_id;
			// Cache is used only when neither since_id nor max_id is given.
			this.isCache=since_id.equals("")&&max_id.equals("");
			this.isMore=!max_id.equals("");
			this.isPull=!since_id.equals("");
			this.db=new TbNewLine(context);
		}
		
		public void loadData()
		{
			// The cached list is returned only when the table has rows; otherwise a plain load
			// still goes to the network.
			if(db.RowCount()>0&&isCache){
				callback.onSuccess(db.Select());
				db.DbClose();
			}
			else
				this.timeLine.execute(url);
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<NewsFeed> newsfeeds);
			void onFailed();
		}

	}
