package com.seltatix.xiaobai.xc.db;

import com.seltatix.xiaobai.xc.model.QLQuestion;
import com.seltatix.xiaobai.xc.model.QuestionLib;
import com.jalrevik.exceptions.AppException;

public interface IQuestionLibDBService {

    /**
     * Stores the library's questions and answers, replacing those with the same ids.
     */
    void saveOrUpdate(QuestionLib questionLib) throws AppException;

    long questionCount() throws AppException;

    long answerCount() throws AppException;

    /**
     * The stored question with this id, or null.
     */
    QLQuestion findQuestion(int id) throws AppException;
}
