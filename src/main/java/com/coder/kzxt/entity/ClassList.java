/*
 * Holds one class's id, name and isCurrent flag as strings, each set separately through its
 * setter.
 */
package com.coder.kzxt.entity;

/**
 * 课程的班级
 */
public class ClassList {

    private String classId;
    private String className;
    private String isCurrent;

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIsCurrent(String isCurrent) {
        this.isCurrent = isCurrent;
    }
}
