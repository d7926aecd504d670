/*
 * A row of the ql_answer table, filled by fastjson from the question file and saved by
 * QuestionLibDBService. questionId links the row to a QLQuestion, and optionSeq gives the order
 * that getAnswersFromDB sorts by.
 */
package com.seltatix.xiaobai.xc.model;

import com.alibaba.fastjson.annotation.JSONField;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One option of a question. isAnswer is "1" for a right option, "0" otherwise.
 */
@Table(name = "ql_answer")
public class QLAnswer {

    /**
     * The id comes from the file (autoGen false), so saveOrUpdate replaces the row that has the
     * same id.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    @Column(name = "questionId")
    private int questionId;

    @Column(name = "optionSeq")
    private int optionSeq;

    @Column(name = "optionDesc")
    private String optionDesc;

    @Column(name = "isAnswer")
    private String isAnswer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getOptionSeq() {
        return optionSeq;
    }

    public void setOptionSeq(int optionSeq) {
        this.optionSeq = optionSeq;
    }

    public String getOptionDesc() {
        return optionDesc;
    }

    public void setOptionDesc(String optionDesc) {
        this.optionDesc = optionDesc;
    }

    /**
     * Returns the raw "1" or "0" text, not a boolean; compare it with "1" to test for a right
     * option.
     */
    public String isAnswer() {
        return isAnswer;
    }

    @JSONField(name = "isAnswer")
    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }
}
