package com.seltatix.xiaobai.xc.api;

/**
 * Request body: the encrypted parameters and the time in seconds.
 */
public class LRequestParam {
    private String internal;
    private int ts;

    public String getInternal() {
        return internal;
    }

    public void setInternal(String internal) {
        this.internal = internal;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }
}
