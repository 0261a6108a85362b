/*
 * Caches blog feed items per channel in the DbBlogLineTb table, using the read and write database
 * handles inherited from DBHandler. Each instance is bound to one channel at construction, and
 * every insert, query, count and delete is scoped to that channel's rows. Insert writes a whole
 * list of feeds in one transaction, Select reads them back newest first, and DbClose closes both
 * handles before the helper itself.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import com.pelsanor.entity.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客信息表
 */
public class TbBlogLine extends DBHandler{
	
	/**
	 * The table name is concatenated into every SQL string, so it must stay a plain identifier.
	 */
	private String tableName="DbBlogLineTb";
	/**
	 * Written into each inserted row and used as the filter of every query and delete.
	 */
	private String channel;
    
	public TbBlogLine(Context context,String channel){
		super(context);
		this.channel=channel;
	}
	
	/**
	 * @功能 插入数据
	 */
	public void Insert(List<Feed> data) {		
		// Wrapping the loop in one transaction commits all rows together, or none if any execSQL
		// throws.
		wdb.beginTransaction();
		try {
			for(Feed d : data)
			wdb.execSQL("INSERT INTO "+tableName+" VALUES(?, ?, ?, ?,?,?,?,?,?,?)", new Object[] {
					d.blog_id,
					channel,
					d.author,
					d.blog_url,
					d.content,
					d.title,
					d.public_time,
					d.comment,
					d.hit,
					d.blogapp
					});
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	
	
	/**
	 * @功能 查询当前频道的所有数据
	 */
	public ArrayList<Feed> Select() {		
		ArrayList<Feed> array = new ArrayList<Feed>();
		Feed info;
		// Rows come back ordered by public_time as stored text, so the order is only chronological
		// if that text sorts that way.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" where channel=? order by public_time desc", new String[]{String.valueOf(channel)}); 		
		while (cursor.moveToNext()) {
			info=new Feed();
			info.blog_id = cursor.getString(cursor.getColumnIndex("blog_id")); 
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.blog_url = cursor.getString(cursor.getColumnIndex("blog_url"));
			info.author = cursor.getString(cursor.getColumnIndex("author"));
			info.content = cursor.getString(cursor.getColumnIndex("content"));
			info.comment = cursor.getString(cursor.getColumnIndex("comment"));
			info.hit = cursor.getString(cursor.getColumnIndex("hit"));
			info.public_time = cursor.getString(cursor.getColumnIndex("public_time"));
			info.blogapp = cursor.getString(cursor.getColumnIndex("blogapp"));
			array.add(info);
		}
		cursor.close();
		return array;
	}
	
	public int RowCount() {
		// Counts by loading every matching row into a cursor and taking its size.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" where channel=?", new String[]{String.valueOf(channel)});  		
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
		
	public void Delete() {
		// Removes only this channel's rows and leaves other channels intact.
		wdb.delete(tableName, "channel=?" ,new String[]{channel} );
	}
	public void DbClose(){
		rdb.close();
		wdb.close();
		this.close();
	}

}
