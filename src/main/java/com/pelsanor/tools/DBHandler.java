/*
 * Defines the SQLite schema at version 5 and opens it. Constructing any subclass opens the read
 * and write handles, and that makes SQLiteOpenHelper run onCreate on a new database, or onUpgrade
 * on an older version, before the subclass runs any code. onCreate builds seven tables, each with
 * IF NOT EXISTS, so running it again keeps existing tables. onUpgrade drops all seven and calls
 * onCreate, so a version change discards every stored row. Subclasses run their queries through
 * the shared rdb and wdb fields.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//数据库的创建与升级
public class DBHandler 
          extends SQLiteOpenHelper
{
	/**
	 * Field initializers run after the super constructor, so the helper is already configured when
	 * these opens happen, and subclasses can use rdb and wdb as soon as their own constructor body
	 * starts.
	 */
	protected SQLiteDatabase rdb = getReadableDatabase();
	protected SQLiteDatabase wdb = getWritableDatabase();

	public DBHandler(Context context) {
		// 构造函数 
		super(context, "CnblogsDataBase", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key lets the same blog_id be stored once per channel, and a plain INSERT
		// of an existing pair fails on the constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS DbBlogLineTb(" +
				    "blog_id INTEGER,channel nvarchar,author nvarchar,blog_url nvarchar," +
				    "content nvarchar,title nvarchar,public_time nvarchar," +
				    "comment varchar,hit varchar,blogapp varchar," +
				    "PRIMARY KEY (blog_id,channel)" +
				    ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS DbNewLineTb(" +
				"new_id  INTEGER PRIMARY KEY,author nvarchar,new_url nvarchar," +
				"content nvarchar,title nvarchar,public_time nvarchar," +
				"comment varchar,hit varchar" +
				")");

		// SQLite fills rtime with the local time of insertion when an insert leaves it out.
		db.execSQL("CREATE TABLE IF NOT EXISTS DbContentTb(" +
				"id  INTEGER PRIMARY KEY,content nvarchar,rtime TIMESTAMP default (datetime('now', 'localtime')) " +
				")");

        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id INTEGER primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS DbFavoriteTb("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT ,blog_id INTEGER,favo_id INTEGER,author nvarchar,blog_url nvarchar,title nvarchar,public_time nvarchar,comment varchar,hit varchar,favo_time nvarchar"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS DbCommentQueueTb("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER,comment_id nvarchar,commendBody nvarchar,parentCommentID nvarchar,err_text nvarchar,err_time nvarchar,blogapp nvarchar"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS DbBlogDraftTb("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT ,txbTitle nvarchar,EditorBody nvarchar,name_site_categroy_id INTEGER,cbHomeCandidate INTEGER," +
						"cbIsPublishToSiteHome INTEGER,chkDisplayHomePage INTEGER,txbExcerpt nvarchar,txbTag nvarchar,err_text nvarchar,draft_time nvarchar"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A failing drop is only printed. onCreate still runs afterwards, and its IF NOT EXISTS
		// clauses leave any table that survived unchanged.
		try {
			db.execSQL("DROP TABLE IF EXISTS DbBlogLineTb");

			db.execSQL("DROP TABLE IF EXISTS DbNewLineTb");

			db.execSQL("DROP TABLE IF EXISTS DbContentTb");
            db.execSQL("DROP TABLE IF EXISTS filedownlog");
			db.execSQL("DROP TABLE IF EXISTS DbFavoriteTb");

			db.execSQL("DROP TABLE IF EXISTS DbCommentQueueTb");

			db.execSQL("DROP TABLE IF EXISTS DbBlogDraftTb");

		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreate(db);
	}
}
