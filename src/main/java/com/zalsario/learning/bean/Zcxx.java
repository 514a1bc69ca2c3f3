/*
 * Bean for one registration record, its time and status strings, filled by ZcxxActivity.parseXml.
 */
package com.zalsario.learning.bean;

public class Zcxx {
	private String sj;//注册时间
	private String zczt;//注册状态
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public String getZczt() {
		return zczt;
	}
	public void setZczt(String zczt) {
		this.zczt = zczt;
	}
	
}
