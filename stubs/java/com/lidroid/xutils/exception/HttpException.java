// Stand-in for the xUtils 2 HTTP exception; see README.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP request: the status code of the reply (0 when no reply came) and the reason.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.exceptionCode = 0;
    }
}
