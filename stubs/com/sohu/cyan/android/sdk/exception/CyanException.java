/* Stand-in for the comment SDK's exception (the SDK cannot be had here): the error a failed request reports. */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
	public CyanException(String message) {
		super(message);
	}
}
