/*
 * Holds the keywords, extra URL parameters and session id given to the constructor. The fields are
 * final, so each getter returns exactly what was passed, null included.
 */
package com.taobao.munion.model;

/**
 * Per-request options: keywords, extra url parameters and the session id.
 */
public class RequestOptions {
    private final String keywords;
    private final String urlParams;
    private final String sessionId;

    public RequestOptions(String keywords, String urlParams, String sessionId) {
        this.keywords = keywords;
        this.urlParams = urlParams;
        this.sessionId = sessionId;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public String getSessionId() {
        return sessionId;
    }
}
