/*
 * Plain holder for one courseware entry: a numeric id and the entry's name.
 */
package com.zalsario.learning.bean;

public class LessonItem {
	private int id;//课件ID
	private String lessonitem;//课件名称
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLessonitem() {
		return lessonitem;
	}
	public void setLessonitem(String lessonitem) {
		this.lessonitem = lessonitem;
	}
	
}
