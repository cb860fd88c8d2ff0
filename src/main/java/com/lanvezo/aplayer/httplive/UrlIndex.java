package com.lanvezo.aplayer.httplive;

/**
 * Pairs a variant's URL with its bandwidth.
 */
public class UrlIndex {

    String url;
    int bandwidth;
    
    public UrlIndex(String url, int bandwidth) {
        this.url = url;
        this.bandwidth = bandwidth;
    }
    
}
