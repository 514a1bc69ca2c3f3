/*
 * Stores and reads lesson-item strings in t_lessonitem of the shared database. Every call depends
 * on open() having built the helper and writable handle first; otherwise the database field is
 * still null and each query or insert throws NullPointerException.
 */
package com.zalsario.learning.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalsario.learning.bean.LessonItem;

public class LessonItemAdapter {

	private Context mContext = null;
	private String dbName = null;
	private String tableStr = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;
	
	//初始化
	public LessonItemAdapter(Context context){
		this.mContext = context;
		this.dbName = DBInfo.DB;
		this.tableStr = "CREATE TABLE t_lessonitem (_id INTEGER PRIMARY KEY,lessonitem TEXT)";
	}
	
	/**
	 * 打开数据库
	 */
	public void open() throws SQLException{
		// A fresh helper on every open(); its onCreate also creates t_login and t_lesson.
		mDatabaseHelper = new DatabaseHelper(mContext, dbName , tableStr);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void close(){
		mDatabaseHelper.close();
	}
	
	/**
	 * 插入数据
	 * @param lessonItem
	 */
	public long insertLessonItemState(LessonItem lessonItem){
		ContentValues initialValues = new ContentValues();
		initialValues.put("lessonitem", lessonItem.getLessonitem());
		// Returns the inserted row's _id, or -1 if SQLite rejects the insert.
		return mSQLiteDatabase.insert("t_lessonitem", "_id", initialValues);
	}
	
	/**
	 * 删除数据，当前始终返回false
	 * @param rowId
	 */
	public boolean deleteData(long rowId){
		
		return false;
	}
	
	/**
	 * 查询所有数据
	 */
	public Cursor fetchAllData(){
		
		return mSQLiteDatabase.query("t_lessonitem", new String[] {"_id","lessonitem"},null, null, null, null, null);
	}
	
	/**
	 * 按课时分组查询数据
	 */
	public Cursor fetchYhmData(){
		
		// Grouping by lessonitem returns one row per distinct item value.
		return mSQLiteDatabase.query("t_lessonitem", new String[] {"_id","lessonitem"}, null, null, "lessonitem", null, null);
	}
	
	/**
	 * 按_id倒序查询全部数据
	 */
	public Cursor fetchData() throws SQLException{
		
		// No limit here, unlike the other adapters' fetchData, so every row comes back with the
		// highest _id first.
		String sqlStr = "select * from t_lessonitem order by _id desc ";
		
		Cursor mCursor = mSQLiteDatabase.rawQuery(sqlStr, null);
		
		if(mCursor != null){
			// Positions on the highest-_id row; on an empty table moveToFirst returns false.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * 更新数据，当前始终返回false
	 * @param rowId
	 * @param num
	 * @param data
	 */
	public boolean updateData(long rowId,int num,String data){
		
		return false;
	}
	
	
}
