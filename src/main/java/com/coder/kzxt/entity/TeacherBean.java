package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程的老师
 */
public class TeacherBean implements Serializable {

    private String id;
    private String nickname;

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
