/*
 * Describes a notice record both as the SQLite table t_noticexy, with an integer primary key
 * _tzbid and two text columns, and as a bean holding the same three values; TABLE_LESSON_CREATSTR
 * is the CREATE TABLE statement built from those column constants.
 */
package com.zalsario.learning.bean;

public class NoticeXy {
	
	public static final String TABLE_NAME="t_noticexy";
	public static final String KEY_ID="_tzbid";//通知ID
	public static final String TZBT="tzbt";//通知标题
	public static final String TZSJ="tzsj";//通知时间
	
	public static final String TABLE_LESSON_CREATSTR ="CREATE TABLE " + TABLE_NAME + " ("
	+ KEY_ID + " INTEGER PRIMARY KEY,"
	+ TZBT + " TEXT,"
	+ TZSJ+ " TEXT)";
	
	private int tzb_id;
	private String tzbt;
	private String tzsj;
	public int getTzb_id() {
		return tzb_id;
	}
	public void setTzb_id(int tzb_id) {
		this.tzb_id = tzb_id;
	}
	public String getTzbt() {
		return tzbt;
	}
	public void setTzbt(String tzbt) {
		this.tzbt = tzbt;
	}
	public String getTzsj() {
		return tzsj;
	}
	public void setTzsj(String tzsj) {
		this.tzsj = tzsj;
	}
	
	
	
	

}
