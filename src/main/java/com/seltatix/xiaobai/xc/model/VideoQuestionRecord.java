/*
 * Holds which video, by its id text, and which question position in it was answered; both fields
 * have setters only.
 */
package com.seltatix.xiaobai.xc.model;

/**
 * Which question of which video was answered.
 */
public class VideoQuestionRecord {
    private String ccVideoId;
    private int questionPostion;

    public void setCcVideoId(String ccVideoId) {
        this.ccVideoId = ccVideoId;
    }

    public void setQuestionPostion(int questionPostion) {
        this.questionPostion = questionPostion;
    }
}
