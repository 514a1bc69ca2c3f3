/*
 * Database file name and schema version shared by the SQLite helper and adapters.
 */
package com.zalsario.learning.sqlite;

public class DBInfo {
	
	public static final String DB = "Db_AlbetoLearn";	//数据库名
	public static final int DB_VERSION = 10;	//版本
}
