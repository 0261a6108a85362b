/*
 * Channel entry. OffDLChannelAdapter shows channel_text, uses channel_name as the preference key
 * for the last download time, and renders isBigType entries as bold headers.
 */
package com.pelsanor.entity;

public class ChannelFeed {
	public String channel_name ;
	public String channel_text ;
	public String channel_url ;
	public boolean isBigType;
	public ChannelFeed(String channel_name, String channel_text,
			String channel_url,boolean isB) {
		super();
		this.channel_name = channel_name;
		this.channel_text = channel_text;
		this.channel_url = channel_url;
		this.isBigType=isB;
	}
	
}
