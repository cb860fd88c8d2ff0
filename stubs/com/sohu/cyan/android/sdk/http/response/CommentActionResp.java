/* Stand-in for the comment SDK's vote answer (the SDK cannot be had here): the comment's new count. */
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {
	public long count;
}
