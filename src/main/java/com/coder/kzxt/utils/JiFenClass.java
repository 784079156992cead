/*
 * Holds one course entry for the point, credit and training lists. Every value is kept as the
 * exact text given to its setter, with no parsing or checks, so numeric data such as credit, point
 * or study count stays text. A field stays null until its setter is called, so any getter may
 * return null when the source left that value out.
 */
package com.coder.kzxt.utils;

/**
 * 积分、学分、培训列表中的一门课程
 */
public class JiFenClass {

	private String courseId;
	private String publicCourse;
	private String type;
	private String title;
	private String credit;
	private String isCredit;
	private String pic;
	private String point;
	private String length;
	private String teacher;
	private String studyNum;
	private String area;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public void setIsCredit(String isCredit) {
		this.isCredit = isCredit;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getStudyNum() {
		return studyNum;
	}

	public void setStudyNum(String studyNum) {
		this.studyNum = studyNum;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
