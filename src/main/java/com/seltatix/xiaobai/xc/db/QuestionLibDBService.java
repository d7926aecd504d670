/*
 * Stores and reads the question library through the application's shared xUtils DbManager, with
 * one table for QLQuestion and one for QLAnswer. Each method turns a DbException into an
 * AppException with code 2001, so callers handle a single exception type.
 */
package com.seltatix.xiaobai.xc.db;

import com.seltatix.xiaobai.xc.XCApplication;
import com.seltatix.xiaobai.xc.model.QLAnswer;
import com.seltatix.xiaobai.xc.model.QLQuestion;
import com.seltatix.xiaobai.xc.model.QuestionLib;
import com.jalrevik.exceptions.AppException;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class QuestionLibDBService implements IQuestionLibDBService {

    private static final int APP_EXCEPTION_CODE_DB = 2001;

    /**
     * Taken when the service is built, so XCApplication must already have made its database by
     * then.
     */
    private DbManager db = XCApplication.getXCApplication().getDb();

    @Override
    public void saveOrUpdate(QuestionLib questionLib) throws AppException {
        try {
            // xUtils saves a list in one transaction and skips an empty one
            db.saveOrUpdate(questionLib.getQuestions());
            // Answers are saved after the questions in a separate call; if this call throws, the
            // questions stay saved.
            db.saveOrUpdate(questionLib.getAnswers());
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }

    @Override
    public long questionCount() throws AppException {
        try {
            return db.selector(QLQuestion.class).count();
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }

    @Override
    public long answerCount() throws AppException {
        try {
            return db.selector(QLAnswer.class).count();
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }

    @Override
    public QLQuestion findQuestion(int id) throws AppException {
        try {
            // Looks up by the ql_question id column and returns null when no row matches.
            return db.findById(QLQuestion.class, id);
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }
}
