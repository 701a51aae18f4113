// Stand-in for the Honor ID SDK: a failed request with its status code.
package com.hihonor.cloudservice.common;

public class ApiException extends Exception {

    /** The status of every request here: the Honor ID service is not on this phone. */
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
