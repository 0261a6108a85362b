/*
 * Keeps a queue of comment actions that failed, each stored with its error text and the local time
 * of the failure. Insert adds one entry, Select returns all entries newest first by id, and the
 * two Delete overloads remove one entry by id or empty the queue. All work goes through the read
 * and write handles inherited from DBHandler.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import com.pelsanor.entity.CommentQueueFeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 错误队列数据表
 */
public class TbCommentQueue extends DBHandler{
	
	private String tableName="DbCommentQueueTb";
	
	public TbCommentQueue(Context context){
		super(context);		
	}
	
	public void Insert(CommentQueueFeed info) {		
		Date date = new Date();
		// The default time zone is used, so err_time holds device-local time.
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		wdb.beginTransaction();
		try {
			// id is left out of the column list, so the table supplies it; Select reads it back
			// and Delete(String) targets it.
			wdb.execSQL("INSERT INTO "+tableName+"(type,comment_id,commendBody,parentCommentID,err_text,err_time,blogapp) VALUES( ?, ?, ?,?,?, ?,? )", new Object[] {
					info.type,
					info.comment_id,
					info.commendBody,
					info.parentCommentID,
					info.err_text,
					sd.format(date),			
					info.blogapp
					});
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	public ArrayList<CommentQueueFeed> Select() {		
		ArrayList<CommentQueueFeed> array = new ArrayList<CommentQueueFeed>();
		CommentQueueFeed info;
		// Ordering by id descending lists the most recently inserted entries first.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" order by " +
				"id desc", null); 		
		while (cursor.moveToNext()) {
			info=new CommentQueueFeed();
			info.id = cursor.getInt(cursor.getColumnIndex("id"));
			info.type = cursor.getInt(cursor.getColumnIndex("type"));
			info.comment_id = cursor.getString(cursor.getColumnIndex("comment_id")); 
			info.commendBody = cursor.getString(cursor.getColumnIndex("commendBody"));
			info.parentCommentID = cursor.getString(cursor.getColumnIndex("parentCommentID"));
			info.err_text =cursor.getString(cursor.getColumnIndex("err_text"));
			info.err_time = cursor.getString(cursor.getColumnIndex("err_time"));
			info.blogapp = cursor.getString(cursor.getColumnIndex("blogapp"));
			array.add(info);
		}
		cursor.close();
		return array;
	}
	
	public void Delete(String DataId) {
		// The id is bound as a string; for example passing "7" deletes only the row whose id is 7.
		wdb.delete(tableName, "id=?" ,new String[]{DataId} ); 
	}
	public void Delete() {
		// A null where clause deletes every row.
		wdb.delete(tableName, null, null);	
	}
	
	public void DbClose(){
		rdb.close();
		wdb.close();
		this.close();
	}
}
