/*
 * Holds the result of sending a short post, with the success value kept as an integer parsed from
 * a string.
 */
package com.pelsanor.entity;

import java.util.Map;

/**
 * 发送闲言Json实体类
 * 
 */
public class SendIngEntry {
	/** 是否成功. */
	public int IsSuccess;
	
	/** 返回文本. */
	public String responseText;

	/**
	 * 构造函数
	 * @param objs 参数对象
	 */
	public SendIngEntry(Map<String, Object> objs) {
		// parseInt turns "1" into 1, but throws on a missing or non-numeric value, and that aborts
		// the constructor.
		IsSuccess    = Integer.parseInt((String)objs.get("IsSuccess"));
		responseText = (String) objs.get("responseText");
	}

	/**
	 * 构造函数
	 * 
	 */
	public SendIngEntry() {
		
	}
}
