/*
 * Checked exception signalling failure while fetching, parsing or caching a live playlist, key or
 * segment.
 */
package com.lanvezo.player.vlc.httplive;

public class HttpLiveException extends Exception {
	
	private static final long serialVersionUID = -7563308654626771597L;
	
	public HttpLiveException() {
		super();
	}
	
	public HttpLiveException(String detailMessage) {
		super(detailMessage);
	}
	
	public HttpLiveException(Exception e) {
		super(e);
	}
	
}
