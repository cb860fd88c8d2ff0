/*
 * Stand-in for Tencent's QQ open SDK: there is no QQ client here, so a share is answered with
 * onError. It keeps the last share's parameters, set once the listener has been answered.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static volatile Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Unlike the QQ SDK, which hands the share to QQ, this fails at once and sets lastShare
		// only after onError returns.
		listener.onError(new UiError(-1, "no QQ client"));
		lastShare = params;
	}
}
