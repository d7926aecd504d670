package com.seltatix.xiaobai.xc.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A subject's videos.
 */
public class Subject {
    private List<CCVideo> videos;

    public List<CCVideo> getVideos() {
        return videos;
    }

    /**
     * json is the reply's JSON array of videos.
     */
    public void setVideos(String json) {
        this.videos = JSON.parseArray(json, CCVideo.class);
    }
}
