/*
 * A row of the ql_question table, read from the question file and stored by QuestionLibDBService.
 * Its options live in ql_answer. getAnswersFromDB loads them by matching QLAnswer.questionId to
 * this id and sorts them by optionSeq. The done flag has no @Column, so it lives only in memory
 * and reads false for any question loaded from the database.
 */
package com.seltatix.xiaobai.xc.model;

import com.jalrevik.exceptions.AppException;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * A question of the library. examType: "0" single choice, "1" multiple choice, "3" true/false.
 */
@Table(name = "ql_question")
public class QLQuestion {

    private static final int APP_EXCEPTION_CODE_DB = 2001;

    /**
     * The id comes from the file rather than the database, so a question saved twice updates one
     * row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    @Column(name = "content")
    private String content;

    /**
     * Kept as text: compare it with "0", "1" or "3", not with numbers.
     */
    @Column(name = "examType")
    private String examType;

    @Column(name = "img")
    private String img;

    @Column(name = "explainContent")
    private String explainContent;

    //是否已作答,不保存
    private boolean done;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getExplainContent() {
        return explainContent;
    }

    public void setExplainContent(String explainContent) {
        this.explainContent = explainContent;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * This question's answers ordered by optionSeq.
     */
    public List<QLAnswer> getAnswersFromDB(DbManager db) throws AppException {
        try {
            return db.selector(QLAnswer.class)
                    .where("questionId", "=", id)
                    .orderBy("optionSeq")
                    .findAll();
        } catch (DbException e) {
            // Uses the same code 2001 as the DB services, so callers can treat this error like
            // theirs.
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }
}
