package com.pelsanor.entity;

import android.text.Html;

import java.util.Map;

/**
 * 新闻实体类.
 */
public class NewsFeed {
	
	/** 作者. */
	public String author = "";
	
	/** ID. */
	public String new_id = "";
	
	/** 地址. */
	public String new_url = "";
	
	/** 内容. */
	public String content = "";
	
	/** 标题. */
	public String title = "";
	
	/** The public_time. */
	public String public_time = "";
	
	/** 评论. */
	public String comment = "";
	
	/** 点击数据. */
	public String hit = "";
	
	/**
	 * Instantiates a new news feed.
	 */
	public NewsFeed(){	}
	
	/**
	 * Instantiates a new news feed.
	 * @param objs 参数对象
	 */
	public NewsFeed(Map<String, Object> objs) {
		
		// A key missing from the map replaces the "" field default with null. A value that is not
		// a String throws ClassCastException.
		this.author = (String) objs.get("author");
		this.new_id = (String) objs.get("new_id");
		this.new_url = (String) objs.get("new_url");
		// Html.fromHtml turns the HTML in content and title into plain text, so these two fields
		// hold no tags.
		this.content = Html.fromHtml((String) objs.get("content")).toString();
		this.title =   Html.fromHtml((String) objs.get("title")).toString();
		this.public_time = (String) objs.get("public_time");
		this.comment = (String) objs.get("comment");
		this.hit = (String) objs.get("hit");	
	}	
}
