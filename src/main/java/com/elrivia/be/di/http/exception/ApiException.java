/*
 * Unchecked exception carrying the server's message and its retcode as a string;
 * CommonSubscriber.onError returns without a toast for it, so subclasses handle it.
 */
package com.elrivia.be.di.http.exception;

/**
 * 接口返回 retcode != 0 时的异常：retmsg 与 retcode（字符串）
 */
public class ApiException extends RuntimeException {

    private String errorMessage;
    private String code;

    public ApiException(String msg, String code) {
        super(msg);
        this.errorMessage = msg;
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }
}
