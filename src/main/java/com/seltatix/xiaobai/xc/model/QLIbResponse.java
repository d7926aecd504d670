package com.seltatix.xiaobai.xc.model;

/**
 * Reply of the question library and category requests: where the file is.
 */
public class QLIbResponse {
    private String examFileUrl;

    public String getExamFileUrl() {
        return examFileUrl;
    }

    public void setExamFileUrl(String examFileUrl) {
        this.examFileUrl = examFileUrl;
    }
}
