/*
 * Gives subclasses one SQLiteOpenHelper per instance, built from the given context, which they use
 * to open and close the database.
 */
package com.dalrotia.jiaxt.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDb {
	
	private SQLiteOpenHelper dbHelper;
	protected Context mContext = null;

	public BaseDb(Context cxt) {
		dbHelper = new MyDbOpenHelper(cxt);
		mContext = cxt;
	}

	/**
	 * 获取数据库操作辅助类的实例
	 * 
	 * @return 数据库辅助类
	 */
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
}
