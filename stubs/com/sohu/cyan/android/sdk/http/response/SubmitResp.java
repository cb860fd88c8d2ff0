/* Stand-in for the comment SDK's answer to a sent comment (the SDK cannot be had here): its id. */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
	public long id;
}
