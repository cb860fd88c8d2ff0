/*
 * Statuses the server writes, each holding the code and reason phrase of its status line.
 */
package com.lanvezo.web.server;

public enum ResponseStatus {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    NOT_FOUND(404, "Not Found");

    final int code;
    final String reason;

    ResponseStatus(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
