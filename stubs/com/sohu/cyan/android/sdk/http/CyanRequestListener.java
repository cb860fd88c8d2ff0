/* Stand-in for the comment SDK's request callback (the SDK cannot be had here). */
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
	void onRequestSucceeded(T response);

	void onRequestFailed(CyanException exception);
}
