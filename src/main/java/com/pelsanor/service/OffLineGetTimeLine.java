/*
 * Fetches one page of a channel's timeline, turns each entry into a Feed and appends the entries
 * to a TbBlogLine table named by the encoded channel name. The constructor builds the URL and
 * opens the table; loadData makes the request, parses the reply and closes the table.
 */
package com.pelsanor.service;

import android.content.Context;

import com.pelsanor.entity.Feed;
import com.pelsanor.entity.MsgEntity;
import com.pelsanor.tools.GetTextFromWeb;
import com.pelsanor.tools.TbBlogLine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 频道博文列表获取类（离线版）
 */
public class OffLineGetTimeLine {

	private String url = "http://api.blogs.example/Handler.ashx?op=GetTimeLine";
	private TbBlogLine db;

	public OffLineGetTimeLine(Context mContext, String channel_name, int page) {
		String channel_name_utf8 = channel_name;
		try {
			// If UTF-8 encoding fails, the raw name is used for both the URL and the table name.
			channel_name_utf8 = URLEncoder.encode(channel_name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The current time in milliseconds makes each request URL distinct.
		url += "&page=" + page + "&since_id=&max_id=&channelpath="
				+ channel_name_utf8 + "&t=" + new Date().getTime();

		db = new TbBlogLine(mContext, channel_name_utf8);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Feed> loadData() {
		ArrayList<Feed> feeds = null;
		String msg = GetTextFromWeb.Get(url);

		if (msg.equals("")) {
			if (db != null)
				db.DbClose();
		} else {
			GsonBuilder mGsonBuilder = new GsonBuilder();
			Gson mGson = mGsonBuilder.create();
			MsgEntity<ArrayList<Object>> info = null;

			try {
				// The reply is parsed against the raw class, so each data item arrives as a Map
				// and is turned into a Feed below.
				info = mGson.fromJson(msg, MsgEntity.class);
			} catch (Exception e) {
				if (db != null)
					db.DbClose();
				return feeds;
			}

			// Returns null for an empty, unparsable or op-less reply, and otherwise a list that
			// may be empty; OffLineDLService stops paging a channel on null.
			if (info.op.equals("")) {
				if (db != null)
					db.DbClose();
			} else {
				feeds = new ArrayList<Feed>();
				Iterator<Object> targets = info.data.iterator();
				Map<String, Object> objs;
				Feed feed;
				while (targets.hasNext()) {
					objs = (Map<String, Object>) targets.next();
					feed = new Feed(objs);
					feeds.add(feed);
				}
				if (db != null) {
					db.Insert(feeds);
					db.DbClose();
				}
			}
		}
		return feeds;
	}
}
