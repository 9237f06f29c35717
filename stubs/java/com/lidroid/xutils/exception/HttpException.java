// Stand-in for the xUtils 2 HTTP exception; see README.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP request and the reason. Nothing reads the reply's status code back, so it is not kept.
 */
public class HttpException extends Exception {

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
