/*
 * Loads the blog line for one channel, using a TbBlogLine table for that channel as a cache. The
 * constructor encodes the channel, builds the request url and sets the cache, load-more and pull
 * modes from since_id and max_id. loadData either returns cached rows or starts a GetMsgTask.
 * taskCallBack then parses the reply, refreshes the cache unless loading more, toasts the new-item
 * count on a pull and closes the table.
 */
package com.pelsanor.service;

import android.content.Context;
import android.util.Log;

import com.pelsanor.entity.Feed;
import com.pelsanor.entity.MsgEntity;
import com.pelsanor.tools.MsgCountToast;
import com.pelsanor.tools.TbBlogLine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GetTimeLine
	{
		private String url="http://service.example/Handler.ashx?op=GetTimeLine";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		private String since_id;
		private TbBlogLine db;
		private boolean isCache;
		private boolean isMore;
		private boolean isPull;
		private Context context;
		private GetMsgTask.onTaskCallBack taskCallBack=new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {
				ArrayList<Feed> feeds;					
							
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<Object>> msg;
				try
				{
					msg = gson.fromJson(result, 
							MsgEntity.class);
				}
				catch (Exception e) {
					// On a parse failure the table is still closed, because the request path of
					// loadData leaves it open for this callback.
					callback.onFailed();
					if(db!=null)
						db.DbClose();
					return;
				}
				if(!msg.op.equals(""))
				{
					feeds=new ArrayList<Feed>();
					int i=0;
					for(Object obj:msg.data)
					{
						i++;
						Map<String,Object> objs=(Map<String,Object>)obj;
						Feed feed=new Feed(objs);
						feeds.add(feed);
					}
					
					// Only non-load-more results replace the cached rows; e.g. a pull with
					// since_id set clears the table and stores the fresh list.
					if(!isMore)
					{
						db.Delete();
						db.Insert(feeds);
					}
					if(isPull)
					{
						// Counts feeds before the one whose blog_id equals since_id; a match at
						// the first entry shows 0, and no match shows every fetched feed.
						int fcount=0;
						for(Feed f:feeds)
						{
							if(since_id.equals(f.blog_id))
							{
								break;
							}
							fcount++;
						}
						MsgCountToast.ShowToast(context, fcount);
					}
					db.DbClose();
					Log.i("feeds",String.valueOf(feeds.size())+","+i);
					callback.onSuccess(feeds);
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
		
		public GetTimeLine(Context context,String channel,int page,String since_id,String max_id,IMsgCallBack callback)
		{
			this.context=context;
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			try {
				// UTF-8 URL encoding lets spaces and slashes in a channel path travel as one query
				// value. UTF-8 is a charset every Java platform must support, so the catch is not
				// reached.
				channel=URLEncoder.encode(channel,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Appending the current time in milliseconds makes each request url differ from
			// earlier ones.
			this.url+="&page="+page+"&since_id="+since_id+"&max_id="+max_id+"&channelpath="+channel+"&t="+new Date().getTime();
			this.since_id=since_id;
			this.isCache=since_id.equals("")&&max_id.equals("");
			this.isMore=!max_id.equals("");
			this.isPull=!since_id.equals("")?true:false;
			// TbBlogLine receives the encoded channel, the same string that is sent in the url.
			this.db=new TbBlogLine(context,channel);
		}
		
		public void loadData()
		{
			// Cached rows are served only for a plain load with a non-empty table; the table is
			// closed right after handing them over.
			if(this.db.RowCount()>0&&this.isCache)
			{
				this.callback.onSuccess(this.db.Select());
				this.db.DbClose();
			}
			else
				this.timeLine.execute(url);
			
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<Feed> feeds);
			void onFailed();
		}

	}
