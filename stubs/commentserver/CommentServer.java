/*
 * Stand-in for the comment service that CommentListActivity's `path` points at (not reachable here).
 * An HTTP server on 127.0.0.1 that holds comments in memory and answers
 * GET /api/2/topic/comments?topic_id=&page_size=&page_no= with {"cmt_sum": n, "comments": [{comment_id,
 * content, create_time (ms), support_count, oppose_count, passport: {nickname}}]}, the topic's comments
 * newest first in pages numbered from 1; a request it cannot read gets 400. The comment SDK stand-in
 * votes and adds comments here. Run: java commentserver.CommentServer [port] (android-all on the class path).
 */
package commentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentServer {
	private static volatile CommentServer running;
	private final HttpServer http;
	private final List<Comment> comments = new ArrayList<Comment>();
	private long nextId = 1;

	private static class Comment {
		long topicId, id, time, up, down;
		String nickname, content;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new CommentServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	/** Starts serving on 127.0.0.1 (port 0 picks a free one); the SDK stand-in then works on its comments. */
	public CommentServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/2/topic/comments", this::list);
		http.start();
		running = this;
	}

	public static CommentServer running() {
		return running;
	}

	/** The list address, for CommentListActivity's "path" setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/2/topic/comments";
	}

	public void stop() {
		running = null;
		http.stop(0);
	}

	public synchronized long add(long topicId, String nickname, String content, long time) {
		Comment c = new Comment();
		c.topicId = topicId;
		c.id = nextId++;
		c.nickname = nickname;
		c.content = content;
		c.time = time;
		comments.add(c);
		return c.id;
	}

	/** Counts a vote up or down and returns the new count, or -1 for an unknown comment. */
	public synchronized long vote(long topicId, long commentId, boolean up) {
		for (Comment c : comments) {
			if (c.topicId == topicId && c.id == commentId) {
				return up ? ++c.up : ++c.down;
			}
		}
		return -1;
	}

	private void list(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			body = page(Long.parseLong(query.get("topic_id")), Integer.parseInt(query.get("page_size")),
					Integer.parseInt(query.get("page_no"))).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized String page(long topicId, int pageSize, int pageNo) throws Exception {
		List<Comment> topic = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.topicId == topicId) {
				topic.add(c);
			}
		}
		topic.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, (pageNo - 1) * pageSize); i < Math.min(topic.size(), pageNo * pageSize); i++) {
			Comment c = topic.get(i);
			list.put(new JSONObject().put("comment_id", c.id).put("content", c.content).put("create_time", c.time)
					.put("support_count", c.up).put("oppose_count", c.down)
					.put("passport", new JSONObject().put("nickname", c.nickname)));
		}
		return new JSONObject().put("cmt_sum", topic.size()).put("comments", list).toString();
	}
}
