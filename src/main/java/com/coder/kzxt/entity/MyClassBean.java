package com.coder.kzxt.entity;

/**
 * 我的班级（字段名同服务器返回的JSON）
 */
public class MyClassBean {

    private String classId;
    private String className;
    private String logo;
    private String memberNum;
    private String createName;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getLogo() {
        return logo;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public String getCreateName() {
        return createName;
    }
}
