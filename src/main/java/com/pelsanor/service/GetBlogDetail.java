/*
 * Fetches the body text of a blog post, news item or search-result article by id, with a local
 * TbContent cache for non-search items. The constructor picks the url template and, except for
 * search, opens the cache for that id. loadData returns cached text at once or sends the request.
 * taskCallBack stores fresh text in the cache and closes it on every exit.
 */
package com.pelsanor.service;

import android.content.Context;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.tools.TbContent;
import com.pelsanor.entity.AppEnums;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * 获取博客详情
 * 
 *
 */
public class GetBlogDetail 
{
	private String blog_url = "http://blogapi.example/Handler.ashx?op=GetBlogContent&blog_id={0}";
	private String new_url = "http://blogapi.example/Handler.ashx?op=GetNewContent&news_id={0}";
	private String search_blog_url = "http://blogapi.example/Handler.ashx?op=GetContentFromSearch&blog_url={0}";
	
	private String url ="";
	
	private GetMsgTask blogContentTask;
	private IMsgCallBack callback;
	private TbContent db;

	public GetBlogDetail(Context context, int blog_type, String blog_id, IMsgCallBack callback)
	{
		this.callback = callback;

		// blog_type selects one of three templates; a value that matches none of them leaves url
		// empty.
		if (blog_type == AppEnums.EnumContentType.blog)
		{
			url += blog_url.replace("{0}", URLEncoder.encode(blog_id));
		}
		else if (blog_type == AppEnums.EnumContentType.news)
		{
			url += new_url.replace("{0}", URLEncoder.encode(blog_id));
		}
		else if (blog_type == AppEnums.EnumContentType.search_blog_detail)
		{
			url += search_blog_url.replace("{0}", URLEncoder.encode(blog_id));
		}

		blogContentTask = new GetMsgTask(taskCallBack);

		// search results are not cached locally
		if (blog_type != 2)
		{
			// The cache is opened with the trimmed id, so ids that differ only by surrounding
			// spaces pass the same argument.
			db = new TbContent(context, blog_id.trim());
		}
	}

	public void loadData()
	{
		// On a cache hit, onSuccess runs before loadData returns and no request is sent. On either
		// path, db is closed once the result is delivered.
		if (db!=null && db.RowCount()>0)
		{
			callback.onSuccess(db.Select());
			db.DbClose();
		}
		else
		{
			blogContentTask.execute(url);
		}
		
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() 
	{
		public void onSuccess(String result) 
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			
			MsgEntity<Object> msg2;
			
			try
			{
				msg2 = gson.fromJson(result, MsgEntity.class);
			}
			catch (Exception e)
			{
				callback.onFailed();

				if (db != null)
				{
					db.DbClose();
				}
				return;
			}

			if (msg2.op.equals(""))
			{
				callback.onFailed();

				if (db != null)
				{
					db.DbClose();
				}
			}
			else
			{
				// data is cast to String. Null content becomes an empty string, which is cached
				// and delivered like any other content.
				String con = (String)msg2.data;
				if (con==null)
					con = "";
				if (db != null)
				{
					db.Insert(con);
					db.DbClose();
				}

				callback.onSuccess(con);
			}
		}

		public void onFailed() 
		{
			// Each exit of taskCallBack closes db when one was opened, because the constructor
			// opened it and only these paths and loadData close it.
			callback.onFailed();

			if (db != null)
			{
				db.DbClose();
			}
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess(String content);

		void onFailed();
	}
}
