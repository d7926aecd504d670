package com.seltatix.xiaobai.xc.api;

/**
 * The error body of a reply that is not a success.
 */
public class Result {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
