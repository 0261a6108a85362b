/*
 * Fetches one post's full content for offline use and stores it in a TbContent table keyed by the
 * trimmed post id. loadData returns true only when the reply parses and has a non-empty op.
 */
package com.pelsanor.service;

import android.content.Context;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.tools.GetTextFromWeb;
import com.pelsanor.tools.TbContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 博文详细（离线版）
 */
public class OffLineGetBlogDetail {
	private String blog_url = "http://api.blogs.example/Handler.ashx?op=GetBlogContent&blog_id={0}";
	private String url = "";

	private TbContent db;

	public OffLineGetBlogDetail(Context mContext, String blog_id) {
		url += blog_url.replace("{0}", blog_id);
		db = new TbContent(mContext, blog_id.trim());
	}

	public boolean loadData() {
		boolean result = false;
		String msg = GetTextFromWeb.Get(url);
		// An empty reply counts as failure; the database is closed on every path out of this
		// method.
		if (msg.equals("")) {
			if (db != null)
				db.DbClose();
		} else {
			GsonBuilder mGsonBuilder = new GsonBuilder();
			Gson mGson = mGsonBuilder.create();
			MsgEntity<Object> info = null;
			try {
				info = mGson.fromJson(msg, MsgEntity.class);
			} catch (Exception e) {
				if (db != null)
					db.DbClose();
				result = false;
				return result;
			}

			if (info.op.equals("")) {
				if (db != null)
					db.DbClose();
				result = false;
			} else {
				String con;
				// The data field is taken as the post text, and a null becomes an empty string. An
				// insert error is ignored, and the method still returns true.
				con = (String) info.data;
				if (con == null)
					con = "";
				if (db != null) {
					try {
						db.Insert(con);
					} catch (Exception e) {
					}
					db.DbClose();
				}
				result = true;
			}
		}
		return result;
	}
}
