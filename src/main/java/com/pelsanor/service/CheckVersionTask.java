/*
 * Asks the server about a newer build than the installed one and returns the answer as a VerSion.
 * The constructor puts the installed versionCode into the url, and GetResult sends it.
 * taskCallBack parses the JSON reply and calls the caller's IMsgCallBack, whose onFailed carries
 * no reason for either a parse or a network failure.
 */
package com.pelsanor.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.VerSion;
import com.pelsanor.tools.Tools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 检查新版本
 * 
 *
 */
public class CheckVersionTask 
{
	private String url = "http://blogapi.example/Handler.ashx?op=CheckVersion&fromversion={0}";
	
	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public CheckVersionTask(Context context, IMsgCallBack callback) 
	{
		this.callback = callback;

		PackageInfo pinfo = Tools.GetPackageInfo(context);

		// The integer version code is appended as text, so a versionCode of 12 yields
		// fromversion=12.
		url = url.replace("{0}", pinfo.versionCode + "");
		getresult = new GetMsgTask(taskCallBack);
	}

	public void GetResult() 
	{
		getresult.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() 
	{
		@SuppressWarnings("unchecked")
		public void onSuccess(String result) 
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			MsgEntity<Map<String, Object>> msg2;
			try
			{
				msg2 = gson.fromJson(result, MsgEntity.class);
			}
			catch (Exception e)
			{
				callback.onFailed();
				return;
			}

			// An empty op is reported the same way as a parse error. Otherwise the map held in
			// data goes to the VerSion constructor, since the raw MsgEntity class gives Gson no
			// type argument.
			if (msg2.op.equals(""))
			{
				callback.onFailed();
			}
			else
			{
				VerSion vs = new VerSion(msg2.data);
				callback.onSuccess(vs);
			}
		}

		public void onFailed() 
		{
			callback.onFailed();
		}
	};

	public interface IMsgCallBack
	{
		void onSuccess(VerSion vs);

		void onFailed();
	}
}
