/*
 * Stores and reads lesson names in t_lesson of the shared database. open() must run before any
 * other method, because it builds the helper and the writable handle they use; close() releases
 * that handle.
 */
package com.zalsario.learning.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalsario.learning.bean.Lesson;

public class LessonAdapter {
	
	private Context mContext = null;
	private String dbName = null;
	private String tableStr = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;
	
	//初始化
	public LessonAdapter(Context context){
		this.mContext = context;
		this.dbName = DBInfo.DB;
		this.tableStr = "CREATE TABLE t_lesson (_id INTEGER PRIMARY KEY,lesson TEXT)";
	}
	
	/**
	 * 打开数据库
	 */
	public void open() throws SQLException{
		// Each open() makes a new helper, whose onCreate builds all three tables.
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
	 * @param lesson
	 */
	public long insertData(Lesson lesson){
		ContentValues initialValues = new ContentValues();
		initialValues.put("lesson", lesson.getLesson());
		// Returns the new row _id, or -1 when the insert fails.
		return mSQLiteDatabase.insert("t_lesson", "_id", initialValues);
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
		
		return mSQLiteDatabase.query("t_lesson", new String[] {"_id","lesson"},null, null, null, null, null);
	}
	
	/**
	 * 按课程分组查询数据
	 */
	public Cursor fetchYhmData(){
		
		// GROUP BY lesson yields one row per distinct lesson value.
		return mSQLiteDatabase.query("t_lesson", new String[] {"_id","lesson"}, null, null, "lesson", null, null);
	}
	
	/**
	 * 查询最新一条数据
	 */
	public Cursor fetchData() throws SQLException{
		
		// Sorting by _id descending puts the highest id first, and limit 1 keeps only that row.
		String sqlStr = "select * from t_lesson order by _id desc limit 1";
		
		Cursor mCursor = mSQLiteDatabase.rawQuery(sqlStr, null);
		
		if(mCursor != null){
			// Moves to the single row so callers can read it directly; an empty table leaves no
			// row to read.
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
