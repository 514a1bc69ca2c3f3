/*
 * Plain holder for the user name and password entered at login.
 */
package com.zalsario.learning.bean;

public class Login {
	private String yhm;//用户名
	private String pwd;//密码
	public String getYhm() {
		return yhm;
	}
	public void setYhm(String yhm) {
		this.yhm = yhm;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
}
