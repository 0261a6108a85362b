/*
 * One favourite entry built from a map. Every value is cast to String, so an absent key gives null
 * and a non-String throws ClassCastException. Only the title is converted from HTML.
 */
package com.pelsanor.entity;

import android.text.Html;

import java.util.Map;

public class FavFeed {
	public String id = "";
	public String author = "";
	public String blog_id = "";
	public String favo_id = "";
	public String blog_url = "";
	public String title = "";
	public String public_time = "";
	public String comment = "";
	public String hit = "";
	public String favo_time = "";

	public FavFeed() {
	}

	public FavFeed(Map<String, Object> objs) {
		id = (String) objs.get("id");
		author = (String) objs.get("author");
		blog_id = (String) objs.get("blog_id");
		favo_id = (String) objs.get("favo_id");
		blog_url = (String) objs.get("blog_url");
		// Html.fromHtml followed by toString strips tags and decodes entities, so "a &amp; b"
		// becomes "a & b".
		title = Html.fromHtml((String) objs.get("title")).toString();
		public_time = (String) objs.get("public_time");
		comment = (String) objs.get("comment");
		hit = (String) objs.get("hit");
		favo_time = (String) objs.get("favo_time");
	}
}
