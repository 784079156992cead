package com.coder.kzxt.entity;

import java.io.Serializable;

public class CourseClassBean implements Serializable {

    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
