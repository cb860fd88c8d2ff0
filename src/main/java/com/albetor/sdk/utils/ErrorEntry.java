/*
 * Declares the storage, type, code and count fields of one error counter entry.
 */
package com.albetor.sdk.utils;

public final class ErrorEntry {

	private ErrorStorage storage;
	private ErrorType type;
	
	private int code;
	
	private int count;
		
	public ErrorEntry(ErrorStorage storage, ErrorType type, int code, int count) {
	}
}
