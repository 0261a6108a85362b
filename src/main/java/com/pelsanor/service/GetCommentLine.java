/*
 * Fetches one page of comments for an item and delivers them as CommentFeed objects through
 * IMsgCallBack. The constructor picks an endpoint by content type and fills in the id and page.
 * loadData hands that url to a GetMsgTask, which reports back through taskCallBack. taskCallBack
 * parses the JSON reply and ends in either the caller's onSuccess or onFailed, including when the
 * reply cannot be parsed.
 */
package com.pelsanor.service;

import android.util.Log;

import com.pelsanor.entity.CommentFeed;
import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.AppEnums;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;

public class GetCommentLine {
		private String url="";
		private IMsgCallBack callback;
		private GetMsgTask timeLine;
		
		/**
		 * Receives the raw reply text from GetMsgTask; the only state it uses is the caller's
		 * callback set in the constructor.
		 */
		private GetMsgTask.onTaskCallBack taskCallBack =new GetMsgTask.onTaskCallBack() {
			
			@Override
			public void onSuccess(String result) {				
				ArrayList<CommentFeed> feeds;
				
					
				GsonBuilder builder=new GsonBuilder();
				Gson gson=builder.create();
				MsgEntity<ArrayList<Object>> msg;
				try
				{
					// Parsing against the raw MsgEntity class leaves each element of data as a
					// Gson map of field names to values, which is why the loop casts to Map and
					// builds each CommentFeed from that map.
					msg = gson.fromJson(result, 
							MsgEntity.class);
				}
				catch (Exception e) {
					callback.onFailed();
					return;
				}
				// A reply with an empty op field is reported as a failure, not as an empty list.
				if(!msg.op.equals(""))
				{
					feeds=new ArrayList<CommentFeed>();
					int i=0;
					for(Object obj:msg.data)
					{
						i++;
						Map<String,Object> objs=(Map<String,Object>)obj;
						CommentFeed feed=new CommentFeed(objs);
						feeds.add(feed);
					}
					Log.i("feeds",String.valueOf(feeds.size())+","+i);
					callback.onSuccess(feeds);
					Log.i("GetMsgTask","Success");
				}
				else
				{
					callback.onFailed();
				}
	
			}
			
			@Override
			public void onFailed() {
				callback.onFailed();				
				Log.i("GetMsgTask","Failed");
			}
		};
		
		/*
		 * 获得评论列表
		 */
		public GetCommentLine(int type,String comment_id,int page,IMsgCallBack callback)
		{
			this.callback=callback;
			this.timeLine=new GetMsgTask(this.taskCallBack);
			// Blog items, whether opened directly or from search, use GetBlogComment; every other
			// content type uses GetNewComment.
			if(type==AppEnums.EnumContentType.blog||type==AppEnums.EnumContentType.search_blog_detail)
			{
				this.url="http://service.example/Handler.ashx?op=GetBlogComment&comment_id={0}&page={1}";
			}
			else
			{
				this.url="http://service.example/Handler.ashx?op=GetNewComment&comment_id={0}&page={1}";
			}
			// For example, comment_id "42" and page 2 give ...comment_id=42&page=2; a null
			// comment_id would make String.replace throw NullPointerException.
			this.url=this.url.replace("{0}", comment_id).replace("{1}", String.valueOf(page));
		}
		
		public void loadData()
		{			
			this.timeLine.execute(url);
		}
		
		public interface IMsgCallBack
		{
			void onSuccess(ArrayList<CommentFeed> feeds);
			void onFailed();
		}

	}
