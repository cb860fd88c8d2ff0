/*
 * Checked exception raised when a playlist cannot be parsed, built or loaded.
 */
package com.lanvezo.aplayer.httplive;

public class HttpLiveException extends Exception {

    private static final long serialVersionUID = -7563308654626771597L;

    public HttpLiveException() {
        super();
    }
    
    public HttpLiveException(String msg) {
        super(msg);
    }
    
    public HttpLiveException(Exception e) {
        super(e);
    }
}
