// Stand-in for the xUtils 2 HTTP response holder; see README.
package com.lidroid.xutils.http;

/**
 * The reply of a successful request.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
