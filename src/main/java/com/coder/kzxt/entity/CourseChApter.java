/*
 * Serializable, and its ArrayList and HashMap fields are serializable too, so a whole chapter,
 * with its name and video maps, can be written out as long as the map values are Strings.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线播放的章节：章节名和其下的视频
 */
public class CourseChApter implements Serializable {

    private String name;
    private ArrayList<HashMap<String, String>> list;

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, String>> list) {
        this.list = list;
    }
}
