package com.seltatix.xiaobai.xc.model;

/**
 * The answer given to one question: the chosen option numbers ("1,3") and whether it was right.
 */
public class PaperQuestionDoneResult {
    private int examId;
    private String answerId;
    private boolean flag;
    private boolean isDone;

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }
}
