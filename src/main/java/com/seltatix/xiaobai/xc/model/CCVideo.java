package com.seltatix.xiaobai.xc.model;

import java.util.List;

/**
 * A lesson video: its player file name, its courseware page and the ids of its questions.
 */
public class CCVideo {
    private String fileNameCc;
    private String wareContent;
    private List<Integer> exams;

    public String getFileNameCc() {
        return fileNameCc;
    }

    public void setFileNameCc(String fileNameCc) {
        this.fileNameCc = fileNameCc;
    }

    public String getWareContent() {
        return wareContent;
    }

    public void setWareContent(String wareContent) {
        this.wareContent = wareContent;
    }

    public List<Integer> getExams() {
        return exams;
    }

    public void setExams(List<Integer> exams) {
        this.exams = exams;
    }
}
