/*
 * Creates and opens the dalrotia.db SQLite file and defines the clienthost table that ClientHostDb
 * reads and writes.
 */
package com.dalrotia.jiaxt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDbOpenHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DB_FILE_NAME = "dalrotia.db";
	// 版本号
	private static final int DB_VERSION = 1;

	public MyDbOpenHelper(Context context) {
		// Version 6 is passed to SQLiteOpenHelper, so a file stored at a lower version triggers
		// onUpgrade on its next open.
		super(context, DB_FILE_NAME, null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(MyDbOpenHelper.class.toString(), "creating settings table");


		try {
			db.execSQL("create table IF NOT EXISTS clienthost (\n"
					+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n"
					+ "client_code varchar(40) not null, \n"
					+ "url varchar(400) not null, \n"
					+ "client_name varchar(40) not null, \n"
					+ "flag INTEGER default(0), \n"
					+ "time varchar(100)\n"
					+ ");");
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reruns onCreate; because it uses IF NOT EXISTS, an existing clienthost table
		// and its rows stay unchanged.
		onCreate(db);
	}
}
