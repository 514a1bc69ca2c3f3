/*
 * Plain holder for one calendar entry: a time string and a note.
 */
package com.zalsario.learning.bean;

public class YlXx {
	private String sj;//院历时间
	private String bz;//院历备注
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	
}
