/*
 * Plain holder for one course: a numeric id, its name and its score, the score kept as a string.
 */
package com.zalsario.learning.bean;

public class Lesson {
	private int id;//课程ID
	private String lesson;//课程名称
	private String score;//成绩
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLesson() {
		return lesson;
	}
	public void setLesson(String lesson) {
		this.lesson = lesson;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	
}
