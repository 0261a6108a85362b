/*
 * Loads the user's favorites, serving them from a local TbFavorite table when possible and
 * otherwise fetching a page from the server. The constructor derives three modes from its
 * arguments: a plain first load may come from cache, a non-empty max_id means loading more, and a
 * non-empty since_id means a pull refresh. After a fetch, taskCallBack parses the reply, replaces
 * the cached rows unless more is being loaded, and shows a count of new items on a pull. It then
 * closes the table and passes the list on. db is opened in the constructor and closed on each
 * finishing path of loadData and the callback.
 */
package com.pelsanor.service;

import android.content.Context;
import android.util.Log;

import com.pelsanor.entity.FavFeed;
import com.pelsanor.entity.MsgEntity;
import com.pelsanor.tools.MsgCountToast;
import com.pelsanor.tools.TbFavorite;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;

public class GetFavorite {
		private String url="http://service.example/Handler.ashx?op=GetFavLine&sid={0}&page={1}";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		private String since_id;
		private TbFavorite db;
		private boolean isCache;
		private boolean isMore;
		private boolean isPull;
		private Context context;
		
	
		
		
		private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {				
				ArrayList<FavFeed> favofeeds;					
				
					
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<Object>> msg;
				try
				{
					msg = gson.fromJson(result, 
							MsgEntity.class);
				}
				catch (Exception e) {
					// The table is closed on a parse failure too, because no later step closes it
					// once the task has returned.
					callback.onFailed();
					if(db!=null)
						db.DbClose();
					return;
				}
				if(!msg.op.equals(""))
				{
					favofeeds=new ArrayList<FavFeed>();
					int i=0;
					for(Object obj:msg.data)
					{
						i++;
						Map<String,Object> objs=(Map<String,Object>)obj;
						FavFeed newsfeed=new FavFeed(objs);
						favofeeds.add(newsfeed);
					}
					
					// Only first loads and pull refreshes overwrite the cache. For example, a
					// page-1 load deletes the old rows and stores the new list, while a load-more
					// with max_id set leaves the table untouched.
					if(!isMore)
					{
						db.Delete();
						db.Insert(favofeeds);
					}
					if(isPull)
					{
						// Counts the entries ahead of the one whose favo_id equals since_id. If it
						// matches the third entry the toast shows 2; with no match it shows the
						// full list size.
						int fcount=0;
						for(FavFeed f:favofeeds)
						{
							if(since_id.equals(f.favo_id))
							{
								break;
							}
							fcount++;
						}
						MsgCountToast.ShowToast(context, fcount);
					}
					db.DbClose();
					Log.i("newsfeeds",String.valueOf(favofeeds.size())+","+i);
					callback.onSuccess(favofeeds);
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
		
		public GetFavorite(Context context,String sid,int page,String since_id,String max_id,Boolean has_new,IMsgCallBack callback)
		{
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			this.url=this.url.replace("{0}", sid).replace("{1}", String.valueOf(page));
			this.since_id=since_id;
			this.context=context;
			// Cache is allowed only for a plain load: since_id and max_id empty and has_new false.
			// has_new is a Boolean, so a null value would throw when unboxed here.
			this.isCache=since_id.equals("")&&max_id.equals("")&&!has_new;
			this.isMore=!max_id.equals("");
			this.isPull=!since_id.equals("");
			this.db=new TbFavorite(context);
		}
		
		public void loadData()
		{
			// With cached rows and a plain load, the stored list is returned at once and no
			// request is made. An empty table falls through to the network even for a plain load.
			if(db.RowCount()>0&&isCache){
				callback.onSuccess(db.Select());
				db.DbClose();
			}
			else
				this.timeLine.execute(url);
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<FavFeed> favfeeds);
			void onFailed();
		}

	}
