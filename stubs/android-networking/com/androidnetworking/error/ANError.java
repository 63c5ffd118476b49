/*
 * STAND-IN for Fast Android Networking's request error (see AndroidNetworking.java).
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    /** No connection could be made to the host. */
    public static final String CONNECTION_ERROR = "connectionError";
    /** The host answered with an error status. */
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    /** The answer could not be read as the asked type. */
    public static final String PARSE_ERROR = "parseError";

    private final String errorDetail;
    private final int errorCode;

    public ANError(String errorDetail, int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
