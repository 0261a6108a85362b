/*
 * Holds a comment submission's outcome, parsed from a map of string values; numeric fields are
 * converted strictly.
 */
package com.pelsanor.entity;

import java.util.Map;

/**
 * 发表评论申请提交Json String类
 * 
* */
public class SendCommentEntry {
	/** 主键 */	
	public int Id;	

	/** 评论ID */	
	public int commentId; 
	
	/** 是否成功 */
	public boolean IsSuccess;	
	
	/** 消息 */
	public String Message;	
	
	/** 评论内容 */
	public String Data;	

	/** 无参构造 */
	public SendCommentEntry() {
	}

	/**
	 * @param objs 参数对象
	 */
	public SendCommentEntry(Map<String, Object> objs) {
		// Integer.parseInt throws NumberFormatException on a null or non-numeric value, so a map
		// without "Id" or "commentId" makes the constructor fail.
		this.Id = Integer.parseInt((String)objs.get("Id"));
		this.commentId = Integer.parseInt((String)objs.get("commentId"));
		// Any value other than "true" (case ignored), including null, sets false.
		this.IsSuccess = Boolean.parseBoolean((String)objs.get("IsSuccess"));
		this.Message = (String) objs.get("Message");
		this.Data = (String) objs.get("Data");
	}
}
