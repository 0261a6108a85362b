/*
 * Queued comment record with an error text and time. The full constructor takes type second, ahead
 * of comment_id, which differs from the field order, and it never sets blogapp, which stays null
 * unless assigned afterwards.
 */
package com.pelsanor.entity;

public class CommentQueueFeed {
	public int id;
	public String comment_id;
	public String commendBody;
	public String parentCommentID;
	public int type;
	public String err_text;
	public String err_time;
	public String blogapp;
	public CommentQueueFeed() {
	}

	public CommentQueueFeed(int id,int type,String comment_id, String commendBody,
			String parentCommentID, String err_text, String err_time) {
		super();
		this.id = id;
		this.type=type;
		this.comment_id = comment_id;
		this.commendBody = commendBody;
		this.parentCommentID = parentCommentID;
		this.err_text = err_text;
		this.err_time = err_time;
	}

}
