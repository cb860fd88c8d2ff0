/*
 * Stand-in for the comment SDK's entry point (the SDK and its service cannot be had here). Votes and
 * new comments go to the comments held by the comment server stand-in (commentserver.CommentServer)
 * running in this process, so the server's next list shows them; with no server running, or for an
 * unknown comment, the request fails. Listeners are called before the method returns.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import commentserver.CommentServer;

public class CyanSdk {
	public enum CommentActionType {
		DING, CAI
	}

	private static CyanSdk instance;

	public static synchronized CyanSdk getInstance(Context context) {
		if (instance == null) {
			instance = new CyanSdk();
		}
		return instance;
	}

	public void commentAction(long topicId, long commentId, CommentActionType type, CyanRequestListener<CommentActionResp> listener) {
		CommentServer server = CommentServer.running();
		long count = server == null ? -1 : server.vote(topicId, commentId, type == CommentActionType.DING);
		if (count < 0) {
			listener.onRequestFailed(new CyanException(server == null ? "comment server not reachable" : "no such comment"));
		} else {
			CommentActionResp resp = new CommentActionResp();
			resp.count = count;
			listener.onRequestSucceeded(resp);
		}
	}

	/** Sends a comment; a user without a name is shown by id, or as a guest ("网友"). */
	public void submitComment(long topicId, String content, String userId, String userName, CyanRequestListener<SubmitResp> listener) {
		CommentServer server = CommentServer.running();
		if (server == null) {
			listener.onRequestFailed(new CyanException("comment server not reachable"));
			return;
		}
		String nickname = userName != null ? userName : userId != null ? userId : "网友";
		SubmitResp resp = new SubmitResp();
		resp.id = server.add(topicId, nickname, content, System.currentTimeMillis());
		listener.onRequestSucceeded(resp);
	}
}
