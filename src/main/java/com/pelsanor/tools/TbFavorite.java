/*
 * Stores the user's favourites in DbFavoriteTb, one at a time or as a list in a single
 * transaction. Select returns either every row ordered by favo_time, or one page ordered by id
 * descending. RowCount counts all rows or those with a given blog_id, Delete removes by favo_id or
 * clears the table, and DbClose closes the inherited read and write handles and then the helper.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import com.pelsanor.entity.FavFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏表
 */
public class TbFavorite extends DBHandler{
	
	private String tableName="DbFavoriteTb";
	
	public TbFavorite(Context context){
		super(context);
	}
	
	public void Insert(FavFeed info) {		
		wdb.beginTransaction();
		try {
			// No id value is bound, yet both Select methods read an id column, so the table must
			// supply it.
			wdb.execSQL("INSERT INTO "+tableName+"(favo_id,blog_id,author,blog_url,title,public_time,comment,hit,favo_time) " +
					"VALUES( ?,?, ?, ?,?,?, ?, ?,?)", new Object[] {
					info.favo_id,
					info.blog_id,
					info.author,
					info.blog_url,
					info.title,
					info.public_time,					
					info.comment,					
					info.hit,
					info.favo_time,
					});
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	public void Insert(List<FavFeed> data) {		
		// All list items are committed together; if any insert throws, none are kept.
		wdb.beginTransaction();
		try {			
			for(FavFeed info : data)
			wdb.execSQL("INSERT INTO "+tableName+"(favo_id,blog_id,author,blog_url,title,public_time,comment,hit,favo_time) " +
					"VALUES( ?,?, ?, ?,?,?, ?, ?,?)", new Object[] {
					info.favo_id,
					info.blog_id,
					info.author,
					info.blog_url,
					info.title,
					info.public_time,					
					info.comment,					
					info.hit,
					info.favo_time,
					});
			wdb.setTransactionSuccessful(); 
		} finally {
			wdb.endTransaction();
		}
	}
	//查询所有数据
	public ArrayList<FavFeed> Select() {		
		ArrayList<FavFeed> array = new ArrayList<FavFeed>();
		FavFeed info;
		// This full listing orders by favo_time, unlike the paged Select, which orders by id.
		Cursor cursor = rdb.rawQuery("SELECT * FROM " +tableName+
				" order by " +
				"favo_time desc", null); 		
		while (cursor.moveToNext()) {			
			info=new FavFeed();
			info.favo_id = cursor.getString(cursor.getColumnIndex("favo_id")); 
			info.id = cursor.getString(cursor.getColumnIndex("id"));
			info.blog_id = cursor.getString(cursor.getColumnIndex("blog_id"));
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.blog_url = cursor.getString(cursor.getColumnIndex("blog_url"));
			info.author =cursor.getString(cursor.getColumnIndex("author"));
			info.comment = cursor.getString(cursor.getColumnIndex("comment"));
			info.hit = cursor.getString(cursor.getColumnIndex("hit"));
			info.public_time = cursor.getString(cursor.getColumnIndex("public_time"));
			info.favo_time = cursor.getString(cursor.getColumnIndex("favo_time"));		
			array.add(info);
		}
		cursor.close();
		return array;
	}
	
	/**
	 * @功能 分页查询
	 * @param curpage
	 * 		 页码，从0开始
	 * @param pagesize
	 * 		 每页面的行数
	 */
	public ArrayList<FavFeed> Select(int curpage,int pagesize) {		
		ArrayList<FavFeed> array = new ArrayList<FavFeed>();
		FavFeed info;
		String sql;
		// Page 0 needs no offset, so it just takes the first pagesize rows by descending id.
		if(curpage==0){
			sql="select * from "+tableName+" order by id desc,id limit 0,"+pagesize;
		}else{
			// Pages by key instead of offset: with ids 1 to 25 and pagesize 10, page 1's inner
			// query takes ids 25 down to 16, whose minimum is 16, so ids 15 down to 6 are
			// returned; page 2 returns 5 down to 1.
			sql = "select * from "+tableName+" where(id<(select min(id) from (" +
					"select id from "+tableName+" order by id desc,id limit 0,"+(pagesize*curpage) +
					")))  order by id desc,id limit 0,"+pagesize;
		} 
		Cursor cursor = rdb.rawQuery( sql, null);
		
		while (cursor.moveToNext()) {			
			info=new FavFeed();
			info.favo_id = cursor.getString(cursor.getColumnIndex("favo_id")); 
			info.id = cursor.getString(cursor.getColumnIndex("id"));
			info.blog_id = cursor.getString(cursor.getColumnIndex("blog_id"));
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.blog_url = cursor.getString(cursor.getColumnIndex("blog_url"));
			info.author =cursor.getString(cursor.getColumnIndex("author"));
			info.comment = cursor.getString(cursor.getColumnIndex("comment"));
			info.hit = cursor.getString(cursor.getColumnIndex("hit"));
			info.public_time = cursor.getString(cursor.getColumnIndex("public_time"));
			info.favo_time = cursor.getString(cursor.getColumnIndex("favo_time"));
			array.add(info);
		}
		cursor.close();
		return array;
	}
	
	public int RowCount(String id) {
		// The parameter is matched against blog_id, not id, so the result counts favourites that
		// share that blog.
		Cursor cursor = rdb.rawQuery("SELECT id FROM " +tableName+
				" where blog_id=?", new String[]{String.valueOf(id)}); 
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	
	public int RowCount() {
		// Selecting only id is enough here, since only the row count is used.
		Cursor cursor = rdb.rawQuery("SELECT id FROM " +tableName, null); 
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	
	public void Delete(String favo_id) {
		// Every row with this favo_id is removed.
		wdb.delete(tableName, "favo_id=?" ,new String[]{favo_id} ); 
	}
	
	public void Delete() {
		// A null where clause empties the whole table.
		wdb.delete(tableName, null, null);
	}
	
	public void DbClose(){
		rdb.close();
		wdb.close();
		this.close();
	}

}
