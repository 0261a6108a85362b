package com.pelsanor.entity;

import java.util.Map;

/**
 * 用户登录信息Json数据实体类.
 * 
 */
public class UserSid {
	/** 用户名 */
	public String username;
	
	/** sid. */
	public String sid;
	
	/** 昵称. */
	public String nickname;
	
	/** uid. */
	public String uid; 
	
	/** 状态. */
	public String state; 
	
	/** 错误消息. */
	public String error_text; 
	
	/** 头像. */
	public String avatar; 
	
	/** 对应ID. */
	public String aid; 
	
	/**
	 * Instantiates a new user sid.
	 */
	public UserSid() {
		
	}
	
	/**
	 * 构造函数
	 * @param objs 参数对象
	 */
	public UserSid(Map<String, Object> objs) {
		
		// Every value is cast to String, so a number or other non-String value under any key
		// throws ClassCastException. Missing keys leave fields null.
		this.username  = (String) objs.get("username");
		this.sid       = (String) objs.get("sid");
		this.nickname  = (String) objs.get("nickname");
		this.uid       = (String) objs.get("uid") ;
		this.state     = (String) objs.get("state") ;
		this.error_text= (String) objs.get("error_text");
		this.avatar    = (String) objs.get("avatar");
		this.aid       = (String) objs.get("aid");
	}	
}
