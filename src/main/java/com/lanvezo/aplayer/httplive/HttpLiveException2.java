package com.lanvezo.aplayer.httplive;

/**
 * Checked exception used for playlist build and load failures in this package.
 */
public class HttpLiveException2 extends Exception {

    private static final long serialVersionUID = -7563308654626771597L;

    public HttpLiveException2() {
        super();
    }
    
    public HttpLiveException2(String msg) {
        super(msg);
    }
    
    public HttpLiveException2(Exception e) {
        super(e);
    }
}
