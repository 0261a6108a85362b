package com.pelsanor.entity;

import java.util.Map;

/************************************************************************/   
/* User_Center 用户中心Json模板                                                                     */   
/************************************************************************/

public class UserCenterInfo {
	/** 关注 */
	public String followees;
	
	/** 粉丝 */
	public String followers;
	
	/** 注册时间. */
	public String register_time;
	
	/** 地址. */
	public String blog_address;
	
	/** 用户名 */
	public String uid;
	
	/**
	 * Instantiates a new user center info.
	 * 
	 */
	public UserCenterInfo()
	{
	}
	
	/**
	 * Instantiates a new user center info.
	 * @param objs 参数对象
	 */
	public UserCenterInfo(Map<String, Object> objs)
	{
		// The follow counts and the registration time stay as the strings from the map, unparsed.
		// Any missing key leaves its field null.
		this.followees = (String)objs.get("followees");
		this.followers = (String)objs.get("followers");
		this.register_time = (String)objs.get("register_time");
		this.blog_address  = (String)objs.get("blog_address");
		this.uid  = (String)objs.get("uid");
	}
}
