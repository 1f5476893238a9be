// Stand-in for the xUtils HTTP error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
