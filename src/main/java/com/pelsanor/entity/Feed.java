/*
 * One blog list entry built from a map. title and content are converted from HTML to plain text,
 * and every other value is cast to String and may be null when absent, replacing the empty-string
 * default.
 */
package com.pelsanor.entity;

import android.text.Html;

import java.util.Map;

public class Feed {
	public String author = "";
	public String blog_id = "";
	public String blog_url = "";
	public String content = "";
	public String title = "";
	public String public_time = "";
	public String comment = "";
	public String hit = "";
	public String blogapp = "";
	
	public Feed() {
	}
	public Feed(Map<String, Object> objs) {
		
		author = (String) objs.get("author");
		blog_id = (String) objs.get("blog_id");
		blog_url = (String) objs.get("blog_url");
		// Tags are stripped and entities decoded here, so the stored content is plain text.
		content = Html.fromHtml((String) objs.get("content")).toString();
		title = Html.fromHtml((String) objs.get("title")).toString();
		public_time = (String) objs.get("public_time");
		comment = (String) objs.get("comment");
		hit = (String) objs.get("hit");
		blogapp = (String) objs.get("blogapp");
	}

}
