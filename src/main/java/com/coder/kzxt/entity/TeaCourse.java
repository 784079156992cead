/*
 * Holds one course entry of a teacher's course list as plain string fields, a list of per-class
 * string maps and a list of TeacherBean. Values are stored and returned unchanged, with no
 * defaults, parsing or checks.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 老师视图 我的课程列表的实体
 */
public class TeaCourse {

	private String courseId;

	private String courseName;

	private String coursePic;

	/**
	 * Counts and price are kept as strings, so any arithmetic or sorting needs parsing by the
	 * caller.
	 */
	private String courseLessonNum;

	private String coursePrice;

	private String courseClassNum;

	/**
	 * Kept as the raw string it was set to; no boolean conversion happens in this class.
	 */
	private String publicCourse;

	private String courseShareUrl;
	private String timeLength;// 时长
	/**
	 * Each map holds one class's fields as string pairs. It stays null until setClassList is
	 * called, so callers must check before iterating.
	 */
	private ArrayList<HashMap<String, String>> classList;

	private String type;

	private String isgroup;

	/**
	 * Created empty with the object and has no setter, so it is never null and is filled through
	 * the list that getTeachers returns.
	 */
	private List<TeacherBean> teachers = new ArrayList<TeacherBean>();// 这门课程的老师

	/**
	 * Returns the field's own list, so items a caller adds or removes change this course's
	 * teachers directly.
	 */
	public List<TeacherBean> getTeachers() {
		return teachers;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}

	public String getCourseShareUrl() {
		return courseShareUrl;
	}

	public void setCourseShareUrl(String courseShareUrl) {
		this.courseShareUrl = courseShareUrl;
	}

	public String getCoursePrice() {
		return coursePrice;
	}

	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}

	public String getCourseLessonNum() {
		return courseLessonNum;
	}

	public void setCourseLessonNum(String courseLessonNum) {
		this.courseLessonNum = courseLessonNum;
	}

	public String getCoursePic() {
		return coursePic;
	}

	public void setCoursePic(String coursePic) {
		this.coursePic = coursePic;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseClassNum() {
		return courseClassNum;
	}

	public void setCourseClassNum(String courseClassNum) {
		this.courseClassNum = courseClassNum;
	}

	public ArrayList<HashMap<String, String>> getClassList() {
		return classList;
	}

	/**
	 * Keeps the given list itself, so later changes by the caller show up through getClassList.
	 */
	public void setClassList(ArrayList<HashMap<String, String>> classList) {
		this.classList = classList;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

}
