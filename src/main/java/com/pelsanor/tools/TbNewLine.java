/*
 * Caches a list of news feed items in DbNewLineTb through the read and write handles inherited
 * from DBHandler. Unlike the per-channel blog cache, it has no key or filter, so every call covers
 * the whole table. Insert adds a list in one transaction, Select returns all rows by public_time
 * descending, RowCount counts them, Delete clears them, and DbClose closes both handles and then
 * the helper.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import com.pelsanor.entity.NewsFeed;

import java.util.ArrayList;
import java.util.List;

public class TbNewLine extends DBHandler{
	
	private String tableName="DbNewLineTb";
	
	public TbNewLine(Context context){
		super(context);
	}
	
	public void Insert(List<NewsFeed> data) {		
		// Wrapping the loop in one transaction commits all rows together, or none if any execSQL
		// throws.
		wdb.beginTransaction();
		try {
			for(NewsFeed d : data)
			wdb.execSQL("INSERT INTO "+tableName+" VALUES(?,?, ?,?,?,?,?,?)", new Object[] {
					d.new_id,
					d.author,
					d.new_url,
					d.content,
					d.title,
					d.public_time,
					d.comment,
					d.hit
					});
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	
	public ArrayList<NewsFeed> Select() {		
		ArrayList<NewsFeed> array = new ArrayList<NewsFeed>();
		NewsFeed info;
		// public_time is compared as stored text, so the order is only chronological if that text
		// sorts that way.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" order by " +
				"public_time desc", null); 		
		while (cursor.moveToNext()) {			
			info=new NewsFeed();
			info.new_id = cursor.getString(cursor.getColumnIndex("new_id")); 
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.new_url = cursor.getString(cursor.getColumnIndex("new_url"));
			info.author = cursor.getString(cursor.getColumnIndex("author"));
			info.content = cursor.getString(cursor.getColumnIndex("content"));
			info.comment = cursor.getString(cursor.getColumnIndex("comment"));
			info.hit = cursor.getString(cursor.getColumnIndex("hit"));
			info.public_time = cursor.getString(cursor.getColumnIndex("public_time"));				
			array.add(info);
		}
		cursor.close();
		return array;
	}
	public int RowCount() {
		// Counts by loading every row into a cursor and taking its size.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName, null); 		
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
		
	public void Delete() {
		// A null where clause removes every cached row.
		wdb.delete(tableName, null,null);
	}
	public void DbClose(){
		rdb.close();
		wdb.close();
		this.close();
	}

}
