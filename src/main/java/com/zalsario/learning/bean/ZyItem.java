/*
 * Bean holding three strings for an assignment: its name, whether it has been marked, and its due
 * date, each with a getter and setter.
 */
package com.zalsario.learning.bean;

public class ZyItem {
	private String zymc;//作业名称
	private String zysfpy;//作业是否判阅
	private String zyjsrq;//作业截止日期
	public String getZymc() {
		return zymc;
	}
	public void setZymc(String zymc) {
		this.zymc = zymc;
	}
	public String getZysfpy() {
		return zysfpy;
	}
	public void setZysfpy(String zysfpy) {
		this.zysfpy = zysfpy;
	}
	public String getZyjsrq() {
		return zyjsrq;
	}
	public void setZyjsrq(String zyjsrq) {
		this.zyjsrq = zyjsrq;
	}
	
	
}
