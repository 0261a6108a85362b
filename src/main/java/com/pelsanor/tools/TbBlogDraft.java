/*
 * Stores blog post drafts in DbBlogDraftTb through DBHandler's shared handles. Inserts and updates
 * stamp draft_time with the current local time as yyyy-MM-dd HH:mm:ss. The three checkbox flags
 * are written as 1 or 0 and read back as true only for 1. Select returns every draft with the
 * newest id first, InsertGetId returns the id a new draft received, and the Delete overloads
 * remove one draft or all of them.
 */
package com.pelsanor.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanor.entity.BlogDraftFeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TbBlogDraft
          extends DBHandler{

	//博客草稿的数据表名称
	private String tableName = "DbBlogDraftTb";
	//构造函数
	public TbBlogDraft(Context context) {
		super(context);
	}
	
	public void Insert(BlogDraftFeed data){
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String draft_time = df.format(date);

		SQLiteDatabase db = this.wdb;
		// The single insert runs in a transaction. setTransactionSuccessful is reached only when
		// execSQL does not throw, and endTransaction in finally then commits or rolls back to
		// match.
		db.beginTransaction();
		try{
			// Arguments are bound in column order. name_site_categroy_id is passed as it is, while
			// the booleans become 1 or 0; for example, cbHomeCandidate true stores 1.
			db.execSQL(
					"INSERT INTO "+tableName+"("
					+ "txbTitle,EditorBody,name_site_categroy_id,cbHomeCandidate,cbIsPublishToSiteHome,chkDisplayHomePage,txbExcerpt,txbTag,err_text,draft_time"
					+ ") VALUES( ?, ?, ?,?,?, ?,?,?,? ,?)",
					new Object[] { data.txbTitle, data.EditorBody, data.name_site_categroy_id,
							data.cbHomeCandidate?1:0, data.cbIsPublishToSiteHome?1:0,
							data.chkDisplayHomePage?1:0,
							data.txbExcerpt, data.txbTag, data.err_text, draft_time });
			db.setTransactionSuccessful();
		}
		finally{
			db.endTransaction();
		}
	}
	
	public int InsertGetId(BlogDraftFeed data){
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String draft_time = df.format(date);
		
		SQLiteDatabase db = this.wdb;
		db.beginTransaction();
		try{
			db.execSQL(
					"INSERT INTO "+tableName+""
					+ "(txbTitle,EditorBody,name_site_categroy_id,cbHomeCandidate,cbIsPublishToSiteHome,chkDisplayHomePage,txbExcerpt,txbTag,err_text,draft_time)"
					+ " VALUES( ?, ?, ?,?,?, ?,?,?,? ,?)",
					new Object[] { data.txbTitle, data.EditorBody, data.name_site_categroy_id,
							data.cbHomeCandidate?1:0, data.cbIsPublishToSiteHome?1:0,
							data.chkDisplayHomePage?1:0,
							data.txbExcerpt, data.txbTag, data.err_text, draft_time });
			db.setTransactionSuccessful();
		}
		finally{
			db.endTransaction();
		}
		
		// The new id is read back as the largest id in the table after the transaction ends. If
		// the highest id was 7 before the insert, the new row gets a larger id, and the query
		// returns that id.
		Cursor c = this.rdb.rawQuery(
				"SELECT id " +
				"FROM "+tableName+" order by id desc limit 1", null);
		c.moveToFirst();
		int id = c.getInt(c.getColumnIndex("id"));
		c.close();
		return id;
	}
	
	// 选择数据库，返回数据集合
	public ArrayList<BlogDraftFeed> Select() {
		ArrayList<BlogDraftFeed> dataArray = new ArrayList<BlogDraftFeed>();
		Cursor c = this.rdb.rawQuery(
				"SELECT * " +
				"FROM "+tableName+" order by id desc", null);
		while (c.moveToNext()) {
			BlogDraftFeed data = new BlogDraftFeed();
			data.id = c.getInt(c.getColumnIndex("id"));
			data.txbTitle = c.getString(c.getColumnIndex("txbTitle"));
			data.EditorBody = c.getString(c.getColumnIndex("EditorBody"));
			data.name_site_categroy_id = c.getInt(c.getColumnIndex("name_site_categroy_id"));
			// Only 1 maps to true, and any other stored integer gives false.
			data.cbHomeCandidate = c.getInt(c.getColumnIndex("cbHomeCandidate"))==1;
			data.cbIsPublishToSiteHome = c.getInt(c.getColumnIndex("cbIsPublishToSiteHome"))==1;
			data.chkDisplayHomePage = c.getInt(c.getColumnIndex("chkDisplayHomePage"))==1;
			data.txbExcerpt = c.getString(c.getColumnIndex("txbExcerpt"));
			data.txbTag = c.getString(c.getColumnIndex("txbTag"));
			data.err_text = c.getString(c.getColumnIndex("err_text"));
			data.draft_time = c.getString(c.getColumnIndex("draft_time"));
			dataArray.add(data);
		}
		c.close();
		return dataArray;
	}
	
	public void Update(String id ,ContentValues cv){
		//更改草稿时间
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String draft_time = df.format(date);
		// The caller's ContentValues gains draft_time, replacing any value it held, so every
		// update moves the draft's timestamp to now.
		cv.put("draft_time", draft_time);

		this.wdb.update(
				tableName
				, cv
				, "id=?"
				,new String[] { id }
				);
	}
	
	public void Delete(String id){
		// The id is bound as a string. When no row has that id, nothing is deleted.
		wdb.delete(
				tableName, 
				"id=?", 
				new String[] { id });
	}

	/**
	 * A null where clause deletes every draft.
	 */
	public void Delete(){
		wdb.delete(
				tableName, 
				null, 
				null 
				);
	}
	
	//关闭数据库
	public void DbClose(){
		// Both handles are closed before the helper itself.
		this.rdb.close();
		this.wdb.close();
		this.close();
	}
}
