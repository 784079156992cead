package com.coder.kzxt.entity;

/**
 * 班级的学员（字段名同服务器返回的JSON）
 */
public class StudentBean {

    private String userId;
    private String userName;
    private String userFace;
    private String gender;
    private String studNum;
    private String className;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFace() {
        return userFace;
    }

    public String getGender() {
        return gender;
    }

    public String getStudNum() {
        return studNum;
    }

    public String getClassName() {
        return className;
    }
}
