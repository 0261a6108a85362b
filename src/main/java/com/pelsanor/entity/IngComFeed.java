/*
 * One comment on an Ing post, built from a map. All seven values are cast to String, so an absent
 * key leaves null and a non-String value throws ClassCastException.
 */
package com.pelsanor.entity;

import java.util.Map;

public class IngComFeed {
	public String id;
    public String parent_id;
    public String author;
    public String author_id;
    public String content;
    public String com_time;
    public String author_avatar;
    public IngComFeed() {
	}
	public IngComFeed(Map<String, Object> objs) {
		this.id=(String) objs.get("id");
		this.parent_id=(String) objs.get("parent_id");
		this.author=(String) objs.get("author");
		this.author_id=(String) objs.get("author_id");
		this.content=(String) objs.get("content");
		this.com_time=(String) objs.get("com_time");
		this.author_avatar=(String) objs.get("author_avatar");
	}
}
