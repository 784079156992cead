package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 证书服务的视频列表参数
 */
public class ServiceListBean implements Serializable {

    private String relId;
    private String joined;

    public ServiceListBean(String relId, String joined) {
        this.relId = relId;
        this.joined = joined;
    }

    public String getRelId() {
        return relId;
    }

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    @Override
    public String toString() {
        return "ServiceListBean{relId=" + relId + ", joined=" + joined + "}";
    }
}
