package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 课程的班级（字段名同服务器返回的JSON）
 */
public class CourseClassBean implements Serializable {

    private int id;
    private int courseId;
    private String publicCourse;
    private String className;
    private String classNum;
    private String status;
    private String signInNumber;
    private String teachersName;
    private List<TeacherBean> teachers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getPublicCourse() {
        return publicCourse;
    }

    public void setPublicCourse(String publicCourse) {
        this.publicCourse = publicCourse;
    }

    public String getClassNum() {
        return classNum;
    }

    public String getStatus() {
        return status;
    }

    public String getSignInNumber() {
        return signInNumber;
    }

    public void setSignInNumber(String signInNumber) {
        this.signInNumber = signInNumber;
    }

    /** 老师的名字；没有时由 teachers 的昵称拼成 */
    public String getTeachersName() {
        if (teachersName == null && teachers != null) {
            StringBuilder names = new StringBuilder();
            for (TeacherBean teacher : teachers) {
                names.append(names.length() == 0 ? "" : " ").append(teacher.getNickname());
            }
            return names.toString();
        }
        return teachersName;
    }

    public void setTeachers(List<TeacherBean> teachers) {
        this.teachers = teachers;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
