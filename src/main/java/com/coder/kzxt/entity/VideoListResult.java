package com.coder.kzxt.entity;

import java.util.List;

/**
 * 证书服务视频列表
 */
public class VideoListResult {

    private String totalPage;
    private List<VideoListBean> data;

    public String getTotalPage() {
        return totalPage;
    }

    public List<VideoListBean> getData() {
        return data;
    }
}
