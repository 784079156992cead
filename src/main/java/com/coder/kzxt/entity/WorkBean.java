package com.coder.kzxt.entity;

/**
 * 班级的作业或考试（字段名同服务器返回的JSON）
 */
public class WorkBean {

    private String id;
    private String testId;
    private String title;
    private String itemCount;
    private String score;
    private String limitedTime;
    private String startTime;
    private String endTime;
    /** 1：已发布 */
    private String perfect;
    /** 0：答案尚未发布 */
    private String release;
    /** 1：答案已公开 */
    private String show;
    private String publicCourse;

    public String getId() {
        return id;
    }

    public String getTestId() {
        return testId;
    }

    public String getTitle() {
        return title;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getScore() {
        return score;
    }

    public String getLimitedTime() {
        return limitedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPerfect() {
        return perfect;
    }

    public void setPerfect(String perfect) {
        this.perfect = perfect;
    }

    public String getRelease() {
        return release;
    }

    public String getShow() {
        return show;
    }

    public String getPublicCourse() {
        return publicCourse;
    }
}
