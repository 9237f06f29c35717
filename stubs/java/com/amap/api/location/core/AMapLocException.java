// Stand-in for the AMap location SDK's error of a location answer; see README.
package com.amap.api.location.core;

/**
 * The error an {@link com.amap.api.location.AMapLocation} carries. Made without a message it
 * means "no error" (code 0); made with a message it is a failed answer.
 */
public class AMapLocException extends Exception {

    /** Code of every failed answer of this stand-in. */
    private static final int ERROR_CODE_FAILURE = 1;

    private final int errorCode;

    public AMapLocException() {
        this.errorCode = 0;
    }

    public AMapLocException(String errorMessage) {
        super(errorMessage);
        this.errorCode = errorMessage == null || errorMessage.length() == 0 ? 0 : ERROR_CODE_FAILURE;
    }

    /** 0 when there is no error. */
    public int getErrorCode() {
        return errorCode;
    }
}
