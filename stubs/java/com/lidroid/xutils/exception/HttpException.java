/* Replacement for xUtils 2's HttpException (see HttpUtils): a connection error or a non-2xx answer. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int code, String message) {
        super(code + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
