/*
 * Carries version-check data copied from a map; every field stays a string, with no parsing or
 * validation.
 */
package com.pelsanor.entity;

import java.util.Map;

/**
 * 版本信息
 * 
 */
public class VerSion 
{
	/** 版本号. */
	public String version;
	
	/** 版本名称. */
	public String version_text;
	
	/** 版本介绍. */
	public String version_introduction;
	
	/** 是否有新版本. */
	public String has_new_version;
	
	/** 升级路径. */
	public String file_path;
	
	/**
	 * Instantiates a new version.
	 */
	public VerSion()
	{	
	}
	
	/**
	 * 构造函数
	 * 
	 * @param objs 参数对象
	 */
	public VerSion(Map<String, Object> objs)
	{	
		// A missing key leaves the field null, and a non-String value throws ClassCastException.
		this.version              = (String)objs.get("version"); 
		this.version_text         = (String)objs.get("version_text");
		this.version_introduction = (String)objs.get("version_introduction");
		// Kept as text rather than a boolean, so callers must compare the string themselves.
		this.has_new_version      = (String)objs.get("has_new_version");
		this.file_path            = (String)objs.get("file_path");
		
	}
}
