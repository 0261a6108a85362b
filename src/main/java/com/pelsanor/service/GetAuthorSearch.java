/*
 * Searches users by keyword and returns the matches as Author objects. The constructor encodes the
 * key, builds the url and the GetMsgTask, and loadData sends the request. taskCallBack parses the
 * reply and converts each element of the data list before calling IMsgCallBack.
 */
package com.pelsanor.service;

import com.pelsanor.entity.Author;
import com.pelsanor.entity.MsgEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 查询用户
 * 
 *
 */
public class GetAuthorSearch 
{
	private String url = "";
	
	private GetMsgTask timeLine;
	private IMsgCallBack callback;

	public GetAuthorSearch(String key, final IMsgCallBack callback) 
	{
		this.callback = callback;
		timeLine = new GetMsgTask(taskCallBack);

		try 
		{
			// The key is encoded as UTF-8; if that charset were unavailable, the exception is only
			// printed and the unencoded key goes into the url.
			key = URLEncoder.encode(key, "utf-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}

		url = "http://blogapi.example/Handler.ashx?op=AuthorSearch&key={0}";

		// The key is already encoded, so it replaces {0} verbatim; "a b" arrives as "a+b".
		url = url.replace("{0}", key);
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
				msg2 = gson.fromJson(result, MsgEntity.class);
			}
			catch (Exception e)
			{
				callback.onFailed();
				return;
			}

			// An empty op counts as failure, the same as an unparsable body or a network error.
			if (msg2.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				ArrayList<Author> authors = new ArrayList<Author>();

				Author author = null;
				Map<String,Object> objs;
				// Each element is cast to a map of field names to values, the shape Gson gives a
				// JSON object when no type argument is supplied, and Author reads its fields from
				// that map.
				for (Object obj : msg2.data)
				{
					objs = (Map<String, Object>)obj;
					author = new Author(objs);
					authors.add(author);
				}

				callback.onSuccess(authors);
			}
		}

		public void onFailed() 
		{
			callback.onFailed();
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess(ArrayList<Author> authors);

		void onFailed();
	}
}
