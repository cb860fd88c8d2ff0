/*
 * A comment screen built in code: a text field and a send button. onCreate reads the user's name,
 * id and the topic id from the "spf" preferences. A click submits the text through CyanSdk.
 * Success closes the screen; failure shows a toast and keeps the text so the user can try again.
 */
package com.lanvezo.cy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

/**
 * 发表评论: sends the written comment for the topic that CommentListActivity left in "spf", then returns.
 */
public class CommentActivity extends Activity implements View.OnClickListener {
	private EditText contentEdit;// 评论内容
	private String userName;// 用户昵称
	private String userId;// 用户id
	private long topicId;// topic_id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences("spf", Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName", null);
		userId = sharedPreferences.getString("userId", null);
		// When nothing is stored, topicId is 0 and userName and userId are null; these values are
		// passed on to submitComment as they are.
		topicId = sharedPreferences.getLong("topicId", 0);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		contentEdit = new EditText(this);
		contentEdit.setHint("写评论");
		layout.addView(contentEdit);
		Button send = new Button(this);
		send.setText("发表");
		send.setOnClickListener(this);
		layout.addView(send);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Each click sends its own request with the text as it stands at that moment.
		CyanSdk.getInstance(this).submitComment(topicId, contentEdit.getText().toString(), userId, userName, new CyanRequestListener<SubmitResp>() {

			@Override
			public void onRequestFailed(CyanException exception) {
				Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestSucceeded(SubmitResp response) {
				// finish returns to the screen that opened this one.
				finish();
			}
		});
	}
}
