/*
 * Robolectric tests for CommentListActivity, which reads its topic, title, time and comments
 * address from the "spf" shared preferences and loads comments one page at a time. Most tests seed
 * a CommentServer with comments one minute apart; the rest use loopback HttpServers whose JSON
 * pages and 503 answers each test sets. Page requests run as AsyncTasks on a single-thread
 * executor put in place through ShadowPausedAsyncTask. settle waits for those requests and then
 * drains the main looper before the list is inspected. The preference keys oldPage and CuCmtSum
 * show how many pages and comments have been loaded.
 */
package com.lanvezo.cy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenterex.app.R;

import commentserver.CommentServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
	/**
	 * Fixed base time in milliseconds; comment times are T0 plus whole minutes, so both order and
	 * formatted times are predictable.
	 */
	private static final long T0 = 1_600_000_000_000L;
	private CommentServer server;
	private final List<HttpServer> origins = new ArrayList<HttpServer>();
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	/**
	 * A count of 0 means the gate is open and origins answer at once. A test can swap in a count
	 * of 1 to hold answers until it counts down.
	 */
	private CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port; server.url() reports the actual address.
		server = new CommentServer(0);
		// AsyncTasks run on the background executor, so their work happens off the main thread and
		// settle can wait for it.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		// A test may already have stopped the server.
		if (CommentServer.running() != null) {
			server.stop();
		}
		for (HttpServer s : origins) {
			s.stop(0);
		}
		background.shutdown();
	}

	/** Waits for the page requests made so far and runs what they hand to the UI thread. */
	private void settle() {
		try {
			// The executor has one thread and runs tasks in order, so when this empty task
			// completes every request submitted before it has finished.
			background.submit(() -> { }).get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences spf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("spf", Context.MODE_PRIVATE);
	}

	private void seed(int n) {
		for (int i = 1; i <= n; i++) {
			// Topic 1 gets user i with content c i at T0 plus i minutes, so a higher i is newer;
			// seed(7) makes user7/c7 the newest.
			server.add(1, "user" + i, "c" + i, T0 + i * 60000L);
		}
	}

	private ActivityController<CommentListActivity> open(String path) {
		// commit is synchronous, so the values are stored before the activity reads them during
		// setup.
		spf().edit().putString("path", path).putLong("topicId", 1).putString("title", "News").putString("time", "12-12").commit();
		ActivityController<CommentListActivity> c = Robolectric.buildActivity(CommentListActivity.class).setup();
		settle();
		return c;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lineup_home);
	}

	private static View row(ListView lv, int i) {
		// A new row is built each time with no recycled view.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void clickFooter(ListView lv) {
		// The last adapter position is the footer row.
		int last = lv.getAdapter().getCount() - 1;
		lv.performItemClick(row(lv, last), last, 0);
		settle();
	}

	/** A loopback origin answering each page_no from pages, other pages with 503; 503 too if gate stays shut 3 s. */
	private String origin(Map<String, String> pages) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			boolean answered = false;
			try {
				// The handler waits up to 3 s for the gate. On timeout or interrupt, answered
				// stays false and the reply is 503.
				answered = gate.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Takes the digits after page_no from the query, so "page_no=2&x" looks up "2". A page
			// missing from the map gives a null body, which is answered with 503.
			String body = !answered ? null : pages.get(ex.getRequestURI().getQuery().replaceAll(".*page_no=(\\d+).*", "$1"));
			byte[] b = (body == null ? "busy" : body).getBytes("UTF-8");
			ex.sendResponseHeaders(body == null ? 503 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		origins.add(s);
		// The context is registered at "/", so the trailing /c path still reaches the handler.
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/c";
	}

	/**
	 * Builds one page: cmt_sum is the total, and each minute value m becomes a comment with id m,
	 * content "m"+m, time T0 plus m minutes and nickname "u".
	 */
	private static String page(int sum, long... minutes) throws Exception {
		JSONArray a = new JSONArray();
		for (long m : minutes) {
			a.put(new JSONObject().put("comment_id", m).put("content", "m" + m).put("create_time", T0 + m * 60000)
					.put("support_count", 0).put("oppose_count", 0).put("passport", new JSONObject().put("nickname", "u")));
		}
		return new JSONObject().put("cmt_sum", sum).put("comments", a).toString();
	}

	@Test
	public void opensWithTitleTimeAndFirstPageNewestFirst() {
		seed(7);
		// Comment 7 gets one support vote, shown as "1" in its row.
		server.vote(1, 7, true);
		Activity a = open(server.url()).get();
		assertEquals("News", ((TextView) a.findViewById(R.id.ID_TXT_TITLE)).getText().toString());
		assertEquals("12-12", ((TextView) a.findViewById(R.id.ID_TXT_TIME)).getText().toString());
		ListView lv = list(a);
		// Seven comments give c7 to c3 on the first page, five rows, plus the footer, six rows in
		// all.
		assertEquals(6, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals("user7", text(first, R.id.dialog_title));
		// The time column uses yyyy-MM-dd HH:mm in the default locale.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(T0 + 7 * 60000L)), text(first, R.id.dialog_divider));
		assertEquals("c7", text(first, R.id.dialog_split_v));
		assertEquals("1", text(first, R.id.dialog_message));
		assertEquals("0", text(first, R.id.dialog_button_group));
		assertEquals("c3", text(row(lv, 4), R.id.dialog_split_v));
		assertEquals("点击加载更多", text(row(lv, 5), R.id.lineup_player));
	}

	@Test
	public void footerAppendsNextPageThenStops() {
		seed(7);
		ListView lv = list(open(server.url()).get());
		clickFooter(lv);
		// The second page adds c2 and c1: 5 + 2 + footer = 8 rows.
		assertEquals(8, lv.getAdapter().getCount());
		assertEquals("c2", text(row(lv, 5), R.id.dialog_split_v));
		assertEquals("c1", text(row(lv, 6), R.id.dialog_split_v));
		// A comment added after the pages were read does not lead to another load. The footer only
		// shows the toast, and the list and oldPage stay as they were.
		server.add(1, "late", "c8", T0);
		clickFooter(lv);
		assertEquals("当前没有可加载的条数", ShadowToast.getTextOfLatestToast());
		assertEquals(8, lv.getAdapter().getCount());
		assertEquals(2, spf().getInt("oldPage", 0));
	}

	@Test
	public void votesShowNewCountAndVotedLookAndFailureToast() {
		seed(2);
		// Comment 2 starts with one oppose vote and no support.
		server.vote(1, 2, false);
		ListView lv = list(open(server.url()).get());
		View r = row(lv, 0);
		View other = row(lv, 1); // bound after r
		// The support click updates this row's count only; the other row still shows 0.
		r.findViewById(R.id.dialog_content_view).performClick();
		assertEquals("1", text(r, R.id.dialog_message));
		assertEquals("0", text(other, R.id.dialog_message));
		// A voted button switches to the lock_press background.
		assertEquals(R.drawable.lock_press, shadowOf(r.findViewById(R.id.dialog_content_view).getBackground()).getCreatedFromResId());
		r.findViewById(R.id.left_button).performClick();
		assertEquals("2", text(r, R.id.dialog_button_group));
		assertEquals(R.drawable.dialog_bg_click, shadowOf(r.findViewById(R.id.left_button).getBackground()).getCreatedFromResId());
		// The row view is rebound to position 0; a second support vote shows 2, so the count
		// follows the comment and not the row view.
		lv.getAdapter().getView(0, other, lv); // recycled: now shows the first comment
		other.findViewById(R.id.dialog_content_view).performClick();
		assertEquals("2", text(other, R.id.dialog_message));
		// With the server stopped the vote request fails: the failure toast appears and the count
		// stays 0.
		server.stop();
		View r2 = row(lv, 1);
		r2.findViewById(R.id.dialog_content_view).performClick();
		assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(r2, R.id.dialog_message));
	}

	@Test
	public void writeOpensCommentActivityWhoseCommentIsListedOnReturnAndBackFinishes() {
		seed(3);
		// The stored user name becomes the author of the new comment.
		spf().edit().putString("userName", "alice").putString("userId", "42").commit();
		ActivityController<CommentListActivity> c = open(server.url());
		CommentListActivity a = c.get();
		a.findViewById(R.id.lineup_away).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, spf().getLong("topicId", 0));
		CommentActivity w = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
		// In CommentActivity's form, child 0 is the text field and child 1 the send button.
		ViewGroup form = (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("hello");
		form.getChildAt(1).performClick();
		assertTrue(w.isFinishing());
		// Pausing and resuming reloads the list: 3 comments plus the new one plus the footer make
		// 5 rows.
		c.pause().resume();
		settle();
		ListView lv = list(a);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("hello", text(row(lv, 0), R.id.dialog_split_v));
		assertEquals("alice", text(row(lv, 0), R.id.dialog_title));
		assertFalse(a.isFinishing());
		// imageView1 works as a back button and finishes the activity.
		a.findViewById(R.id.imageView1).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void answerOtherThan200LeavesListAsItWas() throws Exception {
		Map<String, String> pages = new HashMap<String, String>();
		// Page 1 holds 5 of 7 comments; page 2 is not in the map yet, so asking for it gets 503.
		pages.put("1", page(7, 5, 4, 3, 2, 1));
		ListView lv = list(open(origin(pages)).get());
		clickFooter(lv);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("m1", text(row(lv, 4), R.id.dialog_split_v));
		// The failed request leaves CuCmtSum at 5 and oldPage at 1.
		assertEquals(5, spf().getInt("CuCmtSum", 0));
		assertEquals(1, spf().getInt("oldPage", 0));
		// the footer works again once the failed request has ended
		assertEquals("点击加载更多", text(row(lv, 5), R.id.lineup_player));
		// Once page 2 exists, the footer adds its single comment: 6 + 1 = 7 rows.
		pages.put("2", page(7, 0));
		clickFooter(lv);
		assertEquals(7, lv.getAdapter().getCount());
	}

	@Test
	public void pageIsFetchedWhileTheScreenGoesOn() throws Exception {
		Map<String, String> pages = new HashMap<String, String>();
		pages.put("1", page(1, 1));
		// The gate is shut so the first request is still pending while setup runs create, start
		// and resume; countDown then lets the origin answer.
		gate = new CountDownLatch(1);
		ActivityController<CommentListActivity> c = Robolectric.buildActivity(CommentListActivity.class);
		spf().edit().putString("path", origin(pages)).putLong("topicId", 1).commit();
		c.setup();
		gate.countDown();
		settle();
		// One comment plus the footer.
		assertEquals(2, list(c.get()).getAdapter().getCount());
	}

	@Test
	public void pagingCountsAndSortOrder() throws Exception {
		// full pages only: 10 of 10 shown after two pages, then no request
		seed(10);
		ListView lv = list(open(server.url()).get());
		clickFooter(lv);
		assertEquals(10, spf().getInt("CuCmtSum", 0));
		clickFooter(lv);
		assertEquals("当前没有可加载的条数", ShadowToast.getTextOfLatestToast());
		assertEquals(2, spf().getInt("oldPage", 0));
		// a topic without comments shows no rows and no footer
		spf().edit().putLong("topicId", 9).commit();
		ListView empty = list(Robolectric.buildActivity(CommentListActivity.class).setup().get());
		settle();
		// No adapter means no rows and no footer.
		assertNull(empty.getAdapter());
		// rows are sorted newest first within a page and across pages that overlap in time
		Map<String, String> pages = new HashMap<String, String>();
		// Page 1 lists its comments out of order but they are shown m5 down to m1. Page 2's m9 is
		// newer than all of them, so after the load it goes to the top and m1 moves to index 5.
		pages.put("1", page(6, 2, 5, 1, 4, 3));
		pages.put("2", page(6, 9));
		lv = list(open(origin(pages)).get());
		assertEquals("m5", text(row(lv, 0), R.id.dialog_split_v));
		assertEquals("m1", text(row(lv, 4), R.id.dialog_split_v));
		clickFooter(lv);
		assertEquals("m9", text(row(lv, 0), R.id.dialog_split_v));
		assertEquals("m1", text(row(lv, 5), R.id.dialog_split_v));
	}
}
