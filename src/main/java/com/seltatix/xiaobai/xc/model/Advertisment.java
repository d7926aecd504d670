package com.seltatix.xiaobai.xc.model;

import java.io.Serializable;

/**
 * One ad of the version reply: its image, the page it opens and how long it shows (seconds).
 */
public class Advertisment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String adsImg;
    private String visUrl;
    private int time;

    public String getAdsImg() {
        return adsImg;
    }

    public void setAdsImg(String adsImg) {
        this.adsImg = adsImg;
    }

    public String getVisUrl() {
        return visUrl;
    }

    public void setVisUrl(String visUrl) {
        this.visUrl = visUrl;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
