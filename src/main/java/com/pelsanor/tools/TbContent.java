/*
 * Caches the content of a single item keyed by id and removes cached rows older than ten days. The
 * constructor runs that expiry cleanup first, Insert replaces the row for this id with a fresh
 * timestamp, and Select returns the stored content.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 博文缓存表
 */
public class TbContent extends DBHandler{
	
	private String tableName="DbContentTb";
	/**
	 * Maximum age in days; rows whose age exceeds it are deleted by Delete.
	 */
	private int timespace=10;  /**相隔时间，用于清理指定时间前失效数据*/
	private String id;
	
	public TbContent(Context context,String id){
		super(context);
		this.id=id;
		// Expired rows are purged every time a helper is created.
		Delete();
	}
	
	public void Insert(String content) {
		// Deleting first keeps a single row per id.
		if(RowCount()>0){DeleteCurRow();}
		Date date = new Date();
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		wdb.beginTransaction();
		try {
			// The third column receives rtime, formatted in local time so Delete can compare it
			// with the local clock.
			wdb.execSQL("INSERT INTO "+tableName+" VALUES(?, ?,?)", new Object[] {id,content,sd.format(date)});		
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	
	
	public String Select() {		
		String con;
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" where id=?", new String[]{String.valueOf(id)}); 
		cursor.moveToFirst();
		con=cursor.getString(cursor.getColumnIndex("content"));	
		cursor.close();
		return con;
	}
	
	public int RowCount() {
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" where id=?", new String[]{String.valueOf(id)}); 
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	
	public void Delete() {
		// date(rtime) truncates to midnight, so a row written ten days ago at any hour scores 10
		// plus the fraction of today elapsed, which exceeds 10 and is deleted.
		wdb.delete(tableName, "julianday(datetime(CURRENT_TIMESTAMP,'localtime')) - julianday(date(rtime))> "+timespace, null);
	}
	
	private void DeleteCurRow() {
		wdb.delete(tableName, "id=?", new String[]{String.valueOf(id)});
	}
	
	public void DbClose(){
		rdb.close();
		wdb.close();
		this.close();
	}

}
