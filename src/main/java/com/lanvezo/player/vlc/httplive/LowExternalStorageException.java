/*
 * Thrown when free external storage is below twice a pending write's size.
 */
package com.lanvezo.player.vlc.httplive;

public class LowExternalStorageException extends Exception {
	
	private static final long serialVersionUID = 5920177007560532174L;
	
	public LowExternalStorageException() {
		super();
	}
	
}
