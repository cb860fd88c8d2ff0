/*
 * Bridges a Lua-side "setQQShare" action to the Tencent QQ share dialog. execute creates a Tencent
 * instance and takes a target URL and summary from the first two JSON arguments. It builds a share
 * Bundle with a fixed title, image, site and app name, then starts a thread that calls shareToQQ.
 * BaseUiListener stores an outcome text in message; sendhandler posts id 257 to m_Handler, which
 * shows that text as a Toast.
 */
package com.lanvezo.qqShare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQShare extends LuaContent
{
	private static final String ACTION_SetQQShare = "setQQShare";
	// 腾讯分配的appid
	private final String APP_ID = "YOUR_QQ_APP_ID";

	private Tencent mTencent;
	private String TAG = "QQShare";
	public final int Imessage_id = 257;
	private String message;

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId)
	{
		Log.e(TAG, "QQShare  execute" + "   888888888888888888888888888888888  ");
		LuaResult.Status status = LuaResult.Status.OK;
		String result = "";
		Log.e(TAG, " QQShare action =" + action);
		// Any other action does nothing and still returns OK with an empty result.
		if (action.equals(ACTION_SetQQShare))
		{
			// Each setQQShare call creates a new instance, which replaces the one kept in
			// mTencent.
			mTencent = Tencent.createInstance(APP_ID, VenusActivity.appActivity);
			try
			{

				// A missing argument throws JSONException, which is only printed, so no share
				// starts.
				onClickShareToQQ(args.getString(0), args.getString(1));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return new LuaResult(status, result);
	}

	private void onClickShareToQQ(String url, String summary)
	{
		final Bundle params = getShareBundle(url, summary);
		if (params != null)
		{
			// The bundle reaches the thread through this field, so the thread shares whatever
			// bundle is stored when it runs.
			shareParams = params;
			Thread thread = new Thread(shareThread);
			thread.start();
		}

	}

	Bundle shareParams = null;

	Runnable shareThread = new Runnable()
	{
		public void run()
		{
			mTencent.shareToQQ(VenusActivity.appActivity, shareParams, new BaseUiListener());
		}
	};

	private Bundle getShareBundle(String url, String summary)
	{
		Bundle params = new Bundle();
		params.putString("title", "分享");
		params.putString("imageUrl", "http://images.example/image/108.jpg");
		params.putString("targetUrl", url);
		params.putString("summary", summary);
		params.putString("site", "2222");
		params.putString("appName", "体育汇");

		return params;
	}

	/**
	 * Only records the outcome text; the Toast appears only after sendhandler is called.
	 */
	private class BaseUiListener implements IUiListener
	{
		public void onComplete(JSONObject response)
		{
			message = "QQ分享成功";
		}

		public void onError(UiError e)
		{
			message = "QQ分享失败";

		}

		public void onCancel()
		{
			message = "QQ分享关闭";
		}
	};

	public Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {

			Log.e(TAG, "Comment" + "  msg.what ==" + msg.what);
			switch (msg.what) {
			// Shows the latest outcome text stored by BaseUiListener.
			case Imessage_id:
				Toast.makeText(VenusActivity.appActivity, message, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	public void sendhandler()
	{
		Message msg = m_Handler.obtainMessage();
		msg.what = Imessage_id;
		m_Handler.sendMessage(msg);
	}
}
