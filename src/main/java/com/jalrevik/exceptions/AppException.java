/*
 * A checked exception that carries an integer code and a message. The constructor sets both
 * through the setters, so a null or empty message is replaced by a fixed fallback string.
 */
package com.jalrevik.exceptions;

import cn.trinea.android.common.util.StringUtils;

public class AppException extends Exception {

    private int appExceptionCode;
    private String appExceptionMessage;

    public AppException(String appExceptionMsg, int appExceptionCode) {
        setAppExceptionCode(appExceptionCode);
        setAppExceptionMessage(appExceptionMsg);
    }

    public String getAppExceptionMessage() {
        return appExceptionMessage;
    }

    public void setAppExceptionMessage(String appExceptionMessage) {
        this.appExceptionMessage = appExceptionMessage;
        // StringUtils.isEmpty catches both null and zero-length text. The message is never passed
        // to super, so getMessage stays null.
        if(StringUtils.isEmpty(this.appExceptionMessage)){
            this.appExceptionMessage = "未知错误!";
        }
    }

    public int getAppExceptionCode() {
        return appExceptionCode;
    }

    public void setAppExceptionCode(int appExceptionCode) {
        this.appExceptionCode = appExceptionCode;
    }
}
