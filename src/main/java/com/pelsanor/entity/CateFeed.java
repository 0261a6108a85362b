/*
 * Category entry holding a name, a numeric id and an isBigType flag, all set through the
 * constructor.
 */
package com.pelsanor.entity;

public class CateFeed {
	public String cate_name ;
	public int cate_id ;
	public boolean isBigType;
	public CateFeed(String cate_name, int cate_id,
			boolean isB) {
		super();
		this.cate_name = cate_name;
		this.cate_id = cate_id;
		this.isBigType = isB;
	}
	
}
