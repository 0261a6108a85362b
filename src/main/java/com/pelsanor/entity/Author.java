/*
 * Holds one author, filled from a string-keyed map. Each value is cast to String, so an absent key
 * leaves null and a non-String value throws ClassCastException.
 */
package com.pelsanor.entity;

import java.util.Map;

public class Author {
	public String name;
	public String updated;
	public String blogapp;
	public String postcount;
	public String avatar;

	public Author(Map<String, Object> objs) {
		name = (String) objs.get("name");
		updated = (String) objs.get("updated");
		blogapp = (String) objs.get("blogapp");
		postcount = (String) objs.get("postcount");
		avatar = (String) objs.get("avatar");
	}
	public Author() {
	}
}
