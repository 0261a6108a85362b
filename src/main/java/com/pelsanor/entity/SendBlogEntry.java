/*
 * Holds the outcome of a blog submission, filled either by hand or from a map whose values are all
 * expected to be strings.
 */
package com.pelsanor.entity;

import java.util.Map;

/**
 * 发表博客申请提交Json String类
 * 
 */
public class SendBlogEntry {
	/** 是否成功 */
	public boolean IsSuccess;
	/** Id */
	public String Id;
	/** 返回消息 */
	public String Message;

	/** 无参构造 */
	public SendBlogEntry() {
	
	}

	/**
	 * @param objs 参数对象
	 */
	public SendBlogEntry(Map<String, Object> objs) {
		// parseBoolean yields true only for "true" in any letter case; null or any other text
		// gives false without throwing.
		this.IsSuccess = Boolean.parseBoolean((String)objs.get("IsSuccess"));
		// A missing key leaves the field null, and a non-String value throws ClassCastException.
		this.Id        =  (String) objs.get("Id");
		this.Message   =  (String) objs.get("Message");
	}
}
