/*
 * Empties the blog-list, content, news-list and favorite tables through the inherited write
 * handle, leaving the other tables as they are, and closes both handles and the helper.
 */
package com.pelsanor.tools;

import android.content.Context;

//清除数据库
public class DBClear extends DBHandler {
	// 构造函数
	public DBClear(Context context) {
		super(context);
	}

	public void Clear() {
		wdb.delete("DbBlogLineTb", null, null);
		wdb.delete("DbContentTb", null, null);
		wdb.delete("DbNewLineTb", null, null);
		wdb.delete("DbFavoriteTb", null, null);
	}

	// 关闭数据库
	public void DbClose() {
		rdb.close();
		wdb.close();
		close();
	}
}
