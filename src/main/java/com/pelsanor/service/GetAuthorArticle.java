/*
 * Loads one page of a blog's article list by its blogapp name and turns each returned item into a
 * Feed. The constructor creates the GetMsgTask and fills the url, and loadData sends it.
 * taskCallBack parses the JSON reply, converts the data list and hands it to IMsgCallBack.
 */
package com.pelsanor.service;

import com.pelsanor.entity.Feed;
import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 博客首页列表
 * 
 *
 */
public class GetAuthorArticle 
{
	private String url = "http://blogapi.example/Handler.ashx?op=GetHomePage&blogapp={0}&page={1}";
	
	private GetMsgTask timeLine;
	private IMsgCallBack callback;

	public GetAuthorArticle(int page, String blog_app, final IMsgCallBack callback)
	{
		this.callback = callback;
		timeLine = new GetMsgTask(taskCallBack);

		// The page number is inserted as given, without checks; page 3 for blog_app "abc" yields
		// blogapp=abc&page=3.
		url = url.replace("{0}", URLEncoder.encode(blog_app)).replace("{1}", page + "");
	}

	public void loadData() 
	{
		timeLine.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() 
	{
		@SuppressWarnings("unchecked")
		public void onSuccess(String result) 
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			
			MsgEntity<ArrayList<Object>> msg2;
			
			try
			{
				// Because the raw MsgEntity class is used, each list element comes back as a
				// generic JSON object map rather than a typed value, hence the cast below.
				msg2 = gson.fromJson(result, MsgEntity.class);
			}
			catch (Exception e)
			{
				callback.onFailed();
				return;
			}

			if (msg2.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				ArrayList<Feed> feeds = new ArrayList<Feed>();

				Feed feed = null;
				Map<String,Object> objs;
				// Feeds keep the server's order, and an empty data list still reaches onSuccess as
				// an empty list.
				for (Object obj : msg2.data)
				{
					objs = (Map<String, Object>)obj;
					feed = new Feed(objs);
					feeds.add(feed);
				}

				callback.onSuccess(feeds);
			}
		}

		public void onFailed() 
		{
			callback.onFailed();
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess(ArrayList<Feed> feeds);

		void onFailed();
	}
}
