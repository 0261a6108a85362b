/*
 * Title and content pair. Field initializers run before the constructor body even though they are
 * written after it, so the empty defaults are always overwritten.
 */
package com.pelsanor.entity;

public class Content {
	
	public Content(String title,String content) {
		blog_title=title;
		blog_content=content;
	}
	public String blog_title = "";
	public String blog_content = "";

}
