/*
 * Serializable record of one video and the service it belongs to. Setters store values as given,
 * including null. Every getter turns a null field into an empty string, except getVideoType, which
 * turns null into "video", so readers never receive null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class VideoListBean implements Serializable {

    private String videoId;

    private String servicePic;

    private String serviceId;

    private String videoName;

    private String videoSource;

    private String videoType;

    private String serviceName;

    public String getVideoType() {
        // An unset or null type reads as "video", not as an empty string, so type checks treat
        // such entries as videos.
        return videoType==null?"video":videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * The lower-case accessor names such as getvideoId are the names callers use; renaming them
     * changes this class's public methods.
     */
    public String getvideoId() {
        return videoId==null?"":videoId;
    }

    /**
     * A null id is stored as is, but getvideoId reports it as "", so a cleared id and an empty id
     * look the same to readers.
     */
    public void setvideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getservicePic() {
        return servicePic==null?"":servicePic;
    }

    public void setservicePic(String servicePic) {
        this.servicePic = servicePic;
    }

    public String getserviceId() {
        return serviceId==null?"":serviceId;
    }

    public void setserviceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getvideoName() {
        return videoName==null?"":videoName;
    }

    public void setvideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getvideoSource() {
        return videoSource==null?"":videoSource;
    }

    public void setvideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public String getvideoUri() {
        return videoUri==null?"":videoUri;
    }

    public void setvideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getvideoSize() {
        return videoSize==null?"":videoSize;
    }

    public void setvideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getvideoLength() {
        return videoLength==null?"":videoLength;
    }

    public void setvideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * These fields are declared after the accessors that use them; field order has no effect on
     * how Java compiles them.
     */
    private String videoUri;

    private String videoSize;

    private String videoLength;

    public String getServiceName() {
        return serviceName==null?"":serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
