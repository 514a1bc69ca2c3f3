/*
 * Serializable holder for a single resource title, set at construction and replaceable through
 * setTitleName.
 */
package com.zalsario.learning.bean;

import java.io.Serializable;

public class Sting2 implements Serializable {
	  private String titleName;//资源标题
	
	  public Sting2(String titleItem){
		 this.titleName=titleItem;
	  }
	  	  
	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	
}
