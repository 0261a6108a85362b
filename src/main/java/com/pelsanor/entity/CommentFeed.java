package com.pelsanor.entity;

import java.util.Map;

/**
 * One comment built from a map. id, author and author_url are cast to String, while content and
 * comment_time go through toString, which accepts any type but throws NullPointerException on a
 * missing key. The empty-string defaults only last with the no-argument constructor.
 */
public class CommentFeed {
	public String id = "";
	public String author = "";
	public String author_url = "";
	public String content = "";
	public String comment_time = "";

	public CommentFeed(Map<String, Object> objs) {
		id = (String) objs.get("id");
		author = (String) objs.get("author");
		author_url = (String) objs.get("author_url");
		content = objs.get("content").toString();
		comment_time = objs.get("comment_time").toString();
	}

	public CommentFeed() {
	}
}
