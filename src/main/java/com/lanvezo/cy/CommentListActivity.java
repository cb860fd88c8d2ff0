/*
 * Shows a paged list of comments for one topic, fetched as JSON over HTTP GET and drawn in a
 * ListView that ends in a "load more" footer row. onResume reads the topic, title, time and
 * endpoint from the "spf" preferences, clears the list and calls getParams(1) to start again from
 * page 1. getParams uses the stored counters to decide whether another page remains, and getInfo
 * runs sendGETRequest in an AsyncTask and passes the body to jsonp. jsonp appends and re-sorts the
 * comments and writes CmtSum, CuCmtSum and oldPage back to preferences, so a later footer tap in
 * onItemClick continues from the next page. Each row's two buttons send a CyanSdk commentAction
 * and update that row when it succeeds.
 */
package com.lanvezo.cy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zenterex.app.R;

public class CommentListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Used by dateToString when a row is bound, so a comment created at epoch millisecond 0 is
	 * shown in the device's default locale and time zone in the form "yyyy-MM-dd HH:mm".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private CommentAdapter commentAdapter;// 评论列表的适配器
	private ListView comment_listv;// 评论列表
	private String title;// 当前栏目
	private String time;// 当前时间
	private TextView comment_time;// 显示时间
	private TextView comment_title;// 显示栏目标题
	private ImageView comment_contact_im;// 发表评论
	private SharedPreferences sharedPreferences;// 保存用户信息
	private String clientId;// client_id
	private long topicId;// topic_id
	private CyanSdk cyanSdk;// 顶\踩接口
	private String userId;// 用户id
	private String userName;// 用户昵称
	private LayoutInflater mInflater;
	private String TAG = "CommentListActivity";
	/**
	 * The same list instance is handed to CommentAdapter, so rows that jsonp appends here appear
	 * after notifyDataSetChanged without any copying.
	 */
	private List<CommentInfoHolder> commentList = new ArrayList<CommentInfoHolder>();
	private Boolean isLoading = false;// 是否正在加载(防止多次调用接口)
	/**
	 * Endpoint read in onResume, with a default if preferences hold none; getInfo passes it to the
	 * task as params[0].
	 */
	private String path;
	private Map<String, Object> map;
	private int pageSize = 5;// 每页显示数量
	/**
	 * Loaded from preferences by getParams (or reset to 0 for a fresh load); jsonp stores it plus
	 * the number of comments just received.
	 */
	private int cuCmtSum;// 当前显示的数量
	private String result;
	private String fixedClientId = "YOUR_CLIENT_ID";
	/**
	 * Page number of the request in flight; jsonp saves it as oldPage only after a response
	 * parses, so a failed request is retried at the same page.
	 */
	private int cpage;

	/**
	 * Only binds views; loading starts in onResume, because the list and counters are rebuilt each
	 * time the activity returns to the front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_vedio);
		mInflater = getLayoutInflater();
		comment_listv = (ListView) findViewById(R.id.lineup_home);
		comment_listv.setOnItemClickListener(this);
		comment_contact_im = (ImageView) findViewById(R.id.lineup_away);
		comment_contact_im.setOnClickListener(this);
		Button commentBack = (Button) findViewById(R.id.imageView1);
		commentBack.setOnClickListener(this);
		comment_time = (TextView) findViewById(R.id.ID_TXT_TIME);
		comment_title = (TextView) findViewById(R.id.ID_TXT_TITLE);

	}

	protected void onResume() {
		super.onResume();
		// Emptied before refetching page 1, otherwise returning from CommentActivity would add the
		// first page a second time.
		commentList.clear();
		sharedPreferences = getSharedPreferences("spf", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", null);
		userName = sharedPreferences.getString("userName", null);
		clientId = sharedPreferences.getString("clientId", null);
		topicId = sharedPreferences.getLong("topicId", 0);
		title = sharedPreferences.getString("title", null);
		time = sharedPreferences.getString("time", null);
		comment_time.setText(time);
		comment_title.setText(title);
		Log.e(TAG, "CommentListActivity onResume  title " + title + " time " + time);
		// Needed by the row button listeners, which call commentAction on it.
		cyanSdk = CyanSdk.getInstance(CommentListActivity.this);
		path = sharedPreferences.getString("path", "http://changyan.sohu.com/api/2/topic/comments");
		getParams(1);

	}

	/**
	 * Type 1 ignores the stored counters and requests page 1; any other value continues from the
	 * stored oldPage. Example: oldPage 2, CmtSum 12, CuCmtSum 10 gives 10 < 12, so page 3 is
	 * requested; with CuCmtSum 12 the toast appears instead.
	 */
	public void getParams(int type) {
		int oldPage = sharedPreferences.getInt("oldPage", 0);
		Log.e(TAG, "CommentListActivity getParams  oldPage " + oldPage);
		int cmtSum = sharedPreferences.getInt("CmtSum", 0);
		Log.e(TAG, "CommentListActivity getParams  当前所有评论数 " + cmtSum);
		cuCmtSum = sharedPreferences.getInt("CuCmtSum", 0);
		Log.e(TAG, "CommentListActivity getParams  当前显示评论数 " + cuCmtSum);
		if (type == 1) {
			oldPage = 0;
			cmtSum = 0;
			cuCmtSum = 0;
		}
		// A zero in either counter counts as "not yet known", so a first load, or a topic whose
		// total is stored as 0, still sends a request.
		if (cmtSum != 0 && cuCmtSum != 0 && cuCmtSum >= cmtSum) {
			Log.e(TAG, "222222222222222222222222222222222222222");
			// Cleared here because no request will run, so no onPostExecute will reset the flag
			// for the footer.
			isLoading = false;
			Toast.makeText(CommentListActivity.this, "当前没有可加载的条数", Toast.LENGTH_LONG).show();
			Log.e(TAG, "CommentListActivity cmtSum!=0&&cuCmtSum!=0&&cuCmtSum >= cmtSum   listData.size() " + listData.size());
		} else {
			Log.e(TAG, "333333333333333333333333333333333");
			cpage = oldPage + 1;
			getInfo(cpage, pageSize);
		}

	}

	/**
	 * 获取评论数据 cpage 开始页 pageSize 每页显示数量
	 */
	public void getInfo(int cpage, int pageSize) {
		// Builds the query as a map; page_size goes in as an Integer and page_no as a String, but
		// both end up as their toString text in the URL. HashMap gives no fixed parameter order.
		Log.e(TAG, "4444444444444444444444444444  pageSize " + pageSize);
		map = new HashMap<String, Object>();
		// The request uses fixedClientId, not the clientId read from preferences.
		map.put("client_id", fixedClientId);
		map.put("topic_id", topicId);
		map.put("page_size", pageSize);
		map.put("page_no", String.valueOf(cpage));
		map.put("callback", "");
		Log.e(TAG, "topicId  topicId   获得列表接口   " + topicId);
		// The request runs off the UI thread; its page is parsed back on the UI thread.
		new AsyncTask<Object, Void, String>() {
			// Any exception, and any non-200 reply, becomes null; jsonp does nothing with null, so
			// the list stays as it was.
			@Override
			protected String doInBackground(Object... params) {
				try {
					return sendGETRequest((String) params[0], (Map<String, Object>) params[1]);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread and clears the flag whether or not the page arrived, so
				// after a failure the footer reads "点击加载更多" again and can be tapped.
				isLoading = false;
				jsonp(result);
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			}
		}.execute(path, map);

	}

	/**
	 * Appends "key=value&" for each entry and then drops the last character. Example: {topic_id=5,
	 * page_no="1"} gives path?topic_id=5&page_no=1; with an empty map the dropped character is the
	 * '?'. Values are appended as they are, without URL encoding.
	 */
	private String sendGETRequest(String path, Map<String, Object> params) throws Exception {
		Log.e(TAG, "CommentListActivity sendGETRequest   ");
		Log.e(TAG, "CommentListActivity params   " + params);
		StringBuilder url = new StringBuilder(path);
		url.append("?");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			url.append(entry.getKey()).append("=");
			url.append(entry.getValue());
			url.append('&');
		}
		Log.e(TAG, "for (Map.Entry<String, Object> entry : params.entrySet()) {  ");
		url.deleteCharAt(url.length() - 1);
		HttpURLConnection connection = (HttpURLConnection)new URL(url.toString()).openConnection();
		Log.e(TAG, "new UR  ");
		// Connect timeout of 5000 ms; if it runs out the exception goes up to doInBackground,
		// which returns null.
		connection.setConnectTimeout(5000);
		Log.e(TAG, "  connection.setConnectTimeout(5000); ");
		connection.setRequestMethod("GET");
		Log.e(TAG, "     connection.setRequestMethod() ");
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			Log.e(TAG, "CommentListActivity connection.getResponseCode() == 200   ");
			InputStream is = connection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer strBuffer = new StringBuffer("");
			String line;
			// readLine drops line breaks, so a multi-line body is joined into one string;
			// JSONObject still parses it.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			reader.close();
			connection.disconnect();
			String result = strBuffer.toString();
			Log.e(TAG, "CommentListActivity sendGETRequest  result   " + result);
			return result;
		} else {
			Log.e(TAG, "CommentListActivity connection.getResponseCode() != 200   ");
		}
		connection.disconnect();
		return null;

	}

	/**
	 * 解析json数据并保存
	 * @param jsonMessage
	 */
	public void jsonp(String jsonMessage) {
		Log.e(TAG, "CommentListActivity   jsonp(String jsonMessage)   ");
		try {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// 解析json数据
			if (jsonMessage != null) {
				JSONObject jsonObject = new JSONObject(jsonMessage);
				int cmt_sum = jsonObject.getInt("cmt_sum");
				edit.putInt("CmtSum", cmt_sum);
				Log.e(TAG, "CommentListActivity   cmt_sum   " + cmt_sum);
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				Log.e(TAG, "  LoadCommentInfo    doInBackground  JSONArray   " + jsonArray.length());
				// Adds the smaller of the page length and pageSize. Example: cuCmtSum 5 and a
				// reply with 3 comments stores 8; a full reply of 5 stores 10.
				if (jsonArray.length() < pageSize) {
					edit.putInt("CuCmtSum", cuCmtSum + jsonArray.length());
				} else {
					edit.putInt("CuCmtSum", cuCmtSum + pageSize);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					Log.e(TAG, "  LoadCommentInfo    doInBackground  for (int i = 0; i < jsonArray.length(); i++)  " + i);
					CommentInfoHolder commentInfoHolder = new CommentInfoHolder();
					JSONObject commentJson = jsonArray.getJSONObject(i);
					String content = commentJson.getString("content");
					Log.e(TAG, "  LoadCommentInfo    doInBackground  content  " + content);
					commentInfoHolder.setContent(content);
					// create_time is passed to Date(long), which treats it as epoch milliseconds.
					Long time = commentJson.getLong("create_time");
					commentInfoHolder.setTime(transferLongToDate(time));
					Long commentId = commentJson.getLong("comment_id");
					commentInfoHolder.setCommentId(commentId);
					Long supportCount = commentJson.getLong("support_count");
					commentInfoHolder.setSupportCount(supportCount);
					Long opposeCount = commentJson.getLong("oppose_count");
					commentInfoHolder.setOpposeCount(opposeCount);
					JSONObject passportJson = commentJson.getJSONObject("passport");
					String userName = passportJson.getString("nickname");
					Log.e(TAG, "  LoadCommentInfo    doInBackground  userName  " + userName);
					commentInfoHolder.setUserName(userName);
					commentList.add(commentInfoHolder);
					// Sorting after each add keeps the whole list, across all loaded pages, newest
					// first, so rows from a later page can land between earlier ones.
					Collections.sort(commentList);//按时间排序
					// The adapter is created with the first comment parsed. If no comment ever
					// arrives, no adapter is set, and neither rows nor the footer appear.
					if (commentAdapter == null) {
						commentAdapter = new CommentAdapter(CommentListActivity.this, commentList);
						comment_listv.setAdapter(commentAdapter);
					} else {
						isLoading = false;
						commentAdapter.notifyDataSetChanged();
					}

				}
				// Saved only after a non-null reply is parsed; the next getParams(0) reads it and
				// asks for oldPage + 1.
				edit.putInt("oldPage", cpage);
				edit.commit();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Date transferLongToDate(Long millSec) {
		return new Date(millSec);
	}

	public String dateToString(Date date) {
		return sdf.format(date);
	}

	/**
	 * 适配器
	 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * Scratch references that each getView call reassigns from the recycled view's tag; they
		 * hold no state between calls.
		 */
		private Holder itemHolder;
		private BottomHolder bottomHolder;
		Context context;
		private int count = 0;
		List<CommentInfoHolder> data;

		public CommentAdapter(Context context, List<CommentInfoHolder> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// When there are comments, one extra row is added as the footer. Example: 3 comments
			// give a count of 4, and position 3 is the footer; 0 comments give 0 rows and no
			// footer.
			return data.size() <= 0 ? data.size() : data.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The footer view's id is set to its layout resource id, which is how a recycled view
			// is recognised as a footer and not reused for a comment row.
			if (getCount() - 1 == position) {
				if (convertView == null || convertView.getId() != R.layout.lineup_item) {
					convertView = mInflater.inflate(R.layout.lineup_item, parent, false);
					convertView.setId(R.layout.lineup_item);
				}
				bottomHolder = (BottomHolder)convertView.getTag();
				if (bottomHolder == null) {
					bottomHolder = new BottomHolder();
					bottomHolder.message = (TextView)convertView.findViewById(R.id.lineup_player);
					convertView.setTag(bottomHolder);
				}
				Log.e(TAG, "  CommentAdapter    getView  isLoading  " + isLoading);
				if (isLoading) {
					bottomHolder.message.setText("正在加载");
				} else {
					bottomHolder.message.setText("点击加载更多");
				}
			} else {
				Log.e(TAG, "开始设置item  ");
				// A comment row needs a fresh inflation when nothing is recycled or when the
				// recycled view is the footer.
				if (convertView == null || convertView.getId() == R.layout.lineup_item) {
					convertView = mInflater.inflate(R.layout.dialog_alert, parent, false);
				}
				itemHolder = (Holder)convertView.getTag();
				if (itemHolder == null) {
					// The final copy is what the click listeners capture. They therefore act on
					// this view's holder, whose position field is updated each time the view is
					// bound to a new row.
					final Holder holder = itemHolder = new Holder();
					itemHolder.userName = (TextView)convertView.findViewById(R.id.dialog_title);
					itemHolder.time = (TextView)convertView.findViewById(R.id.dialog_divider);
					itemHolder.content = (TextView)convertView.findViewById(R.id.dialog_split_v);
					itemHolder.commmentDingNu = (TextView)convertView.findViewById(R.id.dialog_message);
					itemHolder.commmentDingIm = (ImageButton)convertView.findViewById(R.id.dialog_content_view);
					itemHolder.commmentCaiIm = (ImageButton)convertView.findViewById(R.id.left_button);
					itemHolder.commmentCaiNu = (TextView)convertView.findViewById(R.id.dialog_button_group);
					Log.e(TAG, "topicId  topicId   点赞   " + topicId);
					itemHolder.commmentDingIm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Does nothing if the button background already has the
									// pressed drawable, compared by constant state, so one row
									// sends at most one successful DING from this view.
									if (!holder.commmentDingIm.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.lock_press).getConstantState())) {
										// The row's holder keeps the position it shows now.
										CommentInfoHolder mCommentInfoHolder = data.get(holder.position);
										cyanSdk.commentAction(topicId, mCommentInfoHolder.getCommentId(), CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {

													@Override
													public void onRequestFailed(CyanException exception) {
														Log.e(TAG, " 点赞失败   CommentAdapter    cyanSdk.commentAction onRequestFailed ");
														Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
													}

													@Override
													public void onRequestSucceeded(CommentActionResp response) {
														// Only the views change; the comment's stored
														// supportCount keeps its parsed value, so rebinding
														// the row shows that value again.
														holder.commmentDingNu.setText(String.valueOf(response.count));
														holder.commmentDingIm.setBackgroundDrawable(getResources().getDrawable(R.drawable.lock_press));
														Log.e(TAG, " 点赞成功 CommentAdapter    cyanSdk.commentAction onRequestSucceeded  点赞数    " + response.count);
														Toast.makeText(context, "点赞成功", Toast.LENGTH_LONG).show();
													}

												});
									}
								}
							});
					itemHolder.commmentCaiIm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same guard as the DING button, using the dialog_bg_click
									// drawable as the "already pressed" mark.
									if (!holder.commmentCaiIm.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.dialog_bg_click).getConstantState())) {
										CommentInfoHolder mCommentInfoHolder = data.get(holder.position);
										cyanSdk.commentAction(topicId, mCommentInfoHolder.getCommentId(), CyanSdk.CommentActionType.CAI, new CyanRequestListener<CommentActionResp>() {

													@Override
													public void onRequestFailed(CyanException exception) {
														Log.e(TAG, " 踩失败   CommentAdapter    cyanSdk.commentAction onRequestFailed ");
														Toast.makeText(context, "踩失败", Toast.LENGTH_LONG).show();
													}

													@Override
													public void onRequestSucceeded(CommentActionResp response) {
														holder.commmentCaiNu.setText(String.valueOf(response.count));
														holder.commmentCaiIm.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg_click));
														Log.e(TAG, " 踩成功 CommentAdapter    cyanSdk.commentAction onRequestSucceeded  点赞数    " + response.count);
													}

												});
									}
								}
							});

					convertView.setTag(itemHolder);
				}
				// Recorded on every bind so the listeners attached when the view was first created
				// read the comment currently shown.
				itemHolder.position = position;
				CommentInfoHolder mCommentInfoHolder = data.get(position);
				Log.e(TAG, "  LoadCommentInfo    doInBackground  itemData  " + mCommentInfoHolder.toString());
				itemHolder.userName.setText(mCommentInfoHolder.getUserName());
				itemHolder.time.setText(dateToString(mCommentInfoHolder.getTime()));
				itemHolder.content.setText(mCommentInfoHolder.getContent());
				itemHolder.commmentDingNu.setText(String.valueOf(mCommentInfoHolder.getSupportCount()));
				// Reads the field directly; getOpposeCount returns the same value.
				itemHolder.commmentCaiNu.setText(String.valueOf(mCommentInfoHolder.opposeCount));

			}
			return convertView;
		}

		class Holder { // 评论项显示控件
			public TextView userName;// 用户名称
			public TextView time;// 评论时间
			public TextView content;// 评论内容
			public TextView commmentDingNu;
			public ImageButton commmentDingIm;// 顶按钮
			public ImageButton commmentCaiIm;// 踩按钮
			public TextView commmentCaiNu;
			/**
			 * Position of the row last bound to this view, read by the button listeners when
			 * clicked.
			 */
			public int position;
		}

		/**
		 * Holds the footer's text view, which getView sets to "正在加载" or "点击加载更多" from isLoading.
		 */
		class BottomHolder { // 底部加载更多控件
			public TextView message;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back button finishes the activity. The comment button writes the user and topic
			// back to preferences before starting CommentActivity, and onResume reloads the list
			// when this activity returns.
			case R.id.imageView1 : {// 返回
				finish();
				break;
			}
			case R.id.lineup_away : {// 发表评论
				SharedPreferences.Editor spf = sharedPreferences.edit();
				spf.putString("userName", userName);
				spf.putString("userId", userId);
				spf.putLong("topicId", topicId);
				spf.commit();
				startActivity(new Intent(CommentListActivity.this, CommentActivity.class));
				break;
			}
			default :
				break;
		}
	}

	/**
	 * 评论实体
	 */
	class CommentInfoHolder implements Comparable<CommentInfoHolder> {

		// 评论内容
		public String content;

		public String userName;

		public Date time;
		public long commentId;
		public long opposeCount;
		public long supportCount;

		public CommentInfoHolder() {
			super();
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public Date getTime() {
			return time;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public long getOpposeCount() {
			return opposeCount;
		}

		public void setOpposeCount(long opposeCount) {
			this.opposeCount = opposeCount;
		}

		public long getCommentId() {
			return commentId;
		}

		public void setCommentId(long commentId) {
			this.commentId = commentId;
		}

		@Override
		public int compareTo(CommentInfoHolder another) {
			// Negated so that Collections.sort puts newer comments first. Example: a at 1000 and b
			// at 2000 ms give Date.compareTo -1, negated to 1, so a sorts after b.
			return this.time.compareTo(another.time) * (-1);
		}

		public long getSupportCount() {
			return supportCount;
		}

		public void setSupportCount(long supportCount) {
			this.supportCount = supportCount;
		}

	}

	/**
	 * The footer is the row at index commentList.size(). Taps on it while a load is running are
	 * ignored; taps on comment rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (commentList.size() == position) {
			if (isLoading) {

			} else {
				Log.e(TAG, "CommentListActivity getParams  最后一行 ");
				// The flag is set before the request so the footer shows the loading text; it is
				// cleared when the request ends, or in getParams when nothing is left to load.
				isLoading = true;
				getParams(0);
			}
		}
	}

	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
}
