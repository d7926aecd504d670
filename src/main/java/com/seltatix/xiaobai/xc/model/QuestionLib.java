/*
 * Holds the downloaded question file, which JsonResponseParser parses into two flat lists.
 * QuestionLibDBService saves the questions and then the answers, each into its own table. The two
 * lists are not linked here; QLAnswer.questionId ties an answer to its question.
 */
package com.seltatix.xiaobai.xc.model;

import com.seltatix.xiaobai.xc.api.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * The downloaded question file.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class QuestionLib {
    private List<QLQuestion> questions;
    private List<QLAnswer> answers;

    public List<QLQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QLQuestion> questions) {
        this.questions = questions;
    }

    public List<QLAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QLAnswer> answers) {
        this.answers = answers;
    }
}
