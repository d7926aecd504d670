package com.seltatix.xiaobai.xc.api;

import org.xutils.http.annotation.HttpResponse;

/**
 * Every server reply: result 1000 is success, 1005 a missing or rejected app key; internal is
 * JSON text (a Result for the other codes).
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Response {
    private int result;
    private String internal;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getInternal() {
        return internal;
    }

    public void setInternal(String internal) {
        this.internal = internal;
    }
}
