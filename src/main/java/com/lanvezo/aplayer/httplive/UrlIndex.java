package com.lanvezo.aplayer.httplive;

/**
 * Pairs a URL with its position index.
 */
public class UrlIndex {

    String url;
    int index;
    
    public UrlIndex(String url, int index) {
        this.url = url;
        this.index = index;
    }
    
}
