/*
 * Defines the app's SQLite schema of three tables and rebuilds it when the version changes. Each
 * adapter builds its own helper on the same file; Android runs onCreate when the file is new and
 * onUpgrade when its stored version is below DBInfo.DB_VERSION.
 */
package com.zalsario.learning.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private String dbName;
	private String table;
	DatabaseHelper(Context context, String db_name, String table_str){
		super(context, db_name, null, DBInfo.DB_VERSION);
		this.table = table_str;
		this.dbName = db_name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//登录
		String table_login = "CREATE TABLE t_login (_id INTEGER PRIMARY KEY,yhm TEXT,pwd TEXT)";
		db.execSQL(table_login);
		
		//lessonitem
		String table_lessonitem = "CREATE TABLE t_lessonitem (_id INTEGER PRIMARY KEY,lessonitem TEXT)";
		db.execSQL(table_lessonitem);
		
		//lesson
		db.execSQL("CREATE TABLE t_lesson (_id INTEGER PRIMARY KEY,lesson TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table before recreating it, so raising DB_VERSION erases all stored rows.
		db.execSQL("DROP TABLE IF EXISTS t_login");
		db.execSQL("DROP TABLE IF EXISTS t_lessonitem");
		db.execSQL("DROP TABLE IF EXISTS t_lesson");
		onCreate(db);
	}
	
}
